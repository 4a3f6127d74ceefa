/*
 * Builds the guide screen in code with Anko: a full-size ViewPager inside a RelativeLayout, plus a
 * centered container near the bottom. The pager takes its adapter from the owning GuideActivity
 * and passes each selected page index back to that activity's selectDot.
 */
package nornezo.app.android.ui.activity

import android.support.v4.view.ViewPager
import android.view.Gravity
import android.widget.RelativeLayout
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.support.v4.viewPager
import org.jetbrains.anko.wrapContent
import nornezo.app.android.R

class GuideActivityUI : AnkoComponent<GuideActivity> {

    private val rootId = 1


    override fun createView(ui: AnkoContext<GuideActivity>): RelativeLayout =
        ui.relativeLayout {
            lparams(matchParent, matchParent)
            id = rootId
            viewPager {
                // Read once at creation time, so the owner must set pagerAdapter before calling
                // setContentView; otherwise the pager gets no adapter.
                adapter = ui.owner.pagerAdapter
                addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

                    }

                    override fun onPageSelected(index: Int) {
                       ui.owner.selectDot(index)
                    }

                    override fun onPageScrollStateChanged(i: Int) {

                    }
                })
                requestFocus()
            }.lparams(matchParent, matchParent)
            // Declared after the pager, so it is drawn on top of it. It sits 45dp above the bottom
            // edge and is centered horizontally.
            linearLayout {
                id = R.id.dot_layout
                gravity = Gravity.CENTER
            }.lparams(wrapContent, wrapContent) {
                alignParentBottom()
                centerHorizontally()
                bottomMargin = dip(45)

            }

        }
}
