/*
 * Binds product entries to rows showing name, price, a start-time label, a new badge, the image
 * and a clock icon. The clock appears only when the start time begins with the 星期 prefix, and its
 * icon reflects a per-product status read through CommonUtil by insurance id. Binding a row with
 * any other non-empty start time resets that stored status to 0, so binding changes saved state.
 * Clicks on the clock are registered as child clicks, so they go to the base adapter's child click
 * listener and are not handled here.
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
import nornezo.app.android.util.CommonUtil;

public class HomeProductAdapter extends BaseQuickAdapter<HomeProductData.FreeviewlistBean,BaseViewHolder> {
    public HomeProductAdapter(@Nullable List<HomeProductData.FreeviewlistBean> data) {
        super(R.layout.product_item_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeProductData.FreeviewlistBean item) {
        if(item!=null){
            String id = item.getInsurance_id();
            String starttime = item.getStarttime();
            // A null or empty start time hides both the clock and the label.
            if(TextUtils.isEmpty(starttime)){
                helper.setVisible(R.id.frame_clock,false);
                helper.setVisible(R.id.tv_statue,false);
            }else {
                if(!starttime.startsWith("星期")){
                    // Runs every time such a row is bound, so the saved status for this id becomes
                    // 0 as soon as its start time lacks the prefix.
                    CommonUtil.saveClockStatus(id, 0);
                    helper.setVisible(R.id.frame_clock,false);
                    helper.setVisible(R.id.tv_statue,true);
                }else {
                    helper.setVisible(R.id.tv_statue,true);
                    helper.setVisible(R.id.frame_clock,true);
                    int i = CommonUtil.getClockStatus(id);
                    // A stored status of 0 shows the plain clock; any other value shows the notice
                    // icon.
                    if(i==0){
                        helper.setImageResource(R.id.iv_clock,R.mipmap.clock);
                    }else {
                        helper.setImageResource(R.id.iv_clock,R.mipmap.clock_notice_blue);
                    }
                }
            }
            // The badge rule and status colours are the same as in the free-view row binding.
            helper.setVisible(R.id.iv_isnew,TextUtils.equals("1",item.getIsnew()))
                    .setText(R.id.tv_content,item.getName())
                    .setText(R.id.tv_price,item.getPrice())
                    .setText(R.id.tv_statue,starttime)
                    .setBackgroundColor(R.id.tv_statue, TextUtils.equals("2", item
                            .getStatus())?Color.parseColor("#823d3a3a"):
                            Color.parseColor("#82885ca0")).addOnClickListener(R.id.iv_clock);

            // Cached on disk in decoded form, shown without animation, with a default picture if
            // loading fails.
            GlideApp.with(mContext).load(item.getImage())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.drawable.defaultimage)
                    .dontAnimate()
                    .into((RoundedImageView) helper
                            .getView(R.id.iv_product));
        }
    }
}
