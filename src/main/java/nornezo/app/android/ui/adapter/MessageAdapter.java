/*
 * Binds each message to a row with an unread marker, the title, a formatted update time and an
 * image that falls back to a default avatar if loading fails. All binding runs inside a try block
 * with an empty catch, so an exception stops the rest of that row's binding and is not reported.
 */
package nornezo.app.android.ui.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import nornezo.app.android.GlideApp;
import nornezo.app.android.R;
import nornezo.app.android.data.MessageData;
import nornezo.app.android.util.CommonUtil;

public class MessageAdapter extends BaseQuickAdapter<MessageData.RsBean.ItemsBean,BaseViewHolder> {
    public MessageAdapter(@Nullable List<MessageData.RsBean.ItemsBean> data) {
        super(R.layout.message_item_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageData.RsBean.ItemsBean item) {
        try {
            if(item!=null){
                TextView isreadTf = helper
                        .getView(R.id.tv_r_isread);
                String r_isread = item.getR_isread();
                // 未读消息显示未读标记
                if (TextUtils.equals("0", r_isread)) {
                    isreadTf.setVisibility(View.VISIBLE);
                }else {
                    isreadTf.setVisibility(View.GONE);
                }
                helper
                        .setText(R.id.tv_title,item.getMail_title())
                        .setText(R.id.tv_time, CommonUtil.formatTime(item
                                .getMail_updatetime()));
                RoundedImageView imageView = helper.getView(R.id.imageView);
               // The image is center-cropped into the rounded view; unlike the product rows, no
               // disk cache strategy is set here.
               GlideApp.with(mContext).load(item.getImage())
                       .error(R.drawable.icon_avatar_default)
                       .centerCrop()
                       .into(imageView);
            }
        } catch (Exception e) {

        }
    }
}
