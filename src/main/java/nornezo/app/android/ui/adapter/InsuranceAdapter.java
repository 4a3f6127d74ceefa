/*
 * Binds each insured person to a row showing an avatar chosen by sex, the name, a formatted
 * birthday, the id type name and the id number. A tap on the row container passes the person to
 * the callback set through setIInsuranceCallBack.
 */
package nornezo.app.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import nornezo.app.android.R;
import nornezo.app.android.data.InsurancePerson;
import nornezo.app.android.ui.iinterface.IInsuranceCallBack;
import nornezo.app.android.util.CommonUtil;

public class InsuranceAdapter extends CommonAdapter<InsurancePerson.InsuerlistBean> {
    public InsuranceAdapter(Context context, int layoutId, List<InsurancePerson.InsuerlistBean> datas) {
        super(context, layoutId, datas);
    }

    private IInsuranceCallBack mIInsuranceCallBack;

    public void setIInsuranceCallBack(IInsuranceCallBack IInsuranceCallBack) {
        mIInsuranceCallBack = IInsuranceCallBack;
    }

    @Override
    protected void convert(ViewHolder holder, final InsurancePerson.InsuerlistBean insuerlistBean,
                           int position) {

     if(insuerlistBean!=null){
         // Sex "M" picks the man icon; any other value, including null, picks the woman icon.
         holder.setImageResource(R.id.imageView, TextUtils.equals
                 ("M",insuerlistBean.getSex())?R.mipmap.icon_user_man:R.mipmap.icon_user_woman)
                 .setText(R.id.tv_content,insuerlistBean.getName())
                 .setText(R.id.tv_insurance_man_id,CommonUtil.formatBirthday(insuerlistBean.getBirthday()))
                 .setText(R.id.tv_type,CommonUtil.getIdTypeName(insuerlistBean.getType())+"-")
                 .setText(R.id.tv_number,insuerlistBean.getCode())
                 .setOnClickListener(R.id.linear, new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // The callback is read at click time, so one set after the rows are bound
                         // still receives clicks.
                         if (mIInsuranceCallBack != null) {
                             mIInsuranceCallBack.insurance(insuerlistBean);
                         }
                     }
                 });
     }
    }
}
