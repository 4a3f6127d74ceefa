/*
 * Multi-type list adapter for comment items that only passes the context and list to its base; it
 * adds no row type or binding of its own.
 */
package nornezo.app.android.ui.adapter;

import android.content.Context;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

import nornezo.app.android.data.CommentData;

public class CommentAdapter extends MultiItemTypeAdapter<CommentData.RsBean.ItemsBean> {

    public CommentAdapter(Context context, List<CommentData.RsBean.ItemsBean> datas) {
        super(context, datas);

    }
}
