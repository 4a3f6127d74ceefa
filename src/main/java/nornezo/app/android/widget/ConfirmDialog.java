/*
 * Builds a centred confirmation dialog from a custom layout. The Builder collects texts, listeners
 * and a cancelable flag, and build then inflates the layout, fills the text views and hides the
 * empty ones. It also wires each button to dismiss the dialog before calling its listener, and
 * forwards the dismiss event to an optional listener. Each build call makes a new dialog and a new
 * view, so one Builder can produce several dialogs that share the same listeners.
 */
package nornezo.app.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import nornezo.app.android.R;
import nornezo.app.android.util.StringUtils;

public class ConfirmDialog extends Dialog {
    private Context context;

    /**
     * Leaves the window's size and gravity at the theme's defaults; only the theme constructor
     * below sizes the window.
     */
    public ConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Sizes the window to 80 percent of the screen width, centred, with its height following
        // the content; on a 1080 px wide screen the cast truncates 864.0 to 864 px.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

    }

    /**
     * Fluent builder in which every setter returns this; nothing is inflated until build.
     */
    public static class Builder {
        private Context mContext;
        /**
         * Passed to setCancelable in build; it is true by default, so the dialog can be cancelled
         * unless this is turned off.
         */
        private boolean isCancle = true;
        private CharSequence title;
        private CharSequence subTitle;
        private CharSequence content;
        private CharSequence confirm;
        private CharSequence cancel;
        private OnConfirmClickListener mOnConfirmClickListener;
        private OnCancelClickListener mOnCancelClickListener;
        private View mContentView;
        private DialogInterface.OnDismissListener mOnDismissListener;


        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setCancleEnable(boolean isCancle) {
            this.isCancle = isCancle;
            return this;
        }

        public Builder setTitle(@NonNull CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The resource overloads resolve their text through the context at call time, so a later
         * call with a CharSequence overwrites it, and the reverse also holds.
         */
        public Builder setTitle(@StringRes int title) {
            this.setTitle(mContext.getText(title));
            return this;

        }

        public Builder setSubTitle(@NonNull CharSequence subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public Builder setSubTitle(@NonNull int subTitle) {
            this.setSubTitle(mContext.getText(subTitle));
            return this;
        }

        public Builder setContent(@NonNull CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setContent(@NonNull int content) {
            this.setContent(mContext.getText(content));
            return this;
        }

        public Builder setConfirm(@NonNull CharSequence confirm) {
            this.confirm = confirm;
            return this;
        }

        public Builder setConfirm(@NonNull int confirm) {
            this.setConfirm(mContext.getText(confirm));
            return this;
        }

        public Builder setCancel(@NonNull CharSequence cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder setCancel(@NonNull int cancel) {
            this.setCancel(mContext.getText(cancel));
            return this;
        }

        /**
         * Each listener can be set only once per Builder: null throws IllegalArgumentException,
         * and a second call throws IllegalStateException even when it passes the same listener.
         */
        public Builder setOnConfirmClickListener(OnConfirmClickListener mOnConfirmClickListener) {
            if (mOnConfirmClickListener == null) {
                throw new IllegalArgumentException("OnCloseClickListener must not be null.");
            }
            if (this.mOnConfirmClickListener != null) {
                throw new IllegalStateException("OnCloseClickListener already set.");
            }
            this.mOnConfirmClickListener = mOnConfirmClickListener;
            return this;
        }

        public Builder setOnCancelClickListener(OnCancelClickListener mOnCancelClickListener) {
            if (mOnCancelClickListener == null) {
                throw new IllegalArgumentException("OnCancelClickListener must not be null.");
            }
            if (this.mOnCancelClickListener != null) {
                throw new IllegalStateException("OnCancelClickListener already set.");
            }
            this.mOnCancelClickListener = mOnCancelClickListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
            if (mOnDismissListener == null) {
                throw new IllegalArgumentException("OnDismissListener must not be null.");
            }
            if (this.mOnDismissListener != null) {
                throw new IllegalStateException("OnDismissListener already set.");
            }
            this.mOnDismissListener = mOnDismissListener;
            return this;
        }


        /**
         * Texts and the cancelable flag are copied into the views now. The click and dismiss
         * handlers, however, read the Builder's listener fields when they fire, so a listener set
         * after build still takes effect.
         */
        public ConfirmDialog build() {
            final ConfirmDialog dialog = new ConfirmDialog(mContext, R.style.MyDialog);
            mContentView = LayoutInflater.from(mContext).inflate(R.layout.confirm_dialog, null);
            TextView tv_title = (TextView) mContentView.findViewById(R.id.tv_title);
            TextView tv_sub_title = (TextView) mContentView.findViewById(R.id.tv_sub_title);
            TextView tv_content = (TextView) mContentView.findViewById(R.id.tv_content);
            TextView confirm = (TextView) mContentView.findViewById(R.id.confirm);
            TextView cancel = (TextView) mContentView.findViewById(R.id.cancel);
            tv_title.setText(title);
            tv_sub_title.setText(subTitle);
            tv_content.setText(content);
            confirm.setText(this.confirm);
            cancel.setText(this.cancel);
            // Title, subtitle and content are hidden when StringUtils.isEmpty reports them; the confirm
            // and cancel buttons are always shown, even with no text.
            tv_title.setVisibility(StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            tv_sub_title.setVisibility(StringUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
            tv_content.setVisibility(StringUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            // Dismisses first, then passes the dialog to the confirm listener if one was set; with
            // no listener, the button only closes the dialog.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (null != mOnConfirmClickListener) {
                        mOnConfirmClickListener.doConfirm(dialog);
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (null != mOnCancelClickListener) {
                        mOnCancelClickListener.doCancel(dialog);
                    }
                }
            });
            // A wrapper is always installed so that the dismiss listener can be absent; it runs on
            // every dismissal, whether it comes from a button, a cancel or code.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (null != mOnDismissListener) {
                        mOnDismissListener.onDismiss(dialog);
                    }
                }
            });
            dialog.setCancelable(isCancle);

            // The content wraps its children inside the window width that the theme constructor
            // set.
            dialog.setContentView(mContentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }

    /**
     * Called after the confirm button has called dismiss on the dialog.
     */
    public interface OnConfirmClickListener {

        void doConfirm(DialogInterface dialog);
    }

    /**
     * Same contract for the cancel button; it is not called when the dialog is cancelled any other
     * way, such as by the back key.
     */
    public interface OnCancelClickListener {

        void doCancel(DialogInterface dialog);
    }
}
