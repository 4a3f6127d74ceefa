/*
 * Lets the user pick a bank, province and city, type a branch keyword, then look up matching
 * branches and return the chosen one to the caller. Bank names come from a whitespace-separated
 * asset that is reread on every click. Provinces and their cities come from a JSON asset that is
 * parsed once into provinces and cityMap and reused afterwards. Both asset reads run on the io
 * scheduler through the click transformers, then return to the main thread to show a list dialog.
 * The city picker depends on that province pass having filled cityMap, and the search needs all
 * four fields set.
 */
package nornezo.app.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_choose_bank.*
import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.data.ProvinceAndCity
import nornezo.app.android.util.CommonUtil
import nornezo.app.android.util.ToastUtil
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

class ChooseBankActivity : BaseActivity() {

    /**
     * Maps a province name to its city names. It is filled in the same pass as provinces, so it
     * stays empty until the province picker has loaded once.
     */
    private var cityMap: MutableMap<String, List<String>>? = null
    private var provinces = mutableListOf<String>()

    override fun getLayoutId(): Int = R.layout.activity_choose_bank


    override fun initView() {
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener({ onBackPressed() })
    }

    /**
     * Starts both caches empty, which is what makes the first province click parse the asset.
     */
    override fun initData() {
        provinces = mutableListOf()
        cityMap = mutableMapOf()
    }

