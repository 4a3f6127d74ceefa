/*
 * Mutable holder whose left and right parts may be null; show and title may not.
 */
package nornezo.app.android.bean

data class AppTitleBean(
    var show: String,
    var title: String,
    var left: AppTitleLeftBean?,
    var right: AppTitleRightBean?
)
