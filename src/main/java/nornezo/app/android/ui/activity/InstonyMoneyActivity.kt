/*
 * Shows the user's coin balance and a paged list of coin records, with pull to refresh and load
 * more on an XRecyclerView. initData stores the user id, subscribes to update events, builds the
 * list and adapter and loads page 1. getData restarts at page 1 and replaces the rows, while
 * onLoadMore raises page and loadPage appends. The balance is read from LoginHelper, which getData
 * updates from the response and onResume rereads. The withdrawal button opens WithdrawalActivity
 * only when LoginHelper reports a valid code, and otherwise offers a dialog leading to
 * UserInfoActivity.
 */
package nornezo.app.android.ui.activity

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.jakewharton.rxbinding2.view.RxView
import com.jcodecraeer.xrecyclerview.XRecyclerView
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_instony_money.*
import org.jetbrains.anko.startActivity
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.bean.UserInfoBean
import nornezo.app.android.data.InstonyMoneyData
import nornezo.app.android.data.event.UpdateEvent
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.ui.adapter.InstonyAdapter
import nornezo.app.android.ui.iinterface.IDetailCallBack
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.RxBus
import nornezo.app.android.util.ToastUtil
import nornezo.app.android.widget.DividerItemDecoration
import java.util.concurrent.TimeUnit

