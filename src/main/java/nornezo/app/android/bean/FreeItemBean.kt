/*
 * Holds one free item as eight read-only String fields, including point.
 */
package nornezo.app.android.bean

data class FreeItemBean (
    val id: String,
    val name: String,
    val image: String,
    val insurance_id: String,
    val url: String,
    val point: String,
    val title: String,
    val sub_title: String
)
