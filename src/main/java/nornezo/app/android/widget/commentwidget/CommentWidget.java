/*
 * setCommentText rebuilds the whole text on each call, so a widget that is filled again shows
 * nothing from its previous reply. Names are appended through name, which colours only the
 * characters it has just added.
 */
package nornezo.app.android.widget.commentwidget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import nornezo.app.android.R;
import nornezo.app.android.data.CommentData;

/**
 * One reply under a comment: "from: text", or "from 回复 to: text" when it answers another reply,
 * with the names in the accent colour.
 */
public class CommentWidget extends TextView {

    public CommentWidget(Context context) {
        super(context);
        // Four dp of vertical padding converted to pixels and truncated; e.g. density 1.5 gives 6
        // px.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }

    public void setCommentText(CommentData.RsBean.ItemsBean.ReplyViewListBean been) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        name(text, been.getFrom_name());
        // A null or empty recipient name means a direct reply, so the " 回复 " part and the second
        // name are left out.
        if (!TextUtils.isEmpty(been.getTo_name())) {
            text.append(" 回复 ");
            name(text, been.getTo_name());
        }
        text.append(": ").append(been.getContent());
        setText(text);
    }

    private void name(SpannableStringBuilder text, String name) {
        int start = text.length();
        // A null name is appended as empty text.
        text.append(name == null ? "" : name);
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary)),
                start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
