/*
 * Binds each money record to a row showing its formatted creation time, its sign and amount, and
 * its status text. A tap anywhere on the row passes the record to the callback set through
 * setDetailCallBack, if one is set.
 */
package nornezo.app.android.ui.adapter;

import android.content.Context;
import android.view.View;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import nornezo.app.android.R;
import nornezo.app.android.data.InstonyMoneyData;
import nornezo.app.android.ui.iinterface.IDetailCallBack;
import nornezo.app.android.util.CommonUtil;

public class InstonyAdapter extends CommonAdapter<InstonyMoneyData.RsBean.ItemsBean> {

    private IDetailCallBack mDetailCallBack;

    public void setDetailCallBack(IDetailCallBack detailCallBack) {
        mDetailCallBack = detailCallBack;
    }

    public InstonyAdapter(Context context, int layoutId, List<InstonyMoneyData.RsBean.ItemsBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, final InstonyMoneyData.RsBean.ItemsBean itemsBean, int position) {
       if(itemsBean!=null){
            // The time text is formatted by CommonUtil.formatTime from the raw create time.
            holder.setText(R.id.tv_moneystyle_time,CommonUtil.formatTime(itemsBean.getCreatetime()))
             .setText(R.id.tv_money_style,String.valueOf(itemsBean.getSign() + itemsBean.getMoney()))
             .setText(R.id.tv_statue,itemsBean.getStatus());
            // The listener goes on the whole row view and replaces any listener from an earlier
            // binding of this recycled view. The captured entry is the one bound now, so a tap
            // reports the record the row currently shows.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, so a callback set after binding is still used.
                    if (mDetailCallBack != null) {
                        mDetailCallBack.getDetail(itemsBean);
                    }
                }
            });
       }
    }
}
