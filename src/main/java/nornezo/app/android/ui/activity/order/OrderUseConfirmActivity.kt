/*
 * Confirms the use of an insurance order. initData reads the order, plan and plate fields from the
 * launching Intent's extras and fills the form, adding the logged-in user's name, birthday and id
 * code. The confirm button calls requestSubmit, which sends those same fields through
 * OrderService.insurePolicy and handles the reply in a BaseObserver. On a successful reply, a
 * ConfirmDialog offers either a return to MainActivity or the order list web page through
 * openOrderList. Its confirm and dismiss paths end this screen with result code 403. initData must
 * run before any click, because the submit call and the detail link read the fields it fills.
 */
package nornezo.app.android.ui.activity.order

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.activity_order_use_confirm.*
import org.jetbrains.anko.startActivity
import nornezo.app.android.R
import nornezo.app.android.api.OrderService
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.bean.ApiModel
import nornezo.app.android.bean.HeadBean
import nornezo.app.android.bean.HeadLeftBean
import nornezo.app.android.bean.WebViewParamBean
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.http.RetrofitFactory
import nornezo.app.android.http.base.BaseObserver
import nornezo.app.android.ui.activity.InsuranceDetailActivity
import nornezo.app.android.ui.activity.MainActivity
import nornezo.app.android.ui.activity.WebActivity
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.GsonUtils
import nornezo.app.android.util.ToastUtil
import nornezo.app.android.widget.ConfirmDialog

class OrderUseConfirmActivity : BaseActivity() {

    /**
     * Read from the "isCarNum" extra. It decides whether the plate row is shown and whether
     * plateTypeName is filled before submit.
     */
    private var carNumEnabled: Boolean = false
    override fun getLayoutId(): Int {
        return R.layout.activity_order_use_confirm
    }

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)

        title_bar.setOnLeftFrameClickListener(View.OnClickListener { onBackPressed() })
    }

    /**
     * Each field keeps its initial value when its extra is absent, because every getString call
     * below passes the field's current value as the default.
     */
    private var orderId = ""
    private var serviceName = ""
    private var insureId = ""
    private var plateNumber = ""
    private var startTime = ""
    private var endTime = ""
    /**
     * Set only when carNumEnabled is true. Otherwise it is passed to insurePolicy with its initial
     * value.
     */
    private var plateTypeName = ""
    override fun initData() {
        intent.extras.apply {
            orderId = getString("orderId", orderId)
            serviceName = getString("name", serviceName)
            insureId = getString("insuranceId", insureId)
            startTime = getString("startTime", startTime)
            endTime = getString("endTime", endTime)
            plateNumber = getString("plateNumber", plateNumber)
            // getBoolean without a default yields false when the key is missing, so the plate row
            // is hidden in that case.
            carNumEnabled = getBoolean("isCarNum")
        }
        tv_service_name.text = serviceName
        // The claim count is fixed at 1 and is not read from the extras.
        tv_number_claims.text = "1"

        if (carNumEnabled) {
            view_car_no.visibility = View.VISIBLE
            layout_car_no.visibility = View.VISIBLE
            tv_plate_number.text = plateNumber
            plateTypeName = "车牌号"
        } else {
            view_car_no.visibility = View.GONE
            layout_car_no.visibility = View.GONE
        }

        tv_start_time.text = startTime
        tv_end_time.text = endTime
        // The personal fields come from the logged-in user, not from the extras.
        tv_name.text = LoginHelper.getUserInfo().name
        tv_birth_date.text = CommonUtil.formatBirthday(LoginHelper.getUserInfo().birthday)
        tv_id_number.text = LoginHelper.getUserInfo().code
    }

    override fun initListener() {
        // Opens the plan detail using the same "insuranceId" key this screen was launched with.
        tv_view.setOnClickListener { startActivity<InsuranceDetailActivity>("insuranceId" to insureId) }

        btn_confirm.setOnClickListener { requestSubmit() }
    }

    /**
     * Shows a progress label, then sends the order-use request. Every observer path below calls
     * hideLoading, so the label never stays on screen after a reply or an error.
     */
    private fun requestSubmit() {
        showLoadingWithLabel(getString(R.string.in_progress))
        // The arguments are positional and must follow insurePolicy's parameter order. plateNumber
        // is sent even when the plate row is hidden.
        RetrofitFactory.getRetrofit().create(OrderService::class.java).insurePolicy(orderId, insureId, startTime, endTime, "", plateNumber, plateTypeName)
                .compose(applyIoToMain())
                .subscribe(object : BaseObserver<String>() {
                    override fun onSuccess(t: ApiModel<String>) {
                        hideLoading()
                        // When the reply is not successful, the only visible effect is that the
                        // label is hidden.
                        if (t.isSuccessful) {
                            ConfirmDialog.Builder(this@OrderUseConfirmActivity)
                                    .setTitle(R.string.submit_success)
                                    .setCancel(R.string.back)
                                    .setConfirm(R.string.view_order)
                                    .setOnCancelClickListener(object : ConfirmDialog.OnCancelClickListener {
                                        override fun doCancel(di: DialogInterface?) {
                                            // Cancel opens MainActivity, but this listener itself
                                            // neither sets a result nor finishes.
                                            startActivity<MainActivity>()
                                        }
                                    })
                                    .setOnConfirmClickListener(object : ConfirmDialog.OnConfirmClickListener {
                                        override fun doConfirm(di: DialogInterface?) {
                                            openOrderList()
                                            // The caller receives result code 403. Both the
                                            // confirm and dismiss listeners set it before finish.
                                            setResult(403)
                                            finish()
                                        }
                                    })
                                    .setOnDismissListener(object : DialogInterface.OnDismissListener {
                                        override fun onDismiss(di: DialogInterface?) {
                                            setResult(403)
                                            finish()
                                        }

                                    })
                                    .build()
                                    .show()
                        }
                    }

                    override fun onFailure(t: ApiModel<String>) {
                        // The base handling runs first, then the server's err_msg is shown as a
                        // toast.
                        super.onFailure(t)
                        hideLoading()
                        ToastUtil.showShort(t.err_msg)
                    }

                    override fun handleError(e: Throwable, isNetworkError: Boolean) {
                        hideLoading()
                        // isNetworkError is not read, so every thrown error shows the same fixed
                        // toast instead of the exception text.
                        ToastUtil.showShort("请求失败,请重试!")
                    }

                })
    }

    fun openOrderList() {
        // head and param are turned into JSON strings so WebActivity receives them in the bundle
        // under the keys "head" and "param".
        val head = HeadBean("1", "全部订单", HeadLeftBean("btn_back", "back", ""), null)
        val param = WebViewParamBean("orderlist")
        val bundle = Bundle()
        bundle.putString("param", GsonUtils.toJson(param))
        bundle.putString("head", GsonUtils.toJson(head))
        // The url is relative and carries the app's version name, so version 2.1 gives
        // my/orderlist.html?urlVersion=2.1.
        val url = "my/orderlist.html?urlVersion=" + CommonUtil.getVersionName()
        bundle.putString("url", url);
        // 打开订单列表页面
        toGoWithExtra(WebActivity::class.java, bundle)
    }
}
