/*
 * Binds free-view product entries to rows of a fixed layout, showing a new badge, a start-time
 * label and the product image.
 */
package nornezo.app.android.ui.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import nornezo.app.android.GlideApp;
import nornezo.app.android.R;
import nornezo.app.android.data.HomeProductData;

public class HomeFreeAdapter extends BaseQuickAdapter<HomeProductData.FreeviewlistBean,BaseViewHolder> {
    public HomeFreeAdapter(@Nullable List<HomeProductData.FreeviewlistBean> data) {
        super(R.layout.home_product_item_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeProductData.FreeviewlistBean item) {
        if(item!=null){
            String starttime = item.getStarttime();
            // The label is shown only when a start time exists; a null or empty start time hides
            // it.
            if(TextUtils.isEmpty(starttime)){
                helper.setVisible(R.id.tv_statue,false);
            }else {
                helper.setVisible(R.id.tv_statue,true);
            }
            // The new badge shows only for isnew "1". Status "2" picks the first label background
            // colour, and any other status, including null, picks the second.
            helper.setVisible(R.id.iv_isnew,TextUtils.equals("1",item.getIsnew()))
                    .setText(R.id.tv_statue,starttime)
                    .setBackgroundColor(R.id.tv_statue, TextUtils.equals("2", item
                            .getStatus())?Color.parseColor("#823d3a3a"):
                            Color.parseColor("#82885ca0"));

            // Images are cached on disk in their decoded resource form and shown without
            // animation. A default picture replaces the image if loading fails.
            GlideApp.with(mContext).load(item.getImage())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.drawable.defaultimage)
                    .dontAnimate()
                    .into((RoundedImageView) helper
                            .getView(R.id.iv_product));
        }
    }
}
