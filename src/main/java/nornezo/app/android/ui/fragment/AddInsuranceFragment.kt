/*
 * Collects an insured person's name, ID type, ID number, birthday and sex on one form and posts
 * them through insertInsurer. initData wires the listeners. Name and ID number are edited in
 * InputActivity and come back through onActivityResult. A text-change stream on the ID number
 * field drives fillFromIdNumber, which derives birthday and sex while the ID type is the resident
 * ID card label. For any other type, birthday comes from a date picker and sex from a
 * single-choice list. On submit, validateInput checks the fields in a fixed order, the labels are
 * mapped to short codes, and on success the host activity finishes with RESULT_OK.
 */
package nornezo.app.android.ui.fragment

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_add_insurance.*

import org.jetbrains.anko.internals.AnkoInternals

import nornezo.app.android.R
import nornezo.app.android.base.BaseFragment
import nornezo.app.android.bean.UserInfoBean
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.ui.activity.InputActivity
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.NetUtils
import nornezo.app.android.util.ToastUtil

class AddInsuranceFragment : BaseFragment() {

    /**
     * Written by fillFromIdNumber with the parsed birthday; the date picker path only sets the
     * birthday text and leaves this unchanged.
     */
    val calendar: Calendar = Calendar.getInstance()

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_insurance
    }

    override fun initView() {

    }

    override fun initData() {
        initListener()
    }

    private fun initListener() {
        // RxTextView.textChanges emits the current text on subscribe and again on every change,
        // including text written back by onActivityResult, so birthday and sex are re-derived each
        // time; the subscription is registered through addDisposable.
        addDisposable(RxTextView.textChanges(tv_identification_number)
                .map { charSequence -> charSequence.toString() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{ idNumber ->
                    fillFromIdNumber(idNumber)
                })

        tv_name.setOnClickListener {
            if (!CommonUtil.isFastClick()) {
                // The current name is passed as param so InputActivity opens with it; the edited
                // value returns under request code 206.
                val name = tv_name.text.toString().trim()
                // request code 206: name input
                startActivityForResult(AnkoInternals.createIntent(activity, InputActivity::class.java, arrayOf("edit_type" to 1, "param" to name)), 206)
            }
        }

        tv_identification.setOnClickListener {
            if (!CommonUtil.isFastClick()) {
                showIdTypeDialog()
            }
        }

        tv_identification_number.setOnClickListener {
            if (!CommonUtil.isFastClick()) {
                val idType = tv_identification.text.toString().trim()
                // The ID number editor depends on the chosen type, so it will not open until a
                // type is picked.
                if (TextUtils.isEmpty(idType)) {
                    ToastUtil.showShort("请先选择证件类型")
                } else {
                    // Edit type 3 is sent for the resident ID card label and 2 for any other type.
                    val type = if (TextUtils.equals("身份证", idType)) 3 else 2
                    val idNumber = tv_identification_number.text.toString().trim()
                    // request code 207: identification number input
                    startActivityForResult(AnkoInternals.createIntent(activity, InputActivity::class.java, arrayOf("edit_type" to type, "param" to idNumber)), 207)
                }

            }
        }

        tv_birthday.setOnClickListener{
            if (!CommonUtil.isFastClick()) {
                val idType = tv_identification.text.toString().trim { it <= ' ' }
                if (TextUtils.isEmpty(idType)) {
                    ToastUtil.showShort("请先选择证件类型!")
                } else if (!TextUtils.equals("身份证", idType)) {
                    showDatePicker()
                }

            }
        }

        tv_sex.setOnClickListener{
            if (!CommonUtil.isFastClick()) {
                val idType = tv_identification.text.toString().trim { it <= ' ' }
                if (TextUtils.isEmpty(idType)) {
                    ToastUtil.showShort("请先选择证件类型!")
                } else if (!TextUtils.equals("身份证", idType)) {
                    showSingleChoiceDialog(R.array.sex, "确定", MaterialDialog.ListCallbackSingleChoice { dialog, itemView, which, text ->
                        tv_sex.text = text.toString()
                        // Returning true lets the dialog accept the chosen item.
                        return@ListCallbackSingleChoice true
                    })
                }
            }
        }

        btn_submit.setOnClickListener{
            if (!CommonUtil.isFastClick()) {
                submitInsurance()
            }
        }
    }

    private fun submitInsurance() {
        // Network availability is checked before validation, so an offline user sees only the
        // network error even when fields are empty.
        if (!NetUtils.isConnected()) {
            showNetworkError()
        } else if (validateInput()) {
            val name = tv_name.text.toString().trim { it <= ' ' }
            val idType = tv_identification.text.toString().trim { it <= ' ' }
            val idNumber = tv_identification_number.text.toString().trim { it <= ' ' }
            val birthday = tv_birthday.text.toString().trim { it <= ' ' }
            val sex = tv_sex.text.toString().trim { it <= ' ' }
            val bean: UserInfoBean = LoginHelper.getUserInfo()
            val userId = bean.id
            var type = "P"
            if (TextUtils.equals("身份证", idType)) {
                type = "I"
            } else if (TextUtils.equals("护照", idType)) {
                type = "O"
            }

            // Sex defaults to M and only the female label switches it to F, so any other text is
            // sent as M.
            var sexVar = "M"
            if (TextUtils.equals("男", sex)) {
                sexVar = "M"
            } else if (TextUtils.equals("女", sex)) {
                sexVar = "F"
            }

            // birthday is sent as displayed: zero-padded year-month-day when derived from the ID
            // number, or unpadded such as Y-3-5 when picked from the date picker.
            val map = HashMap<String, String>()
            map["user_id"] = userId
            map["name"] = name
            map["type"] = type
            map["birthday"] = birthday
            map["sex"] = sexVar
            map["code"] = idNumber

            // hideLoading runs on both the success and the error path; a response that is not a
            // success shows the server message and keeps the screen open.
            addDisposable(apiService.insertInsurer(map).compose(getLoadingTransformer())
                    .subscribe({ resp ->
                        hideLoading()
                        if (resp.isSuccess) {
                            ToastUtil.showShort("添加被保人成功")
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        } else {
                            ToastUtil.showShort(resp.message)
                        }

                    }) {
                        throwable: Throwable ->
                        hideLoading()
                        ToastUtil.showShort("服务器异常,请稍后再试!")
                    })
        }
    }

    /**
     * Checks stop at the first failure and show a single toast, in the order name, ID type, ID
     * number, ID format, birthday, sex; the format check applies only to the resident ID card
     * label.
     */
    private fun validateInput(): Boolean {
        var result = true
        val name = tv_name.text.toString().trim { it <= ' ' }
        val idType = tv_identification.text.toString().trim { it <= ' ' }
        val idNumber = tv_identification_number.text.toString().trim { it <= ' ' }
        val birthday = tv_birthday.text.toString().trim { it <= ' ' }
        val sex = tv_sex.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showShort("姓名不能为空")
            result = false
        } else if (TextUtils.isEmpty(idType)) {
            ToastUtil.showShort("证件类型不能为空")
            result = false
        } else if (TextUtils.isEmpty(idNumber)) {
            ToastUtil.showShort("证件号码不能为空")
            result = false
        } else if (TextUtils.equals("身份证", idType) && !CommonUtil.isValidIdNumber(idNumber)) {
            ToastUtil.showShortRes(R.string.id_card_format_error)
            result = false
        } else if (TextUtils.isEmpty(birthday)) {
            ToastUtil.showShort("出生年月日不能为空")
            result = false
        } else if (TextUtils.isEmpty(sex)) {
            ToastUtil.showShort("性别不能为空")
            result = false
        }

        return result
    }

    private fun showInvalidDateToast() {
        ToastUtil.showShort("请选择当前日期之前的时间!")
    }

    /**
     * The picker opens on today. Its listener compares year, then month, then day against today,
     * so a future date only shows a toast and leaves the field as it was. For example, the same
     * year and month with a later day is rejected, while any earlier month of the current year is
     * accepted.
     */
    private fun showDatePicker() {
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH)
        val day = now.get(Calendar.DATE)

        // only dates up to today are accepted
        val mDatePicker = DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { picker, selectedYear, selectedMonth, dayOfMonth ->
            if (selectedYear > year) {
                showInvalidDateToast()
            } else if (selectedYear == year) {
                if (selectedMonth > month) {
                    showInvalidDateToast()
                } else if (selectedMonth == month) {
                    if (dayOfMonth > day) {
                        showInvalidDateToast()
                    } else {
                        // Picker months are zero-based, hence the +1. Nothing is zero-padded, so
                        // month index 2 and day 5 produce Y-3-5.
                        val dte = "${selectedYear}-${selectedMonth + 1}-$dayOfMonth"
                        if (!TextUtils.isEmpty(dte)) {
                            tv_birthday.text = dte
                        }
                    }
                } else {
                    val dte = "${selectedYear}-${selectedMonth + 1}-$dayOfMonth"
                    if (!TextUtils.isEmpty(dte)) {
                        tv_birthday.text = dte
                    }
                }
            } else {
                val dte = "${selectedYear}-${selectedMonth + 1}-$dayOfMonth"
                if (!TextUtils.isEmpty(dte)) {
                    tv_birthday.text = dte
                }
            }
        }, year, month, day)
        mDatePicker.show()
    }

    private fun showIdTypeDialog() {
        // Only the resident ID card label is offered, so once chosen the type field always holds
        // that value.
        val types: ArrayList<String> = arrayListOf("身份证")
        MaterialDialog.Builder(activity).items(types).itemsCallback(MaterialDialog.ListCallback { _, _, _, text ->
            tv_identification.text = text
        }).show()
    }

    private fun startInputActivity(param: String, editType: Int, actionType: Int) {
        // Unlike the click handlers, which send edit_type and param, this passes the value under
        // user_info_name and the edit type under user_info_type.
        val it = Intent(activity, InputActivity::class.java)
        val bundle = Bundle()
        bundle.putString("user_info_name", param)
        bundle.putInt("user_info_type", editType)
        it.putExtras(bundle)
        startActivityForResult(it, actionType)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are read only when the result code is 406; the request code then picks which
        // field to fill.
        when (resultCode) {
            // result code set by the input screen
            406 -> {
                val result = data!!.extras.getString("result")
                when (requestCode) {
                    206 -> tv_name.text = result
                    // Upper-cased with the China locale, so a trailing x becomes X. Setting this
                    // text also feeds the text-change stream and hence fillFromIdNumber.
                    207 -> tv_identification_number.text = result.toUpperCase(Locale.CHINA)
                }
            }
        }
    }

    // Fills birthday and sex from a 15- or 18-digit resident ID card number
    private fun fillFromIdNumber(idNumber: String = "") {
        // Nothing is derived unless the ID type is the resident ID card label.
        val idCardType = tv_identification.text.toString();
        if (idCardType == "身份证") {
            if (idNumber.length == 15) {
                // In a 15-digit number, indexes 6-7 hold the two-digit year, 8-9 the month and
                // 10-11 the day. Prefixing the year with 19 turns YYMMDD into 19YY-MM-DD.
                val year = idNumber.substring(6)
                val month = idNumber.substring(8)
                val day = idNumber.substring(10)
                val preTwoChar = year.substring(0, 2)
                val nextChar = month.substring(0, 2)
                val lastChar = day.substring(0, 2)
                val dateStr = "19$preTwoChar-$nextChar-$lastChar"
                // An invalid date clears the birthday, while sex is still derived below.
                if (CommonUtil.isValidDate(dateStr)) {
                    tv_birthday.text = dateStr
                    tv_birthday.setTextColor(Color.BLACK)
                    calendar.time = CommonUtil.parseDate(tv_birthday.text.toString().trim { it <= ' ' })
                } else {
                    tv_birthday.text = ""
                }
                // The digit at index 14, the last of 15, sets sex: odd gives the male label and
                // even the female label. A non-digit leaves sex unchanged.
                val sexStr = idNumber.substring(14)
                val sexStrTwo = sexStr.substring(0, 1)
                if (CommonUtil.isNumeric(sexStrTwo)) {
                    val sex = Integer.parseInt(sexStr.substring(0, 1))

                    if (sex % 2 == 0) {
                        tv_sex.text = "女"
                    } else {
                        tv_sex.text = "男"
                    }
                }
            } else if (idNumber.length == 18) {
                // In an 18-digit number, indexes 6-9 hold the four-digit year, 10-11 the month and
                // 12-13 the day, used without a prefix.
                val year = idNumber.substring(6)
                val month = idNumber.substring(10)
                val day = idNumber.substring(12)
                val preFourChar = year.substring(0, 4)
                val nextChar = month.substring(0, 2)
                val lastChar = day.substring(0, 2)
                val dateStr = "$preFourChar-$nextChar-$lastChar"
                if (CommonUtil.isValidDate(dateStr)) {
                    tv_birthday.text = dateStr
                    tv_birthday.setTextColor(Color.BLACK)
                    calendar.time = CommonUtil.parseDate(tv_birthday.text.toString().trim { it <= ' ' })
                } else {
                    tv_birthday.text = ""
                }

                // Index 16, second to last, is the sex digit with the same odd/even rule. The
                // final character is never read, so an X check character there does not affect it.
                val sexStr = idNumber.substring(16)
                val sexStrTwo = sexStr.substring(0, 1)
                if (CommonUtil.isNumeric(sexStrTwo)) {
                    val sex = Integer.parseInt(sexStr.substring(0, 1))
                    if (sex % 2 == 0) {
                        tv_sex.text = "女"
                    } else {
                        tv_sex.text = "男"
                    }
                }
            } else {
                // Any length other than 15 or 18 clears the birthday, so it blanks while the
                // number is still being typed; sex keeps its last value.
                tv_birthday.text = ""
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
