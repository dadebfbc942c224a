/*
 * Binds comments on an article to rows showing the commenter's avatar, display name, VIP colour
 * and badge, region, company code, a friendly time and the emoji-converted text. A reply is
 * prefixed with 回复, the target's name and a colon, the name becoming a clickable span, and URL
 * spans in the converted text are copied onto the final text as clickable spans. Clicks, the long
 * press and span taps are not handled here: each posts a Message to the supplied Handler whose
 * fields identify the action, row and user.
 */
package galmeto.imzhimai.com.zhimai.adapter.dt;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;

import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dt.DynamicUtils;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;
import galmeto.imzhimai.com.zhimai.utils.ToolDateTime;

public class ArticleSingleCommentAdapter extends BaseAdapter {

    private Context context;

    /**
     * Owner of the row most recently bound; getView overwrites it for each row, so it is only
     * meaningful within one getView call.
     */
    private AVUser avUserOwner;
    private LayoutInflater m_inflater;
    private List<AVObject> Comments;
    private Handler handler;

    SpannableStringBuilder spb;
    /**
     * Static, so one value is shared by every instance of this adapter.
     */
    private static int ItemClick = 0;
    /**
     * Set false by a span click; the next click on the comment text then only restores it to true
     * instead of posting the row message, so a tap on a span that also reaches the text view's
     * click listener posts only the span's message.
     */
    private boolean isClickText = true;

    private boolean flagIsComment;

    public ArticleSingleCommentAdapter(Handler handler, Context context, List<AVObject> Comments) {
        m_inflater = LayoutInflater.from(context);
        this.Comments = Comments;
        this.context = context;
        this.handler = handler;
    }

    public List<AVObject> getComments() {
        return Comments;
    }

    public void setComments(List<AVObject> comments) {
        Comments = comments;
    }

    @Override
    public int getCount() {
        return Comments == null ? 0 : Comments.size();
    }

