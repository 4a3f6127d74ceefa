/*
 * Mutable response record: result and message strings, an Int mail_num, and a nested UserInfoBean.
 */
package nornezo.app.android.bean

data class GetUserInfoBean (
    var result:String,
    var message:String,
    var mail_num:Int,
    var user:UserInfoBean
)
