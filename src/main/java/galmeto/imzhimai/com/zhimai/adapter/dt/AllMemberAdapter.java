/*
 * Binds group members, held as backend AVObjects, to rows showing an avatar, a name, a company
 * code, province plus city, a VIP badge and a role label. The caller sets the member list and the
 * qunzhu and guanliyuan object ids through setters; until the list is set no rows show. Each field
 * is read in its own try block, so a missing field blanks only that value.
 */
package galmeto.imzhimai.com.zhimai.adapter.dt;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.NoteName;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameDataKeeper;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

public  class AllMemberAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AVObject> avObjects;
    private LayoutInflater inflater;
    /**
     * Object id of the member labelled 群主; null or empty matches no row.
     */
    private String qunzhu;
    private String guanliyuan;

    public AllMemberAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list, as before setAvObjects is called, shows an empty list rather than failing.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are recycled, so every branch below sets or resets each view; otherwise a reused
        // row would keep the label, colour or image of the member it showed before.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_all_people_list, null);
            holder.roundImageView = (RoundedImageView)convertView. findViewById(R.id.roundImageView);
            holder.imageViewVip = (ImageView)convertView. findViewById(R.id.imageViewVip);
            holder.contacts_name = (TextView)convertView. findViewById(R.id.contacts_name);
            holder.contacts_sn = (TextView)convertView. findViewById(R.id.contacts_sn);
            holder.contacts_add = (TextView)convertView. findViewById(R.id.contacts_add);
            holder.textViewGuanli = (TextView)convertView. findViewById(R.id.textViewGuanli);
            holder.layoutItem =  convertView. findViewById(R.id.layoutItem);

            convertView .setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AVObject avObject = avObjects.get(position);
        holder.avObject = avObject;
        boolean isManager = false;
        // When one member matches both ids, the guanliyuan check runs second, so the label reads
        // 管理员; a member matching neither hides the label.
        if(qunzhu!=null&&!qunzhu.equals("")&&qunzhu.equals(avObject.getObjectId())){
            holder.textViewGuanli.setText("群主");
            isManager = true;
        }
        if(guanliyuan!=null&&!guanliyuan.equals("")&&guanliyuan.equals(avObject.getObjectId())){
            holder.textViewGuanli.setText("管理员");
            isManager = true;
        }
        if(isManager){
            holder.textViewGuanli.setVisibility(View.VISIBLE);
        }else{
            holder.textViewGuanli.setVisibility(View.GONE);
        }
        String name = "";
        try {
            name = avObject.getString("name");
        } catch (Exception e) {

        }
        String com = "";
        try {
            // A member with no company makes aCom null; the resulting exception is caught and the
            // company text stays empty.
            AVObject aCom = avObject.getAVObject("company");
            com = aCom.getString("sn");
        } catch (Exception e) {

        }
        String city = "";
        try {
            city = avObject.getString("city");
        } catch (Exception e) {

        }
        String pro = "";
        try {
            pro = avObject.getString("province");
        } catch (Exception e) {

        }
        String url = null;
        try {
            // url stays null when there is no profile file, which selects the placeholder image
            // below; otherwise a 70 by 70 thumbnail is requested.
            AVFile ap = avObject.getAVFile("profile");
            url = ap.getThumbnailUrl(false, 70, 70);
        } catch (Exception e) {

        }
        boolean isVip = false;
        try {
            isVip = avObject.getBoolean("vip");
        } catch (Exception e) {

        }
        if(!TextUtils.isEmpty(url) ){
            Glide.with(context).load(url).error(R.drawable.fragment_people_back_list_icon).crossFade().into(holder.roundImageView);
        }else{
            // Clearing cancels any load still pending for this recycled view, so an earlier
            // member's avatar cannot arrive after the placeholder is set.
            Glide.clear(holder.roundImageView);
            holder.roundImageView.setImageResource(R.drawable.fragment_people_back_list_icon);
        }
        if(isVip){
            holder.contacts_name.setTextColor(context.getResources().getColor(R.color.vip_name_color));
            holder.imageViewVip.setVisibility(View.VISIBLE);
        }else{
            holder.contacts_name.setTextColor(context.getResources().getColor(R.color.list_first_color));
            holder.imageViewVip.setVisibility(View.GONE);
        }
        holder.contacts_name.setText(name);
        // Note names are reloaded for every row and scanned in full; an entry applies only when
        // its owner is the current user and its target is this member, and the last matching
        // non-empty name wins.
        ArrayList<NoteName> noteNames = NoteNameDataKeeper.getNoteNameList(context);
        if(noteNames!=null&&noteNames.size()>0){
            for(int i = 0;i<noteNames.size();i++){
                if(AVUser.getCurrentUser().getObjectId().equals(noteNames.get(i).getMyObjectId())){
                    if(avObject.getObjectId().equals(noteNames.get(i).getUserObjectId())){
                        if(noteNames.get(i).getNoteName()!=null&&!noteNames.get(i).getNoteName().equals("")){
                            holder.contacts_name.setText(noteNames.get(i).getNoteName());
                        }
                    }
                }
            }
        }
        holder.contacts_sn.setText(com);
        // A city stored as the literal text null is shown as blank, like a missing one.
        if(city==null||city.equals("")||city.equals("null")){
            city = "";
        }
        // Province and city are joined without a separator, so province A and city B show as AB;
        // with no province only the city shows.
        if(pro==null||pro.equals("")){
            holder.contacts_add.setText(city);
        }else{
            holder.contacts_add.setText(pro+city);
        }
        return convertView;
    }

    class ViewHolder {
        AVObject avObject;
        RoundedImageView roundImageView;
        ImageView imageViewVip;
        TextView contacts_name;
        TextView contacts_sn;
        TextView contacts_add;
        TextView textViewGuanli;
        View layoutItem;

    }

    public ArrayList<AVObject> getAvObjects() {
        return avObjects;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it appear when the
     * list is next redrawn.
     */
    public void setAvObjects(ArrayList<AVObject> avObjects) {
        this.avObjects = avObjects;
    }

    public String getQunzhu() {
        return qunzhu;
    }

    public void setQunzhu(String qunzhu) {
        this.qunzhu = qunzhu;
    }

    public String getGuanliyuan() {
        return guanliyuan;
    }

    public void setGuanliyuan(String guanliyuan) {
        this.guanliyuan = guanliyuan;
    }
}
