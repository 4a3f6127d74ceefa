/*
 * Holds four read-only String fields; the start and end times are kept as text, not parsed dates.
 */
package nornezo.app.android.bean

data class OrderUseBean(
    val name: String,
    val insurance_id: String,
    val starttime: String,
    val endtime: String
)
