/*
 * Binds notification AVObjects into rows that show who acted, the message, an article snapshot, a
 * friendly time, an avatar and a VIP badge. The display name is a saved note name when one exists
 * for the current user; otherwise it is the related user's "name" field. Since rows are recycled,
 * each bind resets every text, colour, badge and image, whether or not a related user is present.
 * A tap on the row sends GO_SINGLE_ARTICLE with the notification's targetObjectId, and a tap on
 * the avatar sends GO_USER_INFO_BY_ONJECTID with the related user, both through the Handler.
 */
package galmeto.imzhimai.com.zhimai.adapter.dt;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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

import java.util.Date;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.ToolDateTime;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

public class NotificationItemAdapter extends BaseAdapter {

    private List<AVObject> listNotification = null;
    private Handler handler = null;
    private Context context = null;

    public NotificationItemAdapter(List<AVObject> listNotification, Handler handler, Context context) {
        this.listNotification = listNotification;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listNotification.size();
    }

    @Override
    public Object getItem(int position) {
        return listNotification.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView tv_who;
        private TextView tv_message;
        private TextView tv_time;
        private TextView tv_article;
        private RoundedImageView imageViewFriendIcon;
        private ImageView imageViewFriendVip;

        private LinearLayout rootView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_dynamic_notification, null);


            holder.tv_who = (TextView) convertView.findViewById(R.id.tv_who);
            holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.imageViewFriendIcon = (RoundedImageView) convertView.findViewById(R.id.imageViewFriendIcon);
            holder.imageViewFriendVip = (ImageView) convertView.findViewById(R.id.imageViewFriendVip);
            holder.tv_article = (TextView) convertView.findViewById(R.id.tv_article);
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.rootView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_who.setText("");
        // The related user can be absent, and each branch below resets every view so that no value
        // from a recycled row remains.
        final AVUser relateUser = (AVUser) listNotification.get(position).get("relateUser");

        // Without a related user, the message, article, time, avatar and VIP badge are also
        // cleared.
        if (relateUser != null) {

            // A saved note is used only if it starts with the current user's id, and the second
            // token split on spaces is shown as the name; for example, "u1 Ann" gives "Ann", and
            // "u1 Ann Lee" also gives only "Ann".
            if (NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(relateUser.getObjectId())!=null&&NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(relateUser.getObjectId()).startsWith(AVUser.getCurrentUser().getObjectId())) {
                String note = NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(relateUser.getObjectId());
                String[] noteArr = note.split(" ");
                holder.tv_who.setText(noteArr[1]);
            } else {
                holder.tv_who.setText(relateUser.get("name").toString());
            }

            //内容
            holder.tv_message.setText("");
            // "message" and "snapshot" are read with toString, so each must be set on the
            // notification.
            String message = listNotification.get(position).get("message").toString();
            holder.tv_message.setText(message);
            //文章
            holder.tv_article.setText("");
            String snapshot = listNotification.get(position).get("snapshot").toString();
            holder.tv_article.setText(Utils.ToDBC(snapshot));
            //时间
            holder.tv_time.setText("");

            Date date = (Date) listNotification.get(position).get("createdAt");
            holder.tv_time.setText(ToolDateTime.formatFriendly(date));


            // The colour is reset on every bind because the VIP branch changes it on recycled
            // views. A missing "vip" field reads as false.
            holder.tv_who.setTextColor(Color.parseColor("#000000"));
            //是否是VIP用户
            boolean isVip = relateUser.getBoolean("vip");

            // VIP users get the badge and an orange name.
            if (isVip) {
                holder.imageViewFriendVip.setVisibility(View.VISIBLE);
                holder.tv_who.setTextColor(Color.parseColor("#ff7800"));
            } else {
                holder.imageViewFriendVip.setVisibility(View.GONE);
            }

            AVFile avFileLogo = relateUser.getAVFile("profile");
            if (avFileLogo != null) {
                // Asks for a 150 by 150 thumbnail URL of the profile file.
                String url = avFileLogo.getThumbnailUrl(false, 150, 150);
                // The placeholder is set before the load so a recycled row doesn't keep the
                // previous user's avatar while loading; the same image is shown on error.
                holder.imageViewFriendIcon
                        .setImageResource(R.drawable.fragment_people_back_list_icon);
                Glide.with(context)
                        .load(url)
                        .error(R.drawable.fragment_people_back_list_icon)
                        .crossFade()
                        .into(holder.imageViewFriendIcon);
            } else {
                holder.imageViewFriendIcon
                        .setImageResource(R.drawable.fragment_people_back_list_icon);
            }
        } else {
            holder.tv_message.setText("");
            holder.tv_article.setText("");
            holder.tv_time.setText("");
            holder.tv_who.setTextColor(Color.parseColor("#000000"));
            holder.imageViewFriendVip.setVisibility(View.GONE);
            // Cancels any pending Glide load into this recycled view, so a late result cannot
            // replace the placeholder.
            Glide.clear(holder.imageViewFriendIcon);
            holder.imageViewFriendIcon
                    .setImageResource(R.drawable.fragment_people_back_list_icon);
        }

        // Read for every row, with or without a related user, so each notification needs a
        // targetObjectId.
        final String targetObjectId = listNotification.get(position).get("targetObjectId").toString();

        // Listeners are replaced on every bind, so each one captures this row's values.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = Values.GO_SINGLE_ARTICLE;
                msg.obj = targetObjectId;
                handler.sendMessage(msg);
            }
        });

        holder.imageViewFriendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = Values.GO_USER_INFO_BY_ONJECTID;
                // Sends the AVUser object itself; for a row without a related user it is null.
                msg.obj = relateUser;
                handler.sendMessage(msg);
            }
        });


        return convertView;
    }

}
