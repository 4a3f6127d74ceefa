/*
 * Holds one immutable image record with width, height, link, sort position and state.
 */
package nornezo.app.android.bean

/**
 * Equality and copy() cover every constructor field, including the Any-typed ones.
 */
data class SplashBean(
    val contentType: Any,
    val createBy: Any,
    val createTime: Any,
    val deleteFlag: Any,
    val endTime: Any,
    val height: Int,
    val id: String,
    val image: String,
    val modifyBy: Any,
    val modifyTime: Any,
    val name: String,
    val sort: Int,
    val startTime: Any,
    val state: Int,
    val type: String,
    val url: String,
    val width: Int
)
