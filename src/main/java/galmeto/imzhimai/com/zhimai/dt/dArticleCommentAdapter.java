/*
 * Renders the comment list of one feed item, each row as "owner : text" or "owner回复target : text",
 * with clickable names. The list is the entity's commentSnapshot itself, so a deletion here also
 * changes the entity the caller holds. Tapping a row the current user owns opens a full-screen
 * popup with delete, copy and cancel. Tapping anyone else's row asks the shared
 * DynamicEmojiPopwindow to open a reply editor for that position. The adapter is also the click
 * listener for the popup buttons, which carry the row position as their tag.
 */
package galmeto.imzhimai.com.zhimai.dt;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.dt.dCommentEntity;
import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;
import galmeto.imzhimai.com.zhimai.utils.dt.TextSpanClick;

public class dArticleCommentAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Rebuilt on every getView call; it is a field so the URL pass near the end of getView can add
     * spans to the same builder that was just shown.
     */
    private SpannableStringBuilder ssb;
    private List<dCommentEntity> list;
    /**
     * Overwritten on every getView call, so it only ever refers to the row currently being bound.
     */
    private ViewHolder holder;
	private Context mContext;
    private DynamicEmojiPopwindow popwindow;
    private dDynamicEntity dynamicEntity;
    private PopupWindow popupWindow;
    private TextView tv_delete;
    private TextView tv_copy;
    private TextView tv_cancel;
    /**
     * The row view the owner last tapped; it must be set before showPopWindow, which anchors the
     * popup to it.
     */
    private View commentAnchor;

    public dArticleCommentAdapter(Context mContext, dDynamicEntity dynamicEntity, DynamicEmojiPopwindow popwindow) {
        super();
        this.mContext = mContext;
        this.list = dynamicEntity.commentSnapshot;
        this.popwindow = popwindow;
        this.dynamicEntity = dynamicEntity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the comment.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_dynamic_comment_item, null);
            holder.commentItemContent = (TextView) convertView
                    .findViewById(R.id.commentItemContent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If the comment is null or has no usable owner name, this empty builder is what gets
        // shown, giving a blank row.
        ssb = new SpannableStringBuilder();
        final dCommentEntity ce = list.get(position);
        if (ce != null) {
            // Concatenating with "" turns a null text into the string "null" instead of throwing.
            String str = "" + ce.text;
            SpannableString spannableString = null;
            //判断是否包含表情
            int begin = str.indexOf("[");
            int end = str.indexOf("]"); // 是否包含表情
            if (begin != -1 && end != -1) {
                spannableString = EmojiFaceConversionUtil.getInstace()
                        .getExpressionString(mContext, str);
            } else {
                spannableString = new SpannableString(str);
            }
            //判断是否有回复对象,拼接评论者与回复对象的昵称
            if (ce.to != null && ce.to.name != null && !ce.to.name.equals("")
                    && ce.to.name.length() > 0) {
                // "回复" is two characters, so the reply target starts two characters after the
                // owner's name. For owner "Ann" and target "Bo", "Ann" spans 0–3 and "Bo" spans
                // 5–7.
                ssb = new SpannableStringBuilder(ce.owner.name + "回复" + ce.to.name + " : ");
                ssb.append(spannableString);
                TextSpanClick sc = new TextSpanClick("@" + ce.owner.getObjectId(), mContext);//评论者点击事件
                ssb.setSpan(sc, 0, ce.owner.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sc = new TextSpanClick("@" + ce.to.getObjectId(), mContext);//回复对象 点击事件
                ssb.setSpan(sc, (ce.owner.name.length() + 2), (ce.to.name.length() + ce.owner.name.length() + 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (ce.owner != null && ce.owner.getObjectId() != null
                    && ce.owner.name != null && !ce.owner.name.equals("") && ce.owner.name.length() > 0) {
                // With no reply target, only the owner's name is prefixed and made clickable, from
                // 0 to the name's length.
                ssb = new SpannableStringBuilder(ce.owner.name + " : ");
                ssb.append(spannableString);
                TextSpanClick sc = new TextSpanClick("@" + ce.owner.getObjectId(), mContext);//设置点击事件
                ssb.setSpan(sc, 0, ce.owner.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.commentItemContent.setText(ssb);
        //超链接点击
        CharSequence text = holder.commentItemContent.getText();
        // URL spans already present in the displayed text get a TextSpanClick tagged "L" plus the
        // URL over the same range. The offsets read from the view's text line up with ssb because
        // both hold the same characters, and ssb is then set again.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) holder.commentItemContent.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                ssb.setSpan(new TextSpanClick("L" + url.getURL(), mContext), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            holder.commentItemContent.setText(ssb);
        }
        // Without LinkMovementMethod the TextView would not pass taps to its clickable spans.
        holder.commentItemContent.setMovementMethod(LinkMovementMethod.getInstance());
        holder.commentItemContent.setOnClickListener(new TextviewClickListener(position));
        // Returning true marks every long press as handled, so nothing else reacts to it.
        holder.commentItemContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        return convertView;
    }





    //超链接类
    private class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            widget.setBackgroundColor(Color.parseColor("#00000000"));
            Toast.makeText(mContext, "" + mUrl, Toast.LENGTH_LONG);
        }
    }

    private final class ViewHolder {
        private TextView commentItemContent;
    }

    private final class TextviewClickListener implements View.OnClickListener {
        /**
         * The position captured when the row was bound, used to look up the comment at click time.
         */
        private int position;

        public TextviewClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            String ownerObj = list.get(position).owner.getObjectId();
            String currentObj = AVUser.getCurrentUser().getObjectId();
            // Compares object ids of the comment owner and the logged-in user, so a user must be
            // signed in.
            if (ownerObj.equals(currentObj)) {
                commentAnchor = v;
                showPopWindow(position);
            } else {
                // Passes the entity and the row position so the reply editor opens against this
                // comment. The list is refreshed only if isClose is already true right after the
                // call.
                popwindow.showEmojiEdite("回复 " + list.get(position).owner.name, dynamicEntity, true, position);
                if (popwindow.isClose) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Popup buttons 2, 3 and 4 map to delete, copy and cancel, as set up in showPopWindow.
        switch (v.getId()) {
            case R.id.tv_popwindow2:
                deleteComment(v);
                break;
            case R.id.tv_popwindow3:
                copyComment(v);
                break;
            case R.id.tv_popwindow4:
                closePopupWindow();
                break;
        }
    }

    /**
     * A new popup is built on every call. Its first text and icon are hidden, and delete and copy
     * carry the row position as their tag. It fills the screen over a transparent background, and
     * being focusable and outside-touchable lets taps outside it dismiss it.
     */
    public void showPopWindow(int position) {
        popupWindow = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dynamic_popwidow, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_popwindow1);
        textView.setVisibility(View.GONE);
        ImageView iv_view = (ImageView) view.findViewById(R.id.iv_view1);
        iv_view.setVisibility(View.GONE);
        tv_delete = (TextView) view.findViewById(R.id.tv_popwindow2);
        tv_delete.setTag(position);
        tv_delete.setText("删除");
        tv_copy = (TextView) view.findViewById(R.id.tv_popwindow3);
        tv_copy.setTag(position);
        tv_copy.setText("复制");
        tv_cancel = (TextView) view.findViewById(R.id.tv_popwindow4);
        tv_delete.setOnClickListener(this);
        tv_copy.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_transparent));
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);// 设置View
        popupWindow.showAsDropDown(commentAnchor);
    }

    //删除评论
    public void deleteComment(View v) {
        // The tag holds the boxed position set in showPopWindow, and the cast unboxes it.
        int position = (int) v.getTag();
        AVObject avObject = new AVObject("Comment");
        avObject.setObjectId(dynamicEntity.commentSnapshot.get(position).getObjectId());
        // The remote delete is queued by object id, while the local removal below happens at once,
        // so the row disappears without waiting for the server.
        avObject.deleteEventually();
        dynamicEntity.commentSnapshot.remove(position);
        // Guarded so the count never drops below zero when the count and the list disagree.
        if (dynamicEntity.commentCount > 0) {
            dynamicEntity.commentCount--;
        }
        notifyDataSetChanged();
        closePopupWindow();
    }

    //复制评论
    public void copyComment(View v) {
        int position = (int) v.getTag();
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies only the comment text, without the name prefix shown in the row.
        cmb.setText(dynamicEntity.commentSnapshot.get(position).text);
        Toast.makeText(mContext, "已复制", Toast.LENGTH_SHORT).show();
        closePopupWindow();
    }

    //关闭PopupWindow
    public void closePopupWindow() {
        // The null check covers a popup that was never opened, since cancel can only reach here
        // from an existing one but delete and copy also call this.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
