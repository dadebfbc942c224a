/*
 * Plain holder for one comment line that keeps the raw text and its displayable SpannableString
 * side by side. Nothing here derives one from the other, so whoever changes commentContent must
 * also set a new spannableString.
 */
package galmeto.imzhimai.com.zhimai.bean.dt;

import android.text.SpannableString;

/**
 * One comment line under a dynamic: its id, the writer's and the addressee's names, the text, and
 * the text as shown (with emoji and name spans).
 */
public class CommentBean {

    /**
     * The comment's server id, kept as text.
     */
    private String commentContentId;
    private String commentNicknameOwner;
    private String commentNicknameTo;
    private String commentContent;
    /**
     * This is null until setSpannableString is called, so a row that reads it before then gets
     * null.
     */
    private SpannableString spannableString;

    public String getCommentContentId() {
        return commentContentId;
    }

    public void setCommentContentId(String commentContentId) {
        this.commentContentId = commentContentId;
    }

    public String getCommentNicknameOwner() {
        return commentNicknameOwner;
    }

    public void setCommentNicknameOwner(String commentNicknameOwner) {
        this.commentNicknameOwner = commentNicknameOwner;
    }

    public String getCommentNicknameTo() {
        return commentNicknameTo;
    }

    public void setCommentNicknameTo(String commentNicknameTo) {
        this.commentNicknameTo = commentNicknameTo;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public SpannableString getSpannableString() {
        return spannableString;
    }

    public void setSpannableString(SpannableString spannableString) {
        this.spannableString = spannableString;
    }

}
