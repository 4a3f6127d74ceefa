/*
 * Shows the signed-in user's bank cards in a pull-to-refresh list. A tapped card is either handed
 * back to the caller or opened for management. All loading paths end in loadBankList: the first
 * load, pull-to-refresh, taps on the empty or offline images, and OK results from the bind or
 * manage screens. loadBankList clears the shared bankList, refills it and decides which
 * placeholder image, if either, is shown. Request code 0 marks the bind screen and 1 the manage
 * screen.
 */
package nornezo.app.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_bank_list.*
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.data.BankData
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.ui.adapter.BankListAdapter
import nornezo.app.android.ui.iinterface.BankItemClickListener
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.NetUtils

/**
 * <p>Title:       银行卡管理页/选择银行卡页</p>
 */
class BankListActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in initData before the first loadBankList call, and sent unchanged with every list
     * request.
     */
    private var userId: String? = null
    private var adapter: BankListAdapter? = null
    /**
     * 是否选择模式进入的
     */
    private var chooseMode = false
    /**
     * Never reassigned, only cleared and refilled, and every change is followed by
     * notifyDataSetChanged on the adapter built from it.
     */
    private val bankList = ArrayList<BankData.CardlistBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_bank_list
    }

    override fun initView() {
        // chooseMode is read only when a card is tapped, so it only has to be set before the first
        // click.
        readIntent()
        title_bar!!.setLeftImageVisible(View.VISIBLE)
        title_bar!!.setRightImageVisible(View.VISIBLE)
        title_bar!!.setOnLeftFrameClickListener {
            onBackPressed()
        }
        title_bar!!.setOnRightFrameClickListener {
            // Request code 0 makes onActivityResult reload the list once the bind screen returns
            // RESULT_OK.
            startActivityForResult(Intent(this@BankListActivity, BindBankActivity::class.java), 0)
        }
    }

    private fun readIntent() {
        val bundle = intent.extras
        // Without the key chooseMode stays false, so taps open the manage screen instead of
        // returning a card.
        if (bundle != null && bundle.containsKey("isChoose")) {
            chooseMode = bundle.getBoolean("isChoose")
        }
    }

    override fun initData() {
        userId = LoginHelper.getUserInfo().id
        initSwipeRefresh()
        initLayoutManager()
        initAdapter()
        // Both placeholders start hidden. When offline, only the offline image is shown and no
        // request is sent, so the list stays empty until a retry or pull.
        iv_no_data!!.visibility = View.GONE
        iv_no_net!!.visibility = View.GONE
        if (!NetUtils.isConnected()) {
            iv_no_net!!.visibility = View.VISIBLE
        } else {
            loadBankList()
        }
    }

    private fun initAdapter() {
        adapter = BankListAdapter(activity, R.layout.bank_item_layout, bankList)
        recyclerview!!.adapter = adapter
        adapter!!.setBankItemClickListener(object : BankItemClickListener {
            override fun bankItemClick(cardBean: BankData.CardlistBean) {
                // Both branches pass the card as a Serializable under "cardBean". Choose mode
                // returns it with RESULT_OK and closes; otherwise it opens BankManagerActivity
                // with request code 1.
                if (chooseMode) {
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putSerializable("cardBean", cardBean)
                    intent.putExtras(bundle)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    val intent = Intent(this@BankListActivity, BankManagerActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("cardBean", cardBean)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, 1)
                }
            }
        })
    }

    private fun initLayoutManager() {
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerview!!.layoutManager = layoutManager
    }

    private fun initSwipeRefresh() {
        // The spread operator turns the colour array resource into the vararg the spinner expects.
        swipe_refresh!!.setColorSchemeColors(*resources.getIntArray(R.array.google_colors))
        swipe_refresh!!.setOnRefreshListener(this)
    }

    override fun initListener() {
        // Both placeholder images act as retry buttons with the same logic. isFastClick
        // drops rapid repeat taps, so one burst of taps sends at most one request.
        iv_no_data!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (CommonUtil.isFastClick()) {
                    return
                }
                if (!checkNetwork()) {
                    iv_no_data!!.visibility = View.GONE
                    iv_no_net!!.visibility = View.VISIBLE
                } else {
                    loadBankList()
                }
            }
        })
        iv_no_net!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (CommonUtil.isFastClick()) {
                    return
                }
                if (!checkNetwork()) {
                    iv_no_data!!.visibility = View.GONE
                    iv_no_net!!.visibility = View.VISIBLE
                } else {
                    loadBankList()
                }
            }
        })
    }

    override fun onRefresh() {
        // No request will run here to end the spinner, so it is stopped directly and the list is
        // emptied before the offline image appears.
        if (!checkNetwork()) {
            stopRefreshing()
            bankList.clear()
            adapter!!.notifyDataSetChanged()
            iv_no_data!!.visibility = View.GONE
            iv_no_net!!.visibility = View.VISIBLE
        } else {
            iv_no_data!!.visibility = View.GONE
            iv_no_net!!.visibility = View.GONE
            loadBankList()
        }
    }

    /**
     * Only RESULT_OK reloads. A back press or cancelled bind leaves the list as it is, and
     * BankManagerActivity sets OK only after a successful delete.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 //绑定银行卡
                -> loadBankList()
                1 //解绑银行卡
                -> loadBankList()
                else -> {
                }
            }//nothing to do
        }
    }

    private fun loadBankList() {
        // Both callbacks call hideLoading and stopRefreshing first, so loading and refresh state
        // end whichever way the request finishes.
        addDisposable(apiService.getCardList(userId)
                .compose(getLoadingTransformer())
                .subscribe(Consumer { bankData ->
                    hideLoading()
                    stopRefreshing()
                    bankList.clear()
                    // Success with cards hides both images. Success with a null or empty cardlist,
                    // or a false isSuccess, shows the no-data image. Because bankList was cleared
                    // just before, stale cards never remain.
                    if (bankData.isSuccess) {
                        val cardlist = bankData.cardlist
                        if (cardlist != null && !cardlist.isEmpty()) {
                            bankList.addAll(cardlist)
                            iv_no_data!!.visibility = View.GONE
                            iv_no_net!!.visibility = View.GONE
                        } else {
                            iv_no_net!!.visibility = View.GONE
                            iv_no_data!!.visibility = View.VISIBLE
                        }
                        adapter!!.notifyDataSetChanged()
                    } else {
                        iv_no_data!!.visibility = View.VISIBLE
                        iv_no_net!!.visibility = View.GONE
                        adapter!!.notifyDataSetChanged()
                    }
                }, Consumer{ throwable: Throwable? ->
                    hideLoading()
                    // Any request error shows the offline image, even when the device has a
                    // network, and empties the list.
                    stopRefreshing()
                    bankList.clear()
                    adapter!!.notifyDataSetChanged()
                    iv_no_data!!.visibility = View.GONE
                    iv_no_net!!.visibility = View.VISIBLE
                }))
    }

    private fun stopRefreshing() {
        if (swipe_refresh != null) {
            // Reset only while spinning, so this can follow every load, including ones not started
            // by a pull.
            if (swipe_refresh!!.isRefreshing) {
                swipe_refresh!!.isRefreshing = false
            }
        }
    }
}
