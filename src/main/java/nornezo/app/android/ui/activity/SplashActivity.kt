/*
 * Shows a splash ad image for DELAY_MILLIS and then opens either the main screen or the guide.
 * Offline, it loads the last image URL saved in preferences and starts a plain timer. Online, it
 * asks getStartupPage for the next ad and saves that ad's image and next sort number. It then
 * loads the image and counts down through mDisposableObserver. Skip, an ad tap and a countdown
 * that runs out all lead away from this screen. navigateFlag is set by the first two so that the
 * later countdown does not navigate again. A failed request, an error, a null result or an empty
 * image navigates at once without an ad.
 */
package nornezo.app.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_splash.*

import nornezo.app.android.AppConfig
import nornezo.app.android.GlideApp
import nornezo.app.android.R
import nornezo.app.android.api.ApiService
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.bean.ApiNewModel
import nornezo.app.android.bean.HeadBean
import nornezo.app.android.bean.HeadLeftBean
import nornezo.app.android.bean.SplashBean
import nornezo.app.android.http.RetrofitFactory
import nornezo.app.android.http.base.BaseNewObserver
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.GsonUtils
import nornezo.app.android.util.PreferenceUtils
import nornezo.app.android.util.ScreenUtils
import nornezo.app.android.util.StatusBarUtil
import nornezo.app.android.util.StringUtils

/**
 * 功能描述：闪屏页
 */
class SplashActivity : BaseActivity() {
    /**
     * Holds only the offline timer; the online countdown is tracked through mDisposableObserver
     * itself.
     */
    private var timerDisposable: Disposable ? = null
    // 为1时倒计时结束后不再自动跳转
    private var navigateFlag:Int = 0;

    /**
     * Subscribed once, to a timer that emits a single 0L and then completes. It is also registered
     * with addDisposable, so disposing it stops the countdown.
     */
    private val mDisposableObserver = object :DisposableObserver<Long>() {
        override fun onNext(currentTime: Long) {
            onTick(currentTime)
        }

        override fun onComplete() {
            if (navigateFlag == 0) {
                goToMainOrGuide()
            }
        }

        // Errors are ignored, so an erroring timer never navigates.
        override fun onError(e: Throwable) {

        }

        fun onTick(currentTime:Long) {

        }
    }

    override
    fun getLayoutId():Int {
        return R.layout.activity_splash
    }

    override
    fun setupStatusBar() {
        StatusBarUtil.setTranslucentForView(this, need_view)
    }

    override
    fun initView() {
    }

    override
    fun initData() {
        val width = ScreenUtils.getScreenWidth()
        val height = ScreenUtils.getScreenHeight()
        // Image height is 1.42 times the width; a 1080 px wide screen gives (1080 * 1.42F).toInt()
        // = 1533.
        val h = (width * 1.42F).toInt()
        // Offline, the last saved image URL is shown from cache. Navigation then follows after
        // DELAY_MILLIS unless Skip was tapped.
        if (!checkNetwork()) {
            // Uses the same override size and RESOURCE disk strategy as the online load, so a
            // previously fetched image can be shown from disk.
            GlideApp.with(this)
                    .load(AppConfig.serverUrl(PreferenceUtils.getString("START_IMAGE", "")))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .override(width, h)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(iv_advertisement)
            timerDisposable = Observable.timer(DELAY_MILLIS,TimeUnit.MILLISECONDS)
                    .compose(getIoToMainTransformer())
                    .subscribe(Consumer<Long> {
                        // Skip sets the flag, so a skip tap before 5 s stops this timer from
                        // navigating a second time.
                        if (navigateFlag == 0) goToMainOrGuide()
                    })
            addDisposable(timerDisposable!!)
        }else {
            // Defaults to 1 on first launch; after an ad with sort 3 is received, the next launch
            // requests 4.
            var no: Int = PreferenceUtils.getInt("START_NO", 1)
            RetrofitFactory.getRetrofit().create(ApiService::class.java)
                    .getStartupPage(width, height, no)
                    .compose(applyIoToMain())
                    .subscribe(object : BaseNewObserver<SplashBean>() {
                        override
                        fun onSuccess(t: ApiNewModel<SplashBean>) {
                            // A null result, or one without an image, skips the ad and navigates
                            // at once.
                            if (null != t.result) {
                                val bean = t.result!!
                                if (StringUtils.isNotEmpty(bean.image)) {
                                    PreferenceUtils.getEditor().putInt("START_NO", bean.sort + 1).apply()
                                    PreferenceUtils.getEditor().putString("START_IMAGE", bean.image).apply()
                                    GlideApp.with(this@SplashActivity)
                                            .load(AppConfig.serverUrl(bean.image))
                                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                            .override(width, h)
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .into(iv_advertisement)
                                    // The timer runs on io and delivers on the main thread, where
                                    // goToMainOrGuide starts activities.
                                    Observable.timer(DELAY_MILLIS, TimeUnit.MILLISECONDS)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(mDisposableObserver)
                                    addDisposable(mDisposableObserver)
                                    // Taps on an ad with an empty url are ignored, and the
                                    // countdown keeps running.
                                    addDisposable(RxView.clicks(iv_advertisement)
                                            .throttleFirst(500L, TimeUnit.MILLISECONDS)
                                            .subscribe(Consumer {
                                                if (StringUtils.isNotEmpty(bean.url)) {
                                                    //取消倒计时
                                                    navigateFlag = 1
                                                    //到主界面
                                                    val head = HeadBean("1",
                                                            bean.name,
                                                            HeadLeftBean("btn_back","back", ""),
                                                            null)
                                                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                                                    //在跳转到广告详情界面
                                                    val intent2 = Intent(this@SplashActivity, WebActivity::class.java)
                                                    val bundle = Bundle()
                                                    bundle.putString("url", bean.url)
                                                    bundle.putString("head", GsonUtils.toJson(head))
                                                    intent2.putExtras(bundle)
                                                    // Started as one stack with the web page on top and
                                                    // the main screen beneath it, so going back from the
                                                    // ad lands on the main screen, not the splash.
                                                    val intents = arrayOf(intent, intent2)
                                                    startActivities(intents)
                                                    finish()
                                                }
                                            }))
                                } else {
                                    goToMainOrGuide()
                                }
                            } else {
                                goToMainOrGuide()
                            }
                        }
                        override
                        fun onFailure(t: ApiNewModel<SplashBean>) {
                            // A failed response or a request error (361) skips the ad and
                            // navigates immediately.
                            goToMainOrGuide()
                        }
                        override
                        fun handleError(e: Throwable, b:Boolean) {
                            goToMainOrGuide()
                        }
                    })
        }
    }

    override
    fun initListener() {
        addDisposable(RxView
                .clicks(tv_skip)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(Consumer {
                    // Setting the flag stops the countdown's onComplete from navigating a second
                    // time; the guide check still decides where the skip goes.
                    navigateFlag = 1
                    goToMainOrGuide()
                }))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Bypasses the superclass's onKeyDown and reports every key as unhandled.
        return   false
    }

    /**
     * 跳转到主界面或引导页并关闭闪屏页
     */
    fun goToMainOrGuide() {
        // Guide status 1 opens MainActivity and any other value opens the guide; the splash
        // finishes in both cases.
        if (CommonUtil.getGuideStatus() == 1) {
            toGo(MainActivity::class.java)
        } else {
            toGo(GuideActivity::class.java)
        }
        finish()
    }

    companion object {
        /**
         * Delay shared by the offline timer and the online countdown.
         */
        const val DELAY_MILLIS = 5000L
    }
}
