/*
 * Runs the settings screen: it shows the installed version, shows the logout button only to a
 * logged-in user, and wires taps to logout, update check, app market, about, feedback and password
 * change. An update check sends versionName, filled in initData, to apiService.checkUpdate and
 * compares it with the server's ver. A mismatch opens showUpdate, whose Update button calls
 * downloadApk. downloadApk makes a DownLoadManagerUtil that reports back through downloadCallback,
 * which drives the shared progress dialog. success and failed then cancel whichever manager
 * downloadApk stored last.
 */
package nornezo.app.android.ui.activity

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_setting.*

import org.jetbrains.anko.startActivity

import nornezo.app.android.InsApp
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.data.UpdateData
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.ui.activity.login.LoginActivity
import nornezo.app.android.ui.activity.login.ModifyPasswordActivity
import nornezo.app.android.ui.iinterface.IDownLoadCallback
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.DownLoadManagerUtil
import nornezo.app.android.util.ToastUtil

/**
 * 功能描述：设置
 */
class SettingActivity : BaseActivity() {
    /**
     * Replaced on every downloadApk call; success and failed dereference it with !!, so it must be
     * set before either fires.
     */
    private var downloadManager: DownLoadManagerUtil? = null
    /**
     * Built on the first show() and reused for later downloads; update() reads it with !!, so
     * show() has to come first.
     */
    var dialog: MaterialDialog? = null
    /**
     * Set in initData; used both as the checkUpdate argument and as the value compared with the
     * server's ver.
     */
    private var versionName: String = ""
    private val downloadCallback = object: IDownLoadCallback {
        override fun show() {
            if (null == dialog) {
                // Determinate progress with a max of 100, so update() expects values in 0..100;
                // cancelable(false) keeps the user from closing it mid-download.
                dialog = MaterialDialog.Builder(activity).content("下载中,请稍候...")
                        .cancelable(false)
                        .widgetColor(resources.getColor(R.color.colorAccent))
                        .progress(false, 100, true).show()
            } else {
                // Reopens the same instance rather than building a second dialog.
                if (!dialog!!.isShowing)
                    dialog!!.show()
            }
        }

        override fun update(progress:Int) {
            // Every dialog change is posted to the UI thread, whatever thread calls update.
            runOnUiThread {
                val current = dialog!!.currentProgress
                val max = dialog!!.maxProgress
                // Current progress is read before the new value is set. A call with 100 fills the
                // bar, and the next call, whatever its value, finds current == max and dismisses.
                if (current != max) {
                    dialog!!.setProgress(progress)
                } else {
                    dialog!!.dismiss()
                }
            }
        }

        override fun success() {
            // Null check covers a failure or success reported before show() built the dialog.
            if (null != dialog){
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
            // This depends on downloadApk having set downloadManager before the download started.
            // The dialog is dismissed first, so cancel never leaves it showing.
            downloadManager!!.cancel()
        }

        override fun failed() {
            if (null != dialog){
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
            ToastUtil.showShort("文件下载失败!")
            // The dialog is closed and the toast shown before cancel, as in success.
            downloadManager!!.cancel()
        }
    }

    override
    fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override
    fun initView() {
        // Shows the back arrow; tapping it behaves like the system back.
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener(
                View.OnClickListener {
                    view ->
                    onBackPressed()
                }
        )
    }

    override
    fun initData() {
        // The label keeps its layout default when no version name comes back; otherwise it reads
        // "v " plus the name.
        versionName = CommonUtil.getVersionName()
        if (!TextUtils.isEmpty(versionName)) {
            tv_version.text = "v " + versionName
        }
        // Logout is offered only when LoginHelper reports a stored user id.
        btn_logout.setVisibility(if (LoginHelper.hasUserId()) View.VISIBLE else View.GONE)
    }

    override
    fun initListener() {
        // throttleFirst passes only the first tap in each 500 ms window, so a double tap runs
        // logout once.
        addDisposable(RxView.clicks(btn_logout).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Stored user info and data are cleared before LoginActivity opens, and
                    // finish() drops this screen from the back stack.
                    LoginHelper.clearUserInfo()
                    CommonUtil.clearData()
                    //跳转登录页面
                    startActivity<LoginActivity>()
                    finish()
                }))
        addDisposable(RxView.clicks(layout_check).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // With no network, a tap does nothing and no request is sent.
                    if (checkNetwork()) {
                        requestUpdate()
                    }
                }))
        tv_mark.setOnClickListener { launchAppMarket() }
        tv_about.setOnClickListener { startActivity<AboutActivity>() }
        tv_feedback.setOnClickListener { startActivity<FeedBackActivity>() }
        tv_change_password.setOnClickListener {
            startActivity<ModifyPasswordActivity>()
        }
    }

    private fun launchAppMarket() {
        try {
            val market = "market://details?id=$packageName"
            val goMarket = Intent(Intent.ACTION_VIEW)
            goMarket.data = Uri.parse(market)
            startActivity(goMarket)
        } catch (e: Exception) {
            ToastUtil.showShort("您没有安装应用市场")
        }

    }

    private fun requestUpdate() {
        // "AND" is sent with the installed version name; hideLoading is called on both the success
        // and the error path.
        addDisposable(apiService.checkUpdate(versionName, "AND")
                .compose(getLoadingTransformer<UpdateData>())
                .subscribe(Consumer { updateData ->
                    hideLoading()
                    if (updateData.isSuccess) {
                        val verBean = updateData.version
                        if (null != verBean) {
                            val version = verBean.ver
                            val isupgrade = verBean.isupgrade// 1 强制更新
                            val des = verBean.description
                            val url = verBean.url
                            // Only string equality decides. "1.2.0" against "1.2.0" shows the
                            // no-update dialog, and any other ver, for example "1.3.0", goes to
                            // showUpdate.
                            if (TextUtils.equals(versionName, version)) {
                                MaterialDialog.Builder(activity).title("提示").content("没有可用的更新版本").positiveText("确定").cancelable(true).show()
                            } else {
                                showUpdate(version, des, isupgrade, url)
                            }
                        } else {
                            // A missing version object, an unsuccessful response (172) and a
                            // stream error (176) all show the same toast.
                            ToastUtil.showShort("服务器异常,请稍候再试!")
                        }
                    } else {
                        ToastUtil.showShort("服务器异常,请稍候再试!")
                    }
                }, Consumer {
                    hideLoading()
                    ToastUtil.showShort("服务器异常,请稍候再试!")
                }))
    }

    /**
     * With isupgrade == 1 the dialog can't be dismissed, and Cancel calls exitApp; any other value
     * lets it close normally. Update passes the url on to downloadApk.
     */
    private fun showUpdate(ver: String = "", desc: String = "", isupgrade: Int, downloadUrl: String?) {
        MaterialDialog.Builder(this).title("发现新版本" + "V " + ver).content(desc)
                .cancelable(isupgrade != 1).positiveText("更新").onPositive { dialog, which -> downloadApk(downloadUrl) }
                .negativeText("取消").onNegative { dialog, which -> if (isupgrade == 1) InsApp.getInsurance().exitApp() }.show()
    }

    private fun downloadApk(downloadUrl:String?) {
        // A new manager is made for each download and replaces the previous reference that the
        // callbacks cancel.
        downloadManager = DownLoadManagerUtil(downloadUrl, apiService, downloadCallback)
        downloadManager!!.start()
    }

    /**
     * Returns the same callback instance that downloadApk hands to every manager.
     */
    public fun getDownloadCallback() : IDownLoadCallback {
        return downloadCallback
    }
}
