/*
 * Shows a dialog holding a ViewPager of advertisement items, with a page indicator and a close
 * button. The Builder needs a fixed order: set the items, transformer and listeners first, call
 * init to inflate and wire the views, then call build to wrap that view in a dialog. build depends
 * on the view made by init. The close button only reports to its listener and does not dismiss the
 * dialog itself.
 */
package nornezo.app.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flyco.pageindicator.indicator.FlycoPageIndicaor;

import java.util.ArrayList;
import java.util.List;

import nornezo.app.android.R;
import nornezo.app.android.data.FloatData;
import nornezo.app.android.ui.adapter.AdAdapter;
import nornezo.app.android.widget.bgabanner.transformer.DepthPageTransformer;

public class FloatDialog extends Dialog {

    /**
     * Set only by the theme constructor.
     */
    private Context mContext;

    public FloatDialog(Context context) {
        super(context);
    }

    protected FloatDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    public FloatDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface OnCloseClickListener {

        void close();

    }

    public interface OnImageClickListener{

        void imgClick(View view, FloatData.AdvertisementlistBean info);
    }

    /**
     * Reports every key as unhandled without calling Dialog's own handling, so Dialog's default
     * key-down behaviour is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public static class Builder {
        private Context mContext;
        //点击空白处是否可以取消
        private boolean isCancle = true;
        //主标题
        private String title;
        //副标题
        private String message;

        /**
         * Starts as an empty list; setInfos replaces it outright and may set it to null, which
         * updateIndicatorVisibility treats like a single item.
         */
        private List<FloatData.AdvertisementlistBean> mInfos = new ArrayList<>();

        private ViewPager.PageTransformer mPageTransformer;   //翻页效果
        private View mContentView;
        private OnCloseClickListener mCloseClickListener;
        private OnImageClickListener mImageClickListener;
        private ImageView mCloseView;
        private ViewPager mViewPager;
        private FlycoPageIndicaor mIndicaor;


        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setInfos(List<FloatData.AdvertisementlistBean> infos) {
            this.mInfos = infos;
            return this;
        }

        public Builder setCancleEnable(boolean isCancle) {
            this.isCancle = isCancle;
            return this;
        }


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置翻页效果
         */
        public Builder setTransformer(ViewPager.PageTransformer transformer) {
            this.mPageTransformer = transformer;
            return this;
        }

        /**
         * 关闭监听
         */
        public Builder setCloseView(OnCloseClickListener listener) {
            // The close listener may be set only once: null or a second call throws.
            if (listener == null) {
                throw new IllegalArgumentException("OnCloseClickListener must not be null.");
            }
            if (mCloseClickListener != null) {
                throw new IllegalStateException("OnCloseClickListener already set.");
            }
            this.mCloseClickListener = listener;
            return this;
        }

        /**
         * 图片点击监听
         */
        public Builder setImgClick(OnImageClickListener listener)
        {
                      
              // Unlike the close listener, this accepts null and can be replaced, but it is handed
              // to AdAdapter inside init, so it must be set before init.
              this.mImageClickListener = listener;
              return this;
        }
        
        @UiThread
        public Builder init() {
            mContentView   = LayoutInflater.from(mContext).inflate(R.layout.home_product_show, null);
            mCloseView     = mContentView.findViewById(R.id.close);
            mViewPager     = mContentView.findViewById(R.id.viewpager);
            mIndicaor      = mContentView.findViewById(R.id.indicator);

            // The true argument reverses the pages' drawing order; when no transformer was chosen,
            // a DepthPageTransformer is used.
            if (mPageTransformer != null) {
                mViewPager.setPageTransformer(true, mPageTransformer);
            } else {
                mViewPager.setPageTransformer(true, new DepthPageTransformer());
            }
            // Must run after the indicator lookup above, because it sets that view's visibility.
            updateIndicatorVisibility();
            //关闭
            mCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so one set after init still receives the
                    // call.
                    if (null != mCloseClickListener) {
                        mCloseClickListener.close();
                    }
                }
            });
            AdAdapter adapter = new AdAdapter(mInfos, mContext,mImageClickListener);

            mViewPager.setAdapter(adapter);
            // Selects the first page, then binds the indicator to a pager that already has its
            // adapter.
            mViewPager.setCurrentItem(0);
            mIndicaor.setViewPager(mViewPager);
            return this;
        }


        public FloatDialog build() {
            // Each call wraps the same inflated view, and a view can belong to only one parent at
            // a time, so init must run again before another dialog is built.
            final FloatDialog dialog = new FloatDialog(mContext, R.style.floatDialogStyle);
            dialog.setCancelable(isCancle);
            //设置内容与属性
            dialog.setContentView(mContentView,
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // Clears any dismiss listener on the new dialog.
            dialog.setOnDismissListener(null);
            return dialog;
        }


        /**
         * The indicator is shown only for two or more items; with zero items, one item or null it
         * becomes INVISIBLE and keeps its layout space.
         */
        private void updateIndicatorVisibility() {
            if (mInfos != null && mInfos.size() > 1) {
                mIndicaor.setVisibility(View.VISIBLE);
            } else {
                mIndicaor.setVisibility(View.INVISIBLE);
            }
        }


    }
}
