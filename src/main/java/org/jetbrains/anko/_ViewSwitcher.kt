/*
 * Gives a ViewSwitcher layout helpers so that child views can build and attach
 * FrameLayout.LayoutParams in a declarative style. Each lparams overload makes a new params object
 * from sizes, XML attributes or an existing params object, optionally runs an init block on it,
 * sets it on the view and returns that same view for chaining. The helpers are extension members,
 * so they resolve only where a _ViewSwitcher is the receiver.
 */
package org.jetbrains.anko

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ViewSwitcher

/**
 * The helpers live inside the class, so they are callable only in a scope whose receiver is this
 * _ViewSwitcher.
 */
class _ViewSwitcher(ctx: Context) : ViewSwitcher(ctx) {


    /**
     * Builds the params from the layout attributes in attrs, then runs init before assigning. The
     * view therefore sees only the finished params, and a null context or attrs throws
     * NullPointerException through !!.
     */
    inline fun <T : View> T.lparams (context: Context?, attrs: AttributeSet?, init: FrameLayout.LayoutParams.() -> Unit): T {
        val layoutParams = FrameLayout.LayoutParams(context!!, attrs!!)
        init(layoutParams)
        this@lparams.layoutParams = layoutParams
        return this
    }
    inline fun <T : View> T.lparams (context: Context?, attrs: AttributeSet?): T {
        this@lparams.layoutParams = FrameLayout.LayoutParams(context!!, attrs!!)
        return this
    }
    /**
     * width and height default to WRAP_CONTENT, so lparams { } gives a wrap-content child whose
     * fields the block can still adjust.
     */
    inline fun <T : View> T.lparams (width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT, init: FrameLayout.LayoutParams.() -> Unit): T {
        val layoutParams = FrameLayout.LayoutParams(width, height)
        init(layoutParams)
        this@lparams.layoutParams = layoutParams
        return this
    }
    inline fun <T : View> T.lparams (width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT): T {
        this@lparams.layoutParams = FrameLayout.LayoutParams(width, height)
        return this
    }
    /**
     * gravity has no default and follows two defaulted parameters, so a caller who wants the
     * default sizes must pass it by name, as lparams(gravity = Gravity.CENTER).
     */
    inline fun <T : View> T.lparams (width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT, gravity: Int, init: FrameLayout.LayoutParams.() -> Unit): T {
        val layoutParams = FrameLayout.LayoutParams(width, height, gravity)
        init(layoutParams)
        this@lparams.layoutParams = layoutParams
        return this
    }
    inline fun <T : View> T.lparams (width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT, gravity: Int): T {
        this@lparams.layoutParams = FrameLayout.LayoutParams(width, height, gravity)
        return this
    }
    /**
     * Copies only width and height from the generic params into new FrameLayout params; init then
     * edits the copy and never the source object.
     */
    inline fun <T : View> T.lparams (lp: ViewGroup.LayoutParams?, init: FrameLayout.LayoutParams.() -> Unit): T {
        val layoutParams = FrameLayout.LayoutParams(lp!!)
        init(layoutParams)
        this@lparams.layoutParams = layoutParams
        return this
    }
    inline fun <T : View> T.lparams (lp: ViewGroup.LayoutParams?): T {
        this@lparams.layoutParams = FrameLayout.LayoutParams(lp!!)
        return this
    }
    /**
     * Overload resolution picks this version for margin params, whose copy keeps the margins as
     * well as the sizes.
     */
    inline fun <T : View> T.lparams (lp: ViewGroup.MarginLayoutParams?, init: FrameLayout.LayoutParams.() -> Unit): T {
        val layoutParams = FrameLayout.LayoutParams(lp!!)
        init(layoutParams)
        this@lparams.layoutParams = layoutParams
        return this
    }
    inline fun <T : View> T.lparams (lp: ViewGroup.MarginLayoutParams?): T {
        this@lparams.layoutParams = FrameLayout.LayoutParams(lp!!)
        return this
    }
    /**
     * Copying FrameLayout params also keeps gravity, so a child can reuse another child's layout
     * and then tweak the copy in init.
     */
    inline fun <T : View> T.lparams (lp: FrameLayout.LayoutParams?, init: FrameLayout.LayoutParams.() -> Unit): T {
        val layoutParams = FrameLayout.LayoutParams(lp!!)
        init(layoutParams)
        this@lparams.layoutParams = layoutParams
        return this
    }
    inline fun <T : View> T.lparams (lp: FrameLayout.LayoutParams?): T {
        this@lparams.layoutParams = FrameLayout.LayoutParams(lp!!)
        return this
    }


}
