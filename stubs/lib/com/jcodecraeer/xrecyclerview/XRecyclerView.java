// Stand-in for XRecyclerView (not served): a RecyclerView that wraps its adapter with a pull-to-refresh
// header (position 0), the added headers after it and a load-more footer, and reports both to its listener.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH = 10000, TYPE_FOOTER = 10001, TYPE_HEADER = 10002;
    private final List<View> headers = new ArrayList<>();
    private final LinearLayout refreshHeader, footer;
    private final ImageView arrow;
    private final ProgressBar refreshSpinner;
    private final TextView refreshText;
    private final int refreshHeight;
    private WrapAdapter wrapAdapter;
    private LoadingListener listener;
    private View emptyView;
    private boolean pullRefreshEnabled = true, loadingMoreEnabled = true, refreshing, loadingMore;
    private float lastY = -1;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
            checkEmpty();
        }

        @Override
        public void onItemRangeChanged(int start, int count) {
            wrapAdapter.notifyItemRangeChanged(start, count);
        }

        @Override
        public void onItemRangeChanged(int start, int count, Object payload) {
            wrapAdapter.notifyItemRangeChanged(start, count, payload);
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            wrapAdapter.notifyItemRangeInserted(start, count);
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            wrapAdapter.notifyItemRangeRemoved(start, count);
            checkEmpty();
        }

        @Override
        public void onItemRangeMoved(int from, int to, int count) {
            wrapAdapter.notifyItemMoved(from, to);
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        refreshHeight = (int) (50 * density);
        refreshHeader = row(context);
        refreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        arrow = new ImageView(context);
        refreshSpinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        refreshSpinner.setVisibility(GONE);
        refreshText = new TextView(context);
        refreshHeader.addView(arrow);
        refreshHeader.addView(refreshSpinner);
        refreshHeader.addView(refreshText);
        footer = row(context);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshHeight));
        footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView loadingText = new TextView(context);
        loadingText.setText("正在加载...");
        footer.addView(loadingText);
        footer.setVisibility(GONE);
    }

    private static LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        return row;
    }

    /** The platform spinner has one look; the style numbers of the animated indicators are taken as they come. */
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
        arrow.setImageResource(resId);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) loadMoreComplete();
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        headers.add(view);
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    /** Shown in place of this list while the adapter holds no rows. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkEmpty();
    }

    private void checkEmpty() {
        if (emptyView == null || wrapAdapter == null) return;
        boolean empty = wrapAdapter.inner.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) wrapAdapter.inner.unregisterAdapterDataObserver(observer);
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        adapter.registerAdapterDataObserver(observer);
        checkEmpty();
    }

    /** Shows the refresh header spinning and asks the listener for fresh data. */
    public void refresh() {
        if (!pullRefreshEnabled || listener == null) return;
        startRefreshing();
        scrollToPosition(0);
    }

    /**
     * The header collapses at once in this stub, while the library's arrow header first switches
     * to a done state and resets after a short delay.
     */
    public void refreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
        arrow.setVisibility(VISIBLE);
        refreshSpinner.setVisibility(GONE);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        footer.setVisibility(GONE);
    }

    private void startRefreshing() {
        refreshing = true;
        setHeaderHeight(refreshHeight);
        arrow.setVisibility(GONE);
        refreshSpinner.setVisibility(VISIBLE);
        refreshText.setText("正在刷新...");
        listener.onRefresh();
    }

    private void setHeaderHeight(int height) {
        refreshHeader.getLayoutParams().height = Math.max(0, height);
        refreshHeader.requestLayout();
    }

    private boolean isOnTop() {
        return refreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) lastY = e.getRawY();
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastY = e.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dy = (e.getRawY() - lastY) / 2;
            lastY = e.getRawY();
            int height = refreshHeader.getLayoutParams().height;
            if (pullRefreshEnabled && listener != null && !refreshing && isOnTop() && (dy > 0 || height > 0)) {
                setHeaderHeight((int) (height + dy));
                refreshText.setText(height + dy >= refreshHeight ? "释放立即刷新" : "下拉刷新");
                if (height + dy > 0) return false;
            }
        } else {
            lastY = -1;
            if (!refreshing && refreshHeader.getLayoutParams().height > 0) {
                if (action == MotionEvent.ACTION_UP && refreshHeader.getLayoutParams().height >= refreshHeight) startRefreshing();
                else setHeaderHeight(0);
            }
        }
        return super.onTouchEvent(e);
    }

    /** At rest with the last row showing, the footer appears and the listener is asked for the next page. */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LayoutManager lm = getLayoutManager();
        if (state != SCROLL_STATE_IDLE || listener == null || !loadingMoreEnabled || loadingMore || refreshing || lm == null) return;
        int last = lm.getChildCount() == 0 ? -1 : getChildAdapterPosition(lm.getChildAt(lm.getChildCount() - 1));
        if (last >= lm.getItemCount() - 2 && lm.getItemCount() > lm.getChildCount()) {
            loadingMore = true;
            footer.setVisibility(VISIBLE);
            listener.onLoadMore();
        }
    }

    private static class SimpleHolder extends ViewHolder {
        SimpleHolder(View view) {
            super(view);
        }
    }

    /**
     * The refresh, header and footer rows take a single cell each here, since this wrapper sets no
     * span lookup, whereas the library's wrapper stretches them across the full row in grid and
     * staggered layouts.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
        }

        @Override
        public int getItemCount() {
            return 1 + headers.size() + inner.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_REFRESH;
            if (position <= headers.size()) return TYPE_HEADER + position - 1;
            int index = position - 1 - headers.size();
            // Inner view types are not checked against the reserved range from 10000 upward, so
            // such a type collides with the refresh, footer or header types here; the library
            // throws an IllegalStateException instead.
            return index < inner.getItemCount() ? inner.getItemViewType(index) : TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH) return new SimpleHolder(refreshHeader);
            if (viewType == TYPE_FOOTER) return new SimpleHolder(footer);
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) return new SimpleHolder(headers.get(viewType - TYPE_HEADER));
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int index = position - 1 - headers.size();
            if (index >= 0 && index < inner.getItemCount()) inner.onBindViewHolder(holder, index);
        }
    }
}
