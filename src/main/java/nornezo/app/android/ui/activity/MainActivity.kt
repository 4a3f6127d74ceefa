/*
 * Shows the app's main screen: a home feed plus claims and "mine" tabs, with the inbox reached
 * from the title bar. initData starts two requests. loadHome's HomeBean is flattened by toItems
 * into typed rows for homeAdapter, and pull-to-refresh repeats that request. The advertisement
 * request opens a FloatDialog. Taps on product rows and on advertisement images both go through
 * openLink, which picks the screen to start. homeAdapter is created in initView and used by
 * initListener and by loadHome's callbacks, so initView has to run before either of them.
 */
package nornezo.app.android.ui.activity

import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.allen.kotlinapp.entity.HomeMultipleItem
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import nornezo.app.android.R
import nornezo.app.android.api.HomeService
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.bean.ApiNewModel
import nornezo.app.android.bean.HeadBean
import nornezo.app.android.bean.HeadLeftBean
import nornezo.app.android.bean.HomeBean
import nornezo.app.android.data.FloatData
import nornezo.app.android.http.RetrofitFactory
import nornezo.app.android.http.base.BaseNewObserver
import nornezo.app.android.ui.adapter.HomeAdapter
import nornezo.app.android.ui.fragment.ClaimSettlementFragment
import nornezo.app.android.ui.fragment.MineFragment
import nornezo.app.android.util.GsonUtils
import nornezo.app.android.util.ToastUtil
import nornezo.app.android.widget.FloatDialog

/**
 * The main screen: three tabs, the home feed (HomeAdapter over HomeService.getHome, pull to
 * refresh), claims and "mine"; the title bar opens the inbox. On start it shows the server's
 * pop-up ads in a FloatDialog.
 */
class MainActivity : BaseActivity() {

