/*
 * Shows a pull-to-refresh list of claim entries fetched from HomeService.getClaimPage, each drawn
 * as a wide banner image. Tapping an entry routes it by its code to a web page, a broken-screen
 * activity, an order page looked up per user, or the login screen. initData wires the refresh and
 * click listeners and then calls loadData. loadData puts a progress view in the adapter's empty
 * slot, and its observer either replaces the list or swaps in an empty or no-network view that
 * reloads when tapped. The adapter is the shared state, and the observers reach it through
 * getQuickAdapter.
 */
package nornezo.app.android.ui.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.claim_settlement_fragment.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity

import nornezo.app.android.GlideApp
import nornezo.app.android.R
import nornezo.app.android.api.HomeService
import nornezo.app.android.base.BaseFragment
import nornezo.app.android.bean.ApiNewModel
import nornezo.app.android.bean.ClaimBean
import nornezo.app.android.bean.FishMemberBean
import nornezo.app.android.bean.HeadBean
import nornezo.app.android.bean.HeadLeftBean
import nornezo.app.android.bean.HeadRightBean
import nornezo.app.android.bean.WebViewParamBean
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.http.RetrofitFactory
import nornezo.app.android.http.base.BaseNewObserver
import nornezo.app.android.ui.activity.WebActivity
import nornezo.app.android.ui.activity.brokenScreen.BrokenScreenActivity
import nornezo.app.android.ui.activity.login.LoginActivity
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.DensityUtils
import nornezo.app.android.util.GsonUtils
import nornezo.app.android.util.ScreenUtils
import nornezo.app.android.util.StringUtils
import nornezo.app.android.util.ToastUtil

class ClaimSettlementFragment : BaseFragment() {

    /**
     * Created with the fragment, so loadData's callbacks and the click listener always see the
     * same adapter instance.
     */
    private val adapter = QuickAdapter()
    override fun getLayoutId(): Int = R.layout.claim_settlement_fragment

    override fun initView() {
    }

