package galmeto.imzhimai.com.zhimai.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.db.DbServer;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

/**
 * One row per conversation, showing avatar, name, last message, time and unread badge. Pinned
 * conversations get the background colour instead of white.
 */
public class ShowMsgListAdapter extends BaseAdapter {

    private ArrayList<Conversation> conversations;
    private Context context;
    private LayoutInflater inflater;
    private DbServer dbServer;

    public ShowMsgListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return conversations == null ? 0 : conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_show_msg_people_list, null);
            holder.imageViewIcon = (RoundedImageView) convertView.findViewById(R.id.imageViewIcon);
            holder.textViewMsgCount = (TextView) convertView.findViewById(R.id.textViewMsgCount);
            holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            holder.textViewFlag = (TextView) convertView.findViewById(R.id.textViewFlag);
            holder.textViewMsg = (TextView) convertView.findViewById(R.id.textViewMsg);
            holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
            holder.imageViewFriendVip = (ImageView) convertView.findViewById(R.id.imageViewFriendVip);
            holder.viewLine = convertView.findViewById(R.id.viewLine);
            holder.layoutItem = convertView.findViewById(R.id.layoutItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Conversation conversation = conversations.get(position);
        holder.conversation = conversation;
        // A null or empty icon url sets the placeholder directly instead of starting a load.
        if (!TextUtils.isEmpty(conversation.getIconurl())) {
            Glide.with(context).load(conversation.getIconurl())
                    .error(R.drawable.fragment_people_back_list_icon)
                    .crossFade().into(holder.imageViewIcon);
        } else {
            Glide.clear(holder.imageViewIcon);
            holder.imageViewIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
        }
        if (conversation.isVip()) {
            holder.imageViewFriendVip.setVisibility(View.VISIBLE);
            holder.textViewName.setTextColor(context.getResources().getColor(R.color.vip_name_color));
        } else {
            holder.imageViewFriendVip.setVisibility(View.GONE);
            holder.textViewName.setTextColor(context.getResources().getColor(R.color.list_first_color));
        }
        // Both branches set the background, so a recycled row never keeps another conversation's
        // pinned look.
        if (conversation.isTop()) {
            holder.layoutItem.setBackgroundResource(R.color.background_color);
        } else {
            holder.layoutItem.setBackgroundResource(R.color.white_color);
        }
        holder.textViewName.setText(conversation.getName());
        holder.textViewTime
                .setText(DateUtil.dateToString7(DateUtil.systemToDate(
                        Long.valueOf(conversation.getUpdata()).longValue())));
        // A null or empty last message is written as blank text, so a recycled row does not show
        // another conversation's message.
        if (!"".equals(conversation.getLastmsg()) && conversation.getLastmsg() != null) {
            holder.textViewMsg.setText(conversation.getLastmsg());
        } else {
            holder.textViewMsg.setText("");
        }
        // The unread count is read from the local database on every bind, with a new DbServer each
        // time.
        dbServer = new DbServer(context);
        int size = dbServer.getFindDataNoReadSize(conversation.getConversationid());
        // A count of 0 or less hides the badge with INVISIBLE, which keeps its space in the
        // layout. Counts from 1 to 98 show the number. 99 and above show "99+", e.g. 120 shows
        // "99+".
        if (size <= 0) {
            holder.textViewMsgCount.setVisibility(View.INVISIBLE);
        } else {
            holder.textViewMsgCount.setVisibility(View.VISIBLE);
            if(size>=99){
                holder.textViewMsgCount.setText("99+");
            }else {
                holder.textViewMsgCount.setText("" + size);
            }
        }
        return convertView;
    }

    class ViewHolder {
        Conversation conversation;
        RoundedImageView imageViewIcon;
        TextView textViewMsgCount;
        TextView textViewName;
        TextView textViewFlag;
        TextView textViewMsg;
        TextView textViewTime;
        ImageView imageViewFriendVip;
        View viewLine;
        View layoutItem;
    }

    public ArrayList<Conversation> getConversations() {
        return conversations;
    }

    public void setConversations(ArrayList<Conversation> conversations) {
        this.conversations = conversations;
    }

    private int msgWhat = 9;
    /**
     * Handler() binds to the looper of the thread that creates the adapter, so the adapter must be
     * built on a looper thread such as the main one. Case 9 expects msg.obj to be a Map with an
     * Integer under "count" and a TextView under "textview".
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9: {
                    try {
                        Map messamgeMap = (Map) msg.obj;
                        int size = (Integer) messamgeMap.get("count");
                        TextView textView = (TextView) messamgeMap.get("textview");
                        // Uses the same badge rule as getView, except that a zero count hides the
                        // badge with GONE. Wrong types or missing keys are logged rather than
                        // thrown.
                        if (size > 0) {
                            textView.setVisibility(View.VISIBLE);
                            if (size >= 99) {
                                textView.setText("99+");
                            } else {
                                textView.setText("" + size);
                            }
                        } else {
                            textView.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        Log.e("showmsglistadapter", "e224" + e.getMessage());
                    }
                    break;
                }
            }
        }
    };
}
