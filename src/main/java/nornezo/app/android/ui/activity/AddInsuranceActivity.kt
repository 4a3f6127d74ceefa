/*
 * Shows the logged-in user's InsurancePerson entries in a vertical RecyclerView and opens
 * InsurancePersonActivity, either in add mode from the title bar or in detail mode for a tapped
 * item. initData sets up the shared list, adapter and layout manager, then fetches if the network
 * is up. The fetch maps the response to a plain list under loadingTransformer and refills the list
 * in place. A RESULT_OK from InsurancePersonActivity triggers a refetch.
 */
package nornezo.app.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import kotlinx.android.synthetic.main.activity_add_insurance.*
import org.jetbrains.anko.startActivity
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.data.InsurancePerson
import nornezo.app.android.helper.LoginHelper
import nornezo.app.android.ui.adapter.InsuranceAdapter
import nornezo.app.android.ui.iinterface.IInsuranceCallBack
import nornezo.app.android.util.NetUtils
import nornezo.app.android.util.ToastUtil

/**
 * <p> 新增常用被保人 </p>
 */

class AddInsuranceActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity<AddInsuranceActivity>()
        }
    }

    /**
     * Created in initData before the adapter, which keeps this same list instance; after that it
     * is only cleared and refilled, never reassigned, so the adapter always shows its current
     * contents.
     */
    var insuranceList: ArrayList<InsurancePerson.InsuerlistBean>? = null
    var adapter: InsuranceAdapter? = null
    var userId = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_add_insurance
    }

    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setRightImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }

        })
        title_bar.setOnRightFrameClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the form in add mode, and the result comes back through onActivityResult
                // with request code 0.
                val intent = Intent(this@AddInsuranceActivity, InsurancePersonActivity::class.java)
                val bundle = Bundle()
                bundle.putString("user_info_name", "新增常用被保人")
                bundle.putInt("user_info_type", 0) //0 新增被保人类型 1 详情页面
                intent.putExtras(bundle)
                startActivityForResult(intent, 0)
            }

        })

    }

    override fun initData() {
        val userInfo = LoginHelper.getUserInfo()
        userId = userInfo.id
        insuranceList = java.util.ArrayList()
        // The adapter must be built after insuranceList is created, since it is handed that
        // reference.
        initAdapter()
        initRecyclerLayout()
        // Without a connection only a toast is shown and the list stays empty; no retry happens
        // until a RESULT_OK comes back.
        if (NetUtils.isConnected()) {
            loadInsuranceList()
        } else {
            ToastUtil.showShort("网络连接异常,请检查网络!")
        }
    }

    /****
     * 获取被保人
     * + 通用加载页
     */
    private fun loadInsuranceList() {
        addDisposable(apiService.getInsurers(userId)
                .map {
                    // A failed response (isSuccess false) or an empty insuerlist yields an empty
                    // list rather than an error, which the subscriber turns into the no-data
                    // toast.
                    var persons:ArrayList<InsurancePerson.InsuerlistBean> = ArrayList()
                    if(it.isSuccess()){
                        it.getInsuerlist().let { list ->
                            if(list.size>0){
                                for(index in 0.until(list.size)){
                                    persons.add(list[index])
                                }
                            }
                        }
                    }
                    persons
                }
                .compose(getLoadingTransformer())
                .subscribe({
                    hideLoading()
                    if (it.isNotEmpty()) {
                        // Clearing first keeps a reload from appending duplicates of the previous
                        // entries.
                        insuranceList!!.clear()
                        insuranceList!!.addAll(it)
                        adapter!!.notifyDataSetChanged()
                    } else {
                        // The previous contents are cleared from the list and the screen, and a
                        // toast is shown.
                        insuranceList!!.clear()
                        adapter!!.notifyDataSetChanged()
                        ToastUtil.showShort("暂无常用被保人!")
                    }

                }, {
                    // Errors only dismiss the loading state, and no message is shown to the user.
                    hideLoading()
                }))

    }

    private fun initRecyclerLayout() {
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerview.layoutManager = layoutManager

    }

    private fun initAdapter() {
        adapter = InsuranceAdapter(activity, R.layout.insurance_item_layout, insuranceList)
        recyclerview.adapter = adapter
        adapter!!.setIInsuranceCallBack(object : IInsuranceCallBack {
            override fun insurance(bean: InsurancePerson.InsuerlistBean?) {
                bean?.let {
                    val intent = Intent(this@AddInsuranceActivity, InsurancePersonActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("user_info_name", "常用被保人详情")
                    bundle.putInt("user_info_type", 1) //0 新增被保人类型 1 详情页面
                    bundle.putSerializable("detail", bean)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, 0)
                }
            }
        })

    }


    override fun initListener() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // requestCode is not checked, so a RESULT_OK from either the add or the detail screen
        // refetches the whole list from the server.
        if (resultCode == RESULT_OK) {
            loadInsuranceList()
        }

    }

}
