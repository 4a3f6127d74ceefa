/*
 * Shows one insured person's details, passed in as a serialized bean, and lets the user delete
 * that person. newInstance stores the bean under the "detail" argument key, and initData reads it
 * back. initData then fills the text views, hides the delete button for the person's own entry and
 * keeps the id. Pressing the button asks for confirmation and checks connectivity. deleteInsurance
 * then requests removal and, on success, finishes the hosting activity with RESULT_OK.
 */
package nornezo.app.android.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_insurance_detail.*
import nornezo.app.android.R
import nornezo.app.android.base.BaseFragment
import nornezo.app.android.data.InsurancePerson
import nornezo.app.android.data.ResponseData
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.NetUtils
import nornezo.app.android.util.ToastUtil

class InsuranceDetailFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_insurance_detail

    private var insurance: InsurancePerson.InsuerlistBean? = null

    /**
     * Stays empty unless initData copies the bean's id, and deleteInsurance sends nothing while it
     * is empty, so a missing argument never produces a request.
     */
    private var insuranceId: String = ""


    override fun initView() {

    }

    override fun initData() {
        val bundle = arguments
        if (bundle != null) {
            if (bundle.containsKey("detail"))
                insurance = bundle.getSerializable("detail") as InsurancePerson.InsuerlistBean
        }
        if (insurance != null) {
            tv_name.text = insurance!!.name
            tv_identification.text = CommonUtil.getIdTypeName(insurance!!.type)
            tv_identification_number.text = insurance!!.code
            tv_birthday.text = CommonUtil.formatBirthday(insurance!!.birthday)
            val sex = insurance!!.sex
            // Any value other than "M" or "F", including null, shows the same label as "M".
            tv_sex.text = if (TextUtils.equals("M", sex)) "男" else if (TextUtils.equals("F", sex)) "女" else "男"

            // The insured person themself cannot be deleted
            if ("1" == insurance!!.isself) {
                btn_submit.visibility = View.GONE
            } else {
                btn_submit.visibility = View.VISIBLE
            }

            insuranceId = insurance!!.id
        }

        btn_submit.setOnClickListener {
            // Connectivity is checked only when the user confirms, not when the screen opens, so a
            // dropped connection is caught right before the request.
            showDialog("你确定要删除该被保人么?", "确定", "取消",
                    MaterialDialog.SingleButtonCallback { dialog, which ->
                        if (!NetUtils.isConnected()) {
                            showNetworkError()
                        } else {
                            deleteInsurance()
                        }
                    })
        }

    }

    private fun deleteInsurance() {
        if (!TextUtils.isEmpty(insuranceId)) {
            // Both subscriber branches call hideLoading, so the loading state ends whether the
            // request succeeds, is rejected by the server or throws.
            addDisposable(apiService.removeInsurer(insuranceId).compose(getLoadingTransformer())
                    .subscribe(Consumer<ResponseData> { responseData ->
                        hideLoading()
                        if (responseData.isSuccess) {
                            ToastUtil.showShort("删除成功")
                            // Only a successful response sets RESULT_OK and closes the screen; a
                            // server rejection shows the server's message and leaves the screen
                            // open for another try.
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        } else {
                            ToastUtil.showShort(responseData.message)
                        }
                    }, Consumer<Throwable> { t ->
                        hideLoading()
                        ToastUtil.showShort("删除失败!")
                    }))

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * The "detail" key must match the one initData checks, or the screen shows empty fields
         * and delete does nothing.
         */
        fun newInstance(bean: InsurancePerson.InsuerlistBean): InsuranceDetailFragment {
            val fragment = InsuranceDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable("detail", bean)
            fragment.arguments = bundle
            return fragment
        }
    }

}