    /**
     * lateinit: assigned only in initView, and the click listener and the home-load callbacks read
     * it afterwards.
     */
    private lateinit var homeAdapter: HomeAdapter
    /**
     * Stays null until the claims tab is first chosen; showTab then creates and adds it once, and
     * afterwards only shows or hides it, so its state survives tab switches.
     */
    private var claimFragment: ClaimSettlementFragment? = null
    private var mineFragment: MineFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        title_bar.setTitleText("首页")
        title_bar.setRightImageVisible(View.VISIBLE)
        title_bar.setRightResId(android.R.drawable.sym_action_email)
        // The spread operator passes the resource's int array as the vararg list of spinner
        // colors.
        swipe_refresh.setColorSchemeColors(*resources.getIntArray(R.array.google_colors))
        rv_home.layoutManager = LinearLayoutManager(this)
        homeAdapter = HomeAdapter(this, ArrayList())
        rv_home.adapter = homeAdapter
    }

    override fun initData() {
        loadHome()
        loadAdvertisements()
    }

    override fun initListener() {
        // 消息
        title_bar.setOnRightFrameClickListener {
            startActivity<MessageActivity>()
        }
        swipe_refresh.setOnRefreshListener { loadHome() }
        homeAdapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_more -> startActivity<FreeInsureActivity>()
                R.id.btn_insure -> {
                    // The !! expects that only insure rows, which toItems builds with insureItem
                    // set, contain a btn_insure view; such a click on any other row would throw.
                    val item = homeAdapter.data[position].insureItem!!
                    openLink(item.assistant, item.url, item.name)
                }
            }
        })
        // Every change of the checked tab runs showTab with the new button id.
        rg_tab.setOnCheckedChangeListener { _, checkedId -> showTab(checkedId) }
    }

    /**
     * The home tab is the feed in this layout; the other two are fragments, added on first use
     * and then shown or hidden.
     */
    private fun showTab(checkedId: Int) {
        // The home tab shows the swipe list and hides the fragment container; the other two tabs
        // do the reverse.
        swipe_refresh.visibility = if (checkedId == R.id.rb_home) View.VISIBLE else View.GONE
        fl_content.visibility = if (checkedId == R.id.rb_home) View.GONE else View.VISIBLE
        val transaction = supportFragmentManager.beginTransaction()
        // Both existing fragments are hidden first, so after the show below only the chosen one is
        // visible, and none is for the home tab.
        claimFragment?.let { transaction.hide(it) }
        mineFragment?.let { transaction.hide(it) }
        var shown: Fragment? = null
        when (checkedId) {
            R.id.rb_home -> title_bar.setTitleText("首页")
            R.id.rb_claim -> {
                title_bar.setTitleText("理赔")
                // The fragment is reused if it exists; otherwise it is created, remembered and
                // added to fl_content in this same transaction, so the show call below applies to
                // it.
                shown = claimFragment ?: ClaimSettlementFragment().also { claimFragment = it; transaction.add(R.id.fl_content, it) }
            }
            R.id.rb_mine -> {
                title_bar.setTitleText("我的")
                shown = mineFragment ?: MineFragment().also { mineFragment = it; transaction.add(R.id.fl_content, it) }
            }
        }
        shown?.let { transaction.show(it) }
        transaction.commit()
    }

    private fun loadHome() {
        RetrofitFactory.getRetrofit().create(HomeService::class.java).getHome()
                .compose(applyIoToMain())
                .subscribe(object : BaseNewObserver<HomeBean>() {
                    override fun onSuccess(t: ApiNewModel<HomeBean>) {
                        // Each of the three callbacks stops the refresh spinner, so it ends
                        // whatever the outcome.
                        swipe_refresh.isRefreshing = false
                        // setNewData replaces all rows. The !! makes a success that carries no
                        // result throw.
                        homeAdapter.setNewData(toItems(t.result!!))
                    }

                    override fun onFailure(t: ApiNewModel<HomeBean>) {
                        swipe_refresh.isRefreshing = false
                        ToastUtil.showShort(t.msg)
                    }

                    override fun handleError(e: Throwable, networkError: Boolean) {
                        swipe_refresh.isRefreshing = false
                        // Errors that are not network errors only stop the spinner and show
                        // nothing.
                        if (networkError) showNetworkError()
                    }
                })
    }

    /**
     * Rows in feed order: banners, the safety-officer image, the free row, then the title of the
     * insure section and one row per product, with spacing rows between the sections.
     */
    private fun toItems(home: HomeBean): List<HomeMultipleItem> {
        val list = ArrayList<HomeMultipleItem>()
        // For example, two banners, no safe officer, a free item and a super section of three
        // products give eight rows: banner, spacing, free, spacing, title and three insure rows.
        if (home.homeBanners.isNotEmpty()) {
            list.add(HomeMultipleItem(HomeMultipleItem.bannerType()).apply { banners = home.homeBanners })
        }
        home.safeOfficer?.let { list.add(HomeMultipleItem(HomeMultipleItem.imageType()).apply { safeOfficer = it }) }
        home.freeIns?.let {
            list.add(HomeMultipleItem(HomeMultipleItem.spacingType()))
            list.add(HomeMultipleItem(HomeMultipleItem.freeType()).apply { free = it })
        }
        home.superIns?.let { insure ->
            list.add(HomeMultipleItem(HomeMultipleItem.spacingType()))
            list.add(HomeMultipleItem(HomeMultipleItem.titleType()).apply { this.insure = insure })
            insure.list.forEach { list.add(HomeMultipleItem(HomeMultipleItem.insureType()).apply { insureItem = it }) }
        }
        return list
    }

    private fun loadAdvertisements() {
        // The empty error consumer ignores failures, so a failed request simply shows no dialog.
        addDisposable(apiService.getAdvertisements(1)
                .compose(getIoToMainTransformer<FloatData>())
                .subscribe({ data ->
                    val list = data.advertisementlist
                    // The dialog opens only when the response is flagged successful and carries at
                    // least one advertisement.
                    if (data.isSuccess && list != null && list.isNotEmpty()) showFloatDialog(list)
                }, {}))
    }

    private fun showFloatDialog(list: List<FloatData.AdvertisementlistBean>) {
        // A lateinit local lets the close and image listeners refer to the dialog before build
        // returns; they run only after show.
        lateinit var dialog: FloatDialog
        dialog = FloatDialog.Builder(this)
                .setInfos(list)
                .setCloseView(FloatDialog.OnCloseClickListener { dialog.dismiss() })
                .setImgClick(FloatDialog.OnImageClickListener { _, info ->
                    dialog.dismiss()
                    openLink(info.assistant, info.url, info.name)
                })
                .init()
                .build()
        dialog.show()
    }

    /**
     * Opens a server link the way the home banners do: the assistant JSON (url, param, header) in
     * WebActivity, an app://insurance/detail?id= link in InsuranceDetailActivity, any other url
     * in WebActivity with a back button.
     */
    private fun openLink(assistant: String?, url: String?, name: String?) {
        // An assistant of "{}", compared ignoring case, counts as none, and the url is used
        // instead.
        if (!assistant.isNullOrEmpty() && !assistant.equals("{}", true)) {
            val json = JSONObject(assistant)
            // optString gives "" for any key missing from the assistant JSON.
            startActivity<WebActivity>("param" to json.optString("param"), "head" to json.optString("header"), "url" to json.optString("url"))
        } else if (!url.isNullOrEmpty()) {
            val uri = Uri.parse(url)
            if (uri.scheme.equals("app", true) && uri.host.equals("insurance", true) && uri.path.equals("/detail", true)) {
                startActivity<InsuranceDetailActivity>("insuranceId" to uri.getQueryParameter("id"))
            } else {
                // The title bar is shown with the item's name as title and a left back button
                // whose event "back" WebActivity treats as going back. When both assistant and url
                // are empty, nothing opens.
                val headBean = HeadBean("1", name ?: "", HeadLeftBean("btn_back", "back", ""), null)
                startActivity<WebActivity>("head" to GsonUtils.toJson(headBean), "url" to url)
            }
        }
    }
}
