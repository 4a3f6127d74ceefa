/*
 * Shows the logged-in user's avatar, nickname, mobile, address and real-name state. The nickname
 * and address rows both open InfoModifyActivity and differ only in the type and label extras; the
 * real-name row opens UserInfoActivity. All values are filled in onResume, never in initView, so
 * coming back from those screens redraws them.
 */
package nornezo.app.android.ui.activity

import android.view.View
import kotlinx.android.synthetic.main.activity_person_info.*
import org.jetbrains.anko.startActivity
import nornezo.app.android.GlideApp
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.widget.GlideCircleTransform

/**
 * The logged-in user's profile. Nickname and address open InfoModifyActivity, the real-name row
 * opens UserInfoActivity; the rows are read again from LoginHelper on every resume, so edits made
 * there show on return.
 */
class PersonInfoActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_person_info
    }

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener { onBackPressed() }
        title_bar.setTitleText("个人信息")
    }

    override fun initData() {
    }

    override fun initListener() {
        layout_nickname.setOnClickListener {
            startActivity<InfoModifyActivity>("user_info_type" to 0, "user_info_name" to "昵称")
        }
        layout_address.setOnClickListener {
            startActivity<InfoModifyActivity>("user_info_type" to 1, "user_info_name" to "地址")
        }
        layout_real_name.setOnClickListener {
            startActivity<UserInfoActivity>()
        }
    }

    override fun onResume() {
        super.onResume()
        // The user is read again from LoginHelper on each resume, and not kept in a field.
        val user = LoginHelper.getUserInfo()
        // Until the image loads, or when it has none, the default avatar is shown, cut to a
        // circle.
        GlideApp.with(this).load(user.image)
                .placeholder(R.drawable.icon_avatar_default)
                .transform(GlideCircleTransform())
                .into(iv_avatar)
        tv_nickname.text = user.nickname
        tv_mobile.text = user.mobile
        tv_address.text = user.address
        // An empty or null real name shows the "not certified" label instead.
        tv_real_name.text = if (user.name.isNullOrEmpty()) "未认证" else user.name
    }
}
