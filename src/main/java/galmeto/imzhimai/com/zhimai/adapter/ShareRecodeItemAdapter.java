/*
 * Binds each shared-article record to a recycled row and turns taps into Handler messages for the
 * screen that owns the list. getView reuses convertView through a ViewHolder kept in its tag,
 * fills in the title, friendly time and cover from the record, then sets new click and long-click
 * listeners. The adapter keeps the caller's list and Handler as given, and getCount and getView
 * read the list on every call, so a change to that list shows after the next notifyDataSetChanged.
 */
package galmeto.imzhimai.com.zhimai.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.utils.ToolDateTime;

/**
 * Rows of "WXShareArticle" records (articles shared through the share assistant): cover image
 * ("imgUrl"), "title" and the time it was shared. A tap sends GO_SINGLE_SHARE_ARTICLE with the
 * record's "shortId" in obj; a long press sends LONGC_CLICK_POPWINDOW with the row view in obj
 * and its position in arg1.
 */
public class ShareRecodeItemAdapter extends BaseAdapter {

    /**
     * Held by reference and never copied; it must not be null, since getCount reads its size
     * directly.
     */
    private List<AVObject> listShare = null;
    /**
     * Receives both row messages; what a tap or a long press does is decided by its owner.
     */
    private Handler handler = null;
    private Context context = null;

    public ShareRecodeItemAdapter(List<AVObject> listShare, Handler handler, Context context) {
        this.listShare = listShare;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listShare.size();
    }

    @Override
    public Object getItem(int position) {
        return listShare.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        private View rootView;
        private ImageView iv_cover;
        private TextView tv_title;
        private TextView tv_time;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle: inflate one and cache its child
        // views in a ViewHolder tag, so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_share_recode, null);
            holder.rootView = convertView.findViewById(R.id.share_recode_item_root);
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.share_recode_item_cover);
            holder.tv_title = (TextView) convertView.findViewById(R.id.share_recode_item_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.share_recode_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AVObject share = listShare.get(position);
        holder.tv_title.setText(share.getString("title"));
        // createdAt is cast straight to Date, so a record whose createdAt holds another type would
        // throw here.
        holder.tv_time.setText(ToolDateTime.formatFriendly((Date) share.get("createdAt")));
        String cover = share.getString("imgUrl");
        // When imgUrl is empty or missing, any Glide request still bound to this recycled
        // ImageView is cleared first, so an earlier row's cover cannot land on it after the
        // default image is set.
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(context).load(cover)
                    .error(R.drawable.zhimai_defualt_image)
                    .crossFade().into(holder.iv_cover);
        } else {
            Glide.clear(holder.iv_cover);
            holder.iv_cover.setImageResource(R.drawable.zhimai_defualt_image);
        }

        // Listeners are replaced on every bind, so a recycled row sends the shortId and position
        // of the record it shows now, not of the one it showed before; shortId is null if the
        // record has none.
        final String shortId = share.getString("shortId");
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = Values.GO_SINGLE_SHARE_ARTICLE;
                msg.obj = shortId;
                handler.sendMessage(msg);
            }
        });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Message msg = new Message();
                msg.what = Values.LONGC_CLICK_POPWINDOW;
                msg.obj = v;
                msg.arg1 = position;
                handler.sendMessage(msg);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return convertView;
    }
}
