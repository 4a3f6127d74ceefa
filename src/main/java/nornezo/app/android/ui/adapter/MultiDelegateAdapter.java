/*
 * String-item adapter constructed without a layout id and with an empty convert, so it binds
 * nothing to its rows.
 */
package nornezo.app.android.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MultiDelegateAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
    public MultiDelegateAdapter(@Nullable List<String> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
    }
}
