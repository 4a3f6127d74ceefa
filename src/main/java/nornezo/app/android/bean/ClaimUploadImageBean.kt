/*
 * Immutable record for one image entry, with timestamps, a sort value and an insurance id, all
 * non-null.
 */
package nornezo.app.android.bean

data class ClaimUploadImageBean(
    val id: String,
    val state: Int,
    val createtime: Long,
    val updatetime: Long,
    val name: String,
    val description : String,
    val module: String,
    val type: String,
    val image_type: String,
    val sort: Int,
    val insurance_id: String
)
