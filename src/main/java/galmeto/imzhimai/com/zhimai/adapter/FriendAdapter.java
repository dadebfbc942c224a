/*
 * Binds a list of Friend records to rows of an alphabetical contact list, filling in the avatar,
 * name, region, number and VIP marks. A letter header is shown only where a new letter section
 * starts. updateListView swaps the list in, and getView reads it by position, also looking at the
 * row above to decide on the header. Rows are recycled through a ViewHolder stored as the view
 * tag, and section letters come from each name's PinyinUtils first spelling.
 */
package galmeto.imzhimai.com.zhimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.db.greendao.Friend;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;

public class FriendAdapter extends BaseAdapter {

    private   LayoutInflater m_inflater;
    /**
     * Null until updateListView is first called; getCount reports 0 then, so no rows are
     * requested.
     */
    private ArrayList<Friend> friends;
    private Context context;
    public FriendAdapter(Context context) {
        m_inflater = LayoutInflater.from(context);
        this.context=context;
    }
    /**
     * Replaces the backing list by reference without refreshing the view, so the caller triggers
     * the redraw. Headers appear wherever a row's letter differs from the row above, so an
     * unsorted list would repeat letters.
     */
    public  void updateListView(ArrayList<Friend> list1){
        friends=new ArrayList<Friend>();
        friends=list1;
    }
    @Override
    public int getCount() {
        return (friends==null) ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when the list changes.
        return position;
    }

