/*
 * Binds a list of visit records, each holding a "visitor" user, to rows that show the visitor's
 * name, company and region, avatar, VIP badge, visit time and a friendship-status control. getView
 * sorts each visitor into a relation with getRelationBeen, which reads the local friend and
 * friend-request stores, and then shows at most one of four status views. Taps on a row are
 * forwarded to the supplied Handler. Taps on Add or Accept call addFriend or acceptFriend, which
 * change the row at once and restore it on failure only if the row still shows the same record.
 * Errors 3311 or 3312 for a non-VIP user open a dialog that leads to the VIP center.
 */
package galmeto.imzhimai.com.zhimai.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVACL;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequest;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequestDBHelper;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.dt.DynamicUtils;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;
import galmeto.imzhimai.com.zhimai.utils.IMUtils;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

/**
 * Adapter over the caller's list of visit records; relation state is recomputed on every bind
 * rather than stored per row.
 */
public class VisitHistoryItemAdapter extends BaseAdapter {
    /**
     * The constructor keeps the caller's list reference as is, so getCount and getItem read the
     * caller's current contents, and the owner must call notifyDataSetChanged after changing it.
     */
    private List<AVObject> listVisitor;
    /**
     * Receives VISIT_HISTORY_ITEM_CLICK messages whose arg1 is the row position and whose obj is
     * the visitor user.
     */
    private Handler handler;
    private Context context;

    public VisitHistoryItemAdapter(List<AVObject> listVisitor, Handler handler, Context context) {
        this.listVisitor = listVisitor;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listVisitor.size();
    }

