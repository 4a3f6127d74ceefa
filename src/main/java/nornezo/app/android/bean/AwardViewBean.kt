/*
 * Immutable pair; mobile is typed Any, so it accepts any non-null value.
 */
package nornezo.app.android.bean

data class AwardViewBean(

    val mobile : Any,          // 手机号
    val content : String
)
