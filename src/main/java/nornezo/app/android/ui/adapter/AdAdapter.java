/*
 * Supplies a pager with one page per advertisement entry, each page inflated from a layout whose
 * rounded image is loaded from the entry's image URL with a cross-fade. The list and listener
 * given to the constructor are stored as references, and getCount reads the list's size on every
 * call. Each image view is tagged with its entry, and one shared click handler reads that tag back
 * and forwards the view and entry to the listener, which may be null. A page's key is the view
 * itself: instantiateItem returns the page view, and destroyItem removes that same object from the
 * container.
 */
package nornezo.app.android.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import nornezo.app.android.GlideApp;
import nornezo.app.android.R;
import nornezo.app.android.data.FloatData;
import nornezo.app.android.widget.FloatDialog;

public class AdAdapter extends PagerAdapter {
    /**
     * Holds only the most recently inflated page; each instantiateItem call overwrites it.
     */
    private View mRootView;
    private List<FloatData.AdvertisementlistBean> mInfos;
    private Context mcontext;
    private FloatDialog.OnImageClickListener mOnImageClickListener;

    public AdAdapter(List<FloatData.AdvertisementlistBean> ads, Context
            context, FloatDialog.OnImageClickListener onImageClickListener) {
        this.mInfos = ads;
        this.mcontext = context;
        this.mOnImageClickListener = onImageClickListener;
    }

    @Override
    public int getCount() {
        return mInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page keys are the views returned by instantiateItem, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 创建并加入一页广告图片
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        FloatData.AdvertisementlistBean bean = mInfos.get(position);
        String url = bean.getImage();
        // Inflated with a null parent, so it is not attached yet; it is added to the container
        // below with an explicit match-parent size.
        mRootView = LayoutInflater.from(mcontext).inflate
                (R.layout.viewpager_item,
                        null);
        RoundedImageView showIv = mRootView.findViewById(R.id.ivShow);

        GlideApp.with(mcontext).load(url).transition(DrawableTransitionOptions.withCrossFade())
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(showIv);

        ViewGroup.LayoutParams beanParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(mRootView, beanParams);
        // The tag carries the entry to the shared click handler, which has no position of its own.
        showIv.setTag(bean);
        showIv.setOnClickListener(imageOnClickListener);
        return mRootView;
    }

    private View.OnClickListener imageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FloatData.AdvertisementlistBean bean = (FloatData.AdvertisementlistBean) v.getTag();
            if (bean != null) {
                if (mOnImageClickListener != null) {
                    mOnImageClickListener.imgClick(v, bean);
                }

            }
        }
    };

}
