/*
 * Holds a home section's title, subtitle and read-only list of FreeBean entries.
 */
package nornezo.app.android.bean

data class HomeFree(val subTitle:String, val list:List<FreeBean>, val title:String)