    @Override
    public Object getItem(int position) {
        return Comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a holder tag is inflated afresh as if none were given.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();

            convertView = m_inflater.inflate(R.layout.item_dynamic_single_comment, null);
            holder.contacts_number2 = (TextView) convertView.findViewById(R.id.contacts_number2);
            holder.name = (TextView) convertView.findViewById(R.id.contacts_name);
            holder.number = (TextView) convertView.findViewById(R.id.contacts_number);
            holder.imageViewFriendIcon = (ImageView) convertView.findViewById(R.id.imageViewFriendIcon);
            holder.imageViewFriendVip = (ImageView) convertView.findViewById(R.id.imageViewFriendVip);
            holder.contacts_sn = (TextView) convertView.findViewById(R.id.contacts_sn);
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.rootView);
            holder.tv_dynamic_time = (TextView) convertView.findViewById(R.id.tv_dynamic_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        avUserOwner = Comments.get(position).getAVUser("owner");
        DynamicUtils.getDisplayName(avUserOwner,context);
        String toName = "";
        String text = Comments.get(position).getString("text");
        AVUser avUserTo = null;
        // Only replies carry to; for a plain comment toName stays empty, which selects the
        // unprefixed text below.
        if (Comments.get(position).has("to")) {
            avUserTo = Comments.get(position).getAVUser("to");
            toName = DynamicUtils.getDisplayName(avUserTo,context);
        }
        // A span has no position of its own, so each span copies this field when it is built.
        ItemClick = position;

        holder.tv_dynamic_time.setText(ToolDateTime.formatFriendly(Comments.get(position).getCreatedAt()));
        // The converted text is set first so the spans the TextView holds for it can be read back
        // and copied onto the final text below.
        SpannableString spannableString = EmojiFaceConversionUtil.getInstace().getExpressionString(context, text);
        holder.contacts_number2.setText(spannableString);


        if (toName.equals("")) {
            spb = new SpannableStringBuilder(spannableString);
        } else {
            spb = new SpannableStringBuilder("");

            spb.append("回复");
            spb.append(toName);
            spb.append(": ");
            spb.append(spannableString);
            // The prefix 回复 is two characters, so the span covers just the name: a three-character
            // toName gets the range 2 to 5. Its id is ZM_C plus the target's object id.
            spb.setSpan(new TextSpanClick("ZM_C" + avUserTo.getObjectId()), 2, toName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        CharSequence text1 = holder.contacts_number2.getText();
        if (text1 instanceof Spannable) {
            int end = text.length();
            // offset is the length of any reply prefix: 回复, a three-character name and a colon
            // with a space give 2 + 3 + 2 = 7, and a plain comment gives 0. Each URL span is
            // shifted by it so it lands on the same characters in spb.
            int offset = spb.length() - spannableString.length();
            Spannable sp = (Spannable) holder.contacts_number2.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            for (URLSpan url : urls) {
                spb.setSpan(new TextSpanClick("ZM_L" + url.getURL()), sp.getSpanStart(url) + offset, sp.getSpanEnd(url) + offset, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        holder.contacts_number2.setText(spb);
        // LinkMovementMethod lets the clickable spans receive taps; without it the name and link
        // spans would not respond.
        holder.contacts_number2.setMovementMethod(LinkMovementMethod.getInstance());
        holder.contacts_number2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickText) {
                    Message msg = new Message();
                    msg.what = Values.ITEM_CLICK_SINGLE;
                    msg.arg1 = position;
                    // arg2 is 1 for taps on the comment or row and 2 for the avatar or a reply
                    // target, so the receiver can tell them apart.
                    msg.arg2 = 1;
                    msg.obj = Comments.get(position).getAVUser("owner");
                    handler.sendMessage(msg);
                } else {
                    isClickText = true;
                }
            }
        });

        String fAddress = "";
        String sn = "";
        String city = "";
        boolean isVip = false;
        String iconUrl = null;
        String fname = DynamicUtils.getDisplayName(avUserOwner,context);
        // With no owner, region, company and icon stay empty and the row is not marked VIP.
        if (avUserOwner != null) {
            if (avUserOwner.has("province")) {
                fAddress = avUserOwner.getString("province");
            } else {
                fAddress = "";
            }
            if (avUserOwner.has("city")) {
                city = avUserOwner.getString("city");
            } else {
                city = "";
            }

            if (avUserOwner.has("company")) {
                sn = avUserOwner.getAVObject("company").getString("sn");

            } else {
                sn = "";
            }
            isVip = avUserOwner.getBoolean("vip");
            AVFile ap = avUserOwner.getAVFile("profile");
            if (ap != null) {

                // Requests a 150 by 150 thumbnail; a missing profile file leaves iconUrl null and
                // selects the placeholder.
                iconUrl = ap.getThumbnailUrl(false, 150, 150);
            } else {
                iconUrl = null;
            }
        }

        // Black is set on every bind before the VIP override so a recycled row does not keep the
        // orange of an earlier VIP.
        holder.name.setTextColor(Color.parseColor("#000000"));
        if (isVip) {
            holder.name.setTextColor(Color.parseColor("#ff7800"));
        }

        holder.name.setText(fname);
        // Province and city follow a leading space with no separator between them.
        holder.number.setText(" " + fAddress + city);

        if (iconUrl != null && !TextUtils.isEmpty(iconUrl)) {
            Glide.with(GalmeTo.app).load(iconUrl).error(R.drawable.fragment_people_back_list_icon).crossFade().into(holder.imageViewFriendIcon);
        } else {
            // Cancels any pending load on this recycled view before the placeholder is shown.
            Glide.clear(holder.imageViewFriendIcon);
            holder.imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
        }
        if (isVip) {
            holder.imageViewFriendVip.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewFriendVip.setVisibility(View.GONE);
        }

        // The company code view is hidden when there is no code, so a recycled row never shows a
        // stale one.
        if (sn == null || sn.equals("")) {
            holder.contacts_sn.setVisibility(View.GONE);
        } else {
            holder.contacts_sn.setVisibility(View.VISIBLE);
            holder.contacts_sn.setText(sn);
        }


        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = Values.ITEM_CLICK_SINGLE;
                msg.arg1 = position;
                msg.arg2 = 1;
                msg.obj = Comments.get(position).getAVUser("owner");
                handler.sendMessage(msg);
            }
        });

        // holder is reassigned in two branches, so it cannot be captured by the listener; this
        // final copy can.
        final TextView tvCoptyOfcontacts_number2 = holder.contacts_number2;
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Message msg = new Message();
                msg.what = Values.ARTICLE_COMMENT_MSG__LONG_CLICK;
                // The TextView itself is posted so the receiver can act on the displayed comment;
                // returning true consumes the long press.
                msg.obj = tvCoptyOfcontacts_number2;
                handler.sendMessage(msg);
                return true;
            }
        });

        holder.imageViewFriendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = Values.ITEM_CLICK_SINGLE;
                msg.arg1 = position;
                msg.arg2 = 2;
                msg.obj = Comments.get(position).getAVUser("owner");

                handler.sendMessage(msg);


            }
        });

        return convertView;
    }


    /**
     * Keeps link colour but drops the underline.
     */
    public final class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    private class ViewHolder {


        private ImageView imageViewFriendIcon;
        private ImageView imageViewFriendVip;
        private TextView name;
        private TextView number;
        private TextView contacts_sn;
        private TextView contacts_number2;
        private LinearLayout rootView;
        private TextView tv_dynamic_time;


    }


    /**
     * Span whose id prefix picks the action: ZM_C opens the reply target of its row, ZM_L passes
     * the rest of the id on as a web address.
     */
    private final class TextSpanClick extends ClickableSpan {

        private String id;
        /**
         * Initialised when the span is created inside getView, so later rows changing ItemClick do
         * not move this span to another row.
         */
        private final int itemPosition = ItemClick;

        public TextSpanClick(String id) {
            this.id = id;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.danamic_reply_color));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {

            // Marks the click as a span click so the text view's own click listener skips once.
            isClickText = false;
            if (id.indexOf("ZM_C") != -1) {
                Message msg = new Message();
                msg.what = Values.ITEM_CLICK_SINGLE;
                msg.arg1 = itemPosition;
                msg.arg2 = 2;
                msg.obj = Comments.get(itemPosition).getAVUser("to");
                handler.sendMessage(msg);
            } else if (id.indexOf("ZM_L") != -1) {

                Message msg = new Message();
                msg.what = Values.GO_MY_WEB_VIEW;
                // Removes every occurrence of ZM_L, leaving the URL copied from the URLSpan.
                msg.obj = id.replace("ZM_L", "");
                handler.sendMessage(msg);
            }
        }
    }
}
