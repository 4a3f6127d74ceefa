package nornezo.app.android.ui.activity

import android.content.Intent
import android.text.method.DigitsKeyListener
import android.view.View
import kotlinx.android.synthetic.main.activity_input.*
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.util.ToastUtil

/**
 * Edits one value: "edit_type" 1 the name, 2 another certificate number, 3 an ID-card number, with
 * "param" the current value. Confirm returns result code 406 with the value in extra "result".
 */
class InputActivity : BaseActivity() {
    private var type = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_input
    }

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener { onBackPressed() }
        type = intent.getIntExtra("edit_type", 1)
        val name = when (type) {
            1 -> "姓名"
            3 -> "身份证号码"
            else -> "证件号码"
        }
        title_bar.setTitleText(name)
        et_input.hint = "请输入$name"
        // An ID-card number is 15 or 18 characters of digits, the last one maybe X
        if (type == 3) et_input.keyListener = DigitsKeyListener.getInstance("0123456789Xx")
        et_input.setText(intent.getStringExtra("param") ?: "")
        et_input.setSelection(et_input.text.length)
    }

    override fun initData() {
    }

    override fun initListener() {
        btn_submit.setOnClickListener {
            val value = et_input.text.toString().trim()
            if (value.isEmpty()) {
                ToastUtil.showShort("内容不能为空!")
                return@setOnClickListener
            }
            if (type == 3 && !value.matches(Regex("\\d{15}|\\d{17}[\\dXx]"))) {
                ToastUtil.showShort("身份证号码格式不正确!")
                return@setOnClickListener
            }
            setResult(406, Intent().putExtra("result", value))
            finish()
        }
    }
}
