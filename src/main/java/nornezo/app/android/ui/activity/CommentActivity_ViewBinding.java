/*
 * Binds CommentActivity's title bar, list, comment box and no-network image from a root view, and
 * sends taps on the image to the activity's onClick through a debouncing listener. unbind sets
 * those fields to null, removes the listener, and throws if it is called a second time.
 */
package nornezo.app.android.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import nornezo.app.android.R;
import nornezo.app.android.widget.TitleBar;
import nornezo.app.android.widget.commentwidget.CommentBox;

public class CommentActivity_ViewBinding implements Unbinder {
    private CommentActivity activity;
    private View clickedView;

    @UiThread
    public CommentActivity_ViewBinding(CommentActivity activity) {
        // Searches the window's decor view for all bound views.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public CommentActivity_ViewBinding(CommentActivity activity, View view) {
        this.activity = activity;
        activity.mTitleBar = Utils.findRequiredViewAsType(view, R.id.titlebar, "field 'mTitleBar'", TitleBar.class);
        activity.mRecyclerview = Utils.findRequiredViewAsType(view, R.id.recyclerview, "field 'mRecyclerview'", XRecyclerView.class);
        activity.mCommentBox = Utils.findRequiredViewAsType(view, R.id.widget_comment, "field 'mCommentBox'", CommentBox.class);
        // The no-network view is looked up once, then used both as the bound field and as the
        // click source kept for unbind.
        View clickedView = Utils.findRequiredView(view, R.id.iv_no_net, "field 'mIvNoNet' and method 'onClick'");
        activity.mIvNoNet = Utils.castView(clickedView, R.id.iv_no_net, "field 'mIvNoNet'", ImageView.class);
        this.clickedView = clickedView;
        clickedView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentActivity activity = this.activity;
        // The first unbind sets activity to null, so any later call fails here.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        activity.mTitleBar = null;
        activity.mRecyclerview = null;
        activity.mCommentBox = null;
        activity.mIvNoNet = null;

        // Removing the listener stops taps from reaching an activity whose views are already
        // unbound.
        clickedView.setOnClickListener(null);
        clickedView = null;
    }
}
