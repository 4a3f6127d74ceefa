/*
 * Mutable icon, event and text strings, used as HeadBean's required left part.
 */
package nornezo.app.android.bean

data class HeadLeftBean(var icon:String,var event:String,var text:String)
