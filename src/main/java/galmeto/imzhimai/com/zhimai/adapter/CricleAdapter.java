/*
 * Backs a ListView of user cards mixed with section header rows, built from a list of AVObject
 * records handed in through setAvObjects. getView shows a header when a record has a non-empty
 * "tag" field. Otherwise it fills a card and picks one of four friend-status widgets by checking
 * the current user and the local friend and friend-request databases. The add button saves a
 * FriendRequest object in the background, and the accept button calls the acceptFriendRequest2
 * cloud function. Both switch the row's widgets at once and restore them on failure, but only
 * while the holder still shows the same record. ComparatorPY orders records by the initial letter
 * of a nested friend's name.
 */
package galmeto.imzhimai.com.zhimai.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVACL;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequest;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequestDBHelper;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;
import galmeto.imzhimai.com.zhimai.utils.IMUtils;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

public class CricleAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Rows are read straight from this list. It stays null until setAvObjects is called, and
     * getCount reports zero until then. The caller's reference is kept as is, so edits the caller
     * makes to the list appear after the next notifyDataSetChanged.
     */
    private ArrayList<AVObject> avObjects;

    public CricleAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows before data arrives.
        return avObjects == null ? 0 : avObjects.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setAvObjects was called; a position outside the list throws
        // IndexOutOfBoundsException from ArrayList.
        return avObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; nothing in this adapter maps ids back to records.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A holder is built once per inflated view and stored as its tag, so recycled views skip
        // the findViewById lookups.
        if(convertView == null){
            holder = new ViewHolder();
            // Inflating with a null parent means the parent's layout params are not applied to the
            // row root.
            convertView = inflater.inflate(R.layout.item_cricle_list,null);
            holder.layoutTag = convertView.findViewById(R.id.layoutTag);
            holder.textViewTag = (TextView) convertView.findViewById(R.id.textViewTag);
            holder.layoutMsg = convertView.findViewById(R.id.layoutMsg);
            holder.roundImageView = (RoundedImageView) convertView.findViewById(R.id.roundImageView);
            holder.imageViewFriendVip = (ImageView)convertView.findViewById(R.id.imageViewFriendVip);
            holder.contacts_name = (TextView)convertView.findViewById(R.id.contacts_name);
            holder.contacts_sn = (TextView) convertView.findViewById(R.id.contacts_sn);
            holder.contacts_add = (TextView) convertView.findViewById(R.id.contacts_add);
            holder.textViewOver = (TextView) convertView.findViewById(R.id.textViewOver);
            holder.buttonOk = (TextView) convertView.findViewById(R.id.buttonOk);
            holder.buttonAdd = (TextView) convertView.findViewById(R.id.buttonAdd);
            holder.textViewWait = (TextView) convertView.findViewById(R.id.textViewWait);
            holder.viplevel = (ImageView) convertView.findViewById(R.id.people_item_vip_level);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        AVObject avObject = avObjects.get(position);
        // Records which record the recycled row currently shows; the async callbacks below compare
        // against it before touching the row.
        holder.avObject = avObject;

        String tagMsg = null;
        try {
            // A missing "tag" makes get return null, so toString throws; the exception is
            // swallowed and tagMsg stays null, which selects the card layout.
            tagMsg = avObject.get("tag").toString();
        }catch (Exception e){}
        if (tagMsg == null || tagMsg.equals("")){
            holder.layoutTag.setVisibility(View.GONE);
            holder.layoutMsg.setVisibility(View.VISIBLE);

            // The checks run in this order and the first match wins: own card, existing friend,
            // outgoing request (isTo), incoming request (isCome), else addable. A user who is
            // already a friend but also has a pending request therefore shows the "over" text.
            // Every branch sets all four widgets because a recycled row may still show another
            // record's state.
            if (avObject.getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
                //自己的名片
                holder.textViewOver.setVisibility(View.GONE);
                holder.buttonOk.setVisibility(View.GONE);
                holder.buttonAdd.setVisibility(View.GONE);
                holder.textViewWait.setVisibility(View.GONE);
            }else if(FriendDBHelper.getInstance(context).isFriend(avObject.getObjectId())){
                //已经是好友的名片
                holder.textViewOver.setVisibility(View.VISIBLE);
                holder.buttonOk.setVisibility(View.GONE);
                holder.buttonAdd.setVisibility(View.GONE);
                holder.textViewWait.setVisibility(View.GONE);
            }else if(FriendRequestDBHelper.getInstance(context).isTo(avObject.getObjectId())){
                //等待同意的名片
                holder.textViewOver.setVisibility(View.GONE);
                holder.buttonOk.setVisibility(View.GONE);
                holder.buttonAdd.setVisibility(View.GONE);
                holder.textViewWait.setVisibility(View.VISIBLE);
            }else if(FriendRequestDBHelper.getInstance(context).isCome(avObject.getObjectId())){
                //马上接受的名片
                holder.textViewOver.setVisibility(View.GONE);
                holder.buttonOk.setVisibility(View.VISIBLE);
                holder.buttonAdd.setVisibility(View.GONE);
                holder.textViewWait.setVisibility(View.GONE);
            }else {
                //可以添加的名片
                holder.textViewOver.setVisibility(View.GONE);
                holder.buttonOk.setVisibility(View.GONE);
                holder.buttonAdd.setVisibility(View.VISIBLE);
                holder.textViewWait.setVisibility(View.GONE);
            }


            String name="";
            try {
                // Each field is read in its own try, so one failing read leaves only that value at
                // its default and the others still fill in.
                name = avObject.getString("name");
            } catch (Exception e) {

            }
            String com = "";
            try {
                // A missing company makes getAVObject return null and the chained call throw,
                // leaving com empty, which hides the company line below.
                com = avObject.getAVObject("company").getString("sn");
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
                AVFile ap = avObject.getAVFile("profile");
                // Requests a 150 by 150 thumbnail; a missing profile file throws here and leaves
                // url null, which selects the placeholder image.
                url =  ap.getThumbnailUrl(false, 150, 150);
            }catch (Exception e){

            }
            boolean isVip = false;
            int vipLevel = 0;
            // vip and vl are read together; if either read throws, isVip is forced false and the
            // level icon is hidden.
            try {
                isVip = avObject.getBoolean("vip");
                vipLevel = avObject.getInt("vl");
            }catch (Exception e){
                isVip = false;
            }

            if(!TextUtils.isEmpty(url)){
                Glide.with(context).load(url).error(R.drawable.fragment_people_back_list_icon).crossFade().into(holder.roundImageView);
            }else {
                // Clearing the view cancels any Glide load still pending for the record this
                // recycled row showed before, so it cannot replace the placeholder later.
                Glide.clear(holder.roundImageView);
                holder.roundImageView.setImageResource(R.drawable.fragment_people_back_list_icon);
            }

            if(isVip){
                holder.imageViewFriendVip.setVisibility(View.VISIBLE);
                holder.contacts_name.setTextColor(context.getResources().getColor(R.color.vip_name_color));
            }else {
                holder.contacts_name.setTextColor(context.getResources().getColor(R.color.list_first_color));
                holder.imageViewFriendVip.setVisibility(View.GONE);
            }
            // Level mapping for VIP users: vl 0 hides the icon, 1 to 2 shows level1, 3 to 4 shows
            // level3, and 5 or more shows level5; for example vl 4 picks icon_vip_level3. Non-VIP
            // users and negative levels fall to the last branch.
            if (isVip && vipLevel == 0){
                holder.viplevel.setVisibility(View.GONE);
            }else if(isVip && vipLevel >= 1 && vipLevel < 3){
                holder.viplevel.setVisibility(View.VISIBLE);
                holder.viplevel.setBackgroundResource(R.drawable.icon_vip_level1);
            }else if(isVip && vipLevel >= 3 && vipLevel < 5){
                holder.viplevel.setVisibility(View.VISIBLE);
                holder.viplevel.setBackgroundResource(R.drawable.icon_vip_level3);
            }else if(isVip && vipLevel >= 5){
                holder.viplevel.setVisibility(View.VISIBLE);
                holder.viplevel.setBackgroundResource(R.drawable.icon_vip_level5);
            }else {
                holder.viplevel.setVisibility(View.GONE);
            }

            holder.contacts_name.setText(name);

            // The company line is shown only when the "sn" value was read as a non-empty string.
            if ("".equals(com)) {
                holder.contacts_sn
                        .setVisibility(View.GONE);
            } else {
                holder.contacts_sn
                        .setVisibility(View.VISIBLE);
                holder.contacts_sn.setText(com);
            }
            // Province and city are joined with no separator and then trimmed; for example
            // "Zhejiang" and "Hangzhou" give "ZhejiangHangzhou". If only one is set, only that one
            // is shown, and if both are empty or null the line is hidden.
            if (pro == null || pro.equals("")) {
                if (city == null || city.equals("")) {
                    holder.contacts_add
                            .setVisibility(View.GONE);
                } else {
                    holder.contacts_add
                            .setVisibility(View.VISIBLE);
                    holder.contacts_add.setText(city.trim());
                }
            } else {
                holder.contacts_add
                        .setVisibility(View.VISIBLE);
                if (city == null || city.equals("")) {
                    holder.contacts_add.setText(pro.trim());
                } else {
                    holder.contacts_add.setText((pro + city).trim());
                }
            }
        }else {
            // Header rows only swap layouts; the card widgets keep whatever a previous record left
            // in them, hidden under layoutMsg.
            holder.layoutTag.setVisibility(View.VISIBLE);
            holder.layoutMsg.setVisibility(View.GONE);
            holder.textViewTag.setText(tagMsg);
        }

        // The listeners are reassigned on every getView, so each click acts on the record bound in
        // this call rather than on one the recycled view showed earlier.
        final ViewHolder holderRef  = holder;
        holder.buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row switches to the waiting state before the save completes; the error
                // branch below switches it back.
                holderRef.textViewOver.setVisibility(View.GONE);
                holderRef.buttonOk.setVisibility(View.GONE);
                holderRef.buttonAdd.setVisibility(View.GONE);
                holderRef.textViewWait.setVisibility(View.VISIBLE);

                // The request can be read and written only by the sender and the target user, with
                // public read and write turned off.
                final AVACL acl = new AVACL();
                acl.setReadAccess(AVUser.getCurrentUser(), true);
                acl.setWriteAccess(AVUser.getCurrentUser(),true);
                try {
                    // The cast throws ClassCastException if the record is not an AVUser instance;
                    // the exception is logged and only the sender keeps access.
                    acl.setReadAccess((AVUser) avObject, true);
                    acl.setWriteAccess((AVUser) avObject, true);
                }catch (Exception e){
                    Log.e("exception",e.getMessage());
                }
                acl.setPublicReadAccess(false);
                acl.setPublicWriteAccess(false);

                // Type 0 with the sender as owner and the shown record as "to"; the message is a
                // greeting built from the sender's "name".
                final AVObject friendRequest = new AVObject("FriendRequest");
                friendRequest.put("owner", AVUser.getCurrentUser());
                friendRequest.put("to", avObject);
                friendRequest.put("type", 0);
                friendRequest.put("message", "我是"+ AVUser.getCurrentUser().getString("name") );
                friendRequest.setACL(acl);
                // Makes the save return the server's field values, so the object copied into the
                // local request database carries server-assigned fields such as its objectId.
                friendRequest.setFetchWhenSave(true);
                friendRequest.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // On success, "to" is set again to the shown record before the request
                            // is written to the local request database.
                            friendRequest.put("to", avObject);
                            FriendRequestDBHelper.getInstance().saveFriendRequestWithAVObj(friendRequest);
                        } else {
                            String errorCode = ErrorUtil.getErrorCode(e);
                            String errorMsg = ErrorUtil.getErrorMessage(e);
                            // Code 3306 only shows a toast and leaves the row in the waiting
                            // state.
                            if (errorCode.equals("3306")){
                                Toast.makeText(context,"重复的好友请求",Toast.LENGTH_SHORT).show();
                            }else {
                                // Restores the add button only if the holder has not been recycled
                                // to another record while the save ran.
                                if (holderRef.avObject == avObject) {
                                    holderRef.textViewOver.setVisibility(View.GONE);
                                    holderRef.buttonOk.setVisibility(View.GONE);
                                    holderRef.buttonAdd.setVisibility(View.VISIBLE);
                                    holderRef.textViewWait.setVisibility(View.GONE);
                                }
                                // For codes 3311 and 3312, non-VIP users get a dialog whose left
                                // button opens VipCenterActivity, and VIP users get a notice with
                                // one confirm button. Any other code only restores the row.
                                if (!AVUser.getCurrentUser().getBoolean("vip") && errorCode != null && (errorCode.equals("3312") || errorCode.equals("3311"))) {
                                    MyCustomDialog dialog = new MyCustomDialog(context, R.style.MyDialog,
                                            errorMsg, "开通会员", "取消", "提醒",
                                            new MyCustomDialog.DialogClickListener() {

                                                @Override
                                                public void onRightBtnClick(
                                                        Dialog dialog) {

                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onLeftBtnClick(
                                                        Dialog dialog) {
                                                    // Starts the activity from the context passed to the
                                                    // constructor.
                                                    Intent intent = new Intent(context, VipCenterActivity.class);
                                                    context.startActivity(intent);
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.show();
                                }else if (AVUser.getCurrentUser().getBoolean("vip") && errorCode != null && ("3312".equals(errorCode) || "3311".equals(errorCode))) {
                                    MyCustomDialog dialog = new MyCustomDialog(context, R.style.MyDialog,
                                            errorMsg, "确定", "", "提醒",
                                            new MyCustomDialog.DialogClickListener() {

                                                @Override
                                                public void onRightBtnClick(
                                                        Dialog dialog) {

                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onLeftBtnClick(
                                                        Dialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.show();
                                }
                            }
                        }
                    }
                });

            }
        });

        holder.buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row shows "over" at once. Any error puts the accept button back.
                holderRef.textViewOver.setVisibility(View.VISIBLE);
                holderRef.buttonOk.setVisibility(View.GONE);
                holderRef.buttonAdd.setVisibility(View.GONE);
                holderRef.textViewWait.setVisibility(View.GONE);
                // Looks up the incoming request from this user in the local database. If none is
                // found, no call is made and the row keeps the "over" state set above.
                FriendRequest friendRequest = FriendRequestDBHelper.getInstance(GalmeTo.app).getInFriendRequestByUserId(avObject.getObjectId());
                if (friendRequest != null){
                    Map<String, Object> params = new HashMap<String, Object>();
                    // The cloud function takes the stored request's object id, not the user's id.
                    params.put("objectId", friendRequest.getObjId());
                    AVCloud.rpcFunctionInBackground("acceptFriendRequest2", params, new FunctionCallback<AVObject>() {
                        @Override
                        public void done(AVObject friend,
                                         AVException e) {
                            if(e != null) {
                                if (holderRef.avObject == avObject) {
                                    holderRef.textViewOver.setVisibility(View.GONE);
                                    holderRef.buttonOk.setVisibility(View.VISIBLE);
                                    holderRef.buttonAdd.setVisibility(View.GONE);
                                    holderRef.textViewWait.setVisibility(View.GONE);
                                }
                                String errorCode = ErrorUtil.getErrorCode(e);

                                // By grouping, 3311 matches for any user, while 3312 matches only
                                // for non-VIP users. 3313 shows its own message; any other
                                // error, including 3312 for a VIP, shows none.
                                if((!AVUser.getCurrentUser().getBoolean("vip") && errorCode != null && errorCode.equals("3312")) || errorCode.equals("3311")) {
                                    String errorMsg = ErrorUtil.getErrorMessage(e);
                                    // 好友数量超过上限时提示开通会员
                                    MyCustomDialog dialog = new MyCustomDialog(context, R.style.MyDialog,
                                            errorMsg, "开通会员", "取消", "提醒",
                                            new MyCustomDialog.DialogClickListener() {

                                                @Override
                                                public void onRightBtnClick(
                                                        Dialog dialog) {

                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onLeftBtnClick(
                                                        Dialog dialog) {
                                                    Intent intent = new Intent(context, VipCenterActivity.class);
                                                    context.startActivity(intent);
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.show();
                                }else if(errorCode != null && errorCode.equals("3313")) {
                                    String errorMsg = ErrorUtil.getErrorMessage(e);
                                    // Code 3313 shows its message with an empty left label and
                                    // only a cancel button.
                                    MyCustomDialog dialog = new MyCustomDialog(context, R.style.MyDialog,
                                            errorMsg, "",
                                            "取消", "提醒",
                                            new MyCustomDialog.DialogClickListener() {

                                                @Override
                                                public void onRightBtnClick(
                                                        Dialog dialog) {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onLeftBtnClick(
                                                        Dialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.show();
                                }
                            }else if(friend != null){

                                // The returned friend record is stored locally, and an acceptance
                                // message goes to its "theFriend" object. A null result with no
                                // error stores nothing and leaves the row showing "over".
                                FriendDBHelper.getInstance(GalmeTo.app).saveAVObjectToFriend(friend);

                                IMUtils.sendFriendAcceptMessageToUser(friend.getAVObject("theFriend"));

                            }
                        }
                    });
                }
            }
        });

        return convertView;
    }
    /**
     * Each field caches one view of an inflated row. avObject is the guard the click callbacks
     * compare against so they leave a reused row alone.
     */
    class ViewHolder {
        AVObject avObject;

        View layoutTag;
        TextView textViewTag;

        View layoutMsg;
        RoundedImageView roundImageView;
        ImageView imageViewFriendVip;
        TextView contacts_name;
        TextView contacts_sn;
        TextView contacts_add;
        TextView textViewOver,buttonOk,buttonAdd,textViewWait;
        ImageView viplevel;
    }


    public ArrayList<AVObject> getAvObjects() {
        return avObjects;
    }

    public void setAvObjects(ArrayList<AVObject> avObjects) {
        this.avObjects = avObjects;
    }

    /**
     * Compares by the "name" inside each record's "theFriend" object, not the record's own name,
     * and only by its first letter, so names with the same initial compare equal. A missing friend
     * or name falls back to "~".
     */
    public class ComparatorPY implements Comparator<AVObject> {

        @Override
        public int compare(AVObject lhs, AVObject rhs) {

            String str1="", str2="";
            String namelhs = "~";
            try {
                namelhs = lhs.getAVObject("theFriend").getString("name");
            }catch (Exception e){

            }
            String namerhs = "~";
            try {
                namerhs = rhs.getAVObject("theFriend").getString("name");
            }catch (Exception e){

            }
            try {
                str1 = "";
                str2 = "";

                // Names accepted by Utils.isPinYinAndZiMu map to the uppercased first letter of
                // PinyinUtils.getFirstSpell, and the rest map to "~". "~" comes after "Z" in
                // character order, so those names sort last; for example "Zhang" against "li"
                // compares "Z" to "L" and returns a positive value.
                if(Utils.isPinYinAndZiMu(namelhs)){
                    str1 = (PinyinUtils.getFirstSpell(namelhs)).substring(0, 1).toUpperCase();
                }else {
                    str1 = "~";
                }
                if(Utils.isPinYinAndZiMu(namerhs)){
                    str2 = (PinyinUtils.getFirstSpell(namerhs)).substring(0, 1).toUpperCase();
                }else {
                    str2 = "~";
                }
            }catch (Exception e){

            }

            // compareToIgnoreCase is used although both keys are already uppercase or "~".
            return str1.compareToIgnoreCase(str2);
        }
    }
}
