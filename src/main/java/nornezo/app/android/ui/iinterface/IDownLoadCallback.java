/*
 * Download progress events: start shown, percent updates, then success or failure.
 */
package nornezo.app.android.ui.iinterface;

/**
 * 下载文件监听
 */
public interface IDownLoadCallback {

    void show();

    void update(int percent);

    void success();

    void failed();

}
