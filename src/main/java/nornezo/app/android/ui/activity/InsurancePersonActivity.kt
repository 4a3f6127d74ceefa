/*
 * Reads the launch extras into a title, a mode number and an optional serialized insurance record,
 * then puts one fragment into the container according to that mode. initView stores the fragment
 * manager and calls loadIntentData, and initData uses both, so initData must run after initView or
 * fragmentManager!! throws. Mode 0, which is also the result when there are no extras, shows
 * AddInsuranceFragment. Mode 1 shows InsuranceDetailFragment built from the record, but only if a
 * record arrived. Any other mode, or mode 1 without a record, leaves the container unchanged.
 */
package nornezo.app.android.ui.activity

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.view.View

import kotlinx.android.synthetic.main.activity_insurance_person.*

import nornezo.app.android.R
import nornezo.app.android.base.BaseActivity
import nornezo.app.android.data.InsurancePerson
import nornezo.app.android.ui.fragment.AddInsuranceFragment
import nornezo.app.android.ui.fragment.InsuranceDetailFragment
import nornezo.app.android.widget.TitleBar

class InsurancePersonActivity : BaseActivity() {
    private var userName: String? = null
    /**
     * Stays 0 when the bundle is null or lacks the key, which makes initData show the add
     * fragment.
     */
    private var userInfoType = 0
    private var fragmentManager: FragmentManager? = null
    private var fragmentTransaction: FragmentTransaction? = null
    private var addInsuranceFragment: AddInsuranceFragment? = null
    private var insuranceDetailFragment: InsuranceDetailFragment? = null

    private var insuerBean: InsurancePerson.InsuerlistBean? = null

    override fun initListener() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_insurance_person
    }

    override fun initView() {
        fragmentManager = supportFragmentManager
        title_bar.setLeftImageVisible(View.VISIBLE)
        title_bar.setOnLeftFrameClickListener { onBackPressed() }

        loadIntentData()
    }

    private fun loadIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            userName = bundle.getString("user_info_name")
            userInfoType = bundle.getInt("user_info_type",0)
            // The cast is to a nullable type, so a missing "detail" entry gives null rather than
            // throwing. A value of another type under that key would still fail the cast.
            insuerBean = bundle.getSerializable("detail") as InsurancePerson.InsuerlistBean?

            title_bar.setTitleText(userName)
        }
    }

    override fun initData() {
        // The transaction is begun before the mode is checked, so for unmatched modes it is never
        // committed.
        fragmentTransaction = fragmentManager!!.beginTransaction()
        when (userInfoType) {
            0-> {
                addInsuranceFragment = AddInsuranceFragment()
                fragmentTransaction!!.replace(R.id.container, addInsuranceFragment!!, "AddInsuranceFragment")
                fragmentTransaction!!.commit()
            }
            1-> {
                // Mode 1 without a record shows nothing rather than a detail fragment with no
                // data.
                if (insuerBean != null) {
                    insuranceDetailFragment = InsuranceDetailFragment.newInstance(insuerBean!!)
                    fragmentTransaction!!.replace(R.id.container, insuranceDetailFragment!!, "InsuranceDetailFragment")
                    fragmentTransaction!!.commit()
                }
            }
        }
    }
}
