/*
 * Shows a flat list that mixes section headers and group rows in one layout, choosing which to
 * show at each position by the conversation id. Nothing shows until setConversations supplies a
 * list. The adapter keeps that list by reference, so whatever changes it must call
 * notifyDataSetChanged afterwards.
 */
package galmeto.imzhimai.com.zhimai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.Conversation;

/**
 * The list of my groups. A conversation whose id is "1" is a section header ("我创建的群组（n）",
 * "我加入的群组（n）") and shows only its name; every other row shows the group's icon and name.
 */
public class ShowMsgListSaveAdapter extends BaseAdapter {

    /**
     * Null until setConversations is called; getCount then returns 0, so getView is never asked
     * for a row.
     */
    private ArrayList<Conversation> conversations;
    private Context context;
    private LayoutInflater inflater;

    public ShowMsgListSaveAdapter(Context context) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_show_msg_list_save, null);
            holder.textViewHeader = (TextView) convertView.findViewById(R.id.show_msg_save_header);
            holder.layoutRow = convertView.findViewById(R.id.show_msg_save_row);
            holder.imageViewIcon = (ImageView) convertView.findViewById(R.id.show_msg_save_icon);
            holder.textViewName = (TextView) convertView.findViewById(R.id.show_msg_save_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Conversation conversation = conversations.get(position);
        // Both branches set both visibilities because one recycled view can serve a header at one
        // position and a group at the next; leaving either untouched would show a stale header or
        // a stale row. Calling equals on the literal also handles a null id, which counts as a
        // group.
        if ("1".equals(conversation.getConversationid())) {
            holder.textViewHeader.setVisibility(View.VISIBLE);
            holder.layoutRow.setVisibility(View.GONE);
            holder.textViewHeader.setText(conversation.getName());
        } else {
            holder.textViewHeader.setVisibility(View.GONE);
            holder.layoutRow.setVisibility(View.VISIBLE);
            // A group with no icon URL clears any Glide load still pending on the recycled view
            // before the default icon is set, so an earlier row's icon cannot overwrite it.
            if (!TextUtils.isEmpty(conversation.getIconurl())) {
                Glide.with(context).load(conversation.getIconurl())
                        .error(R.drawable.fragment_people_back_list_icon)
                        .crossFade().into(holder.imageViewIcon);
            } else {
                Glide.clear(holder.imageViewIcon);
                holder.imageViewIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
            }
            holder.textViewName.setText(conversation.getName());
        }
        return convertView;
    }

    class ViewHolder {
        TextView textViewHeader;
        View layoutRow;
        ImageView imageViewIcon;
        TextView textViewName;
    }

    /**
     * Only swaps the reference; it does not redraw the list.
     */
    public void setConversations(ArrayList<Conversation> conversations) {
        this.conversations = conversations;
    }
}
