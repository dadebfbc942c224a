/*
 * Renders comment rows in a fixed reply form, "owner", a connector, "target", ":" and then the
 * content, where the owner and target strings come from the bean as they are, with no user lookup.
 * The content always goes through emoji conversion, and its spans are copied onto the combined
 * line. Both names are coloured and clickable, and a name tap shows that string in a toast. A row
 * tap sends ARTICLE_COMMENT_MSG_WHAT with the outer position, unless a name tap has just set
 * Values.IS_CLICK_USER_NAME.
 */
package galmeto.imzhimai.com.zhimai.adapter.dt;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.dt.CommentBean;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;

public class TagCommentAdapter extends BaseAdapter {

    /**
     * The row being bound; each TextSpanClick copies it when it is created.
     */
    CommentBean bean;
    private LayoutInflater inflater;
    private List<CommentBean> list;
    private Context context;
    private Handler handler;
    private int resourceId;
    private int positionItem;

    public TagCommentAdapter(Context context, List<CommentBean> list, int resourceId, Handler handler, int positionList) {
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

    private String msgStr = "";
    private int positionList;
    /**
     * Rebuilt on every bind.
     */
    private SpannableString ss;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        this.positionItem = position;
        bean = list.get(position);

        ViewHolder holder;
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
        // These strings are shown as they are, with no lookup of user names.
        String ownerStr = bean.getCommentNicknameOwner();
        String toStr = bean.getCommentNicknameTo();

        if (!bean.getCommentNicknameTo().equals("")) {
        }


        // 表情内容
        String emojiStr = "" + bean.getCommentContent();
        // Always converted, unlike CommentAdapter, which converts only when brackets are present.
        SpannableString spannable = EmojiFaceConversionUtil.getInstace().getExpressionString(context, emojiStr);

        // Concatenating the spannable turns it into plain text, so copySpansFrom puts its spans
        // back at the content's start: with owner "Ann" and target "Bob", that is 3+2+3+1 = 9.
        ss = new SpannableString(ownerStr + "回复" + toStr + ":" + spannable);
        TextUtils.copySpansFrom(spannable, 0, spannable.length(), null, ss,
                ownerStr.length() + 2 + toStr.length() + 1);
        // Blue foreground spans for both names over the same ranges as the click spans, with the
        // two-character connector left between them.
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, ownerStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), ownerStr.length() + 2,
                toStr.length() + ownerStr.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // true marks the owner's span and false the target's span.
        ss.setSpan(new TextSpanClick(true), 0, ownerStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextSpanClick(false), ownerStr.length() + 2,
                toStr.length() + ownerStr.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 显示ListView的内容
        holder.commentItemContent.setText(ss);
        // Needed for the ClickableSpans to receive taps.
        holder.commentItemContent.setMovementMethod(LinkMovementMethod.getInstance());

        TextviewClickListener tcl = new TextviewClickListener(position);

        holder.commentItemContent.setOnClickListener(tcl);


        return convertView;
    }


    private final class ViewHolder {
        private TextView commentItemContent;

        private LinearLayout ll_comment;
    }


    private final class TextSpanClick extends ClickableSpan {
        private boolean status;
        private CommentBean rowBean = bean;

        public TextSpanClick(boolean truthOrFalse) {
            this.status = truthOrFalse;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(context.getResources().getColor(R.color.danamic_reply_color));
        }

        @Override
        public void onClick(View v) {
            // Tells the row's TextviewClickListener to skip this tap.
            Values.IS_CLICK_USER_NAME = true;
            if (status) {
                // Reads the bean of the row this span was built for.
                msgStr = rowBean.getCommentNicknameOwner();
            } else {
                msgStr = rowBean.getCommentNicknameTo();
            }
            // Shows the owner or target string as it is, in a short toast.
            Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Row tap handler bound to one position.
     */
    private final class TextviewClickListener implements View.OnClickListener {
        private int position;

        public TextviewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            CommentBean bean = list.get(this.position);
            Values.REPLY_OWNER_HINT = bean.getCommentNicknameOwner();
            if (!Values.IS_CLICK_USER_NAME) {
                Values.REPLY_OWNER_HINT = bean.getCommentNicknameOwner();
                Message msg = new Message();
                msg.what = Values.ARTICLE_COMMENT_MSG_WHAT;
                // obj carries the outer list position, boxed as an Integer; unlike CommentAdapter,
                // no row index and no list are sent.
                msg.obj = positionList;
                handler.sendMessage(msg);
            } else {
                // Consumes the flag that a name tap set.
                Values.IS_CLICK_USER_NAME = false;
            }

        }
    }
}
