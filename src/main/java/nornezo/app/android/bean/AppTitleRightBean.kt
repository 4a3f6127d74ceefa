/*
 * Same shape as AppTitleLeftBean, but a separate type, so one can't stand in for the other.
 */
package nornezo.app.android.bean

data class AppTitleRightBean(
    var icon: String,
    var event: String
)
