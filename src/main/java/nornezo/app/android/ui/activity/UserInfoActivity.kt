/*
 * Shows and edits the signed-in user's real-name details (name, ID type, ID number, birthday and
 * sex) and submits them to the server. initData fills the form from the locally cached user when
 * offline, or from a fresh RSA-keyed getUserInfo request when online, and locks the form once a
 * valid record exists; otherwise it clears the fields and enables submit. initListener connects
 * each field to an editor: name and ID number go through InputActivity and return through
 * onActivityResult, ID type uses a list dialog, birthday a date picker and sex a single-choice
 * dialog. While the ID type reads 身份证 (resident ID card), each change to the ID number text
 * refills birthday and sex from the number itself. submitInfo checks that all five fields are
 * filled, maps the display labels back to codes and posts them with updateRealName.
 */
package nornezo.app.android.ui.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Calendar
import java.util.Locale
import org.jetbrains.anko.startActivityForResult
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.RSAUtils
import nornezo.app.android.util.ToastUtil
import nornezo.app.android.widget.TitleBar

class UserInfoActivity : BaseActivity() {

    /**
     * Values copied from LoginHelper's cached user; idType and sex hold codes such as I/O and M/F,
     * which are mapped to display labels before they are shown.
     */
    private var mobile: String? = null
    private var name: String? = null
    private var idType: String? = null
    private var idNumber: String? = null
    private var birthday: String? = null
    private var sex: String? = null

    /**
     * Receives the birthday parsed by CommonUtil.parseDate whenever fillFromIdNumber derives a
     * valid date from an ID-card number.
     */
    private val calendar = Calendar.getInstance()

    override fun getLayoutId() = R.layout.activity_user_info

    override fun initView() {
        val titleBar = findViewById<TitleBar>(R.id.title_bar)
        titleBar.setLeftIsVisible(true)
        titleBar.setOnLeftFrameClickListener { onBackPressed() }
    }