    override fun initListener() {
        // Each click rereads bank.txt, since nothing is cached here, unlike the province list.
        addDisposable(RxView.clicks(tv_bank)
                .throttleFirst(1000, TimeUnit.MILLISECONDS) //在设置的时间内，只响应第一次点击
                .compose(ClickIoTransformer)
                .map { argument ->
                    assets.open("bank.txt").run {
                        // Sizes the buffer from available() and reads once, so the asset is
                        // decoded as a single string.
                        val buffer = ByteArray(available())
                        read(buffer)
                        close()
                        // split on whitespace, dropping trailing empty entries
                        val array = String(buffer, Charset.forName("UTF-8")).split("[\\p{Space}]+".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray()
                        // Copies the split tokens into a list. For example, "A B\nC\n" splits into
                        // A, B, C and a trailing empty entry that dropLastWhile removed, giving
                        // three names.
                        val data = arrayListOf<String>()
                        for (s in array) {
                            data.add(s)
                        }
                        data
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    if (data != null && data.isNotEmpty()) {
                        // Choosing an entry writes it into tv_bank and closes the dialog, while an
                        // empty list shows nothing.
                        showListDialog(data, { dialog, view, which, sequence ->
                            tv_bank.text = sequence.toString()
                            dialog.dismiss()
                        })
                    }
                }, BankLoadErrorConsumer))

        addDisposable(RxView.clicks(tv_province)
                .throttleFirst(1000, TimeUnit.MILLISECONDS) //在设置的时间内，只响应第一次点击
                .compose(ProvinceIoTransformer)
                .map { argument ->
                    if (provinces != null && provinces.isNotEmpty()) {
                        // Later clicks reuse the list built by the first successful parse instead
                        // of reading the asset again.
                        provinces
                    } else {
                        try {
                            var builder: StringBuilder = StringBuilder()
                            val reader = BufferedReader(
                                    InputStreamReader(assets.open("province.txt")))
                            var line: String? = ""
                            // Joins all lines of province.txt end to end, with no line breaks,
                            // before parsing.
                            do {
                                builder = builder.append(line)
                                line = reader.readLine()
                            } while (line != null)
                            val json = builder.toString()
                            // Clears both caches so that a reparse does not append to old entries.
                            provinces?.clear()
                            cityMap?.clear()
                            val data = CommonUtil.parseList(json, ProvinceAndCity::class.java)
                            // Each parsed entry adds its name to provinces and its cities' names
                            // under the same key in cityMap, and null entries are skipped.
                            data!!.forEach {
                                if (it != null) {
                                    val p = it.name
                                    provinces!!.add(p)
                                    val cs = it.city
                                    val cities = mutableListOf<String>()
                                    cs.forEach {
                                        cities.add(it.name)
                                    }
                                    cityMap!!.put(p, cities)
                                }
                            }
                            reader.close()
                            provinces
                        } catch (e: Exception) {
                            // Any read or parse error yields an empty list, which the subscriber
                            // turns into the failure toast instead of reaching
                            // ProvinceLoadErrorConsumer.
                            mutableListOf<String>()
                        }
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    if (data != null && data.isNotEmpty()) {
                        // Shows the provinces field, which on success is the same list that
                        // arrived as data.
                        showListDialog(provinces!!, { dialog, view, which, sequence ->
                            tv_province.text = sequence.toString()
                            // Clears the city because it belonged to the previously chosen
                            // province.
                            tv_city.text = ""
                            dialog.dismiss()
                        })
                    } else {
                        ToastUtil.showShort("获取省份失败,请重试!")
                    }
                }, ProvinceLoadErrorConsumer))


        btn_search.setOnClickListener {
            if (CommonUtil.isFastClick()) return@setOnClickListener
            if (!checkNetwork()) return@setOnClickListener
            submitBankInfo()
        }


        // Opens the city list for the province currently shown in tv_province. If cityMap has no
        // such key, for example because provinces never loaded, the click does nothing.
        tv_city.setOnClickListener {
            if (CommonUtil.isFastClick()) return@setOnClickListener
            val p = tv_province.text.toString().trim()
            if (TextUtils.isEmpty(p)) {
                ToastUtil.showShort("请先选择省份")
                return@setOnClickListener
            }
            if (cityMap != null && cityMap!!.containsKey(p)) {
                showListDialog(cityMap!![p], { dialog, view, which, sequence ->
                    tv_city.text = sequence.toString()
                    dialog.dismiss()
                })
            }
        }
    }

    /**
     * Sends the four trimmed fields to getBranchBanks behind the loading transformer. On a
     * successful reply with branches, the user picks one and the activity finishes with RESULT_OK.
     */
    private fun submitBankInfo() {
        if (!validateInputs()) return
        val bank = tv_bank.text.toString().trim()
        val province = tv_province.text.toString().trim()
        val city = tv_city.text.toString().trim()
        val sbank = tv_sbank.text.toString().trim()
        addDisposable(apiService.getBranchBanks(bank, province, city, sbank)
                .compose(getLoadingTransformer())
                .subscribe({ data ->
                    hideLoading()
                    if (data.isSuccess) {
                        val mainBanks = data!!.branchlist
                        if (mainBanks != null && mainBanks.isNotEmpty()) {
                            showListDialog(mainBanks, { _, _, _, sequence ->
                                val intent = Intent()
                                val bundle = Bundle()
                                // The "bank" key holds the chosen branch, while "mainBank" holds
                                // the bank picked from bank.txt.
                                bundle.putString("bank", sequence.toString())
                                bundle.putString("province", tv_province!!.text.toString())
                                bundle.putString("city", tv_city!!.text.toString())
                                bundle.putString("mainBank", tv_bank!!.text.toString())
                                intent.putExtras(bundle)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            })
                        } else {
                            ToastUtil.showShort("暂无该支行信息")
                        }
                    } else {
                        // A failed reply shows the server's message, and a transport error goes to
                        // the consumer below instead.
                        ToastUtil.showShort(data.message)
                    }

                }, Consumer {
                    hideLoading()
                    ToastUtil.showShort("服务器异常,请稍后再试!")
                }))
    }

    /**
     * Checks bank, province, city and keyword in that order and toasts only for the first empty
     * one. For example, with bank set and province blank, only the province prompt appears and
     * false is returned.
     */
    private fun validateInputs(): Boolean {
        var flag = true
        val bank = tv_bank.text.toString().trim()
        val province = tv_province.text.toString().trim()
        val city = tv_city.text.toString().trim()
        val sbank = tv_sbank.text.toString().trim()
        if (TextUtils.isEmpty(bank)) {
            ToastUtil.showShort("请选择银行")
            flag = false
        } else if (TextUtils.isEmpty(province)) {
            ToastUtil.showShort("请选择省份")
            flag = false
        } else if (TextUtils.isEmpty(city)) {
            ToastUtil.showShort("请选择城市")
            flag = false
        } else if (TextUtils.isEmpty(sbank)) {
            ToastUtil.showShort("请填写支行关键字")
            flag = false
        }
        return flag
    }

}
