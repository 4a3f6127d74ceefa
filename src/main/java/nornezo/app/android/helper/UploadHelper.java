package nornezo.app.android.helper;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nornezo.app.android.AppConfig;
import nornezo.app.android.bean.ApiModel;
import nornezo.app.android.http.RetrofitFactory;
import nornezo.app.android.ui.iinterface.IUploadCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads image files in one multipart POST to logic/sys/upload, one part named "file" per file in
 * order. The server answers the ApiModel shape with one url per file. An empty path uploads
 * nothing and keeps an empty url in its place, so the urls line up with the paths. The callback
 * runs on the main thread; after cancel() it does not run.
 */
public class UploadHelper {

    private static final String UPLOAD_URL = AppConfig.BASE_URL + "logic/sys/upload";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Call call;

    /**
     * @param paths      the files, in order; "" for a slot without a file
     * @param resultUrls receives the urls, one per path, and is handed to onSuccess
     */
    public void upload(final List<String> paths, final ArrayList<String> resultUrls, final IUploadCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String path : paths) {
            if (!path.isEmpty()) {
                File file = new File(path);
                body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            }
        }
        call = RetrofitFactory.getRetrofit().callFactory()
                .newCall(new Request.Builder().url(UPLOAD_URL).post(body.build()).build());
        final Call current = call;
        current.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(current, callback, null);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                ApiModel<List<String>> reply = null;
                try {
                    reply = new Gson().fromJson(response.body().string(), new TypeToken<ApiModel<List<String>>>() {}.getType());
                } catch (RuntimeException ignored) {
                    // not the ApiModel shape: reported as a failure below
                } finally {
                    response.close();
                }
                if (reply == null || !reply.isSuccessful() || reply.result == null) {
                    deliver(current, callback, null);
                    return;
                }
                Iterator<String> urls = reply.result.iterator();
                for (String path : paths) {
                    resultUrls.add(path.isEmpty() || !urls.hasNext() ? "" : urls.next());
                }
                deliver(current, callback, resultUrls);
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    private void deliver(final Call current, final IUploadCallback callback, final List<String> urls) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (current.isCanceled()) {
                    return;
                }
                if (urls == null) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(urls);
                }
            }
        });
    }
}
