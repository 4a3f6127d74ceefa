package nornezo.app.android.bean

/**
 * 登录提示bean
 */
data class LoginPromptBean(
        val prompt: String
)
