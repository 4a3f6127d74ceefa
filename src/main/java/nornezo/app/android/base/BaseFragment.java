/*
 * Fragment counterpart of the activity base. onAttach captures the host activity and the shared
 * API service, onCreateView inflates getLayoutId and binds views against the root, and
 * onViewCreated then calls initView followed by initData. It offers the same RxJava transformers,
 * lazily created CompositeDisposable, loading HUD, dialog helpers and navigation methods, all
 * routed through the captured host activity. Umeng page timing is keyed by the fragment's simple
 * class name. onDestroyView clears subscriptions and the HUD; onDetach drops the activity reference.
 */
package nornezo.app.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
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

import nornezo.app.android.R;
import nornezo.app.android.api.ApiManager;
import nornezo.app.android.api.InsApiService;
import nornezo.app.android.ui.iinterface.IntentActivityInterface;
import nornezo.app.android.util.NetUtils;
import nornezo.app.android.util.ToastUtil;

/**
 * 所有Fragment的基类,Fragment务必继承此类
 */

public abstract class BaseFragment extends Fragment implements IntentActivityInterface {
    /**
     * 布局
     */
    private View rootView;
    /**
     * 上下文
     */
    protected Activity activity;
    /**
     * 网络接口管理类
     */
    protected InsApiService apiService;
    /**
     * CompositeDisposable: 内含Disposable集合,统一处理Disposable
     */
    private CompositeDisposable compositeDisposable;
    /**
     * 加载框
     */
    private KProgressHUD progressHud;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException. The field is assigned again on every attach.
        activity = (Activity) context;
        // Fetched at attach time so it is ready before onCreateView and the init hooks.
        apiService = createApiService();
    }

    /**
     * 注入接口
     */
    private InsApiService createApiService() {
        return ApiManager.getInstance().getApiService();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Binds against rootView rather than the activity, so only views inside this fragment's
        // layout are found.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hooks run only once the view exists, so bound views are non-null here. Unlike the
        // activity base, there is no initListener step.
        initView();
        initData();
    }


    /**
     * 预处理，线程切换
     */
    public <T> ObservableTransformer<T, T> applyIoToMain() {
        return new ObservableTransformer<T, T>() {
            @Override public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    protected abstract int getLayoutId();


    protected abstract void initView();

    protected abstract void initData();


    /**
     * Null until onCreateView has run.
     */
    protected View getRootView() {
        return rootView;
    }


    /**
     * 检查当前网络状态
     *
     * @return true 有网络, false 无网络
     */
    protected boolean checkNetwork() {
        boolean isYes = true;
        if (!NetUtils.isConnected()) {
            isYes = false;
            // Same warning as showNetworkError, but written with full-width punctuation.
            ToastUtil.showShort("网络异常，请检查网络！");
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
        // Created lazily on the first add, so clearDisposables does nothing before any
        // subscription is tracked.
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
     * 显示加载框
     */
    protected void showLoading() {
        // Unlike the activity version, show is called even if the HUD is already visible, and the
        // HUD object is kept after hideLoading.
        if (progressHud == null) {
            progressHud = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("载入中...")
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
        }
        progressHud.show();
    }


    /**
     * 显示加载框
     */
    protected void showLoadingCancellable(boolean cancellable) {
        // The HUD is kept after hideLoading, so the flag is set again on the kept one.
        if (progressHud == null) {
            progressHud = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("载入中...")
                    .setCancellable(cancellable)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
        }
        progressHud.setCancellable(cancellable).show();
    }

    /**
     * 隐藏加载框
     */
    protected void hideLoading() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }

    }

    /**
     * 显示网络异常提示
     */
    protected void showNetworkError() {
        ToastUtil.showShort("网络异常,请检查网络!");
    }


    protected void showListDialog(List<String> list, MaterialDialog.ListCallback callback) {
        new MaterialDialog.Builder(activity).items(list).itemsCallback(callback).show();
    }

    protected void showSingleChoiceDialog(int itemsRes, String positiveText, MaterialDialog.ListCallbackSingleChoice callbackSingleChoice) {
        new MaterialDialog.Builder(activity).items(itemsRes).itemsCallbackSingleChoice(0, callbackSingleChoice).positiveText(positiveText).show();
    }


    /**
     * 错误提示框
     */
    protected void showErrorDialog(String message) {
        // A null or empty message falls back to the R.string.erroe_msg resource text; the
        // SingleButtonCallback given here has an empty body.
        new MaterialDialog.Builder(activity)
                .content((TextUtils.isEmpty(message) ? getString(R.string.erroe_msg) : message))
                .positiveText("确定")
                .negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

            }
        }).show();
    }


    /**
     * 显示对话框
     */
    protected void showNoNetworkDialog() {
        new MaterialDialog.Builder(activity)
                .content(getString(R.string.no_network))
                .positiveText("确定")
                .negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The callback opens the system airplane-mode settings screen through the
                // fragment's startActivity.
                Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                startActivity(intent);
            }
        }).build().show();
    }

    /**
     * 对话框
     */
    protected void showDialog(String content, String positiveText, String negativeText, MaterialDialog.SingleButtonCallback onPositiveListener) {
        new MaterialDialog.Builder(activity)
                .content(content)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .onPositive(onPositiveListener)
                .show();
    }


    /**
     * 显示加载数据时的加载提示
     */
    protected final ObservableTransformer loadingTransformer = new ObservableTransformer() {
        @Override
        public ObservableSource apply(@NonNull Observable upstream) {
            // Threading works as in the activity base: the source subscribes on io, doOnSubscribe
            // runs showLoading on the main thread, and results arrive on main. The HUD is never
            // hidden here, so subscribers must call hideLoading.
            return upstream.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(@NonNull Disposable disposable) throws Exception {
                            showLoading();
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    };

    /**
     * One shared raw instance, unlike applyIoToMain, which builds a new transformer on each call.
     */
    protected final ObservableTransformer ioToMainTransformer = new ObservableTransformer() {
        @Override public ObservableSource apply(@NonNull Observable upstream) {

            return upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    };


    /**
     * 返回带加载提示的Transformer
     */
    protected <T> ObservableTransformer<T, T> getLoadingTransformer() {
        // Unchecked cast of the raw field to any T; this holds because items pass through
        // unchanged.
        return loadingTransformer;
    }


    protected <T> ObservableTransformer<T, T> getIoToMainTransformer() {
        return ioToMainTransformer;
    }

    //===============统计时长Code===========================================
    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired by simple class name, so two fragments of the same class
        // report as one page.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        // Clears subscriptions together with the view so none deliver into destroyed views, and
        // drops the HUD built for it; activity stays until onDetach, since a view recreated from
        // the back stack gets no new onAttach.
        clearDisposables();
        hideLoading();
        progressHud = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void toGo(Class<?> clazz) {
        startActivity(new Intent(activity, clazz));
    }

    @Override
    public void toGoFinish(Class<?> clazz) {
        toGo(clazz);
        // Finishes the host activity, not just this fragment.
        activity.finish();
    }

    @Override
    public void toGoWithExtra(Class<?> clazz, Bundle bundle) {
        // A null bundle means no activity is started.
        if (bundle != null) {
            Intent intent = new Intent(activity, clazz);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void toGoForResult(Class<?> clazz, int requestCode) {
        // The fragment's own startActivityForResult is used, so the result comes back to this
        // fragment's onActivityResult.
        startActivityForResult(new Intent(activity, clazz), requestCode);
    }

    @Override
    public void toGoForResultWithExtra(Class<?> clazz, int requestCode, Bundle bundle) {
        if (bundle != null) {
            Intent intent = new Intent(activity, clazz);
            intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
        }
    }

}
