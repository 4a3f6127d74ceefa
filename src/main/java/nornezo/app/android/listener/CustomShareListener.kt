/*
 * Logs an analytics event through MobclickAgent when a share to WeChat friends or WeChat Moments
 * starts; finished, cancelled and failed shares are ignored.
 */
package nornezo.app.android.listener

import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import nornezo.app.android.InsApp

/**
 * <p>自定义分享回调，只在分享开始时统计微信好友、微信朋友圈的分享事件</p>
 */
class CustomShareListener : UMShareListener {
    override fun onStart(platform: SHARE_MEDIA) {
        // Enum constants are single instances, so === matches like ==, and any other platform logs
        // nothing.
        when {
            platform === SHARE_MEDIA.WEIXIN -> // 微信好友
                MobclickAgent.onEvent(InsApp.getContext(),"100605007");
            platform === SHARE_MEDIA.WEIXIN_CIRCLE -> // 微信朋友圈
                MobclickAgent.onEvent(InsApp.getContext(),"100605008");
        }
    }

    override fun onResult(platform: SHARE_MEDIA?) {

    }

    override fun onCancel(platform: SHARE_MEDIA?) {

    }

    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {

    }

}
