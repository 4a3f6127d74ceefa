/*
 * Holds one name; because it is a var, reassigning it changes the object's hashCode.
 */
package nornezo.app.android.bean

data class WebViewParamBean(
    var name: String,
)
