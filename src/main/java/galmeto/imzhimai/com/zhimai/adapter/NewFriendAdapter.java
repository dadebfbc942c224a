package galmeto.imzhimai.com.zhimai.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequest;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;
import galmeto.imzhimai.com.zhimai.utils.IMUtils;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

/**
 * Lists friend requests where the current user is either sender or recipient. Each row shows
 * exactly one of four states: already friends, accept, waiting, or add.
 */
public class NewFriendAdapter extends BaseAdapter {

    private ArrayList<FriendRequest> friendRequests;
    private Context context;
    private LayoutInflater inflater;
    private AVObject avFriendRequest;

    public NewFriendAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Returns 0 until setFriendRequests has been called, so the adapter can be attached to a
        // list before any data arrives.
        return friendRequests == null ? 0 : friendRequests.size();
    }

    @Override
    public Object getItem(int position) {
        return friendRequests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageLoader.getInstance();
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_new_friend_list, null);
            holder.imageViewFriendIcon = (RoundedImageView) convertView.findViewById(R.id.imageViewFriendIcon);
            holder.imageViewFriendVip = (ImageView) convertView.findViewById(R.id.imageViewFriendVip);
            holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            holder.textViewMsg = (TextView) convertView.findViewById(R.id.textViewMsg);
            holder.textViewWait = (TextView) convertView.findViewById(R.id.textViewWait);
            holder.textViewOver = (TextView) convertView.findViewById(R.id.textViewOver);
            holder.buttonOk = (TextView) convertView.findViewById(R.id.buttonOk);
            holder.buttonAdd = (TextView) convertView.findViewById(R.id.buttonAdd);
            holder.vipLevel = (ImageView) convertView.findViewById(R.id.newfriend_item_vip_level);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }
        final FriendRequest friendRequest = friendRequests.get(position);
        holder.friendRequest = friendRequest;
        try {
            String friendUserid = "";
            // The other party is the sender when the current user is the recipient, and the
            // recipient otherwise. A logged-in user is required here; if reading it throws, the
            // outer catch returns the row as it is.
            if (friendRequest.getToObjId().equals(AVUser.getCurrentUser().getObjectId())) {
                friendUserid = friendRequest.getOwerObjId();
            } else {
                friendUserid = friendRequest.getToObjId();
            }

            // The local friend table takes precedence over the request's direction. An existing
            // friend shows only the "over" label, whoever sent the request.
            boolean isFriend = FriendDBHelper.getInstance(context).isFriend(friendUserid);
            if (isFriend) {
                holder.buttonAdd.setVisibility(View.GONE);
                holder.buttonOk.setVisibility(View.GONE);
                holder.textViewWait.setVisibility(View.GONE);
                holder.textViewOver.setVisibility(View.VISIBLE);
            } else {
                // The recipient sees the accept button and the sender sees "wait". A request
                // involving neither of them shows add. Every branch sets all four views, so a
                // recycled row never keeps another row's state.
                if (friendRequest.getToObjId().equals(AVUser.getCurrentUser().getObjectId())) {
                        holder.buttonAdd.setVisibility(View.GONE);
                        holder.buttonOk.setVisibility(View.VISIBLE);
                        holder.textViewWait.setVisibility(View.GONE);
                        holder.textViewOver.setVisibility(View.GONE);
                } else {
                    if (friendRequest.getOwerObjId().equals(AVUser.getCurrentUser().getObjectId())) {
                        holder.buttonAdd.setVisibility(View.GONE);
                        holder.buttonOk.setVisibility(View.GONE);
                        holder.textViewWait.setVisibility(View.VISIBLE);
                        holder.textViewOver.setVisibility(View.GONE);
                    }else {
                        holder.buttonAdd.setVisibility(View.VISIBLE);
                        holder.buttonOk.setVisibility(View.GONE);
                        holder.textViewWait.setVisibility(View.GONE);
                        holder.textViewOver.setVisibility(View.GONE);
                    }

                }
            }
            try {
                boolean vip = friendRequest.getOwerVip();
                // vl is banded as follows: 0 or negative shows no icon, 1–2 shows level1, 3–4
                // shows level3, and 5 or more shows level5. For example, vl 4 gives the level3
                // icon.
                int vl = friendRequest.getVl();
                if (vip) {
                    holder.textViewName.setTextColor(context.getResources().getColor(R.color.vip_name_color));
                    holder.imageViewFriendVip.setVisibility(View.VISIBLE);
                    if (vl == 0) {
                        holder.vipLevel.setVisibility(View.GONE);
                    } else if (vl >= 1 && vl < 3) {
                        holder.vipLevel.setVisibility(View.VISIBLE);
                        holder.vipLevel.setBackgroundResource(R.drawable.icon_vip_level1);
                    } else if (vl >= 3 && vl < 5) {
                        holder.vipLevel.setVisibility(View.VISIBLE);
                        holder.vipLevel.setBackgroundResource(R.drawable.icon_vip_level3);
                    } else if (vl >= 5) {
                        holder.vipLevel.setVisibility(View.VISIBLE);
                        holder.vipLevel.setBackgroundResource(R.drawable.icon_vip_level5);
                    } else {
                        holder.vipLevel.setVisibility(View.GONE);
                    }
                } else {
                    holder.textViewName.setTextColor(context.getResources().getColor(R.color.list_first_color));
                    holder.imageViewFriendVip.setVisibility(View.GONE);
                    holder.vipLevel.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // On failure only the badge is hidden. The name colour and level icon keep
                // whatever this row last had.
                holder.imageViewFriendVip.setVisibility(View.GONE);
            }
            try {
                // Avatar, name and remark come from the "ower" fields, which hold the other party
                // whoever sent the request (see convertAVObjectToFriendRequest).
                Glide.with(context).load(friendRequest.getOwerUrl()).error(R.drawable.fragment_people_back_list_icon).crossFade().into(holder.imageViewFriendIcon);
            } catch (Exception e) {
                holder.imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
            }


            try {
                String friendName = friendRequest.getOwerName();
                String message = friendRequest.getOwerRemark();
                holder.textViewMsg.setText(message);
                holder.textViewName.setText(friendName);
            } catch (Exception e) {
                holder.textViewName.setText("");
                holder.textViewMsg.setText("");
            }
        } catch (Exception e) {
            return convertView;
        }

        // The listeners need a final reference. They are reattached on every bind that reaches
        // here, so they always act on the request now shown in this row.
        final ViewHolder holder1 = holder;
        holder.buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row switches to the done state before the server answers. It is switched
                // back to the accept button when accepting fails.
                holder1.textViewOver.setVisibility(View.VISIBLE);
                holder1.buttonOk.setVisibility(View.GONE);
                holder1.buttonAdd.setVisibility(View.GONE);
                holder1.textViewWait.setVisibility(View.GONE);
                //同意添加好友
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("objectId", friendRequest.getObjId());
                // The cloud function receives the request's objectId. On success the returned
                // friend object is saved locally, and an accept message goes to its "theFriend".
                AVCloud.rpcFunctionInBackground("acceptFriendRequest2", parameters, new FunctionCallback<AVObject>() {
                    @Override
                    public void done(AVObject friend, AVException e) {
                        if (friend != null) {
                            FriendDBHelper.getInstance(GalmeTo.app).saveAVObjectToFriend(friend);
                            IMUtils.sendFriendAcceptMessageToUser(friend.getAVObject("theFriend"));
                        } else {
                            if (holder1.friendRequest == friendRequest) {
                                holder1.textViewOver.setVisibility(View.GONE);
                                holder1.buttonOk.setVisibility(View.VISIBLE);
                                holder1.buttonAdd.setVisibility(View.GONE);
                                holder1.textViewWait.setVisibility(View.GONE);
                            }
                            if (e != null) {
                                String errorCode = ErrorUtil.getErrorCode(e);
                                // 3312 offers membership only to a non-VIP user. 3311 does so
                                // for everyone. Other failures with a non-empty message show a
                                // plain notice.
                                if ((!AVUser.getCurrentUser().getBoolean("vip") && (errorCode != null) && errorCode.equals("3312"))
                                        || "3311".equals(errorCode)) {
                                    if (holder1.friendRequest == friendRequest) {
                                        holder1.textViewOver.setVisibility(View.GONE);
                                        holder1.buttonOk.setVisibility(View.VISIBLE);
                                        holder1.buttonAdd.setVisibility(View.GONE);
                                        holder1.textViewWait.setVisibility(View.GONE);
                                    }
                                    String message = ErrorUtil.getErrorMessage(e);
                                    MyCustomDialog dialog = new MyCustomDialog(
                                            context, R.style.MyDialog, message, "开通会员", "取消", "提醒",
                                            new MyCustomDialog.DialogClickListener() {
                                                @Override
                                                public void onRightBtnClick(Dialog dialog) {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onLeftBtnClick(Dialog dialog) {
                                                    // The left button opens the VIP center. The right
                                                    // button only dismisses the dialog.
                                                    Intent intent = new Intent(context, VipCenterActivity.class);
                                                    context.startActivity(intent);
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.show();
                                } else {
                                    {
                                        String message = errorCode != null ? ErrorUtil.getErrorMessage(e) : e.getMessage();
                                        if (message != null && !message.equals("")) {
                                            MyCustomDialog dialog = new MyCustomDialog(
                                                    context, R.style.MyDialog, message, "", "取消", "提醒",
                                                    new MyCustomDialog.DialogClickListener() {
                                                        @Override
                                                        public void onRightBtnClick(Dialog dialog) {
                                                            dialog.dismiss();
                                                        }

                                                        @Override
                                                        public void onLeftBtnClick(Dialog dialog) {

                                                            dialog.dismiss();
                                                        }
                                                    });
                                            dialog.show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
        holder.buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when the request's target is flagged null. Otherwise the
                // request id and target id are passed to the host's handler, so context must be a
                // BaseActivity or the cast throws.
                if (!friendRequest.getIsToNull()) {
                    ((BaseActivity) context).runCallFunctionInHandler(Values.CALL_NEW_FRIEND_GOTO_NEXT,
                            friendRequest.getObjId(), friendRequest.getToObjId());
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        FriendRequest friendRequest;
        RoundedImageView imageViewFriendIcon;
        ImageView imageViewFriendVip;
        TextView textViewName;
        TextView textViewMsg;
        TextView textViewWait;
        TextView textViewOver;
        TextView buttonOk;
        TextView buttonAdd;
        ImageView vipLevel;
    }

    public ArrayList<FriendRequest> getFriendRequests() {
        return friendRequests;
    }

    public void setFriendRequests(ArrayList<FriendRequest> friendRequests) {
        // This is a shallow copy. Later changes to the caller's list do not reach the adapter
        // until it is set again, but the FriendRequest objects themselves are shared. A null
        // argument throws.
        this.friendRequests = (ArrayList<FriendRequest>) friendRequests.clone();
    }

    /**
     * Orders objects by the uppercased first pinyin letter of theFriend's name. A missing name, or
     * one rejected by isPinYinAndZiMu, becomes "~", which sorts after A–Z. Only the first letter
     * is compared, so "An" and "Ai" compare equal.
     */
    public class ComparatorPY implements Comparator<AVObject> {
        @Override
        public int compare(AVObject lhs, AVObject rhs) {
            String str1 = "";
            try {
                String name1 = "~";
                try {
                    name1 = lhs.getAVObject("theFriend").getString("name");
                } catch (Exception e) {
                }
                String name2 = "~";
                try {
                    name2 = rhs.getAVObject("theFriend").getString("name");
                } catch (Exception e) {
                }
                String str2;
                if (Utils.isPinYinAndZiMu(name1)) {
                    str1 = PinyinUtils.getFirstSpell(name1).substring(0, 1).toUpperCase();
                } else {
                    str1 = "~";
                }
                if (Utils.isPinYinAndZiMu(name2)) {
                    str2 = PinyinUtils.getFirstSpell(name2).substring(0, 1).toUpperCase();
                } else {
                    str2 = "~";
                }
                return str1.compareToIgnoreCase(str2);
            } catch (Exception e) {
                // At this point str1 is "" or one character, so the comparison yields 0 or a
                // positive value.
                return str1.compareToIgnoreCase("");
            }

        }
    }
}
