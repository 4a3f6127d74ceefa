/*
 * Header record in which only show can be reassigned and only right may be null.
 */
package nornezo.app.android.bean

data class HeadBean(var show:String,val title:String,val left:HeadLeftBean,val right:HeadRightBean?)
