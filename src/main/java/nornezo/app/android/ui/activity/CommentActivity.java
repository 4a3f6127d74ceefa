/*
 * Shows the comment thread for one insurance item, whose id comes from the launching intent, as a
 * paged pull-to-refresh list under a header image, with a comment box for new comments and
 * replies. initData reads the user id and intent extras, then builds the header, the list and the
 * adapter in that order. If the network is up it loads page 1; otherwise it shows the no-network
 * image, which retries when tapped. Pull-to-refresh and load-more go through loadFirstPage and
 * loadNextPage, which share pageIndex and the comments list behind the adapter. Sending a comment
 * or a reply issues a write request and, on success, chains a list request whose result is merged
 * into comments.
 */
package nornezo.app.android.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import nornezo.app.android.GlideApp;
import nornezo.app.android.R;
import nornezo.app.android.base.BaseActivity;
import nornezo.app.android.bean.InsuranceBean;
import nornezo.app.android.data.CommentData;
import nornezo.app.android.data.ResponseData;
import nornezo.app.android.helper.LoginHelper;
import nornezo.app.android.ui.iinterface.OnCommentSendClickListener;
import nornezo.app.android.util.NetUtils;
import nornezo.app.android.util.ToastUtil;
import nornezo.app.android.widget.GlideCircleTransform;
import nornezo.app.android.widget.LinearLayoutManagerWrapper;
import nornezo.app.android.widget.TitleBar;
import nornezo.app.android.widget.commentwidget.CommentBox;
import nornezo.app.android.widget.commentwidget.CommentWidget;

