/*
 * Downloads a file from a URL through InsApiService, writes it into the app's external files
 * folder while reporting progress, and on success opens it with the package installer and exits
 * the app. start builds one Rx chain: the response body is saved in the map step, show fires when
 * the chain is subscribed, and the Boolean result reaches success or failure handling on the main
 * thread. saveApk stores the written file in apkFile, which the success handler then reads, and
 * cancel disposes the subscription kept from start.
 */
package nornezo.app.android.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import nornezo.app.android.InsApp;
import nornezo.app.android.api.InsApiService;
import nornezo.app.android.ui.iinterface.IDownLoadCallback;

/**
 * Downloads an APK, then starts its installation and exits the app.
 */
public class DownLoadManagerUtil {
    private File apkFile;
    private String url;
    private InsApiService insApiService;
    /**
     * Kept so cancel can stop a running download; null again after cancel.
     */
    private Disposable disposable;
    private IDownLoadCallback callback;

    public void setCallback(IDownLoadCallback callback) {
        this.callback = callback;
    }

    public DownLoadManagerUtil(String url, InsApiService insApiService, IDownLoadCallback callback) {
        this.url = url;
        this.insApiService = insApiService;
        this.callback = callback;
    }

    /**
     * Disposes only a live subscription and then clears it, so repeated calls do nothing.
     */
    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    public void start() {
        // With no URL nothing starts and the callback is never told.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        disposable = insApiService.downloadFile(url).map(new Function<ResponseBody, Boolean>() {
            @Override
            public Boolean apply(ResponseBody responseBody) throws Exception {
                // A null body counts as a failed save rather than a stream error.
                return responseBody != null && saveApk(responseBody);
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The subscribeOn on the main thread below makes this run there, while the
                        // earlier io subscribeOn moves the download itself off it; show is the
                        // only null-checked callback call, so update, success and failed need a
                        // callback set before start.
                        if (callback != null) {
                            callback.show();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean saved) throws Exception {
                        if (saved) {
                            // The installer is started from the current top activity before
                            // exitApp, using the apkFile path that saveApk has just written.
                            callback.success();
                            Intent apkIntent = new Intent(Intent.ACTION_VIEW);
                            apkIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                            InsApp.getInsurance().getTopActivity().startActivity(apkIntent);
                            InsApp.getInsurance().exitApp();
                        } else {
                            callback.failed();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Stream errors also report failed and add a short toast.
                        callback.failed();
                        ToastUtil.showShort("下载失败");
                    }
                });
    }

    private boolean saveApk(ResponseBody responseBody) {
        InputStream is = null;
        OutputStream os = null;
        try {
            // Takes the text after the last '/': ".../files/app.apk" gives "app.apk"; with no '/',
            // lastIndexOf returns -1 and the whole URL is used.
            String filename = url.substring(url.lastIndexOf('/') + 1);
            apkFile = new File(InsApp.getContext().getExternalFilesDir("bxhbc_apk") + File.separator + filename);
            // Any earlier file with the same name is removed before writing.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            byte[] bytes = new byte[2048];
            int len;
            long total = 0;
            long sum = responseBody.contentLength();
            is = responseBody.byteStream();
            os = new FileOutputStream(apkFile);
            while ((len = is.read(bytes)) != -1) {
                os.write(bytes, 0, len);
                total += len;
                // contentLength is -1 when unknown, so no progress is sent then; otherwise
                // 1,024,000 of 4,096,000 bytes gives 25. update runs on the map step's thread,
                // before observeOn moves work to the main thread.
                if (sum > 0) {
                    int percent = (int) (total * 100 / sum);
                    callback.update(percent);
                }
            }
            os.flush();
        } catch (IOException e) {
            // Read or write errors give false, which the subscriber reports as failed.
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                // A failure while closing also returns false, overriding the true result of a
                // complete write.
                return false;
            }
        }
        return true;
    }
}