    override fun initData() {
        swipeRefresh.setColorSchemeColors(*resources.getIntArray(R.array.google_colors))
        rv_list.layoutManager = LinearLayoutManager(activity)
        // Starts from an empty list, so the progress view that loadData sets in the empty slot is
        // what appears first.
        adapter.setNewData(ArrayList<Any>())
        rv_list.adapter = adapter
        swipeRefresh.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { loadData() })
        // Each tap first logs an analytics event carrying the item's title. The cast relies on the
        // adapter only ever holding ClaimBean entries from loadData.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            val item = adapter.getData()[position] as ClaimBean
            val map = HashMap<String, String>()
            map["title"] = item.title
            MobclickAgent.onEvent(activity, "Z10605005", map)
            // Each recognized code returns after its own action. Any other code, such as "5",
            // falls through to the generic web page at the end.
            when (item.code) {
            //跳到我的保单界面
                "0" -> {
                    if (LoginHelper.hasUserId()) {
                        //头部
                        val headBean = HeadBean("1", item.title, HeadLeftBean("btn_back", "back", ""), null)
                        val paramBean = WebViewParamBean("orderlist")
                        val bundle = Bundle()
                        bundle.putString("param", GsonUtils.toJson(paramBean))
                        bundle.putString("head", GsonUtils.toJson(headBean))
                        // Code 0 sends a relative page path with the app's version name as a query
                        // parameter, bundled with JSON-encoded param and head objects.
                        bundle.putString("url", "my/orderlist.html?urlVersion=" + CommonUtil.getVersionName())
                        toGoWithExtra(WebActivity::class.java, bundle)
                    } else {
                        startActivity<LoginActivity>()
                    }
                    return@OnItemClickListener
                }
            //跳到碎屏险申请界面
                "1" -> {
                    if (LoginHelper.hasUserId()) {
                        // Code 1 hands the item's own title and url straight to the broken-screen
                        // activity.
                        activity.startActivity<BrokenScreenActivity>("title" to item.title, "url" to item.url)
                    } else {
                        startActivity<LoginActivity>()
                    }
                    return@OnItemClickListener
                }
            //跳到漫鱼
                "2" -> {
                    // Code 2 has no target in the item itself. queryFishOrder fetches it per user
                    // and does its own login check.
                    queryFishOrder(item.title)
                    return@OnItemClickListener
                }

            //跳转分享活动
                "3" -> {
                    //头部
                    val headBean = HeadBean("1", item.title,
                            HeadLeftBean("btn_back", "back", ""), HeadRightBean("btn_share", "share", ""))
                    // Code 3's header adds a share button on the right. Code 4 below opens the
                    // same kind of page with only a back button.
                    activity.startActivity<WebActivity>("head" to GsonUtils.toJson(headBean), "url" to item.url)
                    return@OnItemClickListener
                }
                "4" -> {
                    val headBean = HeadBean("1", item.title,
                            HeadLeftBean("btn_back", "back", ""), null)
                    activity.startActivity<WebActivity>("head" to GsonUtils.toJson(headBean), "url" to item.url)
                    return@OnItemClickListener
                }
            }
            // The fallback needs both title and url to be non-empty. Otherwise the tap does
            // nothing beyond the analytics event.
            if (StringUtils.isNotEmpty(item.title) && StringUtils.isNotEmpty(item.url)) {
                val headBean = HeadBean("1", item.title, HeadLeftBean("btn_back", "back", ""), null)
                activity.startActivity<WebActivity>("head" to GsonUtils.toJson(headBean), "url" to item.url)
            }
        }
        loadData()
    }

    fun inflateEmptyView(layout: Int): View {
        val v = LayoutInflater.from(activity).inflate(layout, null)
        // Tapping any progress, empty or no-network view calls loadData again, which acts as the
        // retry.
        v.setOnClickListener { loadData() }
        return v
    }

    fun loadData() {
        //显示加载动画
        adapter.setEmptyView(inflateEmptyView(R.layout.item_progress_bar_layout))
        RetrofitFactory.getRetrofit().create(HomeService::class.java).getClaimPage()
                .compose(applyIoToMain())
                .subscribe(object : BaseNewObserver<List<ClaimBean>>() {
                    override fun onSuccess(t: ApiNewModel<List<ClaimBean>>) {
                        swipeRefresh.isRefreshing = false
                        // On success the whole list is replaced. The non-null assertion means a
                        // success with a null result throws here.
                        getQuickAdapter().setNewData(t.result!!)
                    }

                    override fun onFailure(t: ApiNewModel<List<ClaimBean>>) {
                        swipeRefresh.isRefreshing = false
                        // A server-reported failure always shows the empty layout, while
                        // handleError picks between the no-network and empty layouts. All three
                        // paths stop the refresh spinner.
                        getQuickAdapter().setEmptyView(inflateEmptyView(R.layout.item_empty_layout))
                    }

                    override fun handleError(e: Throwable, netWorkError: Boolean) {
                        swipeRefresh.isRefreshing = false
                        if (netWorkError) {
                            getQuickAdapter().setEmptyView(inflateEmptyView(R.layout.item_no_network_layout))
                        } else {
                            getQuickAdapter().setEmptyView(inflateEmptyView(R.layout.item_empty_layout))
                        }
                    }
                })
    }

    fun getQuickAdapter(): QuickAdapter {
        return adapter
    }

    /**
     * Passes a null initial list. The Any item type is why convert must cast each item before
     * binding.
     */
    class QuickAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_claim, null) {
        override fun convert(helper: BaseViewHolder, item: Any?) {
            convertItem(helper, item as ClaimBean)
        }

        protected fun convertItem(helper: BaseViewHolder, item: ClaimBean) {
            val margin = DensityUtils.dp2px(15f)
            val parent = helper.getView<RelativeLayout>(R.id.parent)
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            // Only the first row gets the 15dp top margin. Spacing between later rows comes from
            // each row's 15dp bottom margin alone.
            if (helper.layoutPosition == 0) params.setMargins(margin, DensityUtils.dp2px(15f), margin, margin)
            else params.setMargins(margin, 0, margin, margin)
            parent.layoutParams = params
            // The image is as wide as the screen minus both side margins, at a 3.2:1 ratio. With a
            // 1080px screen and a 30px margin, w is 1020 and the height is 318 (1020 / 3.2 =
            // 318.75, truncated).
            val w = ScreenUtils.getScreenWidth() - margin * 2
            GlideApp.with(mContext)
                    .load(item.image)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .override(w, (w / 3.2).toInt())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(helper.getView<ImageView>(R.id.imageView))
        }
    }


    private fun queryFishOrder(title: String) {
        if (LoginHelper.hasUserId()) {
            // Every callback below calls hideLoading, so the loading indicator never stays up
            // after the request ends.
            showLoading()
            RetrofitFactory.getRetrofit().create(HomeService::class.java).getFishOrderPage(LoginHelper.getUserInfo().mobile)
                    .compose(applyIoToMain())
                    .subscribe(object : BaseNewObserver<FishMemberBean>() {
                        override fun onSuccess(t: ApiNewModel<FishMemberBean>) {
                            hideLoading()
                            if (t.result != null) {
                                //头部
                                val headBean = HeadBean("1", title, HeadLeftBean("btn_back", "back", ""), null)
                                // When the result is null, the success callback only hides loading
                                // and opens no page.
                                activity.startActivity<WebActivity>("head" to GsonUtils.toJson(headBean), "url" to t.result!!.fishOrderPageUrl)
                            }
                        }

                        override fun onFailure(t: ApiNewModel<FishMemberBean>) {
                            hideLoading()
                            // One exact failure message is replaced by a fixed toast. Any other
                            // message is shown unchanged.
                            if (StringUtils.isNotEmpty(t.msg) && "用户信息未找到".contentEquals(t.msg!!)) {
                                ToastUtil.showShort("对不起，您没有漫鱼订单可查询")
                                return
                            }
                            ToastUtil.showShort(t.msg)
                        }

                        override fun handleError(e: Throwable, netWorkError: Boolean) {
                            // Errors only hide the loading indicator and show no message to the
                            // user.
                            hideLoading()
                        }
                    })
        } else {
            startActivity<LoginActivity>()
        }
    }

    override fun onDestroyView() {
        // Only delegates to the base class and adds no cleanup of its own.
        super.onDestroyView()
    }
}
