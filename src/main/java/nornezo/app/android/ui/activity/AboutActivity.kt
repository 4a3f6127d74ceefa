/*
 * Shows an about screen with a back button in the title bar and the app version; the remaining
 * BaseActivity hooks, including setupStatusBar, are left empty.
 */
package nornezo.app.android.ui.activity

import android.view.View
import kotlinx.android.synthetic.main.activity_about.*
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.util.CommonUtil

/**
 * 关于页
 */
class AboutActivity : BaseActivity(){

    override fun setupStatusBar() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }

        })
    }

    override fun initData() {
        // A version name of 1.2.0 displays as "v 1.2.0".
        tv_version.text="v ".plus(CommonUtil.getVersionName())
    }

    override fun initListener() {

    }

}
