/*
 * Listener for sending a new comment, or for replying within a topic to an earlier reply; both
 * reply variants also carry the list position.
 */
package nornezo.app.android.ui.iinterface;

public interface OnCommentSendClickListener {
    void onCommentSendClick(String comment);



    void onCommentReplyClick(String topicId, String toReplyId, String comment, int position);


    void onCommentWithReplyClick(String topicId, String toReplyId,
                                 String comment, int position);

}
