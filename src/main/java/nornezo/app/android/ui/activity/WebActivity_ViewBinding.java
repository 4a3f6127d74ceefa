/*
 * Connects WebActivity's container, title bar, progress bar and no-network image fields to their
 * views, and forwards taps on the no-network image to WebActivity.onClick. The constructor does
 * every lookup and wires the listener. unbind clears the fields, detaches the listener and can run
 * only once.
 */
package nornezo.app.android.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nornezo.app.android.R;
import nornezo.app.android.widget.TitleBar;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  /**
   * Kept apart from target.mIvNoNet so that unbind can still detach the click listener after it
   * has nulled the fields.
   */
  private View noNetView;

  @UiThread
  public WebActivity_ViewBinding(WebActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebActivity_ViewBinding(final WebActivity target, View source) {
    this.target = target;

    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBar'", TitleBar.class);
    target.mContentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mContentLoadingProgressBar'", ContentLoadingProgressBar.class);
    // The view is fetched untyped first so that the same instance can be cast into the field and
    // also given the click listener; the description string names both uses in the failure
    // message.
    View view = Utils.findRequiredView(source, R.id.iv_nonet, "field 'mIvNoNet' and method 'onClick'");
    target.mIvNoNet = Utils.castView(view, R.id.iv_nonet, "field 'mIvNoNet'", ImageView.class);
    noNetView = view;
    // DebouncingOnClickListener ignores taps that arrive in quick succession, so a double tap does
    // not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mTitleBar = null;
    target.mContentLoadingProgressBar = null;
    target.mIvNoNet = null;

    noNetView.setOnClickListener(null);
    noNetView = null;
  }
}
