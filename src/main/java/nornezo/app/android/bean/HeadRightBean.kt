/*
 * Same three mutable fields as HeadLeftBean, but a separate type used as HeadBean's nullable
 * right.
 */
package nornezo.app.android.bean

data class HeadRightBean(var icon:String,var event:String,var text:String)
