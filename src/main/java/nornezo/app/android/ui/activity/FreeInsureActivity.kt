/*
 * Shows a paged list of free insurance offers that refreshes on a pull-down and loads further
 * pages when the list end is reached. pageIndex is shared state: a refresh resets it to 1, a
 * load-more raises it, and loadFreeList requests the current value with pageSize 15, then replaces
 * or appends the adapter data. Pull-to-refresh is switched off while a later page loads and back
 * on in each callback. Tapping an item logs an analytics event and opens InsuranceDetailActivity
 * with the insurance id and the free id.
 */
package nornezo.app.android.ui.activity

import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_free_insure.*
import org.jetbrains.anko.startActivity
import nornezo.app.android.GlideApp
import nornezo.app.android.R
import nornezo.app.android.api.FreeService
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.bean.ApiNewModel
import nornezo.app.android.bean.FreeItemBean
import nornezo.app.android.http.RetrofitFactory
import nornezo.app.android.http.base.BaseNewObserver
import nornezo.app.android.util.DensityUtils
import nornezo.app.android.util.ScreenUtils

class FreeInsureActivity : BaseActivity() {

    private var adapter = QuickAdapter()
    /**
     * 1-based number of the most recently requested page; the failure callbacks roll it back by
     * one for pages above 1.
     */
    private var pageIndex = 1
    private val pageSize = 15

    override fun getLayoutId(): Int {
        return R.layout.activity_free_insure
    }

    override fun initView() {
        titleBar.setLeftImageVisible(View.VISIBLE)
        titleBar.setOnLeftFrameClickListener(View.OnClickListener { onBackPressed() })
    }

    override fun initData() {
        swipeRefresh.setColorSchemeColors(*resources.getIntArray(R.array.google_colors))

        rv_view.layoutManager = LinearLayoutManager(this)
        swipeRefresh.setOnRefreshListener {
            pageIndex = 1
            loadFreeList()
        }
        rv_view.adapter = adapter
        // Shows the spinner for the first load, which starts directly here rather than from a pull
        // gesture.
        swipeRefresh.isRefreshing = true
        loadFreeList()
    }


    override fun initListener() {
        adapter.setOnItemClickListener { adapter, view, position ->
            var bean = adapter.data.get(position) as FreeItemBean

            var map = HashMap<String, String>()
            map.put("insuranceId",bean.insurance_id)
            MobclickAgent.onEvent(activity, "Z10605003",map)

            startActivity<InsuranceDetailActivity>("insuranceId" to bean.insurance_id,"freeId" to bean.id)
        }
        adapter.setOnLoadMoreListener({
            // Refresh is disabled so a pull cannot reset pageIndex to 1 while this later page is
            // in flight.
            swipeRefresh.isEnabled = false
            pageIndex++
            loadFreeList()
        }, rv_view)
    }






    fun loadFreeList() {
        var s = RetrofitFactory.getRetrofit().create(FreeService::class.java)
                .getFreeList(pageIndex, pageSize)
                .compose(applyIoToMain())
        s.subscribe(object : BaseNewObserver<List<FreeItemBean>>() {
            override fun onSuccess(t: ApiNewModel<List<FreeItemBean>>) {
                swipeRefresh.isRefreshing = false
                swipeRefresh.isEnabled = true
                // Page 1 comes from the first load or a refresh: the header is inflated and set
                // again, the data is replaced and footers are cleared. Any later page is appended
                // instead.
                if (pageIndex == 1) {
                    var headerView = LayoutInflater.from(this@FreeInsureActivity).inflate(R.layout.header_view_free, null)
                    adapter.setHeaderView(headerView)

                    adapter.setNewData(t.result!!)
                    adapter.removeAllFooterView()

                } else {
                    adapter.addData(t.result!!)
                }
                //总页数
                if (t.page!!.totalPage <= pageIndex)
                    // With totalPage 3, the response for page 3 lands here and ends paging with
                    // the end view hidden, because of the true argument; page 2 would take
                    // loadMoreComplete and allow another load.
                    adapter.loadMoreEnd(true)
                else
                    adapter.loadMoreComplete()
            }

            override fun handleError(e: Throwable, isNetWorkError: Boolean) {
                swipeRefresh.isRefreshing = false
                swipeRefresh.isEnabled = true
                // Ends the load-more spinner so paging can be retried. pageIndex steps back, so
                // the retry asks for the same page.
                if (pageIndex > 1) pageIndex--
                adapter.loadMoreComplete()
            }

            // A response the server marks as failed is handled the same way as a transport error.
            override fun onFailure(t: ApiNewModel<List<FreeItemBean>>) {
                swipeRefresh.isRefreshing = false
                swipeRefresh.isEnabled = true
                if (pageIndex > 1) pageIndex--
                adapter.loadMoreComplete()
            }
        })
    }

    class QuickAdapter : BaseQuickAdapter<FreeItemBean, BaseViewHolder>(R.layout.item_free_insure, null) {
        /**
         * Images are sized to the screen width less 40dp, with a 3.35:1 aspect. On a 1080px screen
         * at density 3 that gives 1080 - 120 = 960 by 286 pixels.
         */
        val itemWidth = ScreenUtils.getScreenWidth() - DensityUtils.dp2px(40f)
        val itemHeight = (itemWidth / 3.35).toInt()

        override fun convert(helper: BaseViewHolder, item: FreeItemBean) {
            var parent = helper.getView<LinearLayout>(R.id.parent)

            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // Layout position 0 is the header, so position 1 is the first offer; its negative 20dp
            // top margin pulls it up over the header. Every row gets fresh layout params, so a
            // recycled view drops the margin when it is reused at another position.
            if (helper.layoutPosition == 1) {
                lp.setMargins(0, -DensityUtils.dp2px(20f), 0, 0)
            }
            parent.layoutParams = lp

            var imageView = helper.getView<ImageView>(R.id.imageView)
            // override makes Glide load the image at the computed size, and centerCrop fills that
            // box without distortion.
            GlideApp.with(mContext).load(item.image).override(itemWidth, itemHeight).centerCrop().into(imageView)

            helper.setText(R.id.tv_title, item.title)
            helper.setText(R.id.tv_sub_title, item.sub_title)
            helper.setText(R.id.tv_point, item.point.toString() + "积分")
        }

    }

}
