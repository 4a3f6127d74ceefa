/*
 * Wraps a single integer point count as an immutable value.
 */
package nornezo.app.android.bean

data class UserPointBean(
    val point:Int
)