class InstonyMoneyActivity : BaseActivity(), XRecyclerView.LoadingListener {
    //时币记录存储
    private var items: MutableList<InstonyMoneyData.RsBean.ItemsBean>? = null
    //适配器
    private var adapter: InstonyAdapter? = null
    //用户id
    private var userId: String? = null
    //页数
    private var page: Int = 1
    //加载中的下一页，刷新时取消
    private var pageLoad: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_instony_money
    }

    override fun initView() {
        // 显示左部按钮图标
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener { onBackPressed() }
    }


    override fun initData() {
        // Declared non-null, so user info must already be stored when this screen opens.
        val user: UserInfoBean = LoginHelper.getUserInfo()
        userId = user.id
        //订阅用户更新事件通知
        subscribeUpdateEvent()
        //初始化RecyclerView
        setupRecyclerView()
        //初始化Adapter
        setupAdapter()
        //开始刷新
        if(checkNetwork()) {
            getData()
        }
    }

    private fun subscribeUpdateEvent(){
        // Each UpdateEvent with isUpdate true reloads from page 1; the subscription is kept with
        // the activity's disposables.
        addDisposable(RxBus.getInstance().toObservable(UpdateEvent::class.java).subscribe{
            //网络情况
            if(it.isUpdate && checkNetwork()){
                getData()
            }
        })
    }

    /**
     * Must run after setupRecyclerView, since the adapter is given the items list created there,
     * and rows are later added to that same list.
     */
    private fun setupAdapter(){
        //设置adapter
        adapter = InstonyAdapter(this, R.layout.instony_money_item, items)
        recyclerview.adapter = adapter
        adapter!!.setDetailCallBack(object : IDetailCallBack{
            override fun getDetail(bean: InstonyMoneyData.RsBean.ItemsBean?) {
                if(bean != null)
                    // Opens the detail screen with the tapped record as the "note" extra; a null
                    // record is ignored.
                    startActivity<MoneyDetailActivity>("note" to bean)
            }
        })
    }

    private fun setupRecyclerView(){
        //设置RecyclerView数据列表
        items = ArrayList()
        recyclerview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerview.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST))
        recyclerview.setRefreshProgressStyle(0)
        recyclerview.setLoadingMoreProgressStyle(4)
        recyclerview.setPullRefreshEnabled(true)
        // Load more starts off and is enabled only after a response reports that more pages exist.
        recyclerview.setLoadingMoreEnabled(false)
        recyclerview.setArrowImageView(R.drawable.twitter_pull_arrow)
        recyclerview.setEmptyView(empty_view)
        recyclerview.setLoadingListener(this)
    }


    private fun getData(){
        //查询时币记录
        page = 1
        // Cancels a next page still loading, so its rows cannot be appended after the fresh first
        // page replaces the list.
        pageLoad?.dispose()
        // The map passes on it.rs whether or not the call succeeded; a null rs makes the map fail,
        // which RxJava 2 routes to the error callback.
        addDisposable(apiService.getCoinList(userId, page)
                .map{
                    if(it.isSuccess){
                        if(it.user != null){
                            //个人信息不为空，设置
                            LoginHelper.setUserInfo(it.user)
                        }
                        if(it.rs != null){
                            return@map it.rs
                        }
                    }
                    it.rs
                }
                .compose(getLoadingTransformer())
                .subscribe({
                    hideLoading()
                    completeRefresh()
                    // Read after the map has saved any returned user, so the balance shown is the
                    // one from this response.
                    val user: UserInfoBean? = LoginHelper.getUserInfo()
                    if(user != null){
                        tv_money.text = user.money.toString()
                    }
                    // isLastPage decides whether pulling up may ask for page 2.
                    if(it.isLastPage){
                        recyclerview.setLoadingMoreEnabled(false)
                    }else{
                        recyclerview.setLoadingMoreEnabled(true)
                    }
                    if(it?.items != null) {
                        // The first page replaces the old rows, also when it is empty.
                        items!!.clear()
                        items!!.addAll(it!!.items)
                        adapter!!.notifyDataSetChanged()
                    }
                }, {
                    hideLoading()
                    completeRefresh()
                    ToastUtil.showShort("获取数据失败,请稍候再试!")
                }))
    }

    /**
     * Appends one page; its Disposable goes both to the activity's disposables and to pageLoad, so
     * getData can cancel it.
     */
    private fun loadPage(page: Int){
        addDisposable(apiService.getCoinList(userId, page)
                .compose(getIoToMainTransformer())
                .subscribe({
                    completeRefresh()
                    if(it.isSuccess){
                        if(it.rs != null){
                            // On the last page load more is turned off until a later response
                            // enables it again.
                            if(it.rs.isLastPage){
                                recyclerview.setLoadingMoreEnabled(false)
                                ToastUtil.showShort("已经到最后一页了")
                            }else{
                                recyclerview.setLoadingMoreEnabled(true)
                            }
                            // A null or empty page adds nothing and leaves the rows as they are.
                            if(it.rs.items != null && !it.rs.items.isEmpty()) {
                                items!!.addAll(it.rs.items)
                                adapter!!.notifyDataSetChanged()
                            }
                        }
                    }else{
                        // A non-success response keeps the rows and shows a toast, while a success
                        // with null rs changes neither rows nor load more state.
                        this.page--
                        ToastUtil.showShort("获取数据失败,请稍候再试!")
                    }
                }, {
                    // Errors lower the page again but show no toast.
                    this.page--
                    completeRefresh()
                }).also { pageLoad = it })
    }

    /**
     * Rereads the balance each time the screen returns, so a value saved in LoginHelper elsewhere
     * shows up.
     */
    override fun onResume() {
        super.onResume()
        val user: UserInfoBean? = LoginHelper.getUserInfo()
        if(user != null){
            tv_money.text = user.money.toString()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        clearItems()
    }

    /**
     * Empties the shared list and then nulls the field; does nothing when it is already null.
     */
    private fun clearItems(){
        if(items != null) {
            items!!.clear()
            items = null
        }
    }


    override fun initListener() {
        //重新刷新
        addDisposable(RxView.clicks(empty_view).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe{
                    recyclerview.refresh()
                })
        btn_withdrawal.setOnClickListener {
            if(CommonUtil.isFastClick() || !checkNetwork()){
                return@setOnClickListener
            }
            if(LoginHelper.hasValidCode()){
                //信息已经完整了
                WithdrawalActivity.start(this@InstonyMoneyActivity)
            }else{
                //信息不完整，跳转到个人信息填写界面
                showDialog("", "请先完善个人信息,才能使用意时币功能哟!", "现在去", "等会",
                        object : MaterialDialog.SingleButtonCallback{
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                toGo(UserInfoActivity::class.java)
                            }
                        })
            }
        }

    }

    override fun onRefresh() {
        // Without network the refresh indicator is stopped here, so the list does not stay in the
        // refreshing state.
        if(!checkNetwork()){
            completeRefresh()
            return
        }
        getData()
    }

    override fun onLoadMore() {
        // Without network page is not raised, so the next attempt asks for the same page.
        if(!checkNetwork()){
            completeRefresh()
            return
        }
        // The page number goes up before the request and is lowered again on failure, so a failed
        // page is asked for again next time.
        page++
        loadPage(page)
    }

    /**
     * Ends refresh and load more together, since callers do not track which one is running;
     * guarded against a missing view.
     */
    private fun completeRefresh(){
        if(recyclerview != null) {
            recyclerview.refreshComplete()
            recyclerview.loadMoreComplete()
        }
    }

}