    override fun initData() {
        // The safe call leaves mobile null when no user is cached.
        LoginHelper.getUserInfo()?.let {
            mobile = it.mobile
        }

        // Offline, the form shows whatever the cached user holds and stays read-only, because
        // nothing can be submitted without the server.
        if (!checkNetwork()) {
            //断网情况下,从本地直接获取值
            name = LoginHelper.getUserInfo().name;
            idType = LoginHelper.getUserInfo().type;
            idNumber = LoginHelper.getUserInfo().code;
            birthday = LoginHelper.getUserInfo().birthday;
            sex = LoginHelper.getUserInfo().sex;

            val btnSubmit = findViewById<Button>(R.id.btn_submit)
            btnSubmit.isEnabled = false//不让提交
            findViewById<TextView>(R.id.tv_name).text = name
            findViewById<TextView>(R.id.tv_identification).text = when {
                TextUtils.equals("I", idType) -> {
                    "身份证"
                }
                TextUtils.equals("O", idType) -> {
                    "护照"
                }
                else -> {
                    "其他"
                }
            }
            findViewById<TextView>(R.id.tv_identification_number).text = idNumber
            findViewById<TextView>(R.id.tv_birthday).text = birthday
            // The sex code is mapped to 男 or 女 as on the online path.
            findViewById<TextView>(R.id.tv_sex).text = when (sex) { "M" -> "男"; "F" -> "女"; else -> sex }

            // Clearing these listeners only takes effect if initListener has already attached
            // them; the birthday and sex handlers are left in place.
            findViewById<TextView>(R.id.tv_identification_number).setOnClickListener(null)
            findViewById<TextView>(R.id.tv_identification).setOnClickListener(null)
            findViewById<TextView>(R.id.tv_name).setOnClickListener(null)
        } else {
            // The key sent with the request is the RSA encryption of "id=<id>&psw=<password>", and
            // the plain id travels alongside it.
            val id = LoginHelper.getUserInfo().id
            val password = LoginHelper.getUserInfo().password
            val rsa = RSAUtils.encrypt("id=" + id + "&psw=" + password)

            addDisposable(apiService.getUserInfo(LoginHelper.getUserInfo().id, rsa)
                    .map {
                        val user = it.user;
                        if (it.isSuccess && user != null) {
                            LoginHelper.setUserInfo(user)
                            true
                        } else {
                            false
                        }
                    }
                    .map {
                        // Only a cached user that passes hasValidCode is copied into the fields;
                        // the Boolean returned here tells the subscriber whether to show and lock
                        // the form or to open it for entry.
                        if (LoginHelper.hasValidCode()) {
                            name = LoginHelper.getUserInfo().name;
                            idType = LoginHelper.getUserInfo().type;
                            idNumber = LoginHelper.getUserInfo().code;
                            birthday = LoginHelper.getUserInfo().birthday;
                            sex = LoginHelper.getUserInfo().sex;
                            true
                        } else {
                            false
                        }
                    }
                    .compose(getLoadingTransformer())
                    .subscribe({
                        hideLoading()
                        // True means a complete record exists, so the form is filled and locked;
                        // false means the user still has to enter details.
                        if (it) {
                            findViewById<TextView>(R.id.tv_name).text = name
                            findViewById<TextView>(R.id.tv_identification).text = when {
                                TextUtils.equals("I", idType) -> {
                                    "身份证"
                                }
                                TextUtils.equals("O", idType) -> {
                                    "护照"
                                }
                                else -> {
                                    "其他"
                                }
                            }
                            findViewById<TextView>(R.id.tv_identification_number).text = idNumber
                            findViewById<TextView>(R.id.tv_birthday).text = birthday
                            // Unlike the type mapping, any sex code other than M or F is shown as
                            // 男.
                            findViewById<TextView>(R.id.tv_sex).text = when {
                                TextUtils.equals("M", sex) -> {
                                    "男"
                                }
                                TextUtils.equals("F", sex) -> {
                                    "女"
                                }
                                else -> {
                                    "男"
                                }
                            }

                            val btnSubmit = findViewById<Button>(R.id.btn_submit)
                            btnSubmit.isEnabled = false//不让提交
                            findViewById<TextView>(R.id.tv_identification_number).setOnClickListener(null)
                            findViewById<TextView>(R.id.tv_identification).setOnClickListener(null)
                            findViewById<TextView>(R.id.tv_name).setOnClickListener(null)
                        } else {
                            // No valid record: the displayed fields are blanked and submit is
                            // enabled so the user can fill them in.
                            findViewById<TextView>(R.id.tv_name).text = ""
                            findViewById<TextView>(R.id.tv_identification).text = ""
                            findViewById<TextView>(R.id.tv_birthday).text = ""
                            findViewById<TextView>(R.id.tv_sex).text = ""
                            val btnSubmit = findViewById<Button>(R.id.btn_submit)
                            btnSubmit.isEnabled = true//让提交
                        }
                    }, {
                        // A network or parsing error is handled like a missing record, so the user
                        // can still enter details.
                        hideLoading()
                        findViewById<TextView>(R.id.tv_name).text = ""
                        findViewById<TextView>(R.id.tv_identification).text = ""
                        findViewById<TextView>(R.id.tv_birthday).text = ""
                        findViewById<TextView>(R.id.tv_sex).text = ""
                        val btnSubmit = findViewById<Button>(R.id.btn_submit)
                        btnSubmit.isEnabled = true//让提交
                    }))
        }
    }

    override fun initListener() {
        // textChanges emits the current text on subscribe and on every later change, including
        // text set by onActivityResult, so fillFromIdNumber runs after each edit of the number.
        addDisposable(RxTextView.textChanges(findViewById<TextView>(R.id.tv_identification_number))
                .map {
                    val sb = StringBuilder(it)
                    return@map sb.toString()
                }
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    //数据填写
                    fillFromIdNumber(it)
                })

        findViewById<TextView>(R.id.tv_name).setOnClickListener(View.OnClickListener {
            if (CommonUtil.isFastClick()) {
                //多次点击
                return@OnClickListener
            }
            // Request code 206 is matched in onActivityResult to route the returned text into the
            // name field; edit_type 1 and the current name are passed to InputActivity.
            startActivityForResult<InputActivity>(206, "edit_type" to 1, "param" to findViewById<TextView>(R.id.tv_name).text.toString().trim())
        })

        findViewById<TextView>(R.id.tv_identification).setOnClickListener(View.OnClickListener {
            if (CommonUtil.isFastClick()) {
                //多次点击
                return@OnClickListener
            }
            showIdTypePicker()
        })

