/*
 * Collects what is needed to use an order, then confirms it with the server. initData parses the
 * "info" extra into bean, shows the plate-number input only when bean.isCarNum, and fills the
 * name, birth date and id number from LoginHelper's user info. The next button checks the plate
 * number and calls confirmOrder. On success it opens OrderUseConfirmActivity with the server's
 * result plus local values. A result code of 403 from that screen is passed back to the caller.
 */
package nornezo.app.android.ui.activity.order

import android.content.Intent
import android.view.View
import kotlinx.android.synthetic.main.activity_order_use.*
import org.jetbrains.anko.startActivityForResult
import nornezo.app.android.R
import nornezo.app.android.api.OrderService
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.bean.ApiModel
import nornezo.app.android.bean.InsuranceDetailBeanByH5
import nornezo.app.android.bean.OrderUseBean
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.http.RetrofitFactory
import nornezo.app.android.http.base.BaseObserver
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.GsonUtils
import nornezo.app.android.util.StringUtils
import nornezo.app.android.util.ToastUtil

/**
 * 订单使用
 */
class OrderUseActivity : BaseActivity() {
    /**
     * Set in initData from the "info" extra. The next button reads order_id and isCarNum from it.
     */
    private lateinit var bean: InsuranceDetailBeanByH5
    override fun getLayoutId(): Int {
        return R.layout.activity_order_use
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
                // The label and the input are shown or hidden together.
                if (bean.isCarNum) {
                    tv_label_plate_number.visibility = View.VISIBLE
                    et_plate_number.visibility = View.VISIBLE
                } else {
                    tv_label_plate_number.visibility = View.GONE
                    et_plate_number.visibility = View.GONE
                }

                tv_name.text = LoginHelper.getUserInfo().name
                tv_birth_date.text = CommonUtil.formatBirthday(LoginHelper.getUserInfo().birthday)
                tv_id_number.text = LoginHelper.getUserInfo().code

            } catch (e: Exception) {
                ToastUtil.showShortRes(R.string.get_data_error)
                finish()
            }

        }
    }

    override fun initListener() {
        btn_next.setOnClickListener {
            val plateNumber = et_plate_number.text.toString()
            // A plate number is required only when isCarNum is true. When the input is hidden, its
            // empty text passes this check.
            if (StringUtils.isEmpty(plateNumber) && bean.isCarNum) {
                ToastUtil.showShort("请输入车牌号")
                return@setOnClickListener
            }

            // The loading indicator shown here is hidden in each of the three observer callbacks,
            // so every outcome clears it.
            showLoadingWithLabel("正在操作...")
            RetrofitFactory.getRetrofit().create(OrderService::class.java)
                    .confirmOrder(bean.order_id)
                    .compose(applyIoToMain())
                    .subscribe(object : BaseObserver<OrderUseBean>() {
                        override fun onSuccess(t: ApiModel<OrderUseBean>) {
                            hideLoading()
                            if (t.isSuccessful) {
                                // This runs only when the result reports success. The name,
                                // insurance id and times come from the server. The order id and
                                // car flag come from bean, and plateNumber is the text read when
                                // the button was clicked.
                                startActivityForResult<OrderUseConfirmActivity>(200,"name" to t.result.name,"orderId" to bean.order_id,"insuranceId" to t.result.insurance_id,"startTime" to t.result.starttime,"endTime" to t.result.endtime,"isCarNum" to bean.isCarNum,"plateNumber" to plateNumber)
                            }
                        }

                        override fun onFailure(t: ApiModel<OrderUseBean>) {
                            super.onFailure(t)
                            hideLoading()
                        }

                        override fun handleError(e: Throwable, isNetworkError: Boolean) {
                            hideLoading()
                        }
                    })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200) {
            when (resultCode) {
                // Only result code 403 from request 200 is handled: it is passed to this screen's
                // caller with setResult and the screen closes.
                403 -> {
                    setResult(resultCode)
                    finish()
                }
            }
        }
    }
}
