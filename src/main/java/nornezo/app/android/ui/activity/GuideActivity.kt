/*
 * Runs the first-launch guide: a pager of full-screen images whose last page, when tapped, records
 * the guide as shown and moves on to MainActivity. initPages must build the page views and
 * pagerAdapter before GuideActivityUI is set as the content, because that layout reads
 * pagerAdapter from this activity.
 */
package nornezo.app.android.ui.activity

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import nornezo.app.android.R
import nornezo.app.android.ui.adapter.GuidePagerAdapter
import nornezo.app.android.util.CommonUtil

class GuideActivity : AppCompatActivity() {


    var pagerAdapter: GuidePagerAdapter?=null
    private val guideImages = intArrayOf(R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4)
    private val pageViews = ArrayList<ImageView>()
    private var dotViews = ArrayList<ImageView>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPages()
        GuideActivityUI().setContentView(this)
    }

    private fun initPages() {
        val mParams = ViewPager.LayoutParams()
        for (i in guideImages.indices) {
            val view = ImageView(this)
            view.layoutParams = mParams
            view.setImageResource(guideImages[i])
            // FIT_XY stretches each drawable to fill the page, whatever its aspect ratio.
            view.scaleType = ImageView.ScaleType.FIT_XY
            pageViews.add(view)

            // the last page leaves the guide
            if (i == guideImages.size - 1) {
                // Only the last page gets a listener. finish removes the guide from the back
                // stack, so pressing back in MainActivity does not return here.
                view.setOnClickListener {
                    CommonUtil.setGuideShown(1)
                    startActivity<MainActivity>()
                    finish()
                }
            }
        }
        pagerAdapter = GuidePagerAdapter(pageViews)
    }

    /**
     * 选择对应的点

     * @param index 点的索引0开始
     */
    fun selectDot(index: Int) {
        // Marks only the dot at index as selected and clears all the others.
        dotViews.indices.forEach {
            dotViews[it].isSelected = index == it
        }
    }
}