    @Override
    public Object getItem(int position) {
        return listVisitor.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id no longer matches the same record once the list is
        // reordered or shrunk.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates and looks up child views only for a new row; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_my_visit_history, null);

            holder.tv_who = (TextView) convertView.findViewById(R.id.tv_who);//名字
            holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);//公司+省份+地区
            holder.imageViewFriendIcon = (RoundedImageView) convertView.findViewById(R.id.imageViewFriendIcon);
            holder.imageViewFriendVip = (ImageView) convertView.findViewById(R.id.imageViewFriendVip);
            holder.textViewOver = (TextView) convertView.findViewById(R.id.textViewOver);      // 已添加
            holder.buttonOk = (TextView) convertView.findViewById(R.id.buttonOk);              //同意
            holder.buttonAdd = (TextView) convertView.findViewById(R.id.buttonAdd);         //添加
            holder.textViewWait = (TextView) convertView.findViewById(R.id.textViewWait);        //已申请
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.rootView);             //根布局
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);            //时间

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so the name is cleared before binding; the null-visitor branch below
        // clears the remaining fields.
        holder.tv_who.setText("");
        // Records which record this row now shows; the async callbacks in addFriend and
        // acceptFriend compare against it before changing a row that may since have been rebound
        // to another record.
        holder.item = listVisitor.get(position);

        // A record without a visitor falls through to the branch that blanks the whole row.
        AVUser visitor = (AVUser)listVisitor.get(position).getAVObject("visitor");
        if (visitor != null) {
            String name = DynamicUtils.getDisplayName(visitor, context);
            holder.tv_who.setText(name);

            // n is the company's "sn", p the province and c the city, and each stays empty when
            // missing. For example n="X", p="P", c="C" gives "X PC", while n="" gives "PC" with no
            // leading space.
            String n = "", p = "", c = "";
            if (visitor.getAVObject("company") != null && visitor.getAVObject("company").getString("sn") != null){
                n = visitor.getAVObject("company").getString("sn");
            }
            if (visitor.get("province") !=null){
                p = visitor.getString("province");
            }
            if (visitor.getString("city") != null){
                c = visitor.getString("city");
            }
            //无公司
            if (n.equals("")){
                holder.tv_message.setText(n+p+c);
            }else {
                holder.tv_message.setText(n+" "+p+c);
            }

            // The colour is reset to black on every bind because a recycled row may still carry
            // the orange used for VIP names.
            holder.tv_who.setTextColor(Color.parseColor("#000000"));

            //vip
            if (visitor.getBoolean("vip")){
                holder.imageViewFriendVip.setVisibility(View.VISIBLE);
                holder.tv_who.setTextColor(Color.parseColor("#ff7800"));
            }else {
                holder.imageViewFriendVip.setVisibility(View.GONE);
            }

            AVFile avFileLogo = visitor.getAVFile("profile");
            // The placeholder is set first so a recycled row never shows the previous visitor's
            // avatar while the 150x150 thumbnail loads; Glide replaces any earlier load aimed at
            // the same view.
            holder.imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
            if (avFileLogo != null) {
                String url = avFileLogo.getThumbnailUrl(false, 150, 150);
                Glide.with(context).load(url).crossFade().into(holder.imageViewFriendIcon);
            }

            // The listener is set again on each bind so that it captures this bind's position.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    Message msg = new Message();
                    msg.what = Values.VISIT_HISTORY_ITEM_CLICK;
                    msg.arg1 = position;
                    msg.obj = listVisitor.get(position).getAVUser("visitor");
                    handler.sendMessage(msg);

                }
            });

            //时间
            holder.tv_time.setText(DateUtil.dateToString3(listVisitor.get(position).getUpdatedAt()));

            // The relation comes from local database state at bind time, so the status reflects
            // the cached friend and request data.
            int relationBeen = getRelationBeen(visitor);
            if (relationBeen == Values.PEOPLE_IS_MYSELF) {
                // 是自己，则什么都不要显示
                holder.textViewOver.setVisibility(View.GONE);
                holder.buttonOk.setVisibility(View.GONE);
                holder.buttonAdd.setVisibility(View.GONE);
                holder.textViewWait.setVisibility(View.GONE);
            } else if (relationBeen == Values.PEOPLE_WITH_MY_FRIEND) {
                // 是好友关系，则显示已添加
                holder.textViewOver.setVisibility(View.VISIBLE);
                holder.buttonOk.setVisibility(View.GONE);
                holder.buttonAdd.setVisibility(View.GONE);
                holder.textViewWait.setVisibility(View.GONE);
            } else if (relationBeen == Values.PEOPLE_NOT_MY_FRIEND_SEND_ME) {
                // 别人发给我的好友请求，则显示同意添加
                holder.textViewOver.setVisibility(View.GONE);
                holder.buttonOk.setVisibility(View.VISIBLE);
                holder.buttonAdd.setVisibility(View.GONE);
                holder.textViewWait.setVisibility(View.GONE);

                // Click listeners are attached only in the two actionable branches; in the other
                // branches the buttons are hidden, so a listener left over from a recycled row
                // cannot be reached.
                holder.buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder and its current item are passed so the async result can check
                        // whether this row still shows the same record.
                        acceptFriend(listVisitor.get(position).getAVUser("visitor"), context, holder.textViewOver, holder.buttonOk, holder.buttonAdd, holder.textViewWait, holder, holder.item);
                    }
                });
            } else if (relationBeen == Values.PEOPLE_NOT_MY_FRIEND_SEND_YOU) {
                // 是我发送的请求，在回复中，显示 已发送
                holder.textViewOver.setVisibility(View.GONE);
                holder.buttonOk.setVisibility(View.GONE);
                holder.buttonAdd.setVisibility(View.GONE);
                holder.textViewWait.setVisibility(View.VISIBLE);
            } else if (relationBeen == Values.PEOPLE_NOT_MY_FRIEND) {
                // 是没发过请求，显示添加
                holder.textViewOver.setVisibility(View.GONE);
                holder.buttonOk.setVisibility(View.GONE);
                holder.buttonAdd.setVisibility(View.VISIBLE);
                holder.textViewWait.setVisibility(View.GONE);

                holder.buttonAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addFriend(listVisitor.get(position).getAVUser("visitor"), context, holder.textViewOver, holder.buttonOk, holder.buttonAdd, holder.textViewWait, holder, holder.item);
                    }
                });
            }

        } else {
            // With no visitor, every field is blanked and the click listener is removed;
            // Glide.clear cancels a pending avatar load so that a late image cannot land on this
            // row.
            holder.tv_message.setText("");
            holder.tv_time.setText("");
            Glide.clear(holder.imageViewFriendIcon);
            holder.imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
            holder.imageViewFriendVip.setVisibility(View.GONE);
            holder.textViewOver.setVisibility(View.GONE);
            holder.buttonOk.setVisibility(View.GONE);
            holder.buttonAdd.setVisibility(View.GONE);
            holder.textViewWait.setVisibility(View.GONE);
            holder.rootView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Switches the row to the waiting state before the save completes, then creates a
     * FriendRequest object with type 0 and a greeting built from the current user's name. On
     * success the saved object is stored in the local request table. On failure, only a non-VIP
     * user with error 3311 or 3312 gets the row reset to Add and the VIP dialog. Other errors, and
     * any error for a VIP user, leave the row in the waiting state until it is rebound.
     */
    private void addFriend(final AVUser avObject, final Context context, final TextView textViewOver, final TextView buttonOk, final TextView buttonAdd, final TextView textViewWait, final ViewHolder holder, final AVObject item) {
        textViewOver.setVisibility(View.GONE);
        buttonOk.setVisibility(View.GONE);
        buttonAdd.setVisibility(View.GONE);
        textViewWait.setVisibility(View.VISIBLE);

        // The request is readable and writable only by the sender and the recipient, with public
        // access explicitly turned off.
        AVACL acl = new AVACL();
        acl.setReadAccess(AVUser.getCurrentUser(), true);
        acl.setWriteAccess(AVUser.getCurrentUser(), true);
        acl.setReadAccess(avObject, true);
        acl.setWriteAccess(avObject, true);
        acl.setPublicReadAccess(false);
        acl.setPublicWriteAccess(false);

        final AVObject avObject2 = new AVObject("FriendRequest");
        avObject2.put("owner", AVUser.getCurrentUser());
        avObject2.put("to", avObject);
        avObject2.put("type",0);
        avObject2.put("message", "我是" +AVUser.getCurrentUser().getString("name"));
        avObject2.setACL(acl);
        // With fetch-when-save, the server's saved fields are written back into avObject2, so the
        // local copy stored on success carries server-set values such as the objectId.
        avObject2.setFetchWhenSave(true);
        avObject2.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null){
                    // Puts the visitor user back under "to" after the fetch, so the locally saved
                    // request holds that user object.
                    avObject2.put("to", avObject);
                    FriendRequestDBHelper.getInstance().saveFriendRequestWithAVObj(avObject2);
                }else {
                    String errorCode = ErrorUtil.getErrorCode(e);
                    if (! AVUser.getCurrentUser().getBoolean("vip")) {
                        if (errorCode != null && (errorCode.equals("3312") || errorCode.equals("3311"))) {
                            // The row is restored only if it still shows the record the tap came
                            // from; otherwise a recycled row would be overwritten.
                            if (holder.item == item) {
                                textViewOver.setVisibility(View.GONE);
                                buttonOk.setVisibility(View.GONE);
                                buttonAdd.setVisibility(View.VISIBLE);
                                textViewWait.setVisibility(View.GONE);
                            }

                            String errorMsg = ErrorUtil.getErrorMessage(e);

                            // The left button opens VipCenterActivity and the right one only
                            // dismisses the dialog; the message text comes from the server error.
                            new MyCustomDialog(context, R.style.MyDialog, errorMsg, "开通会员", "取消", "提醒",
                                    new MyCustomDialog.DialogClickListener() {
                                        @Override
                                        public void onRightBtnClick(Dialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onLeftBtnClick(Dialog dialog) {
                                            Intent intent = new Intent(context, VipCenterActivity.class);
                                            context.startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Marks the row as added at once, then looks up the incoming request from this visitor in the
     * local table. If none is found, nothing is sent and the row stays marked as added. Otherwise
     * the cloud function acceptFriendRequest2 is called with the request's objectId. A returned
     * object is saved as a friend, and an acceptance message is sent to its "theFriend".
     */
    private void acceptFriend(final AVUser avObject, final Context context, final TextView textViewOver, final TextView buttonOk, final TextView buttonAdd, final TextView textViewWait, final ViewHolder holder, final AVObject item) {
        //接受好友申请的数据库操作,因为不知道服务端是否允许，所以先改为已添加
        textViewOver.setVisibility(View.VISIBLE);
        buttonOk.setVisibility(View.GONE);
        buttonAdd.setVisibility(View.GONE);
        textViewWait.setVisibility(View.GONE);

        final FriendRequest friendRequest =  FriendRequestDBHelper.getInstance(GalmeTo.app).getInFriendRequestByUserId(avObject.getObjectId());
        if (friendRequest != null) {
            Map<String,Object> parameters = new HashMap<>();
            parameters.put("objectId",friendRequest.getObjId());
            AVCloud.rpcFunctionInBackground("acceptFriendRequest2", parameters, new FunctionCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    // If the result and the error are both null, neither branch runs and the row
                    // stays marked as added.
                    if (avObject!=null) {
                        FriendDBHelper.getInstance(GalmeTo.app).saveAVObjectToFriend(avObject);
                        IMUtils.sendFriendAcceptMessageToUser(avObject.getAVObject("theFriend"));
                    }else  if (e!=null) {
                        // Puts the Accept button back only when the row still shows the same
                        // record.
                        if (holder.item == item) {
                            textViewOver.setVisibility(View.GONE);
                            buttonOk.setVisibility(View.VISIBLE);
                            buttonAdd.setVisibility(View.GONE);
                            textViewWait.setVisibility(View.GONE);
                        }
                        String errorCode = ErrorUtil.getErrorCode(e);
                        // Only non-VIP users get the VIP dialog for 3311 or
                        // 3312.
                        if (!AVUser.getCurrentUser().getBoolean("vip") && errorCode != null && (errorCode.equals("3312") || errorCode.equals("3311"))) {

                            String errorMsg = ErrorUtil.getErrorMessage(e);

                            new MyCustomDialog(context, R.style.MyDialog, errorMsg, "开通会员", "取消", "提醒",
                                    new MyCustomDialog.DialogClickListener() {
                                        @Override
                                        public void onRightBtnClick(Dialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onLeftBtnClick(Dialog dialog) {
                                            Intent intent = new Intent(context, VipCenterActivity.class);
                                            context.startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }else  if (errorCode != null && errorCode.equals("3313")) {
                            // Error 3313 shows an informational dialog with an empty left label,
                            // and both of its buttons only dismiss it.
                            String errorMsg = ErrorUtil.getErrorMessage(e);
                            new MyCustomDialog(context, R.style.MyDialog, errorMsg, "", "取消", "提醒", new MyCustomDialog.DialogClickListener() {
                                @Override
                                public void onRightBtnClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                                @Override
                                public void onLeftBtnClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();

                        }
                    }
                }
            });
        }
    }

    /**
     * 1 自己
     * 2 是好友
     * 3 对方发起的好友可接受
     * 4 等待对方接受好友申请
     * 5 可向对方发起好友申请
     * @param visitor
     */
    private int getRelationBeen(AVUser visitor) {
        // The checks run in a fixed order, and the first match wins: self, then friend, then any
        // stored request. A visitor who is already a friend is therefore shown as added even if a
        // request still exists. The initial 0 is overwritten on every path, and a logged-in
        // current user is required.
        int been =0;
        if (visitor.getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
            // 是自己，则什么都不要显示
            been = Values.PEOPLE_IS_MYSELF;
        } else if (FriendDBHelper.getInstance(context).isFriend(visitor.getObjectId())) {
            // 是好友关系，则显示已添加
            been = Values.PEOPLE_WITH_MY_FRIEND;
        } else if (FriendRequestDBHelper.getInstance(context).isFriendRequestExists(visitor.getObjectId())) {
            // isTo being true means the stored request was sent by the current user to this
            // visitor, so the row shows waiting; otherwise the request came from the visitor and
            // can be accepted.
            if (FriendRequestDBHelper.getInstance(context).isTo(visitor.getObjectId())) {
                // 是我发送的请求，在回复中，显示 已发送
                been = Values.PEOPLE_NOT_MY_FRIEND_SEND_YOU;
            } else {
                //别人发给我的好友请求，则显示同意添加
                been = Values.PEOPLE_NOT_MY_FRIEND_SEND_ME;
            }
        } else {
            // 是没发过请求，显示添加
            been = Values.PEOPLE_NOT_MY_FRIEND;
        }
        return been;
    }

    /**
     * Orders records by the uppercased first letter of the pinyin spelling of the "theFriend"
     * name, so records with the same initial compare as equal. Names that are missing or fail
     * isPinYinAndZiMu get "~", which comes after A to Z: "Z" versus "~" gives a negative result.
     */
    public class ComparatorPY implements Comparator<AVObject> {
        @Override
        public int compare(AVObject lhs, AVObject rhs) {
            // The "~" default stays in place when "theFriend" is absent and the lookup throws.
            String namelhs = "~", namerhs = "~";
            String str1 = "", str2 = "";
            try {
                namelhs = lhs.getAVObject("theFriend").getString("name");
            } catch (Exception e) {
            }
            try {
                namerhs = rhs.getAVObject("theFriend").getString("name");
            } catch (Exception e) {
            }

            // If the pinyin step throws partway, an initial that was never set stays "" and sorts
            // before every letter.
            try {
                if(Utils.isPinYinAndZiMu(namelhs)) {
                    str1 = PinyinUtils.getFirstSpell(namelhs).substring(0,1).toUpperCase();
                } else {
                    str1 = "~";
                }
                if(Utils.isPinYinAndZiMu(namerhs)) {
                    str2 = PinyinUtils.getFirstSpell(namerhs).substring(0,1).toUpperCase();
                } else {
                    str2 = "~";
                }
            } catch (Exception e) {
            }

            return str1.compareToIgnoreCase(str2);
        }
    }

    /**
     * Caches the row's child views along with the record currently bound, which the async
     * callbacks use to detect recycling.
     */
    class ViewHolder {
        private AVObject item;
        private TextView tv_who;       //名字
        private TextView tv_message;

        private RoundedImageView imageViewFriendIcon;
        private ImageView        imageViewFriendVip;
        private TextView         textViewOver;      // 已添加
        private TextView buttonOk;              //同意
        private TextView buttonAdd;              //添加
        private TextView textViewWait;           //已申请
        private LinearLayout rootView;
        private TextView tv_time;
    }
}