        findViewById<TextView>(R.id.tv_identification_number).setOnClickListener(View.OnClickListener {
            if (CommonUtil.isFastClick()) {
                //多次点击
                return@OnClickListener
            }

            // An ID type is required first because the edit type depends on it: 3 for 身份证, 2 for
            // anything else, returned under request code 207.
            val identification = findViewById<TextView>(R.id.tv_identification).text.toString().trim()
            if (TextUtils.isEmpty(identification)) {
                ToastUtil.showShortRes(R.string.please_select_the_id_type_first)
            } else {
                //编辑证件号码
                val editType = if (TextUtils.equals("身份证", identification)) {
                    3
                } else {
                    2
                }
                val param = findViewById<TextView>(R.id.tv_identification_number).text.toString().trim()
                startActivityForResult<InputActivity>(207, "edit_type" to editType, "param" to param)
            }
        })

        findViewById<TextView>(R.id.tv_birthday).setOnClickListener {
            // For an ID card the birthday comes from fillFromIdNumber, so the picker opens only
            // for other ID types.
            val identification = findViewById<TextView>(R.id.tv_identification).text.toString().trim()
            if (TextUtils.isEmpty(identification)) {
                ToastUtil.showShort("请先选择证件类型!")
                return@setOnClickListener
            }

            if (TextUtils.equals("身份证", identification)) {//身份证时候,自动填充不用点击
                return@setOnClickListener
            }

            //选择时间
            showDatePicker()
        }

        findViewById<TextView>(R.id.tv_sex).setOnClickListener(View.OnClickListener {
            idType = findViewById<TextView>(R.id.tv_identification).text.toString().trim()
            if (TextUtils.isEmpty(idType)) {
                ToastUtil.showShort("请先选择证件类型!")
                return@OnClickListener
            }

            if (TextUtils.equals("身份证", idType)) {//身份证时候,自动填充不用点击
                return@OnClickListener
            }

            // The chosen label from the sex array is written straight into the field; returning
            // true accepts the selection.
            showSingleChoiceDialog(R.array.sex, "确定", MaterialDialog.ListCallbackSingleChoice { _, _, _, text ->
                findViewById<TextView>(R.id.tv_sex).text = text.toString()
                true
            })
        })

