/*
 * Immutable holder of five non-null strings, compared by value through generated equals and
 * hashCode.
 */
package nornezo.app.android.bean

data class ClaimBean(
    val code: String,
    val image: String,
    val subTitle: String,
    val title: String,
    val url: String
)
