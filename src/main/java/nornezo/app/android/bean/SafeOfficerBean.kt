/*
 * Carries one immutable record of a name, image, link, sort position, state and type.
 */
package nornezo.app.android.bean

/**
 * The Any-typed fields are non-null but untyped, so callers must cast them before use.
 */
data class SafeOfficerBean(
    val createBy: Any,
    val createTime: Any,
    val deleteFlag: Any,
    val endTime: Any,
    val id: String,
    val image: String,
    val modifyBy: Any,
    val modifyTime: Any,
    val name: String,
    val positionCode: Any,
    val remark: String,
    val sort: Int,
    val startTime: Any,
    val state: Int,
    val type: String,
    val url: String
)
