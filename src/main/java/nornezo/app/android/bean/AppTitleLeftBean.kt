/*
 * Mutable pair of two non-null strings, icon and event, compared by value.
 */
package nornezo.app.android.bean

data class AppTitleLeftBean(
    var icon: String,
    var event: String
)
