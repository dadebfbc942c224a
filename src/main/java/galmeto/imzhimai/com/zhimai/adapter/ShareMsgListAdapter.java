/*
 * Lists the local Conversation rows given through setConversations, one row each with the icon
 * from its iconurl loaded by Glide and its name. getCount is zero while no list is set. Rows reuse
 * their views through a ViewHolder kept in the view's tag.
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
 * One row per local conversation a content can be forwarded to: avatar and name.
 */
public class ShareMsgListAdapter extends BaseAdapter {

    /**
     * Held as given by setConversations, never copied. The list view sees changes only after
     * notifyDataSetChanged.
     */
    private ArrayList<Conversation> conversations;
    private Context context;
    private LayoutInflater inflater;

    public ShareMsgListAdapter(Context context) {
        this.context = context;
        // Built once from the context, so each new row does not look the inflater up again.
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
        // Ids are positions, not conversation ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_share_msg_list, null);
            holder.imageViewIcon = (ImageView) convertView.findViewById(R.id.share_msg_item_icon);
            holder.textViewName = (TextView) convertView.findViewById(R.id.share_msg_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Conversation conversation = conversations.get(position);
        // A null or empty icon url sets the placeholder directly instead of starting a load.
        if (!TextUtils.isEmpty(conversation.getIconurl())) {
            // When the url fails to load, the same placeholder as in the empty case is shown, and
            // a successful load fades in.
            Glide.with(context).load(conversation.getIconurl())
                    .error(R.drawable.fragment_people_back_list_icon)
                    .crossFade().into(holder.imageViewIcon);
        } else {
            // Clearing cancels any load that a recycled row still has running, so a late image
            // from another conversation cannot cover the placeholder.
            Glide.clear(holder.imageViewIcon);
            holder.imageViewIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
        }
        holder.textViewName.setText(conversation.getName());
        return convertView;
    }

    class ViewHolder {
        ImageView imageViewIcon;
        TextView textViewName;
    }

    public void setConversations(ArrayList<Conversation> conversations) {
        this.conversations = conversations;
    }
}
