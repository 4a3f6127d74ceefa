/*
 * Binds each bank card entry to a list row showing its bank, name and code, and gives the row one
 * of four card backgrounds chosen at random. A click on the row passes the entry to the listener
 * set through setBankItemClickListener; with no listener set, the click does nothing.
 */
package nornezo.app.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import nornezo.app.android.R;
import nornezo.app.android.data.BankData;
import nornezo.app.android.ui.iinterface.BankItemClickListener;

public class BankListAdapter extends CommonAdapter<BankData.CardlistBean> {

    private BankItemClickListener mBankItemClickListener;
    /**
     * Four backgrounds; the random index computed in convert must stay below this array's length.
     */
    private int[] resIds = {R.mipmap.bank_background_1, R.mipmap.bank_background_2, R
            .mipmap.bank_background_3, R.mipmap.bank_background_4};

    public void setBankItemClickListener(BankItemClickListener bankItemClickListener) {
        mBankItemClickListener = bankItemClickListener;
    }


    public BankListAdapter(Context context, int layoutId, List<BankData.CardlistBean> datas) {
        super(context, layoutId, datas);

    }

    @Override
    protected void convert(ViewHolder holder, final BankData.CardlistBean cardlistBean, int position) {
        if (cardlistBean != null) {
            // 随机选一张卡片背景
            int randomIndex = (int) (Math.random() * 4d);
            String bank = cardlistBean.getBank();
            String name = cardlistBean.getName();
            String code = cardlistBean.getCode();
            holder.setText(R.id.tv_item_bank_name, bank).setText(R.id.tv_item_bank_type_name,
                    name).setText(R.id.tv_item_bank_code, code).setOnClickListener(R.id
                    .line_layout,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is checked at click time, so one set after binding
                            // still receives clicks.
                            if (mBankItemClickListener != null) {
                                mBankItemClickListener.bankItemClick(cardlistBean);
                            }
                        }
                    });
            LinearLayout layout = holder.getView(R.id.line_layout);
            layout.setBackgroundResource(resIds[randomIndex]);
        }
    }
}
