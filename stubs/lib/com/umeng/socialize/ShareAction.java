// Stand-in for Umeng share's ShareAction (not served): open() shows a board of the display list; the
// picked platform gets onStart, the link goes to the system chooser (Intent.ACTION_SEND), and the
// listener hears onResult, or onError when nothing can take it.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
    private String text;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) names[i] = label(platforms[i]);
        new AlertDialog.Builder(activity).setTitle("分享到").setItems(names, (dialog, which) -> share(platforms[which])).show();
    }

    private void share(SHARE_MEDIA platform) {
        if (listener != null) listener.onStart(platform);
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        if (web != null) {
            if (web.getDescription() != null) body.append('\n').append(web.getDescription());
            body.append('\n').append(web.toUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, web != null ? web.getTitle() : text)
                .putExtra(Intent.EXTRA_TEXT, body.toString().trim());
        try {
            activity.startActivity(Intent.createChooser(send, label(platform)));
            // onResult fires as soon as the chooser opens, whatever the user then does, and
            // onCancel is never called in this stub; Umeng reports the outcome that the share
            // platform returns.
            if (listener != null) listener.onResult(platform);
        } catch (RuntimeException e) {
            if (listener != null) listener.onError(platform, e);
        }
    }

    private static String label(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN: return "微信";
            case WEIXIN_CIRCLE: return "微信朋友圈";
            case QQ: return "QQ";
            case QZONE: return "QQ空间";
            default: return "新浪微博";
        }
    }
}
