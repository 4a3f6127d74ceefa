/*
 * Lets the user attach one image to each slot of a server-provided claim image list, then uploads
 * the images and submits the claim. initData reads the extras and calls loadImageList, which fills
 * the adapter and resizes imagePaths to one empty entry per slot. Tapping a row records
 * selectedPosition and opens the camera (request 203) or the picker (request 204), and
 * onActivityResult writes the new path into imagePaths at that index. The confirm button uploads
 * imagePaths through UploadHelper, and submitImages posts the returned URLs to one of two claim
 * endpoints. SubmitResult then shows a dialog, and the screen finishes with result code 404.
 */
package nornezo.app.android.ui.activity.order

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.valuesfeng.picker.Picker
import io.valuesfeng.picker.utils.PicturePickerUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_upload_image.*
import org.jetbrains.anko.startActivity
import nornezo.app.android.GlideApp
import nornezo.app.android.R
import nornezo.app.android.api.OrderService
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.bean.ApiModel
import nornezo.app.android.bean.ClaimUploadImageBean
import nornezo.app.android.bean.ClaimUploadImageResultBean
import nornezo.app.android.bean.HeadBean
import nornezo.app.android.bean.HeadLeftBean
import nornezo.app.android.bean.WebViewParamBean
import nornezo.app.android.helper.UploadHelper
import nornezo.app.android.http.RetrofitFactory
import nornezo.app.android.http.base.BaseObserver
import nornezo.app.android.ui.activity.InsuranceDetailActivity
import nornezo.app.android.ui.activity.WebActivity
import nornezo.app.android.ui.iinterface.IUploadCallback
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.CustomEngine
import nornezo.app.android.util.GsonUtils
import nornezo.app.android.util.SDCardUtils
import nornezo.app.android.util.StringUtils
import nornezo.app.android.util.ToastUtil
import nornezo.app.android.widget.ConfirmDialog

class UploadImageActivity : BaseActivity() {

    /**
     * True from the start of an upload until UploadHelper reports back; onBackPressed reads it to
     * decide whether to cancel the upload.
     */
    private var uploading = false

    override fun getLayoutId(): Int {
        return R.layout.activity_upload_image
    }

    override fun initView() {
        title_bar.titleText = intent.extras.getString("title")
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setRightResId(R.drawable.ic_right_title_details)
        title_bar.setRightImageVisible(View.VISIBLE)

        title_bar.setOnLeftFrameClickListener(View.OnClickListener {
            this.onBackPressed()
        })
        title_bar.setOnRightFrameClickListener(View.OnClickListener {
            // The detail screen gets the same insuranceId extra this screen was opened with.
            startActivity<InsuranceDetailActivity>("insuranceId" to intent.extras.getString("insuranceId"))
        })
    }

    private val adapter = UploadImageAdapter()
    /**
     * Starts as the cache directory; captureImage swaps it for a per-shot file, and the 203 result
     * reads that file's path, so nothing else may reassign it while the camera is open.
     */
    private var imageFile = File(Environment.getExternalStorageDirectory().toString() + "/DemoImageCache")
    /**
     * Row index of the last tap; both activity results write into imagePaths at this index.
     */
    private var selectedPosition = 0
    /**
     * One entry per adapter row, where an empty string means no image yet; bindItem indexes it by
     * layout position, so its size must match the adapter data.
     */
    private var imagePaths = mutableListOf<String>()
    /**
     * Set by any successful pick or capture, and cleared by bindItem whenever it binds a row whose
     * path is empty. After a refresh it stays true only if every row bound in that pass has an
     * image.
     */
    private var hasPickedImage = false

    private var uploadHelper = UploadHelper()

    /**
     * Cancels an upload that is still running before leaving, so its callback does not fire into a
     * closed screen.
     */
    override fun onBackPressed() {
        if (uploading) {
            uploadHelper.cancel()
        }
        super.onBackPressed()
    }

    private lateinit var insuranceId: String
    private lateinit var policyCode: String
    private lateinit var policyId: String

