/*
 * Base class for the app's screens. onCreate inflates the layout from getLayoutId, binds views,
 * tints the status bar and registers the activity in the app-wide stack, then calls the subclass
 * hooks initView, initData and initListener in that order. It also provides RxJava plumbing:
 * thread-switching transformers and a lazily created CompositeDisposable that onDestroy clears. A
 * single reusable Toast and loading HUD, dialog helpers and the IntentActivityInterface navigation
 * methods sit alongside it. Umeng session timing is reported from onResume and onPause.
 */
package nornezo.app.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import nornezo.app.android.InsApp;
import nornezo.app.android.R;
import nornezo.app.android.api.ApiManager;
import nornezo.app.android.api.InsApiService;
import nornezo.app.android.ui.iinterface.IntentActivityInterface;
import nornezo.app.android.util.NetUtils;
import nornezo.app.android.util.StatusBarUtil;
import nornezo.app.android.util.ToastUtil;

/**
 * 所有Activity的基类,Activity务必继承此类
 */
public abstract class BaseActivity extends AppCompatActivity implements IntentActivityInterface {

    /**
     * 网络接口管理类
     */
    protected InsApiService apiService;
    /**
     * 弹出的Toast
     */
    private Toast toast;
    /**
     * 上下文
     */
    protected Activity activity;

