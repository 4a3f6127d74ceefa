/*
 * Lighter activity base for web pages. onCreate sets the layout, binds views, tints the status
 * bar, registers in the app-wide activity stack and calls initView, with no API service, Rx
 * helpers or dialogs. Navigation uses this as the Intent context. onDestroy unregisters the
 * activity before releasing the input method.
 */
package nornezo.app.android.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;

import nornezo.app.android.InsApp;
import nornezo.app.android.R;
import nornezo.app.android.ui.iinterface.IntentActivityInterface;
import nornezo.app.android.util.StatusBarUtil;

/**
 * WebActivity基类
 */

public abstract class BaseWebActivity extends AppCompatActivity implements IntentActivityInterface {

    /**
     * Set by subclasses or setUrl, and read through getUrl, which normalizes it.
     */
    protected String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // setContentView must come first so ButterKnife finds the bound views.
        ButterKnife.bind(this);
        setupStatusBar();
        //将当前Activity添加到activity堆栈,方便管理
        InsApp.getInsurance().addActivityToStack(this);
        initView();
    }

    public String getUrl() {
        // Null, empty or the literal text "null" all become "", so callers never get null; for
        // example, setUrl(null) then getUrl() returns "".
        return !TextUtils.isEmpty(url) && !TextUtils.equals("null", url) ? url : "";
    }

    protected void setupStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session timing, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        //将当前Activity从Activity堆栈中移除,方便管理
        InsApp.getInsurance().removeActivity(this);
        // The activity is unregistered before super.onDestroy, and the input method is then
        // released with the Application.
        super.onDestroy();
        BaseInputManager.releaseInputMethod(getApplication());
    }


    @Override
    public void toGo(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    @Override
    public void toGoFinish(Class<?> clazz) {
        toGo(clazz);
        // finish removes this screen, so pressing back from the new one does not return here.
        this.finish();
    }

    @Override
    public void toGoWithExtra(Class<?> clazz, Bundle bundle) {
        // A null bundle launches nothing.
        if (bundle != null) {
            Intent intent = new Intent(this, clazz);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void toGoForResult(Class<?> clazz, int requestCode) {
        startActivityForResult(new Intent(this, clazz), requestCode);
    }

    @Override
    public void toGoForResultWithExtra(Class<?> clazz, int requestCode, Bundle bundle) {
        if (bundle != null) {
            Intent intent = new Intent(this, clazz);
            intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
        }
    }
}
