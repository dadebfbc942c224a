/*
 * Shows a list of records that each point to a user through a "user" field, one row per record.
 * Each row shows the user's name, phone number, registration time, VIP mark, a
 * company-and-location line and an avatar. Records come from setAvObjects and are read by position
 * in getView, which fills every view inside one try block.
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

import com.avos.avoscloud.AVObject;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

public class ExtensionMsgAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Null until setAvObjects is called, and getCount reports zero until then; the caller's list
     * reference is kept as is.
     */
    private ArrayList<AVObject> avObjects;

    public ExtensionMsgAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return avObjects == null ? 0 : avObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return avObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so each row gets a new
        // holder and a fresh layout.
        ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_extension_msg,null);
            holder.layoutTop = convertView.findViewById(R.id.layoutTop);
            holder.layoutItem = convertView.findViewById(R.id.layoutItem);
            holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            holder.textViewMbl = (TextView) convertView.findViewById(R.id.textViewMbl);
            holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
            holder.imageViewFriendVip = (ImageView)convertView.findViewById(R.id.imageViewFriendVip);
            holder.roundImageView = (RoundedImageView) convertView.findViewById(R.id.roundImageView);
            holder.textviewAddress =(TextView) convertView.findViewById(R.id.textviewAddress);

            convertView.setTag(holder);

        AVObject avObject = avObjects.get(position);
        holder.avObject = avObject;

        // If "user" is missing, the first access inside the try throws, and the row keeps the
        // layout's default text and images.
        AVObject user =  avObject.getAVObject("user");
        // Any exception skips the remaining steps, so views after the failing step keep their
        // inflated defaults.
        try{
            holder.textViewName.setText(user.getString("name"));
            holder.textViewMbl.setText(user.getString("mobilePhoneNumber"));

            // The user's creation time is shown as the registration time, formatted by
            // DateUtil.dateToString4.
            holder.textViewTime.setText("注册时间："+ DateUtil.dateToString4(user.getCreatedAt()));
            if (user.getBoolean("vip")){
                holder.imageViewFriendVip.setVisibility(View.VISIBLE);
                holder.textViewName.setTextColor(context.getResources().getColor(R.color.vip_name_color));
            }else {
                holder.textViewName.setTextColor(context.getResources().getColor(R.color.list_first_color));
                holder.imageViewFriendVip.setVisibility(View.GONE);
            }
            String str ="";
            AVObject aCom = user.getAVObject("company");
            // Builds the line as company sn plus a space, then province, then city, skipping
            // values that are null, empty or the literal "null", and a province equal to "全国". For
            // example, sn "ABC", province "Guangdong" and city "Shenzhen" give "ABC
            // GuangdongShenzhen".
            if (aCom != null && aCom.getString("sn") != null && !aCom.getString("sn").equals("") &&!aCom.getString("sn").equals("null")){
                str = aCom.getString("sn") + " " ;
            }
            if (user.getString("province") != null && !user.getString("province").equals("") && !user.getString("province").equals("null") && !user.getString("province").equals("全国")){
                 str = str + user.getString("province");
            }
            if (user.getString("city") != null && !user.getString("city").equals("") && !user.getString("city").equals("null") ){
                str = str + user.getString("city");
            }
            holder.textviewAddress.setText(str);
            // A user with no profile file makes getAVFile return null and this call throw, so the
            // avatar keeps its layout default.
            String iconUrl =    user.getAVFile("profile").getThumbnailUrl(false, 150, 150);
            if(!TextUtils.isEmpty(iconUrl)) {
                Glide.with(context).load(iconUrl).error(R.drawable.fragment_people_back_list_icon).crossFade().into(holder.roundImageView);
            }
            else
            {
                holder.roundImageView.setImageResource(R.drawable.fragment_people_back_list_icon);
            }
        }
        catch (Exception ex)
        {

        }
        return convertView;
    }
    /**
     * avObject is set in getView but nothing in this adapter reads it again; layoutTop and
     * layoutItem are looked up but never changed.
     */
    class ViewHolder {
        AVObject avObject;
        View layoutTop;
        View layoutItem;

        RoundedImageView roundImageView;
        ImageView imageViewFriendVip;
        TextView textViewName,textViewMbl,textViewTime,textviewAddress;

    }

    public ArrayList<AVObject> getAvObjects() {
        return avObjects;
    }

    public void setAvObjects(ArrayList<AVObject> avObjects) {
        this.avObjects = avObjects;
    }

}