    /**
     * Created on the first addDisposable call, so it stays null until then; onDestroy clears it.
     */
    public CompositeDisposable compositeDisposable;
    /**
     * showLoading builds this lazily and hideLoading resets it to null, so each show after a hide
     * builds a fresh HUD with the default label.
     */
    private KProgressHUD progressHud;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up the bound views in it.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        setupStatusBar();
        //将当前Activity添加到activity堆栈,方便管理
        InsApp.getInsurance().addActivityToStack(this);
        // apiService and activity are assigned before the init hooks run, so subclasses may use
        // both inside initView, initData and initListener.
        apiService = createApiService();
        activity = this;
        initView();
        initData();
        initListener();
    }

    protected void setupStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 预处理，线程切换
     */
    public <T> ObservableTransformer<T, T> applyIoToMain() {
        // Creates a new transformer on every call: subscription work runs on the io scheduler and
        // results are delivered on the Android main thread.
        return new ObservableTransformer<T, T>() {
            @Override public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }


    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * 注入接口
     */
    private InsApiService createApiService() {
        return ApiManager.getInstance().getApiService();
    }

    protected ApiManager getApiManager() {
        return ApiManager.getInstance();
    }

    /**
     * 检查当前网络状态
     *
     * @return true 有网络, false 无网络
     */
    protected boolean checkNetwork() {
        boolean isYes = true;
        // When there is no connection, shows the same toast as showNetworkError before returning
        // false.
        if (!NetUtils.isConnected()) {
            isYes = false;
            ToastUtil.showShort("网络异常,请检查网络!");
        }
        return isYes;
    }

    /**
     * 添加 RxJava Disposable
     * 方便回收 避免内存泄露
     *
     * @param disposable
     */
    protected void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * 清除所有Disposables
     */
    protected void clearDisposables() {
        if (compositeDisposable != null)
            compositeDisposable.clear();
    }

    /**
     * 显示Toast
     *
     * @param str
     */
    protected void showToast(String str) {
        // One Toast is reused, so rapid calls replace the text instead of stacking several toasts;
        // null or empty input shows an empty toast.
        if (toast == null) {
            toast = Toast.makeText(activity, TextUtils.isEmpty(str) ? "" : str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(TextUtils.isEmpty(str) ? "" : str);
        }
        toast.show();
    }

    /**
     * 弹出加载框,并附带自定义描述
     *
     * @param label
     */
    protected void showLoadingWithLabel(String label) {
        showLoading();
        // Applied after showLoading, so it also relabels a HUD that is already showing; the label
        // stays until hideLoading discards the HUD.
        progressHud.setLabel(label);
    }

    /**
     * 默认加载框
     */
    protected void showLoading() {
        if (progressHud == null) {
            // Non-cancellable with a half-dimmed background, so the user cannot cancel it away.
            progressHud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("载入中...")
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
        }
        // The isShowing check keeps repeated calls from showing the same HUD twice.
        if (!progressHud.isShowing())
            progressHud.show();
    }


    /**
     * 隐藏加载框
     */
    protected void hideLoading() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
            progressHud = null;
        }
    }


    protected void showListDialog(List<String> list, MaterialDialog.ListCallback callback) {
        new MaterialDialog.Builder(activity).items(list).itemsCallback(callback).show();
    }

    protected void showSingleChoiceDialog(int itemsRes, String positiveText, MaterialDialog.ListCallbackSingleChoice callbackSingleChoice) {
        new MaterialDialog.Builder(activity).items(itemsRes).itemsCallbackSingleChoice(-1, callbackSingleChoice).positiveText(positiveText).show();
    }

    /**
     * 显示对话框
     *
     * @param title
     * @param content
     * @param positiveText
     * @param negativeText
     * @param singleButtonCallback
     */
    protected void showDialog(String title, String content, String positiveText, String negativeText, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .positiveColor(getResources().getColor(R.color.colorPrimary))
                .negativeColor(getResources().getColor(R.color.colorPrimary))
                .onPositive(singleButtonCallback)
                .show();
    }

    /**
     * 显示网络异常提示
     */
    protected void showNetworkError() {
        ToastUtil.showShort("网络异常,请检查网络!");
    }


    /**
     * 显示加载数据时的加载提示
     */
    protected final ObservableTransformer loadingTransformer = new ObservableTransformer() {
        @Override
        public ObservableSource apply(Observable upstream) {
            // io is the first subscribeOn, so the source subscribes on io. The later mainThread
            // subscribeOn only moves the doOnSubscribe callback, which makes showLoading run on
            // the main thread. Nothing here calls hideLoading, so the subscriber must hide the HUD
            // on both success and error.
            return upstream.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            showLoading();
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    };

    /**
     * Same io-to-main switch as applyIoToMain, but as one shared raw instance reused by every
     * call.
     */
    protected final ObservableTransformer ioToMainTransformer = new ObservableTransformer() {
        @Override public ObservableSource apply(Observable upstream) {

            return upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    };


    /**
     * 返回带加载提示的Transformer
     */
    protected <T> ObservableTransformer<T, T> getLoadingTransformer() {
        // Unchecked: the raw shared field is returned as ObservableTransformer<T, T> for any T.
        // This holds because the transformer never changes the item type.
        return loadingTransformer;
    }


    protected <T> ObservableTransformer<T, T> getIoToMainTransformer() {
        return ioToMainTransformer;
    }


    @Override
    protected void onDestroy() {
        // Disposables are cleared first so pending callbacks are not delivered after the fields
        // below are nulled.
        clearDisposables(); //避免内存泄漏
        progressHud = null;
        toast = null;
        activity = null;
        //将当前Activity从Activity堆栈中移除,方便管理
        InsApp.getInsurance().removeActivity(this);
        super.onDestroy();
        BaseInputManager.releaseInputMethod(getApplication());
    }

    @Override
    public void toGo(Class<?> clazz) {
        startActivity(new Intent(activity, clazz));
    }

    @Override
    public void toGoFinish(Class<?> clazz) {
        toGo(clazz);
        // finish removes this screen, so pressing back from the new one does not return here.
        this.finish();
    }

    @Override
    public void toGoWithExtra(Class<?> clazz, Bundle bundle) {
        // A null bundle launches nothing at all, not even a plain Intent; use toGo for navigation
        // without extras.
        if (bundle != null) {
            Intent intent = new Intent(activity, clazz);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void toGoForResult(Class<?> clazz, int requestCode) {
        startActivityForResult(new Intent(activity, clazz), requestCode);
    }

    @Override
    public void toGoForResultWithExtra(Class<?> clazz, int requestCode, Bundle bundle) {
        // Same null rule as toGoWithExtra: with no bundle there is no launch and no result.
        if (bundle != null) {
            Intent intent = new Intent(activity, clazz);
            intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
        }
    }
}
