/*
 * Holds one immutable record of text, numeric, price and sharing fields that describe a single
 * item.
 */
package nornezo.app.android.bean

/**
 * Every property is a required constructor val with no default. The generated equals, hashCode and
 * copy cover all of them, including author and mode_id, which are typed Any and so accept any
 * non-null value.
 */
data class InsuranceBean(
    val id: String,
    val state: Int,
    val createtime: Long,
    val updatetime: Long,
    val name: String,
    val image: String,
    val author: Any,
    val voice: String,
    val content: String,
    val url: String,
    val type: String,
    val price: Double,
    val money: Int,
    val code: String,
    val isnew: Int,
    val user_id: String,
    val price_high: Double,
    val price_low: Double,
    val mode_id: Any,
    val assistant: String,
    val insure: String,
    val claims: String,
    val instime: Int,
    val term: String,
    val point: Int,
    val scope: String,
    val notice: String,
    val note: String,
    val share_image: String,
    val share_title: String,
    val title: String,
    val service_detail: String,
    val claim_detail: String,
    val special_notification: String,
    val remark: String
)
