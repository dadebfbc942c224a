/*
 * Renders each comment as one styled line in a list: the owner's name, an optional "reply" target
 * name, then the comment text with emoji images. User ids from each CommentBean are turned into
 * display names through cached user data parsed into AVUser objects. Clickable spans on names and
 * links, the row's click and its long click all report to the host through the Handler using
 * Values message codes. A name span sets Values.IS_CLICK_USER_NAME, and the row click listener
 * reads and clears it, so a name tap is not also handled as a row tap.
 */
package galmeto.imzhimai.com.zhimai.adapter.dt;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.dt.CommentBean;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.keeper.ArticleRelatedUserDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;

public class CommentAdapter extends BaseAdapter {

    /**
     * Rebuilt on every getView call, so it only ever holds the line of the row bound last.
     */
    private SpannableStringBuilder ssb;
    private int positionItem;
    /**
     * Index into list, recorded when the current user taps their own comment; removeComment
     * deletes this index.
     */
    private int posituionForDelet;
    /**
     * Static, so every CommentAdapter instance shares it; getView sets it to false on each bind,
     * and MyURLSpan only reacts while it is false.
     */
    private static boolean loadOnlyOnce = false;

    CommentBean bean;
    private LayoutInflater inflater;
    private List<CommentBean> list;
    private Context context;
    private Handler handler;
    /**
     * Row layout to inflate; it must contain views with the ids commentItemContent and ll_comment.
     */
    private int resourceId;

    /**
     * positionList is this comment list's position in the host's outer list, and it is echoed back
     * in the messages sent to handler.
     */
    public CommentAdapter(Context context, List<CommentBean> list, int resourceId, Handler handler, int positionList) {
        this.list = list;
        this.context = context;
        this.handler = handler;
        this.resourceId = resourceId;
        this.positionList = positionList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private ViewHolder holder = null;
    private String msgStr = "";
    private int positionList;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        this.positionItem = position;
        // Span clicks created below keep the bean that was current when they were built.
        bean = list.get(position);

        // A recycled row reuses the holder stored in its tag; a new row inflates the layout and
        // caches its two child views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(resourceId, null);
            holder.commentItemContent = (TextView) convertView
                    .findViewById(R.id.commentItemContent);
            holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String ownerId = bean.getCommentNicknameOwner();
        String toId = bean.getCommentNicknameTo();

        String ownerStr = "";
        String toStr = "";
        // Each id is looked up in the cached user data, parsed into an AVUser, and its "name"
        // field is read; if any step throws, the names stay empty strings.
        try {
            AVUser userOwner = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(ownerId));

            if (userOwner != null) {
                ownerStr = userOwner.get("name").toString();
            }

            AVUser userTo = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(toId));
            if (userTo != null) {
                toStr = userTo.get("name").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!bean.getCommentNicknameTo().equals("")) {
        }


        // The bean's own spannable is used unless the text contains both '[' and ']' somewhere, in
        // which case it is converted to emoji images; for example, "hi [smile]" is converted.
        SpannableString spannable = bean.getSpannableString();
        // 表情内容
        String emojiStr = "" + bean.getCommentContent();
        if (emojiStr.indexOf("[") != -1 && emojiStr.indexOf("]") != -1) {
            spannable = EmojiFaceConversionUtil.getInstace().getExpressionString(context, emojiStr);
        }


