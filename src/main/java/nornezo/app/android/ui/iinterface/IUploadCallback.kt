/*
 * Callback that reports either success with a list of address strings, or a failure that carries
 * no data.
 */
package nornezo.app.android.ui.iinterface

interface IUploadCallback {
    /**
     * 上传需要保存的地址
     */
    fun onSuccess(url: List<String>)

    //上传失败
    fun onFailure()
}