    /**
     * The deprecation warning comes from Resources.getColor(int), used for the name colour below.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        ViewHolder holder;
        // A fresh row is inflated when nothing is recycled or the recycled view carries no holder
        // tag; otherwise the cached holder is reused.
        if( (convertView == null) || ((convertView!=null) && (convertView.getTag()==null)) ) {

            holder = new ViewHolder();
            convertView = m_inflater.inflate(R.layout.item_friend_list, null);

            holder.viewLine = convertView.findViewById(R.id.viewLine);

            // letter tag TextView
            holder.letterTag = (TextView) convertView.findViewById(R.id.pb_item_LetterTag);

            // sn TextView
            holder.contacts_sn = (TextView) convertView.findViewById(R.id.contacts_sn);
            //vip标识
            holder.imageViewFriendVip = (ImageView) convertView.findViewById(R.id.imageViewFriendVip);
            // name TextView
            holder.name = (TextView)convertView.findViewById(R.id.contacts_name);

            // number TextView
            holder.number = (TextView)convertView.findViewById(R.id.contacts_number);

            // icon ImageView
            holder.imageViewFriendIcon = (ImageView)convertView.findViewById(R.id.imageViewFriendIcon);

            //vip level
            holder.vipLevel = (ImageView)convertView.findViewById(R.id.friend_item_vip_level);


            convertView.setTag(holder);

        } else {

            holder = (ViewHolder)convertView.getTag();
        }
        if(holder !=null) {
            Friend friend = friends.get(position);
            String fname="";      //姓名
            String fAddress="";     //地址
            String sn="";          //号码
            String city="";        //城市
            boolean isVip=false;            //好友是否为vip
            int vipLevel = 0;

            // The avatar loads from the friend's URL with a cross-fade and falls back to a default
            // list icon when loading fails.
            Glide.with(context).load(friend.getUrl()).error(R.drawable.fragment_people_back_list_icon).crossFade().into(holder.imageViewFriendIcon);
            if(friend!=null){
                // The display name falls back to getZm when the name is null or empty; the row
                // above gets the same fallback further down, so both letters come from comparable
                // text.
                fname = friend.getName();
                if(   fname==null || fname.equals("")  ){
                    fname = friend.getZm();
                }

                fAddress = friend.getProvince();
                if( fAddress==null ){
                    fAddress = "";
                }
                city = friend.getCity();
                if( city==null ){
                    city = "";
                }

                sn = friend.getSn();
                isVip = friend.getVip();
                vipLevel = friend.getVl();
            }

            // Province and city are joined with no separator, and null parts count as empty; e.g.
            // "广东" + "深圳" shows "广东深圳".
            holder.number.setText( fAddress + city);

            holder.name.setText(fname);
            // Visibility and colour are set in both branches because a recycled row may still show
            // the previous friend's VIP state.
            if( isVip ){

                // 好友为vip
                holder.imageViewFriendVip.setVisibility(View.VISIBLE);
                holder.name.setTextColor(context.getResources().getColor(R.color.vip_name_color));

            }else{
                holder.imageViewFriendVip.setVisibility(View.GONE);
                holder.name.setTextColor(context.getResources().getColor(R.color.list_first_color));

            }
            //vip等级图标
            if(isVip && vipLevel == 0){
                holder.vipLevel.setVisibility(View.GONE);
            }else if(isVip && vipLevel >= 1  && vipLevel < 3){
                holder.vipLevel.setVisibility(View.VISIBLE);
                holder.vipLevel.setBackgroundResource(R.drawable.icon_vip_level1);
            }else if(isVip && vipLevel >=3 && vipLevel < 5){
                holder.vipLevel.setVisibility(View.VISIBLE);
                holder.vipLevel.setBackgroundResource(R.drawable.icon_vip_level3);
            }else if(isVip && vipLevel>=5){
                holder.vipLevel.setVisibility(View.VISIBLE);
                holder.vipLevel.setBackgroundResource(R.drawable.icon_vip_level5);
            }else{
                holder.vipLevel.setVisibility(View.GONE);
            }
            // The number label is hidden when sn is missing, so the row does not keep a recycled
            // number.
            if(sn==null||sn.equals("")){
                holder.contacts_sn.setVisibility(View.GONE);
            }else{
                holder.contacts_sn.setVisibility(View.VISIBLE);
                holder.contacts_sn.setText(sn);
            }

            String currentStr="";
            // A name passing Utils.isPinYinAndZiMu gets the upper-cased first character of its
            // first spelling as its section letter; any other name, including an empty one, falls
            // under "#".
            if ( fname.length() > 0 && Utils.isPinYinAndZiMu(fname) ) {
                currentStr = PinyinUtils.getFirstSpell(fname).substring(0, 1).toUpperCase();
            }else{
                currentStr = "#";
            }

            // The first row always shows its header and divider; a friend flagged by
            // getFriendIsNull shows the fixed label "我" instead of a letter.
            if(position==0){

                if (  friend.getFriendIsNull() )  {
                    holder.letterTag.setVisibility(View.VISIBLE);
                    holder.letterTag.setText("我");
                    holder.viewLine.setVisibility(View.VISIBLE);
                }else{
                    holder.letterTag.setVisibility(View.VISIBLE);
                    holder.letterTag.setText(currentStr);
                    holder.viewLine.setVisibility(View.VISIBLE);
                }
            }else{

                // Past the first row, a friend flagged by getFriendIsNull always opens a section
                // with its own letter, without comparing against the row above.
                if (  friend.getFriendIsNull() )  {
                    holder.letterTag.setVisibility(View.VISIBLE);
                    holder.letterTag.setText(currentStr);
                    holder.viewLine.setVisibility(View.VISIBLE);

                }else{   //!friends.get(position).getFriendIsNull()


                    String PreStr = "";


                    String fupname = friends.get(position - 1).getName();
                    if( fupname ==null || fupname.equals("") ){
                        fupname = friends.get(position - 1).getZm();
                    }
                    if ( fupname.length() > 0 && Utils.isPinYinAndZiMu(fupname) ) {
                        PreStr = PinyinUtils.getFirstSpell(fupname).substring(0, 1).toUpperCase();
                        // When the row above is the logged-in user's own entry (same "name") and
                        // its letter is A, it counts as B. So if this row's letter is also A, it
                        // compares A against B and still shows an A header.
                        if (AVUser.getCurrentUser().has("name")) {
                            if (AVUser.getCurrentUser().getString("name").equals(fupname)) {
                                if (PreStr.equals("A")) {
                                    PreStr = "B";
                                }

                            }
                        }
                    }else{
                        PreStr = "#";
                    }



                    // Matching letters hide both the header and the divider, so the row joins the
                    // section above.
                    if( currentStr.equals( PreStr )){
                        holder.letterTag.setVisibility(View.GONE);
                        holder.viewLine.setVisibility(View.GONE);
                    }else{
                        holder.letterTag.setVisibility(View.VISIBLE);
                        holder.letterTag.setText(currentStr);
                        holder.viewLine.setVisibility(View.VISIBLE);
                    }
                }

            }


        }
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once at inflation and reused through the view tag.
     */
    class ViewHolder {


        View viewLine;
        TextView letterTag;
        TextView contacts_sn;
        TextView name;
        TextView number;
        ImageView imageViewFriendIcon;  //好友头像
        ImageView imageViewFriendVip; //  是否是vip
        ImageView vipLevel;   //vip等级图标
    }
}