        // An empty target name, whether there is no target or its lookup failed, falls back to the
        // owner-only form "owner : content".
        if (toStr != null && toStr.length() > 0) {
            ssb = new SpannableStringBuilder(ownerStr + "回复" + toStr + " : ");
            ssb.append(spannable);

            // The offsets assume a connector of two characters: with owner "Ann" and target "Bob",
            // the owner span covers 0..3 and the target span covers 5..8.
            ssb.setSpan(new TextSpanClick("O"), 0, ownerStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new TextSpanClick("T"), ownerStr.length() + 2,
                    toStr.length() + ownerStr.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ssb = new SpannableStringBuilder(ownerStr + " : ");
            ssb.append(spannable);
            ssb.setSpan(new TextSpanClick("O"), 0, ownerStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 显示ListView的内容

        holder.commentItemContent.setText(ssb);

        CommentAdapter.setLoadOnlyOnce(false);
        // The text is read back from the view to find URLSpans carried in from the content
        // spannable; each one gets an "L"-prefixed TextSpanClick over the same range on ssb, whose
        // offsets match because ssb is the text that was just set.
        CharSequence text = holder.commentItemContent.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) holder.commentItemContent.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());

                ssb.setSpan(new TextSpanClick("L" + url.getURL()), sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        // The text is set again so the view shows the link spans that were added to ssb after the
        // first setText.
        holder.commentItemContent.setText(ssb);
        // LinkMovementMethod is what passes taps on to the ClickableSpans.
        holder.commentItemContent.setMovementMethod(LinkMovementMethod.getInstance());

        TextviewClickListener tcl = new TextviewClickListener(position);

        holder.commentItemContent.setOnClickListener(tcl);

        // A long press sends the tapped TextView itself to the host and returns true, so no click
        // follows it.
        holder.commentItemContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Message msg = new Message();
                msg.what = Values.ARTICLE_COMMENT_MSG__LONG_CLICK;
                msg.obj = v;
                handler.sendMessage(msg);
                return true;
            }
        });

        return convertView;
    }


    /**
     * Deletes the index stored by the last tap on the current user's own comment.
     */
    public void removeComment() {
        list.remove(posituionForDelet);
    }


    public static boolean isLoadOnlyOnce() {
        return loadOnlyOnce;
    }

    public static void setLoadOnlyOnce(boolean loadOnlyOnce) {
        CommentAdapter.loadOnlyOnce = loadOnlyOnce;
    }


    private class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            if (!loadOnlyOnce) {
                widget.setBackgroundColor(Color.parseColor("#00000000"));
                Toast.makeText(context, "" + mUrl, Toast.LENGTH_LONG);
            }
        }
    }

    private final class ViewHolder {
        private TextView commentItemContent;
        private LinearLayout ll_comment;
    }


    /**
     * Click target for one range of a line: "O" for the owner name, "T" for the reply target, or
     * "L" followed by a URL for a link.
     */
    private final class TextSpanClick extends ClickableSpan {
        private String whitchStr;
        private final CommentBean spanBean = bean;

        public TextSpanClick(String whitchStr) {
            this.whitchStr = whitchStr;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws every kind of span in the reply colour, with no underline.
            ds.setColor(context.getResources().getColor(R.color.danamic_reply_color));
            ds.setUnderlineText(false);
        }


        @Override
        public void onClick(View v) {
            // The row's TextviewClickListener sees this flag, skips its reply handling once and
            // clears the flag.
            Values.IS_CLICK_USER_NAME = true;
            if (whitchStr.equals("O")) {
                // Name taps only store the id in msgStr; no message is sent for them.
                msgStr = spanBean.getCommentNicknameOwner();
            } else if (whitchStr.equals("T")) {
                msgStr = spanBean.getCommentNicknameTo();
            } else if (whitchStr.startsWith("L")) {
                // Drops the one-character "L" prefix, so "Lxyz" yields "xyz", which is then sent
                // to the host as GO_MY_WEB_VIEW.
                msgStr = whitchStr.substring(1);
                Message msg = new Message();
                msg.what = Values.GO_MY_WEB_VIEW;
                msg.obj = msgStr;
                handler.sendMessage(msg);

            }
        }


    }

    /**
     * Row tap handler bound to one position; it reads the list when tapped, so it gets whatever
     * bean is at that index then.
     */
    private final class TextviewClickListener implements View.OnClickListener {
        private int position;

        public TextviewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            CommentBean bean = list.get(this.position);
            // The owner id is set as the reply hint first and may be replaced below, depending on
            // who wrote the comment.
            Values.REPLY_OWNER_HINT = bean.getCommentNicknameOwner();
            if (!Values.IS_CLICK_USER_NAME) {
                // Needs a logged-in user; the comment is theirs when its owner id equals their
                // object id.
                String userId = AVUser.getCurrentUser().getObjectId();
                if (userId.equals(bean.getCommentNicknameOwner())) {
                    //如果点击的是自己
                    posituionForDelet = this.position;
                    // For the user's own comment, the row index, outer position and comment id are
                    // stored, and the hint becomes "Alert" instead of an owner id.
                    Values.COMMENT_ADAPTER_FOR_COMMENT_CLICK_COMMENT = positionList;
                    Values.REPLY_OWNER_HINT = "Alert";
                    Values.COMMENT_ADAPTER_FOR_COMMENT_CLICK_ID = bean.getCommentContentId();
                } else {
                    Values.REPLY_OWNER_HINT = bean.getCommentNicknameOwner();
                }

                Message msg = new Message();
                msg.what = Values.ARTICLE_COMMENT_MSG_WHAT;
                // arg2 is the outer list position, arg1 is the tapped row, and obj is the
                // whole comment list.
                msg.arg2 = positionList;
                msg.arg1 = this.position;
                msg.obj = list;
                handler.sendMessage(msg);
            } else {
                // A name span already handled this tap; clearing the flag lets the next row tap go
                // through.
                Values.IS_CLICK_USER_NAME = false;
            }

        }
    }
}
