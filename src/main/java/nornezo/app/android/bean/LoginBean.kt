package nornezo.app.android.bean

/**
 * 登录返回
 */
data class LoginBean(
        val result: String,
        val message: String,
        val mail_num: Int,
        val user: UserInfoBean
)
