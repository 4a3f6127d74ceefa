/*
 * Supplies a fixed list of ImageViews to a ViewPager as its pages, adding and removing the same
 * view instances as pages are created and destroyed.
 */
package nornezo.app.android.ui.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class GuidePagerAdapter : PagerAdapter {

    private var views: List<ImageView> = ArrayList()

    constructor()

    constructor(views: ArrayList<ImageView>) : this() {
        this.views = views
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the Int position as the page key, so its string form parses back
        // into the index of that page's view.
        return view === views[Integer.parseInt(obj.toString())]
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(views[position])
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return position
    }
}
