/*
 * Lets the user edit one profile field, nickname or address, picked by the int extra
 * "user_info_type", with the "user_info_name" extra used as title and hint. initView reads the
 * extras first, and the submit listener then checks the input and sends the request that matches
 * the type. On success it writes the new value into the user info stored by LoginHelper, returns
 * RESULT_OK and finishes. Any other type makes the stream fail, so only the loading is hidden.
 */
package nornezo.app.android.ui.activity

import android.app.Activity
import android.text.TextUtils
import android.view.View
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_info_modify.*
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.bean.UserInfoBean
import nornezo.app.android.data.ModifyResultData
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.ToastUtil

class InfoModifyActivity : BaseActivity() {
    // 0=修改昵称,1=修改地址,2=未设定
    private var type: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_info_modify
    }

    override fun initView() {
        // 显示左部按钮图标
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener { onBackPressed() }
        val extras = intent.extras
        if(extras != null){
            val name = extras.getString("user_info_name")
            // Defaults to 2 when the extra is missing, and the submit handler treats 2 as an
            // error, not as a field.
            type = extras.getInt("user_info_type", 2)
            title_bar.setTitleText(name)
            et_modify.hint = "请输入"+name
        }
    }

    override fun initData() {
    }

    override fun initListener() {
        btn_submit.setOnClickListener {
            // Repeated taps and a missing network end the click here, before the input is checked.
            if(CommonUtil.isFastClick() || !checkNetwork()){
                return@setOnClickListener
            }
            // Surrounding whitespace is dropped, so input of only spaces counts as empty below.
            val contents: String = et_modify.text.toString().trim()
            if(TextUtils.isEmpty(contents)){
                ToastUtil.showShort("内容不能为空!")
                return@setOnClickListener
            }
            // Observable.just emits one dummy value only to start the chain, and switchMap turns
            // it into the request for the current type, read at click time.
            addDisposable(Observable.just("")
                    .switchMap{
                        if(type == 0){
                            // The id is taken from the stored user info when the click happens,
                            // and the trimmed text is sent as the new value.
                            apiService.updateNickname(LoginHelper.getUserInfo().id, contents)
                                    .map{
                                        // On success the stored user gets the new nickname and is
                                        // saved back, so later reads from LoginHelper see it; the
                                        // result pairs type 0 with the success flag.
                                        if(it.isSuccess){
                                            //修改本地数据
                                            val userInfo: UserInfoBean? = LoginHelper.getUserInfo()
                                            if(userInfo != null) {
                                                userInfo.nickname = contents
                                                LoginHelper.setUserInfo(userInfo)
                                            }
                                            ModifyResultData(0, true)
                                        }else{
                                            ModifyResultData(0, false)
                                        }
                                    }
                        }else if(type == 1){
                            apiService.updateAddress(LoginHelper.getUserInfo().id, contents)
                                    .map{
                                        if(it.isSuccess){
                                            //修改本地数据
                                            val userInfo: UserInfoBean? = LoginHelper.getUserInfo()
                                            if(userInfo != null) {
                                                userInfo.address = contents
                                                LoginHelper.setUserInfo(userInfo)
                                            }
                                            ModifyResultData(1, true)
                                        }else{
                                            ModifyResultData(1, false)
                                        }
                                    }
                        }else{
                            // A type other than 0 or 1 ends the stream in the error callback
                            // below, which shows no toast.
                            Observable.error<ModifyResultData>(Throwable("异常！"))
                        }
                    }
                    .compose(getLoadingTransformer())
                    .subscribe({
                        hideLoading()
                        val t: Int = it.type
                        // A failed response only shows a toast and keeps the screen open with the
                        // entered text, so the user can submit again.
                        if(!it.isSuccess){
                            //修改失败
                            ToastUtil.showShort("修改失败")
                        }else{
                            //修改成功
                            if(t == 0){
                                //数据返回
                                setResult(Activity.RESULT_OK)
                                // No Intent data is attached, so the caller gets the new value
                                // only from the stored user info.
                                finish()
                            }else if(t == 1){
                                //数据返回
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        }
                    }){
                        // Network or other errors only hide the loading, and the typed text stays
                        // in the field.
                        hideLoading()
                    })
        }
    }
}
