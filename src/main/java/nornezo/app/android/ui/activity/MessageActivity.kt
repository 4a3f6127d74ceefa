/*
 * Shows the logged-in user's mail list in pages: pull-to-refresh reloads page 1 and the adapter's
 * load-more callback fetches the following page. Tapping a row requests that mail, marks the row
 * read and opens WebActivity with url, param and header taken from the mail's assistant JSON. The
 * loaders share pageIndex, the adapter and the swipe layout. A load-more locks the swipe gesture
 * until its response arrives, and a failed load-more steps pageIndex back so the same page is
 * requested again. initData wires the views in a fixed order, because initEmptyView needs
 * recyclerview's parent and the adapter attaches to recyclerview.
 */
package nornezo.app.android.ui.activity

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.activity_message.*

import org.jetbrains.anko.startActivity
import org.json.JSONObject

import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.data.MailViewData
import nornezo.app.android.data.MessageData
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.ui.adapter.MessageAdapter
import nornezo.app.android.util.ToastUtil

/**
 * 消息列表界面
 */
class MessageActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Inflated once and set as the adapter's empty view whenever a refresh yields no items or
     * fails. Tapping it runs refreshData again.
     */
    var empty_view: View? = null

    /**
     * Assigned in initData before any request, so every use of it inside getMailList calls depends
     * on initData having run.
     */
    private lateinit var userId: String

    private var adapter: MessageAdapter? = null
    /**
     * Example: after a refresh (page 1), two load-mores request pages 2 and 3. If page 3 fails,
     * pageIndex drops back to 2, so the next load-more asks for 3 again.
     */
    private var pageIndex = 1

    private var items = ArrayList<MessageData.RsBean.ItemsBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_message
    }

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener { onBackPressed() }
    }

    override fun initData() {
        //得到用户id
        val userInfo = LoginHelper.getUserInfo()
        userId = userInfo.id

        initSwipeRefresh()
        initEmptyView()
        initRecyclerView()
        initAdapter()
        // When offline at start no request is sent, and the list stays empty until a pull refresh
        // succeeds.
        if (!checkNetwork()) {
            showNetworkError()
        } else {
            //加载数据
            refreshData()
        }
    }

    private fun initEmptyView() {
        val inflater = layoutInflater
        val parentView = recyclerview.parent as ViewGroup
        empty_view = inflater.inflate(R.layout.item_empty_layout, parentView, false)
        // 点击刷新
        empty_view?.setOnClickListener {
            refreshData()
        }
    }

    override fun initListener() {

    }

    /**
     * 设置下拉刷新的样式
     */
    private fun initSwipeRefresh() {
        swipe_refresh.setColorSchemeColors(*resources.getIntArray(R.array.google_colors))
        swipe_refresh.setOnRefreshListener(this)
    }

    /**
     * 初始化适配器
     */
    private fun initAdapter() {
        adapter = MessageAdapter(items)
        adapter!!.setEnableLoadMore(false)
        // Binds this activity's onLoadMoreRequested to scrolling in recyclerview.
        adapter!!.setOnLoadMoreListener(this, recyclerview)
        adapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as MessageData.RsBean.ItemsBean
            val tv_isread = view.findViewById<TextView>(R.id.tv_r_isread)
            // The tapped row's tv_r_isread is hidden only after the mail view request succeeds, and
            // no request is made when offline.
            if (checkNetwork() && bean != null) {
                //获取邮件的id
                val rId = bean.r_id
                loadMailView(rId, tv_isread, position, bean)
            }
        }
        recyclerview.adapter = adapter
    }

    /**
     * The swipe gesture has already started the spinner, so when offline it is stopped at once and
     * nothing is requested.
     */
    override fun onRefresh() {
        if (!checkNetwork()) {
            showNetworkError()
            stopRefreshing()
            return
        } else {
            //正在刷新
            swipe_refresh.isRefreshing = true
            // Stops a next-page request from starting while page 1 is being reloaded and pageIndex
            // is reset.
            adapter!!.setEnableLoadMore(false)
            refreshData()
        }
    }

    /**
     * 下拉刷新相关
     */

    private fun refreshData() {
        //再次刷新的时候,page = 1
        pageIndex = 1

        addDisposable(apiService.getMailList(userId, pageIndex)
            .map { messageData ->
                if (messageData.isSuccess && messageData.rs != null) {
                    messageData.rs
                } else {
                    messageData.rs
                }
            }
            .compose(getLoadingTransformer())
            .subscribe({ rsBean ->
                hideLoading()
                stopRefreshing()
                val items = rsBean.items
                // A null or empty page clears the list and shows empty_view instead of keeping the
                // old rows.
                if (items != null && items.isNotEmpty()) {
                    adapter!!.setNewData(items)
                } else {
                    adapter!!.setNewData(null)
                    adapter!!.emptyView = empty_view
                }
                // Only the last-page case changes load-more here. Otherwise the state left by
                // initAdapter or onRefresh stays in place.
                if (rsBean.isLastPage) {
                    adapter!!.setEnableLoadMore(false)
                }
            }, { throwable ->
                hideLoading()
                stopRefreshing()
                // On any error the current rows are dropped, and the empty view, which retries on
                // tap, is shown with load-more off.
                adapter!!.setNewData(null)
                adapter!!.emptyView = empty_view
                adapter!!.setEnableLoadMore(false)
            }))
    }

    /**
     * 读取邮件
     */
    private fun loadMailView(mailId: String, isread: View, position: Int, itemsBean: MessageData.RsBean.ItemsBean?) {
        addDisposable(apiService.getMailView(mailId)
            .map { mailViewData ->
                if (mailViewData.isSuccess && mailViewData.mail!= null) {
                    mailViewData.mail
                } else {
                    mailViewData.mail
                }
            }
            .compose(getLoadingTransformer())
            .subscribe({ mailBean ->
                try {
                    hideLoading()
                    isread.visibility = View.GONE
                    // The flag is set on the bean as well as on the view, so the row stays read
                    // when the adapter rebinds it at this position.
                    itemsBean!!.r_isread = "1"
                    // 通知刷新
                    adapter!!.setData(position, itemsBean)

                    // 解析参数
                    val assistant = mailBean.assistant
                    // This runs after the row is marked read. An assistant string that is not a
                    // JSON object throws here, the catch shows the failure toast, and the row
                    // stays marked read.
                    val assistantJson = JSONObject(assistant)
                    // optString returns an empty string for a missing key, so WebActivity gets ""
                    // rather than null for any absent field.
                    val url = assistantJson.optString("url")
                    val param = assistantJson.optString("param")
                    val headJson = assistantJson.optString("header")
                    // 跳转web
                    startActivity<WebActivity>("param" to param, "head" to headJson, "url" to url)
                } catch (e: Exception) {
                    ToastUtil.showShort("请求失败,请重试!")
                }
            }, { throwable ->
                hideLoading()
                ToastUtil.showShort("请求失败,请重试!")
            }))
    }

    override fun onLoadMoreRequested() {
        // Turned off so a pull refresh cannot reset pageIndex while this page loads. Both outcomes
        // of loadMoreData turn it back on.
        swipe_refresh.isEnabled = false
        //自动加一下页码
        pageIndex++
        loadMoreData()
    }

    /**
     * 加载更多数据
     */
    private fun loadMoreData() {
        addDisposable(apiService.getMailList(userId, pageIndex)
            .map { messageData ->
                if (messageData.isSuccess && messageData.rs != null) {
                    messageData.rs
                } else {
                    messageData.rs
                }
            }
            .compose(getLoadingTransformer())
            .subscribe({ rsBean ->
                hideLoading()
                stopRefreshing()
                val isLastPage = rsBean.isLastPage
                // loadMoreEnd stops further load-more calls. loadMoreComplete allows the next one.
                if (isLastPage) {
                    adapter!!.loadMoreEnd()
                } else {
                    adapter!!.loadMoreComplete()
                }
                val items = rsBean.items
                if (items != null && items.isNotEmpty()) {
                    // Appends the new items after the existing rows. An empty page adds nothing
                    // but still updates the footer state above.
                    adapter!!.addData(items)
                }
                swipe_refresh.isEnabled = true
            }, { throwable ->
                pageIndex--
                adapter!!.loadMoreFail()
                swipe_refresh.isEnabled = true
                hideLoading()
                stopRefreshing()
                ToastUtil.showShort("请求失败,请重试!")
            }))
    }

    /**
     * 停止刷新
     */
    private fun stopRefreshing() {
        val swipeRefreshLayout = swipe_refresh
        // Called from both loaders' success and error paths and from offline onRefresh, so it must
        // cope with the spinner already being off.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * 设置布局,线性,竖直
     */
    private fun initRecyclerView() {
        recyclerview.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }

}
