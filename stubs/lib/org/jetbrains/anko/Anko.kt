// Stand-in for Anko (not served): the intent helpers and the layout DSL parts the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import org.jetbrains.anko.internals.AnkoInternals

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivityForResult(this, T::class.java, requestCode, params)

fun View.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun RelativeLayout.LayoutParams.alignParentBottom() = addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
fun RelativeLayout.LayoutParams.centerHorizontally() = addRule(RelativeLayout.CENTER_HORIZONTAL)

interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

/** Holds the owner and takes the single root view; for setContentView it becomes the activity's content. */
class AnkoContext<out T>(val ctx: Context, val owner: T, private val setContentView: Boolean) : ViewManager {
    /**
     * Here view stays null until a view is added, where Anko's view getter throws
     * IllegalStateException when no view was set.
     */
    var view: View? = null
        private set

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        check(this.view == null) { "AnkoContext can hold only one view" }
        this.view = view
        if (setContentView) (ctx as Activity).setContentView(view)
    }

    override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) {
        view?.layoutParams = params
    }

    /**
     * Anko's AnkoContext throws UnsupportedOperationException from removeView and
     * updateViewLayout, while this stub clears or updates the view quietly.
     */
    override fun removeView(view: View?) {
        if (this.view === view) this.view = null
    }
}

fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View =
    createView(AnkoContext(activity, activity, true))

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                                    init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        val lp = RelativeLayout.LayoutParams(width, height)
        lp.init()
        layoutParams = lp
        return this
    }
}

fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout =
    AnkoInternals.addView(this, ::_RelativeLayout, init)

fun ViewManager.linearLayout(init: LinearLayout.() -> Unit): LinearLayout =
    AnkoInternals.addView(this, ::LinearLayout, init)
