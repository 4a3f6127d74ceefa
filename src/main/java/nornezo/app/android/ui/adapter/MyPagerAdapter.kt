/*
 * Supplies prebuilt views to a ViewPager as pages, each with a title from a parallel array. The
 * same view instances are added and removed as pages are created and destroyed, and each page's
 * key is its Int position.
 */
package nornezo.app.android.ui.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class MyPagerAdapter : PagerAdapter {
    private var views: List<View> = ArrayList()
    private var titles: Array<String> = arrayOf()

    constructor()

    constructor(views: ArrayList<View>, titles: Array<String>) : this() {
        this.views = views
        this.titles = titles
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        // The key from instantiateItem is the position, so parsing its string form recovers the
        // index of the page's view.
        return view === views[Integer.parseInt(any.toString())]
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

    override fun getPageTitle(position: Int): CharSequence? {
        // titles is indexed by the same position as views, so it needs at least as many entries as
        // there are pages.
        return titles[position]
    }
}