        findViewById<Button>(R.id.btn_submit).setOnClickListener(View.OnClickListener {
            if (CommonUtil.isFastClick()) {
                //多次点击
                return@OnClickListener
            }

            // Submitting needs the network; the fast-click guard above stops repeated taps from
            // sending duplicate requests.
            if (!checkNetwork()) {
                showNetworkError()
                return@OnClickListener
            }

            submitInfo()
        })
    }

    /**
     * Reads the values from the views rather than from the fields, so edits made in this screen
     * are what get sent.
     */
    private fun submitInfo() {
        if (validateInput()) {
            val name = findViewById<TextView>(R.id.tv_name).text.toString().trim()
            val idType = findViewById<TextView>(R.id.tv_identification).text.toString().trim()
            val idNumber = findViewById<TextView>(R.id.tv_identification_number).text.toString().trim()
            val birthday = findViewById<TextView>(R.id.tv_birthday).text.toString().trim()
            val sex = findViewById<TextView>(R.id.tv_sex).text.toString().trim()

            // Reverses the display mapping: 身份证 becomes I, 护照 becomes O, and any other label,
            // including 其他, becomes P.
            val idTypeCode = when {
                TextUtils.equals("身份证", idType) -> {
                    "I"
                }
                TextUtils.equals("护照", idType) -> {
                    "O"
                }
                else -> {
                    "P"
                }
            }
            val stringBuilder = StringBuilder()
            // Unlike the read request, this key also includes the ID number:
            // "id=<id>&code=<number>&psw=<password>" is RSA-encrypted.
            stringBuilder.append("id=").append(LoginHelper.getUserInfo().id).append("&code=").append(idNumber).append("&psw=").append(LoginHelper.getUserInfo().password)
            val rsa = RSAUtils.encrypt(stringBuilder.toString())
            val map = HashMap<String, String>()
            map["id"] = LoginHelper.getUserInfo().id
            map["name"] = name
            map["type"] = idTypeCode
            map["birthday"] = birthday
            // 男 becomes M, 女 becomes F, and any other label becomes M.
            map["sex"] = when {
                TextUtils.equals("男", sex) -> {
                    "M"
                }
                TextUtils.equals("女", sex) -> {
                    "F"
                }
                else -> {
                    "M"
                }
            }
            map["code"] = idNumber
            map["key"] = rsa

            addDisposable(apiService.updateRealName(map)
                    .map {
                        // The cached user is updated from the same map that was sent, and only
                        // after the server reports success, so a rejected update leaves the cache
                        // unchanged.
                        if (it.isSuccess) {
                            LoginHelper.updateUserInfo(map)
                        }
                        return@map it
                    }
                    .compose(getLoadingTransformer())
                    .subscribe({
                        hideLoading()
                        if (it.isSuccess) {
                            // Submit stays disabled after success so the same details cannot be
                            // sent twice; result 405 is set before the screen closes.
                            findViewById<Button>(R.id.btn_submit).isEnabled = false //不让再提交
                            setResult(405)
                            onBackPressed()
                            ToastUtil.showShort("信息完善成功")
                        } else {
                            // On a server rejection or error, submit is enabled again so the user
                            // can correct the form and retry.
                            findViewById<Button>(R.id.btn_submit).isEnabled = true//让提交
                            ToastUtil.showShort(it.message)
                        }
                    }, {
                        hideLoading()
                        findViewById<Button>(R.id.btn_submit).isEnabled = true//让提交
                        ToastUtil.showShort("信息完善失败")
                    }))

        }
    }

    /**
     * Fields are checked in on-screen order and only the first empty one is reported, so each tap
     * shows at most one message.
     */
    private fun validateInput(): Boolean {
        val name = findViewById<TextView>(R.id.tv_name).text.toString().trim()
        val identification = findViewById<TextView>(R.id.tv_identification).text.toString().trim()
        val identificationNumber = findViewById<TextView>(R.id.tv_identification_number).text.toString().trim()
        val birthday = findViewById<TextView>(R.id.tv_birthday).text.toString().trim()
        val sex = findViewById<TextView>(R.id.tv_sex).text.toString().trim()

        if (TextUtils.isEmpty(name)) {
            ToastUtil.showShort("姓名不能为空")
            return false
        } else if (TextUtils.isEmpty(identification)) {
            ToastUtil.showShort("证件类型不能为空")
            return false
        } else if (TextUtils.isEmpty(identificationNumber)) {
            ToastUtil.showShort("证件号码不能为空")
            return false
        } else if (TextUtils.isEmpty(birthday)) {
            ToastUtil.showShort("出生年月日不能为空")
            return false
        } else if (TextUtils.isEmpty(sex)) {
            ToastUtil.showShort("性别不能为空")
            return false
        }

        return true
    }

    /**
     * The picker opens on today's date; a chosen date after today is rejected with a warning,
     * while today itself is accepted.
     */
    private fun showDatePicker() {
        val c = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR) // 获取当前年份
        val mMonth = c.get(Calendar.MONTH)// 获取当前月份
        val mDay = c.get(Calendar.DAY_OF_MONTH)// 获取当前月份的日期号码
        DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            //具体时间
            if (year > mYear) {
                showFutureDateWarning()
            } else if (year == mYear) {
                if (monthOfYear > mMonth) {
                    showFutureDateWarning()
                } else if (monthOfYear == mMonth) {
                    if (dayOfMonth > mDay) {
                        showFutureDateWarning()
                    } else {
                        // DatePickerDialog months start at 0, hence the +1; nothing is
                        // zero-padded, so 5 March 1990 becomes "1990-3-5", unlike the "1990-03-05"
                        // form built from an ID number.
                        val time = year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth
                        if (!TextUtils.isEmpty(time)) {
                            findViewById<TextView>(R.id.tv_birthday).text = time
                        }
                    }
                } else {
                    val time = year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth
                    if (!TextUtils.isEmpty(time)) {
                        findViewById<TextView>(R.id.tv_birthday).text = time
                    }
                }
            } else {
                val time = year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth
                if (!TextUtils.isEmpty(time)) {
                    findViewById<TextView>(R.id.tv_birthday).text = time
                }
            }
        }
                , mYear, mMonth, mDay).show()
    }

    private fun showFutureDateWarning() {
        ToastUtil.showShort("请选择当前日期之前的时间!")
    }

    /**
     * Only 身份证 is offered here, so choosing an ID type through this dialog always enables
     * auto-fill from the number.
     */
    private fun showIdTypePicker() {
        val listItems = ArrayList<String>()
        listItems.add("身份证")

        showListDialog(listItems, MaterialDialog.ListCallback { _, _, _, text -> findViewById<TextView>(R.id.tv_identification).text = text })
    }

    /**
     * Only runs when the displayed type is exactly 身份证; birthday and sex are cleared first, so a
     * number of the wrong length or with bad digits leaves them empty.
     */
    private fun fillFromIdNumber(idNum: String) {
        val idType = findViewById<TextView>(R.id.tv_identification).text.toString()
        if (idType != "身份证") {
            return
        }

        //置空
        findViewById<TextView>(R.id.tv_birthday).text = ""
        findViewById<TextView>(R.id.tv_sex).text = ""

        //长度为15
        if (idNum.length == 15) {
            // A 15-character number stores a two-digit year at indices 6–7, then month and day;
            // for example, indices 6–11 reading 850312 give "1985-03-12".
            var str = idNum.substring(6)
            val year = str.substring(0, 2)

            str = str.substring(2)
            val month = str.substring(0, 2)

            str = str.substring(2)
            val day = str.substring(0, 2)

            val time = "19$year-$month-$day"
            //为真就是有效日期
            if (CommonUtil.isValidDate(time)) {
                findViewById<TextView>(R.id.tv_birthday).run {
                    text = time
                    setTextColor(Color.BLACK)
                }
                // The calendar is set from the text just written, so it always matches the shown
                // birthday.
                calendar.time = CommonUtil.parseDate(findViewById<TextView>(R.id.tv_birthday).text.toString().trim())
            } else {
                // CommonUtil.isValidDate rejects impossible dates such as month 13, and the field
                // stays empty.
                findViewById<TextView>(R.id.tv_birthday).text = ""
            }

            //15位身份证最后一位代表性别，奇数为男，偶数为女
            var last = idNum.substring(14)
            // For a 15-character number the sex digit is the last one, at index 14.
            last = last.substring(0, 1)
            //为真是整数
            if (CommonUtil.isNumeric(last)) {
                // An even digit means 女 and an odd one means 男; for example, 4 gives 女 and 7 gives
                // 男. A non-numeric character leaves sex empty.
                if (last.toInt() % 2 == 0) {
                    findViewById<TextView>(R.id.tv_sex).text = "女"
                } else {
                    findViewById<TextView>(R.id.tv_sex).text = "男"
                }
            }
        } else if (idNum.length == 18) {
            //18位身份证，第7-14位为出生年月日（yyyymmdd）
            var str = idNum.substring(6);
            // An 18-character number holds yyyymmdd at indices 6–13; for example, 19900102 there
            // gives "1990-01-02".
            val year = str.substring(0, 4)
            str = str.substring(4)
            val month = str.substring(0, 2)

            str = str.substring(2)
            val day = str.substring(0, 2)

            val time = "$year-$month-$day"
            //测试是不是真的时间
            if (CommonUtil.isValidDate(time)) {
                findViewById<TextView>(R.id.tv_birthday).run {
                    text = time
                    setTextColor(Color.BLACK)
                }
                calendar.time = CommonUtil.parseDate(findViewById<TextView>(R.id.tv_birthday).text.toString().trim())
            } else {
                findViewById<TextView>(R.id.tv_birthday).text = ""
            }

            //第17位为性别：奇数为男，偶数为女
            var last = idNum.substring(16);
            // For an 18-character number the sex digit is at index 16, the second to last, because
            // the final character can be a letter X.
            last = last.substring(0, 1)
            //为真是整数
            if (CommonUtil.isNumeric(last)) {
                if (last.toInt() % 2 == 0) {
                    findViewById<TextView>(R.id.tv_sex).text = "女"
                } else {
                    findViewById<TextView>(R.id.tv_sex).text = "男"
                }
            }
        } else {
            // Any other length is not treated as an ID-card number; birthday stays cleared, and
            // sex was already blanked above.
            findViewById<TextView>(R.id.tv_birthday).text = ""
        }
    }

    /**
     * Only result code 406 from InputActivity is handled; the returned text arrives under the
     * "result" extra and goes into the field chosen by the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            406 -> {
                val result = data!!.extras!!.getString("result")
                when (requestCode) {
                    206 -> {
                        //名字
                        findViewById<TextView>(R.id.tv_name).text = result
                    }
                    // The ID number is upper-cased, so a trailing lowercase x is stored as X; the
                    // new text then triggers fillFromIdNumber through the text watcher.
                    207 -> {
                        //证件号码
                        findViewById<TextView>(R.id.tv_identification_number).text = result!!.toUpperCase(Locale.CHINA)
                    }
                }
            }
        }
    }
}