    override fun initData() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Missing extras become empty strings, so the lateinit fields are always set before
        // loadImageList and submitImages read them.
        insuranceId = intent.extras.getString("insuranceId", "")
        policyCode = intent.extras.getString("policy_code", "")
        policyId = intent.extras.getString("policy_id", "")
        loadImageList()
    }

    override fun initListener() {
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.getItem(position) != null) {
                val bean = adapter.getItem(position) as ClaimUploadImageBean
                selectedPosition = position
                // An image_type of "2" goes straight to the camera and "1" opens the picker with
                // its camera option. Any other value opens the picker without a camera.
                val useCamera = bean.image_type == "2"
                val pickerWithCamera = bean.image_type == "1"
                chooseImage(useCamera, pickerWithCamera)
            }
        }

        btn_confirm.setOnClickListener {
            if (hasPickedImage) {
                uploading = true
                showLoadingWithLabel(getString(R.string.in_progress))
                // Sends every entry of imagePaths in row order, together with an empty second
                // list.
                uploadHelper.upload(imagePaths, arrayListOf(), object : IUploadCallback {

                    override fun onFailure() {
                        hideLoading()
                        uploading = false
                        ToastUtil.showShortRes(R.string.upload_image_error)
                    }

                    override fun onSuccess(resultUrls: List<String>) {
                        // The loading indicator stays up here; SubmitResult hides it once the
                        // claim request finishes.
                        uploading = false
                        submitImages(resultUrls)
                    }
                })
            } else {
                ToastUtil.showShortRes(R.string.upload_image_count_error)
            }
        }
    }

    private fun submitImages(resultUrls: List<String>) {
        // An insuranceId of "56" (compared ignoring case) selects submitSafeguardClaim, and every
        // other id selects submitClaim. Both calls take the same arguments, and both report to a
        // new SubmitResult.
        if ("56".equals(insuranceId, ignoreCase = true)) {
            val orderService = RetrofitFactory.getRetrofit().create(OrderService::class.java)
            orderService.submitSafeguardClaim(policyCode, policyId, resultUrls, "", "")
                    .compose(applyIoToMain<ApiModel<String>>())
                    .subscribe(SubmitResult())
        } else {
            val orderService = RetrofitFactory.getRetrofit().create(OrderService::class.java)
            orderService.submitClaim(policyCode, policyId, resultUrls, "", "")
                    .compose(applyIoToMain<ApiModel<String>>())
                    .subscribe(SubmitResult())
        }
    }

    private fun finishWithResult() {
        // The caller receives 404 as the result code, not RESULT_OK, whichever dialog action
        // closed the screen.
        setResult(404)
        finish()
    }

    /**
     * Every outcome hides the loading indicator. Only a successful response shows the dialog; a
     * failed one shows the server's err_msg.
     */
    inner class SubmitResult : BaseObserver<String>() {

        override fun handleError(e: Throwable, isNetWorkError: Boolean) {
            hideLoading()
        }

        override fun onFailure(t: ApiModel<String>) {
            super.onFailure(t)
            hideLoading()
            ToastUtil.showShort(t.err_msg)
        }

        override fun onSuccess(t: ApiModel<String>) {
            hideLoading()
            if (t.isSuccessful) {
                // The cancel, confirm and dismiss listeners all end in finishWithResult, so the
                // screen closes however the dialog is left.
                ConfirmDialog.Builder(this@UploadImageActivity)
                        .setTitle(R.string.info_submit_success)
                        .setContent(R.string.apply_compensation_success)
                        .setCancel(R.string.i_see)
                        .setConfirm(R.string.view_order)
                        .setOnCancelClickListener(object : ConfirmDialog.OnCancelClickListener {

                            override fun doCancel(di: DialogInterface) {
                                finishWithResult()
                            }
                        })
                        .setOnConfirmClickListener(object : ConfirmDialog.OnConfirmClickListener {

                            override fun doConfirm(di: DialogInterface) {
                                // The order list is started before this screen finishes, so the
                                // web page opens in its place.
                                openOrderList()
                                finishWithResult()
                            }
                        })
                        .setOnDismissListener(object : DialogInterface.OnDismissListener {

                            override fun onDismiss(di: DialogInterface) {
                                finishWithResult()
                            }
                        })
                        .build().show()
            } else {
                ToastUtil.showShort(t.err_msg)
            }
        }
    }

    fun loadImageList() {
        val api = RetrofitFactory.getRetrofit().create(OrderService::class.java)
        api.getClaimView(insuranceId)
                .compose(applyIoToMain<ApiModel<ClaimUploadImageResultBean>>())
                .subscribe(object : BaseObserver<ClaimUploadImageResultBean>() {

                    // Errors are ignored, so the list stays empty and confirm keeps showing the
                    // count error.
                    override fun handleError(e: Throwable, isNetWorkError: Boolean) {
                    }

                    override fun onFailure(t: ApiModel<ClaimUploadImageResultBean>) {
                        super.onFailure(t)
                        ToastUtil.showShort(t.err_msg)
                    }

                    override fun onSuccess(t: ApiModel<ClaimUploadImageResultBean>) {
                        // An empty affiliateList leaves the adapter and imagePaths untouched.
                        // Otherwise imagePaths is rebuilt with one empty entry per slot, so old
                        // paths cannot land on new rows. For example, 3 slots give ["", "", ""].
                        if (t.result.affiliateList.isNotEmpty()) {
                            val list = t.result.affiliateList
                            adapter.setNewData(list)
                            imagePaths.clear()
                            for (value in list) {
                                imagePaths.add("")
                            }
                        }
                    }
                })
    }


    /**
     * Uses the same "56" test as submitImages to choose the page. The first branch passes head and
     * url directly, and the second bundles param, head and url for toGoWithExtra.
     */
    fun openOrderList() {
        if ("56".equals(insuranceId, ignoreCase = true)) {
            val url = "my/insureList.html"
            val headLeft = HeadLeftBean("btn_back", "back", "")
            val bean = HeadBean("1", "", headLeft, null)
            activity.startActivity<WebActivity>("head" to GsonUtils.toJson(bean), "url" to url)
        } else {
            val url = "my/orderlist.html"
            val headBean = HeadBean("1", "全部订单", HeadLeftBean("btn_back", "back", ""), null)
            val mWebViewParamBean = WebViewParamBean("orderlist")
            val param = Bundle()
            param.putString("param", GsonUtils.toJson(mWebViewParamBean))
            param.putString("head", GsonUtils.toJson(headBean))
            param.putString("url", url)
            toGoWithExtra(WebActivity::class.java, param)
        }
    }

    fun chooseImage(useCamera: Boolean, pickerWithCamera: Boolean) {
        if (useCamera) {
            captureImage()
        } else {
            // Limited to one image; the result comes back to onActivityResult as request 204.
            Picker.from(this)
                    .enableCamera(pickerWithCamera)
                    .count(1)
                    .setEngine(CustomEngine())
                    .forResult(204)
        }
    }

    /**
     * Items are typed Any and cast to ClaimUploadImageBean in convert, and the adapter starts with
     * no data until loadImageList fills it.
     */
    inner class UploadImageAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.upload_image_item_layout, null) {

        override fun convert(helper: BaseViewHolder, item: Any) {
            bindItem(helper, item as ClaimUploadImageBean)
        }

        protected fun bindItem(helper: BaseViewHolder, item: ClaimUploadImageBean) {
            helper.setText(R.id.tv_text, item.description)
            val imageView = helper.getView<ImageView>(R.id.imageView)
            // The row's layout position indexes imagePaths, which relies on the list having been
            // resized in loadImageList.
            val imagePath = imagePaths[helper.layoutPosition]
            GlideApp.with(mContext).load(File(imagePath))
                    .placeholder(R.drawable.ic_photograph)
                    .into(imageView)
            // Only ever clears the flag, so one empty row bound after a pick is enough to block
            // confirm.
            if (StringUtils.isEmpty(imagePath)) {
                hasPickedImage = false
            }
        }
    }

    /**
     * 开始拍照
     */
    private fun captureImage() {
        // Makes sure the cache directory exists, then names the output IMG_<current millis>.jpg
        // and passes its file Uri as EXTRA_OUTPUT. The camera therefore writes to the path that
        // the 203 result later reads.
        if (SDCardUtils.isSDCardMounted()) {
            imageFile = File(Environment.getExternalStorageDirectory().toString() + "/DemoImageCache")
            imageFile.exists()
            if (!imageFile.exists()) {
                imageFile.mkdir()
            }
            imageFile = File(Environment.getExternalStorageDirectory().toString() + "/DemoImageCache/", "IMG_" + System.currentTimeMillis() + ".jpg")
            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile))
            startActivityForResult(intent, 203)
        } else {
            ToastUtil.showShort("无法保存照片，请检查SD卡是否挂载")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A cancelled capture leaves the selected row as it was.
            203 -> if (resultCode == RESULT_OK) {
                //拍照返回
                val compressImagePath = CommonUtil.compressImage(imageFile.absolutePath, 80)
                // The row stores the path returned by compressImage (called with 80), not the
                // original capture.
                imagePaths[selectedPosition] = compressImagePath
                hasPickedImage = true
                adapter.notifyDataSetChanged()
            }

            204 -> //图库返回
            {
                try {
                    // Only the first result is used, since the picker was limited to one image.
                    // Any exception, such as one caused by a cancelled pick, is swallowed, and the
                    // row keeps its old path.
                    val result = PicturePickerUtils.obtainResult(data)
                    if (result != null) {
                        val path = CommonUtil.getImagePath(result[0])
                        imagePaths[selectedPosition] = path
                        hasPickedImage = true
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                }
            }
            else -> {
            }
        }
    }
}
