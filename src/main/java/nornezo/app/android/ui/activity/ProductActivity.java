/*
 * Shows a pull-to-refresh list of products from apiService, opens a product's web page when a row
 * is tapped, and toggles a reminder before the product's start time from each row's clock icon.
 * initData builds the list views and starts the first load. onRefresh is the one entry point used
 * by the swipe gesture, the empty view, the delayed first load and onResume, and it calls
 * loadProducts only when checkNetwork passes. loadProducts refills the shared products list that
 * the adapter was built on. The clock toggle saves a 0/1 status through CommonUtil, then adds or
 * removes a JPush local notification whose id is the product's insurance id.
 */
package nornezo.app.android.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import nornezo.app.android.InsApp;
import nornezo.app.android.R;
import nornezo.app.android.base.BaseActivity;
import nornezo.app.android.data.HomeProductData;
import nornezo.app.android.ui.adapter.HomeProductAdapter;
import nornezo.app.android.util.CommonUtil;
import nornezo.app.android.util.ToastUtil;
import nornezo.app.android.widget.TitleBar;

/**
 * The activity registers itself as the refresh layout's listener in initRefreshLayout, so a swipe
 * calls onRefresh directly.
 */
public class ProductActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * These three views are assigned by ProductActivity_ViewBinding and set back to null by its
     * unbind, which is why hideRefreshing checks mRefreshLayout for null.
     */
    @BindView(R.id.titlebar)
    TitleBar mTitleBar;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    private LinearLayoutManager layoutManager;
    private HomeProductAdapter adapter;
    private View emptyView;
    /**
     * Starts true and is only ever set to false, in onStop, so the first onResume does not reload
     * but every resume after a stop does.
     */
    private boolean active = true;
    /**
     * Shared with the adapter: the adapter is constructed on this list, and loadProducts clears
     * and refills it in place.
     */
    private List<HomeProductData.FreeviewlistBean> products;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product;
    }

    @Override
    protected void initView() {
        mTitleBar.setLeftImageVisible(View.VISIBLE);
        mTitleBar.setOnLeftFrameClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
        // The list must exist before initAdapter wraps it, and initEmptyView needs the bound
        // RecyclerView because it inflates against that view's parent.
        products = new ArrayList<>();
        initRefreshLayout();
        initEmptyView();
        initRecyclerView();
        initAdapter();
        // Without a network the empty view, which retries on tap, is shown at once. Otherwise the
        // spinner is turned on by hand and the first load is posted 600 ms later, because
        // setRefreshing(true) does not call onRefresh itself.
        if (!checkNetwork()) {
            adapter.setEmptyView(emptyView);
        } else {
            mRefreshLayout.setRefreshing(true);
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                }
            }, 600);
        }
    }

    @Override
    protected void initListener() {

    }

    private void initEmptyView() {
        // Inflated with the RecyclerView's parent for its layout params but not attached; the
        // adapter attaches it when setEmptyView is called.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.item_empty_layout, (ViewGroup) mRecyclerView.getParent(), false);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    private void initRefreshLayout() {
        // The spinner colours come from the google_colors array resource.
        mRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(layoutManager);
        // Glide image requests are paused while the list is dragged or flung and resumed once it
        // is idle. Glide is skipped when activity is null.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.e("--------");
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (activity != null)
                            Glide.with(activity).resumeRequests();
                        break;
                    default:
                        if (activity != null)
                            Glide.with(activity).pauseRequests();
                }
            }
        });
    }

    private void initAdapter() {
        adapter = new HomeProductAdapter(products);
        //item click
        adapter.setEnableLoadMore(false);
        // Tapping a row reads the product's assistant JSON for url, param and header, then opens
        // WebActivity. With no network or an empty assistant nothing happens, and any failure,
        // such as malformed JSON, is swallowed by the catch.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    HomeProductData.FreeviewlistBean product = (HomeProductData.FreeviewlistBean) adapter.getItem(position);
                    if (checkNetwork()) {
                        String assistant = product.getAssistant();
                        if (!TextUtils.isEmpty(assistant)) {
                            JSONObject object = new JSONObject(assistant);
                            String url = object.optString("url");
                            String param = object.optString("param");
                            String header = object.optString("header");
                            Bundle bundle = new Bundle();
                            // The ids are appended as query parameters, joined with & if the url
                            // already has a query and with ? otherwise. For example, /detail
                            // becomes /detail?insurance_id=12&id=3, and /detail?a=1 becomes
                            // /detail?a=1&insurance_id=12&id=3.
                            if (url.contains("?")) {
                                url += "&insurance_id=" + product.getInsurance_id() + "&id=" + product.getId();
                            } else {
                                url += "?insurance_id=" + product.getInsurance_id() + "&id=" + product.getId();
                            }
                            bundle.putString("url", url);
                            bundle.putString("param", param);
                            // The header value is stored under the key head, not header.
                            bundle.putString("head", header);
                            toGoWithExtra(WebActivity.class, bundle);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // Only the clock icon is handled; a tap toggles the reminder for that row's product.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                HomeProductData.FreeviewlistBean product = (HomeProductData.FreeviewlistBean) adapter.getItem(position);
                final String insuranceId = product.getInsurance_id();
                switch (id) {
                    case R.id.iv_clock:
                        ImageView imageView = (ImageView) view;
                        // 0: 未设置提醒  1: 已设置提醒
                        int status = CommonUtil.getClockStatus(insuranceId);
                        // The icon is swapped before the status is saved, so it shows the new
                        // state even if saving fails. Status values other than 0 and 1 leave both
                        // the icon and the reminder unchanged.
                        if (status == 0) {
                            imageView.setImageResource(R.mipmap.clock_notice_blue);
                            setReminder(product.getName(), product.getTimestamp(), insuranceId);
                        } else if (status == 1) {
                            imageView.setImageResource(R.mipmap.clock);
                            cancelReminder(insuranceId);
                        }
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(adapter);

    }

    private void cancelReminder(final String insuranceId) {
        // The status write sits in map ahead of compose, so it runs under the transformer's
        // scheduling. The toast and the notification removal in the subscriber follow only a
        // successful write, and errors reach an empty consumer and are dropped.
        addDisposable(Observable.just("").map(new Function<String, String>() {
            @Override
            public String apply(String s) throws Exception {
                CommonUtil.saveClockStatus(insuranceId, 0);
                return "";
            }
        }).compose(this.<String>getIoToMainTransformer()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String o) throws Exception {
                ToastUtil.showShort("已关闭提醒");
                removeNotification(insuranceId);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }));
    }

    private void setReminder(final String name, final String time, final String insuranceId) {
        // Mirrors cancelReminder with status 1. Scheduling is wrapped in try/catch, so an
        // unparsable time or a non-numeric insurance id skips the notification after the toast has
        // already shown.
        addDisposable(Observable.just("").map(new Function<String, String>() {
            @Override
            public String apply(String s) throws Exception {
                CommonUtil.saveClockStatus(insuranceId, 1);
                return "";
            }
        }).compose(this.<String>getIoToMainTransformer()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String o) throws Exception {
                ToastUtil.showShort("已开启提醒");
                try {
                    scheduleNotification(name, time, insuranceId);
                } catch (Exception e) {
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }));
    }

    private void removeNotification(String id) {
        // The insurance id parsed as a long is the same notification id that scheduleNotification
        // uses, so this removes only that product's reminder. A non-numeric id makes parseLong
        // throw.
        JPushInterface.removeLocalNotification(InsApp.getContext(), Long.parseLong(id));
    }

    private void scheduleNotification(String name, String time, String insId) {
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setBuilderId(0);
        ln.setContent("您预约的" + name + "一分钟后开始抢购");
        ln.setTitle(name);
        ln.setNotificationId(Long.parseLong(insId));
        // Fires 60 × 1000 ms before the parsed start time; a start of 10:00:00 gives a broadcast
        // at 09:59:00.
        ln.setBroadcastTime(CommonUtil.parseDate(time).getTime() - 60 * 1000); // 开始前一分钟提醒
        JPushInterface.addLocalNotification(InsApp.getContext(), ln);

    }

    private void loadProducts() {
        // Requests the list with the argument "0". Both the success path and the error path end
        // with the loading indicator and the refresh spinner hidden.
        addDisposable(apiService.getFreeInsuranceList("0").compose(this.<HomeProductData>getIoToMainTransformer())
                .subscribe(new Consumer<HomeProductData>() {
                    @Override
                    public void accept(HomeProductData data) throws Exception {
                        // A null or unsuccessful response is handled like a failure: adapter data
                        // is cleared and the retry empty view is shown, while products itself is
                        // left untouched in that branch.
                        if (data != null && data.isSuccess()) {
                            products.clear();
                            List<HomeProductData.FreeviewlistBean> lists = data.getFreeviewlist();
                            // A null or empty list leaves products empty after the clear, so the
                            // check below also sets the empty view.
                            if (lists != null && !lists.isEmpty())
                                products.addAll(lists);
                            else
                                adapter.setNewData(null);
                            if (!products.isEmpty()) {
                                // Passing products re-attaches the shared list to the adapter,
                                // which an earlier setNewData(null) call may have replaced.
                                adapter.setNewData(products);
                            } else {
                                adapter.setEmptyView(emptyView);
                            }
                        } else {
                            adapter.setNewData(null);
                            adapter.setEmptyView(emptyView);
                        }
                        hideLoading();
                        hideRefreshing();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        hideRefreshing();
                        adapter.setNewData(null);
                        adapter.setEmptyView(emptyView);
                    }
                }));
    }

    private void hideRefreshing() {
        // Null-checked because unbind sets mRefreshLayout to null; the spinner is only turned off
        // when it is showing.
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing())
            mRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only after an earlier onStop; the first resume after creation relies on the load
        // posted from initData.
        if (!active) {
            onRefresh();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public void onRefresh() {
        // Without a network it shows the error and stops any spinner that a swipe or initData
        // started, so the list keeps its current contents.
        if (!checkNetwork()) {
            showNetworkError();
            hideRefreshing();
        } else {
            loadProducts();
        }
    }
}
