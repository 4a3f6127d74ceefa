/*
 * Keeps a TextView acting as if it always had focus. isFocused always returns true, and the
 * focus-change callbacks for the view and its window are passed on to TextView only when focus is
 * gained, so TextView is never told that focus was lost.
 */
package nornezo.app.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * implicate:
 * 始终自动获取焦点的TextView 无需手动设置与重写{@link #isFocused()}来获取焦点
 * see {@link android.widget.TextView}
 */
public class AlwaysMarqueeTextView extends AppCompatTextView {

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    /**
     * Answers true no matter what the real focus state is.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused)
            super.onWindowFocusChanged(focused);
    }
}
