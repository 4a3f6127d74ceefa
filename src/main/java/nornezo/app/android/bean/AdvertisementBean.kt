/*
 * Immutable value holder with generated equals, hashCode, copy and componentN over all thirteen
 * fields; nothing here checks their values.
 */
package nornezo.app.android.bean

data class AdvertisementBean(
    val id: String,
    val state: Int,
    val createtime: Long,
    val updatetime: Long,
    val name: String,
    val image: String,
    val assistant: String,
    val url: String,
    val type: String,
    val sort: Int,
    val width: Int,
    val height: Int,
    val isshow: Int,
)
