/*
 * Stays hidden until initCommentBox stores the target of the next send and brings up the keyboard;
 * send then routes the trimmed text to one of three listener methods and hides the bar again. The
 * fields set by initCommentBox are the only state send reads, so initCommentBox must run before
 * each send for the ids and position to match the intended target.
 */
package nornezo.app.android.widget.commentwidget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import nornezo.app.android.R;
import nornezo.app.android.data.CommentData;
import nornezo.app.android.ui.iinterface.OnCommentSendClickListener;

/**
 * The input bar at the bottom of the comment screen. initCommentBox opens it for a new comment,
 * a reply to a comment (comment true) or a reply to a reply (replyViewListBeen set); send hands
 * the text to the listener in the interface's order (topic id, reply-to id, text, position) and
 * closes the box.
 */
public class CommentBox extends LinearLayout {

    private EditText mInput;
    private OnCommentSendClickListener mListener;
    private CommentData.RsBean.ItemsBean.ReplyViewListBean mReply;
    private boolean mComment;
    private String mParentId;
    private String mReplyToId;
    private int mPosition;

    public CommentBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_comment_box, this, true);
        mInput = (EditText) findViewById(R.id.et_comment);
        findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Starts hidden, so isShow reports false until initCommentBox runs.
        setVisibility(GONE);
    }

    public void initCommentBox(CommentData.RsBean.ItemsBean.ReplyViewListBean replyViewListBeen, boolean comment,
                               String parentId, String replyToId, int position) {
        mReply = replyViewListBeen;
        mComment = comment;
        mParentId = parentId;
        mReplyToId = replyToId;
        mPosition = position;
        mInput.setText("");
        // Hint priority: a reply target shows its sender's name, otherwise comment picks the reply
        // wording, otherwise the new-comment wording; e.g. a non-null replyViewListBeen with
        // comment true still shows the sender hint.
        mInput.setHint(replyViewListBeen != null ? "回复 " + replyViewListBeen.getFrom_name() + ":" : comment ? "回复评论" : "写评论");
        setVisibility(VISIBLE);
        // The field must hold focus before showSoftInput, which opens the keyboard for that view.
        mInput.requestFocus();
        inputMethod().showSoftInput(mInput, 0);
    }

    public void setOnCommentSendClickListener(OnCommentSendClickListener listener) {
        mListener = listener;
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    public void dismissCommentBox() {
        inputMethod().hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        mInput.setText("");
        setVisibility(GONE);
    }

    private void send() {
        String text = mInput.getText().toString().trim();
        // Blank or whitespace-only text, or no listener, leaves the box open and its stored target
        // unchanged.
        if (TextUtils.isEmpty(text) || mListener == null) {
            return;
        }
        // mReply takes precedence over mComment, matching the hint order; a new comment passes
        // only the text, so the stored ids and position are not used.
        if (mReply != null) {
            mListener.onCommentWithReplyClick(mParentId, mReplyToId, text, mPosition);
        } else if (mComment) {
            mListener.onCommentReplyClick(mParentId, mReplyToId, text, mPosition);
        } else {
            mListener.onCommentSendClick(text);
        }
        dismissCommentBox();
    }

    private InputMethodManager inputMethod() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