public class CommentActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    /**
     * The next page to request. loadFirstPage and a posted comment reset it to 1, onLoadMore
     * increments it before each request, and a failed load-more lowers it again.
     */
    private int pageIndex = 1;
    /**
     * Page to reload after a reply. replyComment computes it from the tapped row before the
     * request and reads it again when the response arrives, to find that row inside the returned
     * page.
     */
    private int currentPage;
    /**
     * Backing list handed directly to commentAdapter. Every load mutates it in place and then
     * calls a notify method so the list view matches it.
     */
    private ArrayList<CommentData.RsBean.ItemsBean> comments = new ArrayList<>();

    @BindView(R.id.titlebar)
    TitleBar mTitleBar;
    @BindView(R.id.recyclerview)
    XRecyclerView mRecyclerview;
    @BindView(R.id.widget_comment)
    CommentBox mCommentBox;
    @BindView(R.id.iv_no_net)
    ImageView mIvNoNet;

    /**
     * Set in initData and set again in onResume, so each request carries the id of the user logged
     * in at that moment.
     */
    private String userId;
    /**
     * Stays null when the intent has no insurance_id extra; it is passed unchanged to every
     * request.
     */
    private String insuranceId;
    private View headView;
    private ImageView headImageView;
    private CommonAdapter<CommentData.RsBean.ItemsBean> commentAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    protected void initView() {
        mTitleBar.setLeftImageVisible(View.VISIBLE);
        mTitleBar.setRightImageVisible(View.VISIBLE);

        mTitleBar.setOnLeftFrameClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right title button opens an empty box for a new top-level comment, but only when
        // online and while the no-network image is hidden.
        mTitleBar.setOnRightFrameClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtils.isConnected()) {
                    showNetworkError();
                    return;
                }
                if (mCommentBox == null || mIvNoNet.getVisibility() != View.GONE) {
                    return;
                }
                showCommentBox(null, false, "", "", 0);
            }
        });
    }

    @Override
    protected void initData() {
        // Must be read first, because every API call made below passes userId.
        userId = LoginHelper.getUserInfo().getId();
        loadIntentData();
        // initHeadView must run before initRecyclerView, which adds headView as the list header;
        // initAdapter attaches the adapter after the list is configured.
        initHeadView();
        initRecyclerView();
        initAdapter();
        // When offline only the no-network image is shown; tapping it later retries through
        // onClick.
        if (checkNetwork()) {
            mIvNoNet.setVisibility(View.GONE);
            loadFirstPage();
        } else {
            mIvNoNet.setVisibility(View.VISIBLE);
        }
    }

    private void initHeadView() {
        // Inflated with the content view as parent so its layout params resolve, but not attached,
        // because the list adds it as a header.
        headView = LayoutInflater.from(this).inflate(R.layout.comment_head_layout, (ViewGroup) findViewById(android.R.id.content), false);
        headImageView = headView.findViewById(R.id.head_iv);
    }

    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("insurance_id")) {
                // If the key is present but maps to null, getString returns the empty-string
                // default.
                insuranceId = bundle.getString("insurance_id", "");
            }
        }
    }

    private void initAdapter() {
        // The adapter keeps the same comments list, so loads change the rows only by changing that
        // list and notifying.
        commentAdapter = new CommonAdapter<CommentData.RsBean.ItemsBean>(activity, R.layout.comment_item_layout, comments) {
            @Override
            protected void convert(ViewHolder holder, CommentData.RsBean.ItemsBean item, int position) {
                bindItem(holder, item, position);
            }

            // Binds one top-level comment: name, time, expandable text, a menu button that opens
            // the box in comment mode, its nested replies and a round avatar. position is handed
            // on to showCommentBox and later reaches replyComment, which uses it to find this row
            // again.
            protected void bindItem(ViewHolder holder, final CommentData.RsBean.ItemsBean bean, final int position) {
                if (bean != null) {
                    // Current user id, read on each bind and compared with each reply's author
                    // below.
                    String id = LoginHelper.getUserInfo().getId();
                    holder.setText(R.id.nick, bean.getName())
                            .setText(R.id.create_time, bean.getUpdatetime());
                    ExpandableTextView expandableTextView = holder.getView(R.id.expand_text_view);
                    expandableTextView.setText(bean.getContent());
                    final String beanId = bean.getId();
                    // The menu button opens the box with comment=true, this comment's id as parent
                    // and no reply target.
                    holder.setOnClickListener(R.id.menu_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!checkNetwork()) {
                                return;
                            }
                            if (mCommentBox == null) {
                                return;
                            }
                            showCommentBox(null, true, beanId, "", position);
                        }
                    });
                    LinearLayout comment_layout = holder.getView(R.id.comment_layout);
                    List<CommentData.RsBean.ItemsBean.ReplyViewListBean> replyviewlist = bean.getReplyviewlist();
                    // Both branches clear the layout first, because a recycled row still holds the
                    // reply widgets of the item it showed before.
                    if (replyviewlist == null || replyviewlist.size() <= 0) { //是否有评论
                        comment_layout.removeAllViews();
                        holder.setVisible(R.id.comment_praise_layout, false);
                    } else {
                        comment_layout.removeAllViews();
                        holder.setVisible(R.id.comment_praise_layout, true);
                        // Adds one CommentWidget per reply, each tagged with its reply bean and
                        // showing that bean's text.
                        for (int commentIndex = 0, sum = replyviewlist.size(); commentIndex < sum; commentIndex++) {
                            CommentWidget commentWidget = new CommentWidget(activity);
                            final CommentData.RsBean.ItemsBean.ReplyViewListBean been = replyviewlist.get(commentIndex);
                            commentWidget.setTag(been);
                            commentWidget.setCommentText(been);
                            comment_layout.addView(commentWidget);
                            commentWidget.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Tapping a reply written by the current user only shows a
                                    // toast. Any other reply opens the box aimed at that reply's
                                    // id, with this comment as parent.
                                    if (TextUtils.equals(id, been.getFrom_id())) {// 点击是自己的评论信息
                                        ToastUtil.showShort("不能回复自己!");
                                    } else {
                                        String id = been.getId();
                                        showCommentBox(been, false, beanId, id, position);
                                    }
                                }
                            });
                        }
                    }
                    // Loads the avatar at 100x100 and crops it to a circle, using the default
                    // avatar as the error image.
                    GlideApp.with(activity).load(bean.getImage())
                            .error(R.drawable.icon_avatar_default)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(100, 100).centerCrop()
                            .error(R.drawable.icon_avatar_default)
                            .transform(new GlideCircleTransform())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into((ImageView) holder.getView(R.id.avatar));
                }
            }
        };
        // Header, layout manager and listener are already set on the list at this point.
        mRecyclerview.setAdapter(commentAdapter);
    }

    /**
     * Posts a top-level comment, then on success reloads page 1 and replaces the whole list with
     * it. A failed post is turned into an error, so no list request is made and the error consumer
     * shows a toast.
     */
    private void sendComment(String content) {
        addDisposable(apiService.insertDiscussion(userId, content, insuranceId)
                .flatMap(new Function<ResponseData, ObservableSource<CommentData>>() {
                    @Override
                    public ObservableSource<CommentData> apply(ResponseData data) throws Exception {
                        return loadCommentsIfSuccess(data);
                    }

                    /**
                     * 如果提交评论成功，则刷新列表
                     */
                    public ObservableSource<CommentData> loadCommentsIfSuccess(ResponseData data) throws Exception {
                        if (data != null && data.isSuccess()) {
                            // Always page 1, however many pages are loaded, because the result
                            // replaces the list rather than merging into it.
                            return apiService.getDiscussionList(userId, 1, insuranceId);
                        } else {
                            return Observable.error(new Throwable("服务器异常"));
                        }
                    }
                })
                .compose(this.<CommentData>getLoadingTransformer())
                .subscribe(new Consumer<CommentData>() {
                    @Override
                    public void accept(CommentData commentData) throws Exception {
                        handleComments(commentData);
                    }

                    public void handleComments(CommentData data) throws Exception {
                        hideLoading();
                        if (data != null) {
                            if (data.isSuccess()) {
                                CommentData.RsBean rs = data.getRs();
                                if (rs != null) {
                                    List<CommentData.RsBean.ItemsBean> items = rs.getItems();
                                    if (items != null && !items.isEmpty()) {
                                        // Load-more is switched on or off only when the new page
                                        // has items; an empty result leaves the list and this flag
                                        // as they were.
                                        if (rs.isLastPage) {
                                            mRecyclerview.setLoadingMoreEnabled(false);
                                        } else {
                                            mRecyclerview.setLoadingMoreEnabled(true);
                                        }
                                        // The list now holds only page 1, so resetting pageIndex
                                        // keeps the next load-more asking for page 2.
                                        pageIndex = 1;
                                        comments.clear();
                                        comments.addAll(items);
                                        commentAdapter.notifyDataSetChanged();
                                        // Scrolls back near the top so the refreshed first page is
                                        // in view.
                                        mRecyclerview.smoothScrollToPosition(1);
                                        ToastUtil.showShort("评论成功");
                                    }
                                }
                            } else {
                                ToastUtil.showShort(data.getMessage());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        hideLoading();
                        ToastUtil.showShort("服务器异常,请稍候再试!");
                    }
                }));
    }

    /**
     * Posts a reply under fatherId, then on success reloads only the page containing the tapped
     * row and swaps that one comment in place. Exceptions thrown while building the chain are
     * swallowed by the surrounding catch; request failures reach the error consumer instead.
     */
    private void replyComment(String fatherId, String content, String id, String replyToId, final int position) {
        try {
            addDisposable(apiService.insertReply(fatherId, content, id, userId, replyToId)
                    .flatMap(new Function<ResponseData, ObservableSource<CommentData>>() {
                        @Override
                        public ObservableSource<CommentData> apply(ResponseData data) throws Exception {
                            return loadCommentsIfSuccess(data);
                        }

                        /**
                         * 如果回复评论成功，刷新列表的对应的评论，
                         */
                        public ObservableSource<CommentData> loadCommentsIfSuccess(ResponseData data) throws Exception {
                            if (data != null && data.isSuccess()) {
                                // Pages are taken as 20 rows. Examples: position 5 gives index 4,
                                // which is 20 or less, so page 1; position 25 gives index 24, so
                                // 24/20+1 = 2; position 41 gives index 40, an exact multiple, so
                                // 40/20 = 2.
                                int index = position - 1;
                                if (index % 20 == 0) {
                                    currentPage = index / 20;
                                } else if (index <= 20) {
                                    currentPage = 1;
                                } else {
                                    currentPage = (index / 20) + 1;
                                }
                                return apiService.getDiscussionList(userId, currentPage, insuranceId);
                            }
                            return Observable.error(new Throwable("服务器异常"));
                        }
                    })
                    .compose(this.<CommentData>getLoadingTransformer())
                    .subscribe(new Consumer<CommentData>() {
                        @Override
                        public void accept(CommentData commentData) throws Exception {
                            handleComments(commentData);
                        }

                        public void handleComments(CommentData data) throws Exception {
                            hideLoading();
                            if (data != null) {
                                if (data.isSuccess()) {
                                    CommentData.RsBean rs = data.getRs();
                                    if (rs != null) {
                                        List<CommentData.RsBean.ItemsBean> items = rs.getItems();
                                        if (items != null && items.size() > 0) {
                                            // Finds the row within the returned page. For position
                                            // 25 on page 2: 25-2 = 23, minus (2-1)*20 gives 3, so
                                            // comments[23] is replaced with items[3] and row 25 is
                                            // redrawn.
                                            if (currentPage > 1) {  // 不是第一页的情况
                                                int index = position - 2; // 获取总数据集合需要更新的数据的下标（本页数据的下标）
                                                index -= (currentPage - 1) * 20; // 获取当前服务器新返回数据的下标
                                                comments.set(position - 2, items.get(index));// 将刷新之后服务器返回的评论数据替换原数据集合的对应的评论内容
                                                commentAdapter.notifyItemChanged(position); // 刷新当前页面
                                            } else {
                                                // On page 1 the row's list index is also its index
                                                // in the response; for position 5, comments[3] is
                                                // replaced with items[3].
                                                comments.remove(position - 2); // 移除
                                                comments.add(position - 2, items.get(position - 2)); // 添加到指定下标
                                                commentAdapter.notifyItemChanged(position); // 刷新当前页面
                                            }
                                            ToastUtil.showShort("回复成功");
                                        }
                                    }
                                } else {
                                    ToastUtil.showShort(data.getMessage());
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        public void handleError(Throwable throwable) throws Exception {
                            hideLoading();
                            ToastUtil.showShort("服务器异常,请稍候再试!");
                        }
                    }));
        } catch (Exception e) {

        }

    }

    /**
     * 显示评论框
     */
    public void showCommentBox(CommentData.RsBean.ItemsBean.ReplyViewListBean replyViewListBeen, boolean comment, String parentId, String replyToId, int position) {
        mCommentBox.initCommentBox(replyViewListBeen, comment, parentId, replyToId, position);
    }

    /**
     * Reloads page 1 for both the first load and pull-to-refresh. It also sets the title text and
     * header image from the insurance data, then replaces the list with the first page's items.
     */
    private void loadFirstPage() {
        pageIndex = 1;
        addDisposable(apiService.getDiscussionList(userId, 1, insuranceId)
                .compose(this.<CommentData>getLoadingTransformer())
                .subscribe(new Consumer<CommentData>() {
                    @Override
                    public void accept(CommentData commentData) throws Exception {
                        handleComments(commentData);
                    }

                    public void handleComments(CommentData data) throws Exception {
                        hideLoading();
                        // Ends both the refresh and the load-more indicators, whichever one
                        // started this load.
                        stopRefreshing();
                        if (data != null) {
                            if (data.isSuccess()) {
                                InsuranceBean insurance = data.getInsurance();
                                if (insurance != null) {
                                    mTitleBar.setTitleText(insurance.getName());
                                    GlideApp.with(activity).load(insurance.getImage())
                                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(R.mipmap.defaultimage).dontAnimate()
                                            .into(headImageView);
                                }
                                CommentData.RsBean rs = data.getRs();
                                if (rs != null) {
                                    // isLastPage decides whether load-more stays on, and it is
                                    // applied even when the page has no items.
                                    if (rs.isLastPage) {
                                        mRecyclerview.setLoadingMoreEnabled(false);
                                    } else {
                                        mRecyclerview.setLoadingMoreEnabled(true);
                                    }
                                    List<CommentData.RsBean.ItemsBean> items = rs.getItems();
                                    if (items != null && !items.isEmpty()) {
                                        comments.clear();
                                        comments.addAll(items);
                                        commentAdapter.notifyDataSetChanged();
                                    } else {
                                        // An empty first page leaves the previous list on screen
                                        // and only shows a toast.
                                        ToastUtil.showShort("暂无评论");
                                    }
                                }
                            } else {
                                ToastUtil.showShort(data.getMessage());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        hideLoading();
                        stopRefreshing();
                        ToastUtil.showShort("服务器异常,请稍候再试!");
                    }
                }));
    }

    /**
     * Requests pageIndex, which onLoadMore has already raised, and appends its items to the end of
     * comments.
     */
    private void loadNextPage() {
        addDisposable(apiService.getDiscussionList(userId, pageIndex, insuranceId)
                .compose(this.<CommentData>getLoadingTransformer())
                .subscribe(new Consumer<CommentData>() {
                    @Override
                    public void accept(CommentData commentData) throws Exception {
                        handleComments(commentData);
                    }

                    public void handleComments(CommentData data) throws Exception {
                        hideLoading();
                        stopRefreshing();
                        if (data != null) {
                            if (data.isSuccess()) {
                                CommentData.RsBean rs = data.getRs();
                                if (rs != null) {
                                    if (rs.isLastPage) {
                                        mRecyclerview.setLoadingMoreEnabled(false);
                                    } else {
                                        mRecyclerview.setLoadingMoreEnabled(true);
                                    }
                                    List<CommentData.RsBean.ItemsBean> items = rs.getItems();
                                    if (items != null && items.size() > 0) {
                                        comments.addAll(items);
                                        commentAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                // Lowering pageIndex after a failed response or an error lets the
                                // next load-more ask for the same page again.
                                pageIndex--;
                                ToastUtil.showShort(data.getMessage());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        pageIndex--;
                        hideLoading();
                        stopRefreshing();
                        ToastUtil.showShort("服务器异常,请稍候再试!");
                    }
                }));
    }

    /**
     * Configures the list: custom progress styles and arrow, pull-to-refresh on, and load-more off
     * until a response reports a page that is not the last.
     */
    private void initRecyclerView() {
        mRecyclerview.setLayoutManager(new LinearLayoutManagerWrapper(activity));
        mRecyclerview.setItemAnimator(new DefaultItemAnimator());
        mRecyclerview.setRefreshProgressStyle(0); //设置刷新的样式
        mRecyclerview.setLoadingMoreProgressStyle(4);  //设置加载更多的样式
        mRecyclerview.setPullRefreshEnabled(true);
        mRecyclerview.setLoadingMoreEnabled(false);
        mRecyclerview.setArrowImageView(R.drawable.twitter_pull_arrow);    //设置自定义箭头视图
        // headView must already be inflated by initHeadView at this point.
        mRecyclerview.addHeaderView(headView);
        // This activity receives onRefresh and onLoadMore from the list.
        mRecyclerview.setLoadingListener(this);
    }

    @Override
    protected void initListener() {
        // The box reports sends and replies here. Both reply callbacks call replyComment, passing
        // insuranceId as its id argument, the box's toId as replyToId, and the row position stored
        // when the box was opened.
        mCommentBox.setOnCommentSendClickListener(new OnCommentSendClickListener() {
            @Override
            public void onCommentSendClick(String content) {
                sendComment(content);
            }

            @Override
            public void onCommentReplyClick(String content, String toId, String parentId, int position) {
                replyComment(parentId, content, insuranceId, toId, position);
            }

            @Override
            public void onCommentWithReplyClick(String content, String toId, String parentId, int position) {
                replyComment(parentId, content, insuranceId, toId, position);
            }
        });
    }

    @OnClick({R.id.iv_no_net})
    public void onClick(View view) {
        // The no-network image retries the first load once the network is back, and hides itself
        // before loading.
        switch (view.getId()) {
            case R.id.iv_no_net:
                if (!NetUtils.isConnected()) {
                    showNetworkError();
                    return;
                } else {
                    mIvNoNet.setVisibility(View.GONE);
                    loadFirstPage();
                    return;
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the id again on each resume so later requests use the current login.
        userId = LoginHelper.getUserInfo().getId();
    }

    @Override
    public void onRefresh() {
        // Offline refreshes stop the spinner right away, because no load will run to stop it.
        if (checkNetwork()) {
            mIvNoNet.setVisibility(View.GONE);
            loadFirstPage();
        } else {
            showNetworkError();
            stopRefreshing();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetUtils.isConnected()) {
            // pageIndex is raised before the request; loadNextPage lowers it again if the load
            // fails.
            pageIndex++;
            loadNextPage();
        } else {
            showNetworkError();
            stopRefreshing();
        }
    }

    private void stopRefreshing() {
        // The null check covers responses that arrive after unbind has set mRecyclerview to null.
        if (mRecyclerview != null) {
            mRecyclerview.refreshComplete();
            mRecyclerview.loadMoreComplete();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here: it closes an open comment box first and
        // otherwise leaves through onBackPressed. Held repeats and every other key go to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            //是否显示评论框
            if (mCommentBox != null && mCommentBox.isShow()) {
                mCommentBox.dismissCommentBox();
                return false;
            }
            onBackPressed();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
