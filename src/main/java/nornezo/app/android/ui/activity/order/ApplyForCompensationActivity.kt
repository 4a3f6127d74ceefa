/*
 * Shows an insurance policy passed in as the JSON extra "info" and lets the user open its policy
 * PDF, view the insurance details, or go on to upload images for a claim. initData parses the
 * extra into bean, and every click handler reads that field. If parsing or binding fails, the
 * screen closes. The PDF request takes one of two service calls depending on the insurance id, and
 * both open the returned "pdfurl" in an outside viewer. A result code of 404 from the upload
 * screen is passed back to this screen's caller.
 */
package nornezo.app.android.ui.activity.order

import android.content.Intent
import android.net.Uri
import android.view.View
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_order_apply_for_compensation.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import nornezo.app.android.GlideApp
import nornezo.app.android.R
import nornezo.app.android.api.OrderService
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.bean.ApiModel
import nornezo.app.android.bean.InsuranceDetailBeanByH5
import nornezo.app.android.http.RetrofitFactory
import nornezo.app.android.ui.activity.InsuranceDetailActivity
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.GsonUtils
import nornezo.app.android.util.ScreenUtils
import nornezo.app.android.util.StringUtils
import nornezo.app.android.util.ToastUtil

/**
 * 申请赔偿准备界面
 */
class ApplyForCompensationActivity : BaseActivity() {
    /**
     * Set only in initData from the "info" extra. The click handlers, the PDF request and the
     * upload launch all read it.
     */
    private lateinit var bean: InsuranceDetailBeanByH5

    override fun getLayoutId(): Int {
        return R.layout.activity_order_apply_for_compensation
    }

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener { onBackPressed() }
    }

    override fun initData() {
        val bundle = intent.extras
        val info = bundle.getString("info")
        if (StringUtils.isNotEmpty(info)) {
            try {
                bean = GsonUtils.fromJson(info, InsuranceDetailBeanByH5::class.java)
                val screenWidth = ScreenUtils.getScreenWidth()
                // The banner keeps a fixed width-to-height ratio, for example a width of 1080
                // gives 1080 / 3.4 = 317.6, and toInt() makes that 317.
                val height = screenWidth / 3.4

                GlideApp.with(this).load(bean.insurance_image).override(screenWidth, height.toInt()).centerCrop().into(iv_banner)
                tv_service_name.text = bean.order_title
                tv_voucher_no.text = bean.policy_code
                tv_start_time.text = CommonUtil.formatDate(bean.policy_starttime)
                tv_end_time.text = CommonUtil.formatDate(bean.policy_endtime)
            } catch (e: Exception) {
                btn_apply.isEnabled = false
                ToastUtil.showShortRes(R.string.get_data_error)
                finish()
            }

        }
    }

    override fun initListener() {
        tv_View_voucher.setOnClickListener {
            requestVoucher()
        }
        tv_view_details.setOnClickListener {
            startActivity<InsuranceDetailActivity>("insuranceId" to bean.insurance_id)
        }
        btn_apply.setOnClickListener {
            // Request code 200 is the one onActivityResult checks. The title, both ids and the
            // policy code all come from bean.
            startActivityForResult<UploadImageActivity>(200, "title" to bean.order_title, "insuranceId" to bean.insurance_id, "policy_id" to bean.policy_id, "policy_code" to bean.policy_code)
        }
    }

    private fun requestVoucher() {
        // The comparison ignores case. For this id the response is wrapped in ApiModel and goes to
        // ShowPdfResult. Every other id uses downloadPolicyPdf, which returns a bare map handled
        // by the anonymous observer below.
        if ("56".equals(bean.insurance_id, true)) {
            RetrofitFactory.getRetrofit().create(OrderService::class.java)
                    .downloadSafeguardPdf(bean.policy_code, bean.order_id, bean.insurance_id)
                    .compose(applyIoToMain())
                    .subscribe(ShowPdfResult())
        } else {
            RetrofitFactory.getRetrofit().create(OrderService::class.java)
                    .downloadPolicyPdf(bean.policy_code, bean.order_id, bean.insurance_id)
                    .compose(applyIoToMain())
                    .subscribe(object : Observer<HashMap<String, String>> {
                        override fun onNext(t: HashMap<String, String>) {
                            openPdf(t)
                        }

                        // The loading indicator starts at subscription and stops in onComplete or
                        // onError. An error gives the user no message.
                        override fun onSubscribe(d: Disposable) {
                            showLoading()
                        }

                        override fun onComplete() {
                            hideLoading()
                        }

                        override fun onError(e: Throwable) {
                            hideLoading()
                        }

                        // The URL opens only if the map holds a non-empty "pdfurl". It is sent as
                        // an ACTION_VIEW intent so that another app handles the PDF. A missing or
                        // empty URL does nothing.
                        private fun openPdf(result: HashMap<String, String>) {
                            if (result.isNotEmpty() && result.containsKey("pdfurl")) {
                                val url = result["pdfurl"]
                                if (StringUtils.isNotEmpty(url)) {
                                    val intent = Intent()
                                    intent.action = Intent.ACTION_VIEW
                                    intent.data = Uri.parse(url)
                                    startActivity(intent)
                                }
                            }
                        }
                    })
        }
    }

    /**
     * An inner class, so it can call the activity's showLoading, hideLoading and startActivity.
     */
    inner class ShowPdfResult : Observer<ApiModel<HashMap<String, String>>> {

        override fun onNext(t: ApiModel<HashMap<String, String>>) {
            showPdf(t)
        }

        override fun onSubscribe(d: Disposable) {
            showLoading()
        }

        override fun onComplete() {
            hideLoading()
        }

        override fun onError(e: Throwable) {
            hideLoading()
        }

        private fun showPdf(apiModel: ApiModel<HashMap<String, String>>) {
            // Unlike the bare-map path, this one also requires the ApiModel to report success
            // before it reads "pdfurl".
            if (apiModel.isSuccessful && apiModel.result.isNotEmpty() && apiModel.result.containsKey("pdfurl")) {
                val url = apiModel.result["pdfurl"]
                if (StringUtils.isNotEmpty(url)) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            }
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            200 -> {
                when (resultCode) {
                    // Only result code 404 from request 200 is handled: it is passed up with
                    // setResult and this screen closes. Any other result leaves the screen open.
                    404 -> {
                        setResult(resultCode)
                        finish()
                    }
                }
            }
            else -> {

            }
        }
    }

}
