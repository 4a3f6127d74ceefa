/*
 * One entry of a HomeInsure list, holding text fields, two Double prices and an insured count.
 */
package nornezo.app.android.bean

/**
 * Generated equals and hashCode compare all eleven properties, prices included.
 */
data class HomeInsureItem(
        val assistant: String,
        val code: String,
        val id: String,
        val image: String,
        val init_price: Double,
        val min_price: Double,
        val insured_count: Int,
        val name: String,
        val share_image: String,
        val sub_title: String,
        val url: String
)
