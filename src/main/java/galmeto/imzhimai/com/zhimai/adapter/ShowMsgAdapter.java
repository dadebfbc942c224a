/*
 * Builds each chat row from a list of ShowMsg records. getView inflates or reuses one layout that
 * holds every bubble kind for both sides. It picks the own or other side by comparing the
 * message's objectId with the current AVUser, then shows one sub-layout chosen by getType() and
 * hides the rest. Taps and long presses go to the hosting BaseActivity through
 * runCallFunctionInHandler with Values codes, and avatar or link taps start activities directly.
 * The rows share the list set by setShowMsgs, the name mode set by setType, and an isLongClick
 * flag that lets click handlers drop the click that follows a long press.
 */
package galmeto.imzhimai.com.zhimai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.bean.NoteName;
import galmeto.imzhimai.com.zhimai.bean.ShowMsg;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;
import galmeto.imzhimai.com.zhimai.view.RoundImageView2;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

/**
 * Each row reuses a single layout. All sub-layouts always exist, and only their visibilities
 * change per bind. Until setShowMsgs is called the list is null and getCount reports 0.
 */
public class
        ShowMsgAdapter extends BaseAdapter {

    /**
     * Used for inflation, Glide, resources and starting activities. getView and every listener
     * also cast it to BaseActivity, so the adapter only works when built with a BaseActivity.
     */
    private Context context;
    private LayoutInflater inflater;

    /**
     * This is the adapter's own list copy, replaced as a whole by setShowMsgs. getView reads
     * neighbouring entries from it for time gaps and the last-row margin.
     */
    private ArrayList<ShowMsg> showMsgs;
    // 0 时不显示对方昵称
    private int type = 0;
    /**
     * Shared by all rows rather than kept per row. A long press on a text bubble or on an eligible
     * avatar sets it to true. The next TextSpanClick.onClick or avatar onClick then clears it
     * instead of acting, so the tap that ends a long press does not also open a link or a profile.
     */
    private boolean isLongClick = false;
    /**
     * Holds the URL last opened from a link span, with the one-character marker stripped. It is
     * written only in TextSpanClick.onClick.
     */
    private String msgStr = "";

    /**
     * Creates the inflater once from the given context. No list is attached here, so the adapter
     * reports zero rows until setShowMsgs is called.
     */
    public ShowMsgAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached to a ListView before any
        // data arrives.
        return showMsgs == null ? 0 : showMsgs.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setShowMsgs has already been called. A position outside the list throws from
        // ArrayList.get.
        return showMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the adapter provides no stable ids.
        return 0;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // View lookups happen only when a fresh row is inflated. Recycled rows get their holder
        // back through the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_show_msg_list, null);

            holder.textViewTime = (TextView) convertView
                    .findViewById(R.id.textViewTime);

            holder.layoutFriend = convertView
                    .findViewById(R.id.layoutFriend);
            holder.roundImageViewFriend = (RoundedImageView) convertView
                    .findViewById(R.id.roundImageViewFriend);
            holder.imageViewFriendVipFriend = (ImageView) convertView
                    .findViewById(R.id.imageViewFriendVipFriend);
            holder.textViewFriendMsg = (TextView) convertView
                    .findViewById(R.id.textViewFriendMsg);
            holder.imageViewLoadFriend = (ImageView) convertView
                    .findViewById(R.id.imageViewLoadFriend);
            holder.imageViewErrorFriend = (ImageView) convertView
                    .findViewById(R.id.imageViewErrorFriend);
            holder.imageViewFriendMsg = (RoundImageView2) convertView
                    .findViewById(R.id.imageViewFriendMsg);

            holder.layoutMyself = convertView
                    .findViewById(R.id.layoutMyself);
            holder.roundImageViewMyself = (RoundedImageView) convertView
                    .findViewById(R.id.roundImageViewMyself);
            holder.imageViewFriendVipMyself = (ImageView) convertView
                    .findViewById(R.id.imageViewFriendVipMyself);
            holder.textViewMyselfMsg = (TextView) convertView
                    .findViewById(R.id.textViewMyselfMsg);
            holder.imageViewLoadMyself = (ImageView) convertView
                    .findViewById(R.id.imageViewLoadMyself);
            holder.imageViewErrorMyself = (ImageView) convertView
                    .findViewById(R.id.imageViewErrorMyself);
            holder.imageViewMyselfMsg = (RoundImageView2) convertView
                    .findViewById(R.id.imageViewMyselfMsg);

            holder.layoutRecord = convertView
                    .findViewById(R.id.layoutRecord);
            holder.textViewRecordTime = (TextView) convertView
                    .findViewById(R.id.textViewRecordTime);
            holder.imageViewRecord = (ImageView) convertView
                    .findViewById(R.id.imageViewRecord);

            holder.layoutFriendRecord = convertView
                    .findViewById(R.id.layoutFriendRecord);
            holder.textViewFriendRecordTime = (TextView) convertView
                    .findViewById(R.id.textViewFriendRecordTime);
            holder.imageViewFriendRecord = (ImageView) convertView
                    .findViewById(R.id.imageViewFriendRecord);

            holder.layoutFriendMingPian = convertView
                    .findViewById(R.id.layoutFriendMingPian);
            holder.imageViewFriendIcon = (RoundedImageView) convertView
                    .findViewById(R.id.imageViewFriendIcon);
            holder.imageViewFriendVip = (ImageView) convertView
                    .findViewById(R.id.imageViewFriendVip);
            holder.textViewFriendName = (TextView) convertView
                    .findViewById(R.id.textViewFriendName);
            holder.textViewFriendCl = (TextView) convertView
                    .findViewById(R.id.textViewFriendCl);

            holder.layoutSelfMingPian = convertView
                    .findViewById(R.id.layoutSelfMingPian);
            holder.imageViewSelfIcon = (RoundedImageView) convertView
                    .findViewById(R.id.imageViewSelfIcon);
            holder.imageViewSelfVip = (ImageView) convertView
                    .findViewById(R.id.imageViewSelfVip);
            holder.textViewSelfName = (TextView) convertView
                    .findViewById(R.id.textViewSelfName);
            holder.textViewSelfCl = (TextView) convertView
                    .findViewById(R.id.textViewSelfCl);

            holder.addGroupFriendInvite=convertView.findViewById(R.id.layout_add_friend_group_invite);
            holder.group_invite_imageViewFriendIcon = (ImageView) convertView.findViewById(R.id.add_group_invite_imageViewFriendIcon);
            holder.group_invite_imageViewFriendVip = (ImageView) convertView.findViewById(R.id.add_group_invite_imageViewFriendVip);
            holder.group_invite_textViewFriendName = (TextView) convertView.findViewById(R.id.add_group_invite_textViewFriendName);
            holder.group_invite_textViewFriendCl = (TextView) convertView.findViewById(R.id.add_group_invite_textViewFriendCl);

            holder.addGroupSelfInvite=convertView.findViewById(R.id.layout_add_self_group_invite);
            holder.group_invite_imageViewSelfIcon = (ImageView) convertView.findViewById(R.id.group_invite_imageViewSelfIcon);
            holder.group_invite_imageViewSelfVip = (ImageView) convertView.findViewById(R.id.group_invite_imageViewSelfVip);
            holder.group_invite_textViewSelfName = (TextView) convertView.findViewById(R.id.group_invite_textViewSelfName);
            holder.group_invite_textViewSelfCl=(TextView) convertView.findViewById(R.id.group_invite_textViewSelfCl);

            holder.layoutVideo = convertView
                    .findViewById(R.id.layoutVideo);
            holder.imageViewMyselfVideo = (RoundImageView2) convertView
                    .findViewById(R.id.imageViewMyselfVideo);
            holder.imageViewVideoStart = (ImageView) convertView
                    .findViewById(R.id.imageViewVideoStart);

            holder.layoutFriendVideo = convertView
                    .findViewById(R.id.layoutFriendVideo);
            holder.imageViewFriendVideo = (RoundImageView2) convertView
                    .findViewById(R.id.imageViewFriendVideo);
            holder.imageViewVideoFriendStart = (ImageView) convertView
                    .findViewById(R.id.imageViewVideoFriendStart);

            holder.textViewFriendUserName = (TextView) convertView
                    .findViewById(R.id.textViewFriendUserName);

            holder.layoutMsg = convertView.findViewById(R.id.layoutMsg);
            holder.textViewMsg = (TextView) convertView
                    .findViewById(R.id.textViewMsg);
            holder.imageViewMsgIcon = (RoundedImageView) convertView
                    .findViewById(R.id.imageViewMsgIcon);

            holder.layouFriendtMsg = convertView
                    .findViewById(R.id.layouFriendtMsg);
            holder.textViewFriendDtMsg = (TextView) convertView
                    .findViewById(R.id.textViewFriendDtMsg);
            holder.imageViewFriendMsgIcon = (RoundedImageView) convertView
                    .findViewById(R.id.imageViewFriendMsgIcon);

            holder.layoutMyselPicMsg = convertView
                    .findViewById(R.id.layoutMyselPicMsg);
            holder.layoutFriendPicMsg = convertView
                    .findViewById(R.id.layoutFriendPicMsg);

            holder.textViewSysMsg = (TextView) convertView
                    .findViewById(R.id.textViewSysMsg);

            holder.layoutItem = convertView
                    .findViewById(R.id.layoutItem);
            // Storing the holder as the tag is what lets the else branch skip all the findViewById
            // calls on reuse.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The message is taken from the adapter's copy, so it reflects the state at the last
        // setShowMsgs call.
        final ShowMsg showMsg = showMsgs.get(position);
        holder.showMsg = showMsg;

        holder.imageViewMyselfMsg.setType(1);
        holder.imageViewMyselfVideo.setType(1);

        holder.imageViewFriendMsg.setType(1);
        holder.imageViewFriendVideo.setType(1);

        // Type 0 hides the sender-name line. Any other value shows the user name, which a matching
        // note name may then replace.
        if (type == 0) {
            holder.textViewFriendUserName.setVisibility(View.GONE);
        } else {
            holder.textViewFriendUserName.setVisibility(View.VISIBLE);
            holder.textViewFriendUserName.setText(showMsg.getUserName());

            // 有备注名时显示备注名
            ArrayList<NoteName> noteNames = NoteNameDataKeeper
                    .getNoteNameList(context);
            // The note list is fetched again on each bind. An empty or null list leaves the plain
            // user name in place.
            if (noteNames != null && noteNames.size() > 0) {
                for (int i = 0; i < noteNames.size(); i++) {
                    // An entry matches only when it belongs to the current user and names this
                    // message's keyId. The loop never breaks, so when several entries match, the
                    // last one with a non-empty note name wins. AVUser.getCurrentUser() must be
                    // non-null here.
                    if (AVUser.getCurrentUser().getObjectId()
                            .equals(noteNames.get(i).getMyObjectId())
                            && showMsg.getKeyId().equals(
                                    noteNames.get(i).getUserObjectId())) {
                        if (noteNames.get(i).getNoteName() != null
                                && !noteNames.get(i).getNoteName().equals("")) {
                            holder.textViewFriendUserName.setText(noteNames
                                    .get(i).getNoteName());
                        }
                    }
                }
            }
        }
        // 与上一条消息相隔超过两分钟才显示时间
        if (position == 0) {
            // The first row has no predecessor, so it always shows its timestamp.
            holder.textViewTime.setVisibility(View.VISIBLE);
            Date d = DateUtil.systemToDate(showMsg.getData());
            holder.textViewTime.setText(DateUtil.dateToString3(d));
        } else {
            long time = showMsgs.get((position - 1)).getData();
            // A previous timestamp of zero or less counts as missing, and the current time is
            // shown.
            if (time <= 0) {
                holder.textViewTime.setVisibility(View.VISIBLE);
                Date d = DateUtil.systemToDate(showMsg.getData());
                holder.textViewTime.setText(DateUtil.dateToString3(d));
            } else {
                // The threshold is 120000 in the units of getData(). For example, with the
                // previous message at 1000000 and this one at 1090000, the gap is 90000 and the
                // time is hidden. At 1130000 the gap is 130000 and the time is shown.
                if ((showMsg.getData() - time) <= 1000 * 60 * 2) {
                    holder.textViewTime.setVisibility(View.GONE);
                } else {
                    holder.textViewTime.setVisibility(View.VISIBLE);
                    Date d = DateUtil.systemToDate(showMsg.getData());
                    holder.textViewTime.setText(DateUtil.dateToString3(d));
                }
            }
        }

        // Own messages are those whose sender objectId equals the current user's objectId. Both
        // values must be non-null, because equals is called on the message's id and the current
        // user is dereferenced.
        if (showMsg.getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
            holder.layoutMyself.setVisibility(View.VISIBLE);
            holder.layoutFriend.setVisibility(View.GONE);

            // An empty icon URL clears any Glide request still pending on this recycled view
            // before the default icon is set. Without the clear, a late load from the row's
            // previous message could replace the default.
            if (!TextUtils.isEmpty(showMsg.getIconUrl())) {
                Glide.with(context)
                        .load(showMsg.getIconUrl())
                        .error(R.drawable.fragment_people_back_list_icon)
                        .crossFade()
                        .into(holder.roundImageViewMyself);
            } else {
                Glide.clear(holder.roundImageViewMyself);
                holder.roundImageViewMyself
                        .setImageResource(R.drawable.fragment_people_back_list_icon);
            }
            // The badge visibility is set in both cases so a recycled row never keeps the previous
            // message's badge.
            if (showMsg.isVip()) {
                holder.imageViewFriendVipMyself.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewFriendVipMyself.setVisibility(View.GONE);
            }

            // Each type branch sets the visibility of all eight own-side bubble layouts, so
            // exactly one shows. Types 1 to 7 are handled on this side, and type 8 only on the
            // other side.
            if (showMsg.getType() == 1) {
                holder.imageViewMyselfMsg.setVisibility(View.GONE);
                holder.layoutMyselPicMsg.setVisibility(View.GONE);
                holder.textViewMyselfMsg.setVisibility(View.VISIBLE);
                holder.layoutRecord.setVisibility(View.GONE);
                holder.layoutSelfMingPian.setVisibility(View.GONE);
                holder.layoutVideo.setVisibility(View.GONE);
                holder.layoutMsg.setVisibility(View.GONE);
                holder.addGroupSelfInvite.setVisibility(View.GONE);


                // The raw text passes through the emoji converter first, and all link handling
                // below works on the SpannableString it returns.
                SpannableString spannable = EmojiFaceConversionUtil.getInstace()
                        .getExpressionString(context, showMsg.getMsg());
                holder.textViewMyselfMsg.setText(spannable);

                // URLSpans are looked up in the text the TextView now holds, and their start and
                // end positions are reused on the original spannable. When no URLSpan exists the
                // loop does nothing and the text stays as the emoji converter produced it.
                CharSequence text = holder.textViewMyselfMsg.getText();
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) holder.textViewMyselfMsg.getText();
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    for (URLSpan url : urls) {
                        MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                        // The "L" prefix marks the string as a link for TextSpanClick, which
                        // removes it again before opening the page. EXCLUSIVE_INCLUSIVE lets text
                        // inserted at the end of the range join the span.
                        spannable.setSpan(new TextSpanClick("L" + url.getURL()), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannable.setSpan(new NoUnderlineSpan(), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                // The text is set again because the new spans were added to the spannable object,
                // not to whatever the view stored on the first setText.
                holder.textViewMyselfMsg.setText(spannable);
            } else if (showMsg.getType() == 2) {
                holder.imageViewMyselfMsg.setVisibility(View.VISIBLE);
                // Both the picture view and its wrapping layout are made visible. The wrapper
                // carries the click and long-press listeners attached below.
                holder.layoutMyselPicMsg.setVisibility(View.VISIBLE);
                holder.textViewMyselfMsg.setVisibility(View.GONE);
                holder.layoutRecord.setVisibility(View.GONE);
                holder.layoutSelfMingPian.setVisibility(View.GONE);
                holder.layoutVideo.setVisibility(View.GONE);
                holder.layoutMsg.setVisibility(View.GONE);
                holder.addGroupSelfInvite.setVisibility(View.GONE);


                if (showMsg.getPicUrl() != null
                        && !showMsg.getPicUrl().equals("")) {
                    // The word http anywhere in the string sends the URL through Glide. Anything
                    // else is treated as a local file path and decoded here.
                    if (!showMsg.getPicUrl().contains("http")) {
                        BitmapFactory.Options newOpts = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, the first decode reads only outWidth and
                        // outHeight and allocates no pixels. The second decode uses the sample
                        // factor computed from them.
                        newOpts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(showMsg.getPicUrl(), newOpts);
                        // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, which
                        // halves the decoded bitmap's memory. It drops alpha.
                        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
                        newOpts.inJustDecodeBounds = false;
                        int w = newOpts.outWidth;
                        int h = newOpts.outHeight;
                        float hh = 480f;// 这里设置高度为480f
                        float ww = 480f;// 这里设置宽度为480f
                        int be = 1;
                        // The sample factor is the integer quotient of the longer side by 480. For
                        // example, 1920x1080 gives 4, which decodes to about 480x270. Square
                        // images are scaled by their width.
                        if (w >= h && w > ww) {
                            be = (int) (newOpts.outWidth / ww);
                        } else if (w < h && h > hh) {
                            be = (int) (newOpts.outHeight / hh);
                        }
                        // This keeps the sample factor at least 1 before it is handed to the
                        // decoder.
                        if (be <= 0)
                            be = 1;
                        newOpts.inSampleSize = be;// 设置采样率
                        Bitmap bitmap = BitmapFactory.decodeFile(
                                showMsg.getPicUrl(), newOpts);
                        holder.imageViewMyselfMsg.setImageBitmap(bitmap);
                    } else {
                        Glide.with(context).load(showMsg.getPicUrl())
                                .error(R.drawable.fragment_people_back_list_icon)
                                .crossFade().into(holder.imageViewMyselfMsg);
                    }
                } else {
                    // No picture URL clears any pending Glide load and shows a placeholder.
                    Glide.clear(holder.imageViewMyselfMsg);
                    holder.imageViewMyselfMsg.setImageResource(R.drawable.ic_icon);
                }
            } else if (showMsg.getType() == 3) {
                holder.imageViewMyselfMsg.setVisibility(View.GONE);
                holder.layoutMyselPicMsg.setVisibility(View.GONE);
                holder.textViewMyselfMsg.setVisibility(View.GONE);
                holder.layoutRecord.setVisibility(View.VISIBLE);
                holder.layoutSelfMingPian.setVisibility(View.GONE);
                holder.layoutVideo.setVisibility(View.GONE);
                holder.layoutMsg.setVisibility(View.GONE);
                holder.addGroupSelfInvite.setVisibility(View.GONE);


                try {
                    // The message body is the recording length as a number, rounded and followed
                    // by a double-quote mark. For example, "3.6" shows 4". A null or non-numeric
                    // body shows 0".
                    holder.textViewRecordTime.setText(Math.round(Float
                            .parseFloat(showMsg.getMsg())) + "\"");
                } catch (Exception e) {
                    holder.textViewRecordTime.setText("0\"");
                }
            } else if (showMsg.getType() == 4) {
                holder.imageViewMyselfMsg.setVisibility(View.GONE);
                holder.layoutMyselPicMsg.setVisibility(View.GONE);
                holder.textViewMyselfMsg.setVisibility(View.GONE);
                holder.layoutRecord.setVisibility(View.GONE);
                holder.layoutSelfMingPian.setVisibility(View.GONE);
                holder.layoutVideo.setVisibility(View.VISIBLE);
                holder.layoutMsg.setVisibility(View.GONE);
                holder.addGroupSelfInvite.setVisibility(View.GONE);


                if (showMsg.getPicUrl() != null
                        && !showMsg.getPicUrl().equals("")) {
                    // A frame is first read from the path stored in the message body. Only when
                    // that yields no bitmap does the row fall back to loading picUrl through
                    // Glide.
                    Bitmap bitmap = getVideoThumbnail(showMsg.getMsg());
                    if (bitmap == null) {
                        if (!TextUtils.isEmpty(showMsg.getPicUrl())) {
                            Glide.with(context)
                                    .load(showMsg.getPicUrl())
                                    .error(R.drawable.fragment_people_back_list_icon)
                                    .crossFade()
                                    .into(holder.imageViewMyselfVideo);
                        } else {
                            // Clearing cancels any earlier Glide request on this recycled view, so
                            // the fixed placeholder stays.
                            Glide.clear(holder.imageViewMyselfVideo);
                            holder.imageViewMyselfVideo.setImageResource(R.drawable.none_pic);
                        }
                    } else {
                        holder.imageViewMyselfVideo.setImageBitmap(bitmap);
                    }
                } else {
                    Glide.clear(holder.imageViewMyselfVideo);
                    holder.imageViewMyselfVideo.setImageResource(R.drawable.none_pic);
                }
            } else if (showMsg.getType() == 5) {
                holder.imageViewMyselfMsg.setVisibility(View.GONE);
                holder.layoutMyselPicMsg.setVisibility(View.GONE);
                holder.textViewMyselfMsg.setVisibility(View.GONE);
                holder.layoutRecord.setVisibility(View.GONE);
                holder.layoutSelfMingPian.setVisibility(View.VISIBLE);
                holder.layoutVideo.setVisibility(View.GONE);
                holder.layoutMsg.setVisibility(View.GONE);
                holder.addGroupSelfInvite.setVisibility(View.GONE);


                // The body holds a serialized AVObject for a card. If parsing fails, avObject
                // stays null and none of the card's texts or icons are updated.
                AVObject avObject = null;
                try {
                    avObject = AVObject.parseAVObject(showMsg.getMsg());
                }catch (Exception e){}
                if (avObject != null) {

                    String iconUrl = null;
                    try{
                        // A 150x150 thumbnail URL is requested from the profile file. A missing
                        // profile throws inside the try and leaves iconUrl null.
                        AVFile ap = avObject.getAVFile("profile");
                        iconUrl = ap.getThumbnailUrl(false, 150, 150);
                    }catch (Exception e){}

                    // Each field is read in its own try, so one missing or malformed field keeps
                    // its default ("" or false) without stopping the others.
                    boolean isVip = false;
                    try{
                        isVip=avObject.getBoolean("vip");
                    }catch (Exception e){}

                    String name = "";
                    try{
                        name=avObject.getString("name");
                    }catch (Exception e){}

                    String sn = "";
                    try{
                        // The company field's string form is parsed again as an AVObject before
                        // its sn is read. Any failure along the way leaves sn as "".
                        AVObject company=AVObject.parseAVObject(avObject.get("company").toString());
                        sn = company.get("sn").toString();
                    }catch (Exception e){}

                    String province =""; // 省
                    try{
                         province = avObject.get("province").toString();
                    }catch (Exception e){}

                    String city = ""; // 市
                    try{
                         city = avObject.get("city").toString();
                    }catch (Exception e){}

                    // With no location only the sn shows. Otherwise the line is sn, two spaces,
                    // then province and city joined directly. For example, sn "A", province "B"
                    // and city "C" give "A  BC".
                    if (province.equals("") && city.equals("")) {
                        holder.textViewSelfCl.setText(sn);
                    } else {
                        holder.textViewSelfCl.setText(sn + "  " + province + city);
                    }

                    holder.textViewSelfName.setText(name);


                    if(isVip){
                        holder.imageViewSelfVip.setVisibility(View.VISIBLE);
                    }else{
                        holder.imageViewSelfVip.setVisibility(View.GONE);
                    }

                    // iconUrl only decides whether Glide runs. The image requested is the
                    // message's picUrl, and a failed load shows the default icon.
                    if (!TextUtils.isEmpty(iconUrl)) {
                        Glide.with(context)
                                .load(showMsg.getPicUrl())
                                .error(R.drawable.fragment_people_back_list_icon)
                                .crossFade()
                                .into(holder.imageViewSelfIcon);
                    } else {
                        Glide.clear(holder.imageViewSelfIcon);
                        holder.imageViewSelfIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
                    }
                }
            } else if (showMsg.getType() == 6) {
                holder.imageViewMyselfMsg.setVisibility(View.GONE);
                holder.layoutMyselPicMsg.setVisibility(View.GONE);
                holder.textViewMyselfMsg.setVisibility(View.GONE);
                holder.layoutRecord.setVisibility(View.GONE);
                holder.layoutSelfMingPian.setVisibility(View.GONE);
                holder.layoutVideo.setVisibility(View.GONE);
                holder.layoutMsg.setVisibility(View.VISIBLE);
                holder.addGroupSelfInvite.setVisibility(View.GONE);


                // The icon follows the same Glide-or-default rule as the avatar, so a recycled
                // row's pending load cannot overwrite the default.
                if (!TextUtils.isEmpty(showMsg.getPicUrl())) {
                    Glide.with(context)
                            .load(showMsg.getPicUrl())
                            .error(R.drawable.fragment_people_back_list_icon)
                            .crossFade()
                            .into(holder.imageViewMsgIcon);
                } else {
                    Glide.clear(holder.imageViewMsgIcon);
                    holder.imageViewMsgIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
                }

                String msg = showMsg.getMsg();
                // The body must contain "|". Only the part before its last occurrence is shown, so
                // "a|b|c" displays "a|b". With no "|", lastIndexOf returns -1 and substring
                // throws.
                msg = msg.substring(0, msg.lastIndexOf("|"));
                holder.textViewMsg.setText(msg);
            }

            else if(showMsg.getType()==7){
                // This branch shows the invite layout, but the type 7 check after the sender
                // branch hides both sides and shows the system text instead.
                holder.imageViewMyselfMsg.setVisibility(View.GONE);
                holder.layoutMyselPicMsg.setVisibility(View.GONE);
                holder.textViewMyselfMsg.setVisibility(View.GONE);
                holder.layoutRecord.setVisibility(View.GONE);
                holder.layoutSelfMingPian.setVisibility(View.GONE);
                holder.layoutVideo.setVisibility(View.GONE);
                holder.layoutMsg.setVisibility(View.GONE);
                holder.addGroupSelfInvite.setVisibility(View.VISIBLE);

                // Only the invite icon is updated from the parsed object. If parsing fails, the
                // icon is left as it was.
                AVObject avObject = null;
                try {
                    avObject = AVObject.parseAVObject(showMsg.getMsg());
                }catch (Exception e){}
                if (avObject != null) {
                    String iconUrl = null;
                    try{
                        AVFile ap = avObject.getAVFile("profile");
                        iconUrl = ap.getThumbnailUrl(false, 150, 150);
                    }catch (Exception e){}
                    String groupName = "";
                    try{
                        groupName=avObject.getString("name");
                    }catch (Exception e){}
                    if ( !TextUtils.isEmpty(iconUrl)) {
                        Glide.with(context)
                                .load(showMsg.getPicUrl())
                                .error(R.drawable.fragment_people_back_list_icon)
                                .crossFade()
                                .into(holder.group_invite_imageViewSelfIcon);
                    } else {
                        Glide.clear(holder.group_invite_imageViewSelfIcon);
                        holder.group_invite_imageViewSelfIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
                    }
                }
            }

            // State 0 hides both indicators. State 1 shows a spinning loader, and state 2 shows
            // the error icon whose tap asks for a resend. Other values leave the indicators as the
            // row last had them.
            if (showMsg.getState() == 0) {
                holder.imageViewLoadMyself.setVisibility(View.GONE);
                holder.imageViewErrorMyself.setVisibility(View.GONE);
                holder.imageViewLoadMyself.clearAnimation();
            } else if (showMsg.getState() == 1) {
                holder.imageViewLoadMyself.setVisibility(View.VISIBLE);
                holder.imageViewErrorMyself.setVisibility(View.GONE);
                // The animation is loaded again on every bind. clearAnimation in the other states
                // stops a spinner a recycled row may still be running.
                Animation loadingAnimation = AnimationUtils
                        .loadAnimation(context, R.anim.loading_animation);
                holder.imageViewLoadMyself.startAnimation(loadingAnimation);
            } else if (showMsg.getState() == 2) {
                holder.imageViewLoadMyself.setVisibility(View.GONE);
                holder.imageViewErrorMyself.setVisibility(View.VISIBLE);
                holder.imageViewLoadMyself.clearAnimation();
            }
        } else {
            holder.layoutMyself.setVisibility(View.GONE);
            // The other side mirrors the own side but uses its own set of views. It also colours
            // the sender-name line.
            holder.layoutFriend.setVisibility(View.VISIBLE);

            // The sender id "001" always gets a fixed local icon, whatever its icon URL. The
            // avatar listeners below also exclude it.
            if (showMsg.getObjectId().equals("001")) {
                Glide.clear(holder.roundImageViewFriend);
                holder.roundImageViewFriend.setImageResource(R.drawable.fragment_people_mishu_list_icon);
            }else if ( !TextUtils.isEmpty(showMsg.getIconUrl())) {
                Glide.with(context)
                        .load(showMsg.getIconUrl())
                        .error(R.drawable.fragment_people_back_list_icon)
                        .crossFade()
                        .into(holder.roundImageViewFriend);
            } else {
                Glide.clear(holder.roundImageViewFriend);
                holder.roundImageViewFriend.setImageResource(R.drawable.fragment_people_back_list_icon);
            }
            if (showMsg.isVip()) {
                holder.imageViewFriendVipFriend.setVisibility(View.VISIBLE);
                // VIP senders get a separate name colour. Both branches set the colour so recycled
                // rows do not keep the previous one.
                holder.textViewFriendUserName.setTextColor(context.getResources().getColor(R.color.vip_name_color));
            } else {
                holder.imageViewFriendVipFriend.setVisibility(View.GONE);
                holder.textViewFriendUserName.setTextColor(context.getResources().getColor(R.color.list_first_color));
            }

            // As on the own side, each branch sets all eight other-side bubble layouts, so only
            // the one for this type shows. Type 7 has no branch here, and type 8 exists only here.
            if (showMsg.getType() == 1) {
                holder.imageViewFriendMsg.setVisibility(View.GONE);
                holder.layoutFriendPicMsg.setVisibility(View.GONE);
                holder.textViewFriendMsg.setVisibility(View.VISIBLE);
                holder.layoutFriendRecord.setVisibility(View.GONE);
                holder.layoutFriendMingPian.setVisibility(View.GONE);
                holder.layoutFriendVideo.setVisibility(View.GONE);
                holder.layouFriendtMsg.setVisibility(View.GONE);
                holder.addGroupFriendInvite.setVisibility(View.GONE);

                SpannableString spannable = EmojiFaceConversionUtil.getInstace().getExpressionString(context, showMsg.getMsg());
                holder.textViewFriendMsg.setText(spannable);

                CharSequence text = holder.textViewFriendMsg.getText();
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) holder.textViewFriendMsg.getText();
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    for (URLSpan url : urls) {
                        MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                        // The same "L" marker and link rewriting as for own messages is applied to
                        // the other side's text.
                        spannable.setSpan(new TextSpanClick("L"+url.getURL()), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannable.setSpan(new NoUnderlineSpan(), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                holder.textViewFriendMsg.setText(spannable);
                // LinkMovementMethod routes taps on the text to its ClickableSpans. Without it,
                // TextSpanClick.onClick would not run for this view.
                holder.textViewFriendMsg.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (showMsg.getType() == 2) {
                holder.imageViewFriendMsg.setVisibility(View.VISIBLE);
                holder.layoutFriendPicMsg.setVisibility(View.VISIBLE);
                holder.textViewFriendMsg.setVisibility(View.GONE);
                holder.layoutFriendRecord.setVisibility(View.GONE);
                holder.layoutFriendMingPian.setVisibility(View.GONE);
                holder.layoutFriendVideo.setVisibility(View.GONE);
                holder.layouFriendtMsg.setVisibility(View.GONE);
                holder.addGroupFriendInvite.setVisibility(View.GONE);


                if (showMsg.getPicUrl() != null
                        && !showMsg.getPicUrl().equals("")) {
                    // The condition is the reverse of the own-side check but gives the same split:
                    // URLs containing http go through Glide, and other strings are decoded as
                    // local paths.
                    if (showMsg.getPicUrl().contains("http")) {
                        Glide.with(context).load(showMsg.getPicUrl())
                                .error(R.drawable.fragment_people_back_list_icon)
                                .crossFade().into(holder.imageViewFriendMsg);
                    } else {
                        // No preferred config is set in this branch, so the decoder uses its
                        // default pixel format, unlike the own-side branch.
                        BitmapFactory.Options newOpts = new BitmapFactory.Options();
                        newOpts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(showMsg.getPicUrl(), newOpts);
                        newOpts.inJustDecodeBounds = false;
                        int w = newOpts.outWidth;
                        int h = newOpts.outHeight;
                        float hh = 480f;// 这里设置高度为480f
                        float ww = 480f;// 这里设置宽度为480f
                        int be = 1;
                        // Portrait example: 600x2000 fails the first test since w < h, and 2000 >
                        // 480 gives 2000/480 = 4.16, truncated to 4. The decode is then about
                        // 150x500.
                        if (w >= h && w > ww) {
                            be = (int) (newOpts.outWidth / ww);
                        } else if (w < h && h > hh) {
                            be = (int) (newOpts.outHeight / hh);
                        }
                        if (be <= 0)
                            be = 1;
                        newOpts.inSampleSize = be;// 设置采样率
                        Bitmap bitmap = BitmapFactory.decodeFile(
                                showMsg.getPicUrl(), newOpts);
                        holder.imageViewFriendMsg.setImageBitmap(bitmap);
                    }
                } else {
                    Glide.clear(holder.imageViewFriendMsg);
                    holder.imageViewFriendMsg.setImageResource(R.drawable.ic_icon);
                }
            } else if (showMsg.getType() == 3) {
                holder.imageViewFriendMsg.setVisibility(View.GONE);
                holder.layoutFriendPicMsg.setVisibility(View.GONE);
                holder.textViewFriendMsg.setVisibility(View.GONE);
                holder.layoutFriendRecord.setVisibility(View.VISIBLE);
                holder.layoutFriendMingPian.setVisibility(View.GONE);
                holder.layoutFriendVideo.setVisibility(View.GONE);
                holder.layouFriendtMsg.setVisibility(View.GONE);
                holder.addGroupFriendInvite.setVisibility(View.GONE);


                try {
                    holder.textViewFriendRecordTime.setText(Math.round(Float
                            .parseFloat(showMsg.getMsg()))
                            + "\"");
                } catch (Exception e) {
                    holder.textViewFriendRecordTime.setText("0\"");
                }
            } else if (showMsg.getType() == 4) {
                holder.imageViewFriendMsg.setVisibility(View.GONE);
                holder.layoutFriendPicMsg.setVisibility(View.GONE);
                holder.textViewFriendMsg.setVisibility(View.GONE);
                holder.layoutFriendRecord.setVisibility(View.GONE);
                holder.layoutFriendMingPian.setVisibility(View.GONE);
                holder.layoutFriendVideo.setVisibility(View.VISIBLE);
                holder.layouFriendtMsg.setVisibility(View.GONE);
                holder.addGroupFriendInvite.setVisibility(View.GONE);


                // Other-side videos take their preview only from picUrl through Glide. No local
                // frame is read.
                if ( !TextUtils.isEmpty(showMsg.getPicUrl())) {
                    Glide.with(context)
                            .load(showMsg.getPicUrl())
                            .error(R.drawable.fragment_people_back_list_icon)
                            .crossFade()
                            .into(holder.imageViewFriendVideo);
                } else {
                    Glide.clear(holder.imageViewFriendVideo);
                    holder.imageViewFriendVideo.setImageResource(R.drawable.none_pic);
                }
            } else if (showMsg.getType() == 5) {
                holder.imageViewFriendMsg.setVisibility(View.GONE);
                holder.layoutFriendPicMsg.setVisibility(View.GONE);
                holder.textViewFriendMsg.setVisibility(View.GONE);
                holder.layoutFriendRecord.setVisibility(View.GONE);
                holder.layoutFriendMingPian.setVisibility(View.VISIBLE);
                holder.layoutFriendVideo.setVisibility(View.GONE);
                holder.layouFriendtMsg.setVisibility(View.GONE);
                holder.addGroupFriendInvite.setVisibility(View.GONE);


                // The card parsing matches the own side field for field, but writes into the other
                // side's card views.
                AVObject avObject = null;
                try {
                    avObject = AVObject.parseAVObject(showMsg.getMsg());
                }catch (Exception e){}

                if (avObject != null) {


                    String iconUrl = null;
                    try{
                        AVFile ap = avObject.getAVFile("profile");
                        iconUrl = ap.getThumbnailUrl(false, 150, 150);

                    }catch (Exception e){}

                    boolean isVip = false;
                    try{
                        isVip=avObject.getBoolean("vip");
                    }catch (Exception e){}

                    String name = "";
                    try{
                        name=avObject.getString("name");
                    }catch (Exception e){}

                    String sn = "";
                    try{
                        AVObject company=AVObject.parseAVObject(avObject.get("company").toString());
                        sn = company.get("sn").toString();
                    }catch (Exception e){}

                    String province =""; // 省
                    try{
                        province = avObject.get("province").toString();
                    }catch (Exception e){}

                    String city = ""; // 市
                    try{
                        city = avObject.get("city").toString();
                    }catch (Exception e){}

                    // The location rule is the same as for own cards: sn alone, or sn plus two
                    // spaces plus province and city.
                    if (province.equals("") && city.equals("")) {
                        holder.textViewFriendCl.setText(sn);
                    } else {
                        holder.textViewFriendCl.setText(sn + "  " + province + city);
                    }

                    holder.textViewFriendName.setText(name);


                    if(isVip){
                        holder.imageViewFriendVip.setVisibility(View.VISIBLE);
                    }else{
                        holder.imageViewFriendVip.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(iconUrl)) {
                        Glide.with(context)
                                .load(showMsg.getPicUrl())
                                .error(R.drawable.fragment_people_back_list_icon)
                                .crossFade()
                                .into(holder.imageViewFriendIcon);
                    } else {
                        Glide.clear(holder.imageViewFriendIcon);
                        holder.imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
                    }
                }

            } else if (showMsg.getType() == 6) {
                holder.imageViewFriendMsg.setVisibility(View.GONE);
                holder.layoutFriendPicMsg.setVisibility(View.GONE);
                holder.textViewFriendMsg.setVisibility(View.GONE);
                holder.layoutFriendRecord.setVisibility(View.GONE);
                holder.layoutFriendMingPian.setVisibility(View.GONE);
                holder.layoutFriendVideo.setVisibility(View.GONE);
                holder.layouFriendtMsg.setVisibility(View.VISIBLE);
                holder.addGroupFriendInvite.setVisibility(View.GONE);


                if (!TextUtils.isEmpty(showMsg.getPicUrl())) {
                    Glide.with(context).load(showMsg.getPicUrl())
                            .error(R.drawable.fragment_people_back_list_icon)
                            .crossFade().into(holder.imageViewFriendMsgIcon);
                } else {
                    Glide.clear(holder.imageViewFriendMsgIcon);
                    holder.imageViewFriendMsgIcon
                            .setImageResource(R.drawable.fragment_people_back_list_icon);
                }
                String msg = showMsg.getMsg();
                // The same "|" precondition applies: the text before the last "|" is shown, and a
                // body without one throws.
                msg = msg.substring(0, msg.lastIndexOf("|"));
                holder.textViewFriendDtMsg.setText(msg);
            }

            else if(showMsg.getType()==8){
                holder.imageViewFriendMsg.setVisibility(View.GONE);
                holder.layoutFriendPicMsg.setVisibility(View.GONE);
                holder.textViewFriendMsg.setVisibility(View.GONE);
                holder.layoutFriendRecord.setVisibility(View.GONE);
                holder.layoutFriendMingPian.setVisibility(View.GONE);
                holder.layoutFriendVideo.setVisibility(View.GONE);
                holder.layouFriendtMsg.setVisibility(View.GONE);
                holder.addGroupFriendInvite.setVisibility(View.VISIBLE);


                // Type 8 is an invitation in which the name comes from the parsed object and the
                // icon test from its "attr" map.
                AVObject avObject = null;
                try {
                    avObject = AVObject.parseAVObject(showMsg.getMsg());
                }catch (Exception e){}

                if (avObject != null) {
                    // This cast runs outside any try, so a non-map "attr" throws
                    // ClassCastException. A missing "attr" gives null, and the map.get below then
                    // fails inside its try, leaving iconUrl null.
                    Map<String, Object> map = (HashMap<String, Object>)avObject.get("attr");


                    String iconUrl = null;
                    try{
                        iconUrl = map.get("profileThumbnailUrl").toString();

                    }catch (Exception e){}


                    String name = "";
                    try{
                        name=avObject.getString("name");
                    }catch (Exception e){}

                    // The line joins the static ShowMsgActivity.msgName, fixed Chinese text and
                    // the parsed name. An unparsable name contributes "".
                    holder.group_invite_textViewFriendCl.setText(ShowMsgActivity.msgName + "邀请您加入群聊"+name+",点击可查看详情");


                    // As with cards, iconUrl only gates the load. The image requested is the
                    // message's picUrl.
                    if ( !TextUtils.isEmpty(iconUrl)) {
                        Glide.with(context)
                                .load(showMsg.getPicUrl())
                                .error(R.drawable.fragment_people_back_list_icon)
                                .crossFade()
                                .into(holder.group_invite_imageViewFriendIcon);
                    } else {
                        Glide.clear(holder.group_invite_imageViewFriendIcon);
                        holder.group_invite_imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
                    }
                }
            }

            // This uses the same state-to-indicator mapping as the own side, applied to the other
            // side's loader and error views.
            if (showMsg.getState() == 0) {
                holder.imageViewLoadFriend.setVisibility(View.GONE);
                holder.imageViewErrorFriend.setVisibility(View.GONE);
                holder.imageViewLoadFriend.clearAnimation();
            } else if (showMsg.getState() == 1) {
                holder.imageViewLoadFriend.setVisibility(View.VISIBLE);
                holder.imageViewErrorFriend.setVisibility(View.GONE);
                Animation loadingAnimation = AnimationUtils
                        .loadAnimation(context, R.anim.loading_animation);
                holder.imageViewLoadFriend
                        .startAnimation(loadingAnimation);
            } else if (showMsg.getState() == 2) {
                holder.imageViewLoadFriend.setVisibility(View.GONE);
                holder.imageViewErrorFriend.setVisibility(View.VISIBLE);
                holder.imageViewLoadFriend.clearAnimation();
            }
        }

            // This runs after both sender branches, so any type 7 row hides both bubble sides and
            // shows the raw body as a single system line. Every other type hides that line.
            if (showMsg.getType() == 7) {
                holder.layoutMyself.setVisibility(View.GONE);
                holder.layoutFriend.setVisibility(View.GONE);
                holder.textViewSysMsg.setVisibility(View.VISIBLE);
                holder.textViewSysMsg.setText(showMsg.getMsg());
            } else {
                holder.textViewSysMsg.setVisibility(View.GONE);
            }

            // Only the final row gets a 10-pixel bottom margin. The cast requires layoutItem to
            // sit inside a LinearLayout.
            if (position == (showMsgs.size() - 1)) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.layoutItem
                        .getLayoutParams();
                lp.setMargins(0, 0, 0, 10);
                holder.layoutItem.setLayoutParams(lp);
            }

            // A tap on either side's error icon sends CALL_MSG_RE_SEND with this row's message, so
            // the activity can retry that message.
            holder.imageViewErrorMyself
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BaseActivity) context).runCallFunctionInHandler(
                                    Values.CALL_MSG_RE_SEND, showMsg);
                        }
                    });

            holder.imageViewErrorFriend
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BaseActivity) context).runCallFunctionInHandler(
                                    Values.CALL_MSG_RE_SEND, showMsg);
                        }
                    });

        // Returning false leaves the long press unconsumed, so the view's click still fires when
        // the finger lifts. Setting isLongClick lets TextSpanClick.onClick swallow that click
        // instead of opening a link.
        holder.textViewFriendMsg.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                isLongClick = true;
                ((BaseActivity) context).runCallFunctionInHandler(
                        Values.CALL_MSG_LONG_ONCLICK, showMsg, view);
                return false;
            }
        });

        // The own-side text gets the same long-press handling and flag as the other side's text.
        holder.textViewMyselfMsg.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                isLongClick = true;
                ((BaseActivity) context).runCallFunctionInHandler(
                        Values.CALL_MSG_LONG_ONCLICK, showMsg, view);
                return false;
            }
        });

        // The card long-press listeners report the press but do not set isLongClick, so a card's
        // following click also reaches the activity as CALL_MSG_ONCLICK.
        holder.layoutFriendMingPian.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                ((BaseActivity) context).runCallFunctionInHandler(
                        Values.CALL_MSG_LONG_ONCLICK, showMsg, view);
                return false;
            }
        });

        holder.layoutSelfMingPian.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                ((BaseActivity) context).runCallFunctionInHandler(
                        Values.CALL_MSG_LONG_ONCLICK, showMsg, view);
                return false;
            }
        });
        // Card and invite taps pass only the message. The activity decides what to open from its
        // content.
        holder.layoutFriendMingPian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((BaseActivity) context).runCallFunctionInHandler(
                        Values.CALL_MSG_ONCLICK, showMsg);

            }
        });
        holder.layoutSelfMingPian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((BaseActivity) context).runCallFunctionInHandler(
                        Values.CALL_MSG_ONCLICK, showMsg);

            }
        });
        // Both invite layouts send the same CALL_MSG_ONCLICK code as card taps.
        holder.addGroupFriendInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((BaseActivity) context).runCallFunctionInHandler(
                        Values.CALL_MSG_ONCLICK, showMsg);

            }
        });
        holder.addGroupSelfInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((BaseActivity) context).runCallFunctionInHandler(
                        Values.CALL_MSG_ONCLICK, showMsg);

            }
        });
        // Link-message layouts (type 6) on both sides report long presses and taps with the same
        // codes as other bubbles.
        holder.layouFriendtMsg.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                ((BaseActivity) context).runCallFunctionInHandler(
                        Values.CALL_MSG_LONG_ONCLICK, showMsg, view);
                return false;
            }
        });
        holder.layoutMsg.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                ((BaseActivity) context).runCallFunctionInHandler(
                        Values.CALL_MSG_LONG_ONCLICK, showMsg, view);
                return false;
            }
        });
        holder.layouFriendtMsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((BaseActivity) context).runCallFunctionInHandler(
                        Values.CALL_MSG_ONCLICK, showMsg);
            }
        });
        holder.layoutMsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((BaseActivity) context).runCallFunctionInHandler(
                        Values.CALL_MSG_ONCLICK, showMsg);
            }
        });
        holder.layoutRecord.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                ((BaseActivity) context).runCallFunctionInHandler(
                        Values.CALL_MSG_LONG_ONCLICK, showMsg, view);
                return false;
            }
        });
        holder.layoutFriendRecord
                .setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        ((BaseActivity) context).runCallFunctionInHandler(
                                Values.CALL_MSG_LONG_ONCLICK, showMsg, view);
                        return false;
                    }
                });
        // Voice taps also pass the position and the tapped view, unlike card or video taps, which
        // pass only the message.
        holder.layoutRecord.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ((BaseActivity) context).runCallFunctionInHandler(
                                Values.CALL_MSG_ONCLICK, showMsg, position,
                                view);
                    }
                });
        // The other side's voice taps carry the same message, position and view arguments.
        holder.layoutFriendRecord.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ((BaseActivity) context).runCallFunctionInHandler(
                                Values.CALL_MSG_ONCLICK, showMsg, position,
                                view);
                    }
                });
        // Picture layouts report long presses without touching isLongClick.
        holder.layoutFriendPicMsg
                .setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        ((BaseActivity) context).runCallFunctionInHandler(
                                Values.CALL_MSG_LONG_ONCLICK, showMsg, view);
                        return false;
                    }
                });
        holder.layoutMyselPicMsg
                .setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        ((BaseActivity) context).runCallFunctionInHandler(
                                Values.CALL_MSG_LONG_ONCLICK, showMsg, view);
                        return false;
                    }
                });
        // Picture taps pass the message and the position, but no view.
        holder.layoutFriendPicMsg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ((BaseActivity) context).runCallFunctionInHandler(
                                Values.CALL_MSG_ONCLICK, showMsg, position);

                    }
                });
        holder.layoutMyselPicMsg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ((BaseActivity) context).runCallFunctionInHandler(
                                Values.CALL_MSG_ONCLICK, showMsg, position);

                    }
                });
        // Video layouts on both sides report long presses with the shared long-click code.
        holder.layoutVideo.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        ((BaseActivity) context).runCallFunctionInHandler(
                                Values.CALL_MSG_LONG_ONCLICK, showMsg, view);
                        return false;
                    }
                });
        holder.layoutFriendVideo
                .setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        ((BaseActivity) context).runCallFunctionInHandler(
                                Values.CALL_MSG_LONG_ONCLICK, showMsg, view);
                        return false;
                    }
                });
        // Video taps pass only the message to CALL_MSG_ONCLICK.
        holder.layoutVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ((BaseActivity) context).runCallFunctionInHandler(
                            Values.CALL_MSG_ONCLICK, showMsg);

                }
            });
        holder.layoutFriendVideo
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            ((BaseActivity) context).runCallFunctionInHandler(
                                    Values.CALL_MSG_ONCLICK, showMsg);

                        }
                    });
        // A long press on an avatar is reported only for a non-empty sender id other than "001".
        // Only then is isLongClick set, so the avatar tap that follows does not open the profile.
        holder.roundImageViewFriend
                .setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        // Empty, null and "001" ids fall through without setting the flag, and the
                        // press still returns false.
                        if (showMsg.getObjectId() != null
                                && !showMsg.getObjectId().equals("")
                                && !showMsg.getObjectId().equals("001")) {
                            isLongClick = true;
                            ((BaseActivity) context)
                                    .runCallFunctionInHandler(
                                            Values.CALL_MSG_CALL_NAME_LONG_ONCLICK,
                                            showMsg.getObjectId());
                        }
                        return false;
                    }
                });

        holder.roundImageViewFriend
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The profile screen and the CALL_MSG_USER_MSG_ONCLICK callback are
                        // suppressed after a long press. The flag is reset here.
                        if (isLongClick) {
                            isLongClick = false;
                        } else if (showMsg.getObjectId() != null
                                && !showMsg.getObjectId().equals("")
                                && !showMsg.getObjectId().equals("001")) {
                            // The profile screen is started directly with the sender id as
                            // "userId", and the activity is then told about the tap through
                            // CALL_MSG_USER_MSG_ONCLICK.
                            Intent intent = new Intent(context,
                                    PeopleMsgActivity.class);
                            intent.putExtra("userId", showMsg.getObjectId());
                            context.startActivity(intent);
                            ((BaseActivity) context)
                                    .runCallFunctionInHandler(
                                            Values.CALL_MSG_USER_MSG_ONCLICK,
                                            showMsg.getObjectId());
                        }
                    }
                });


        // The same view is returned whether it was inflated or recycled. Its holder already
        // carries this row's bindings.
        return convertView;
    }


    /**
     * This returns the adapter's internal copy, not the list passed to setShowMsgs. Changes made
     * through it show up on the next getView.
     */
    public ArrayList<ShowMsg> getShowMsgs() {
        return showMsgs;
    }

    /**
     * The stored list is a shallow clone, so later adds or removes on the caller's list are not
     * seen, while the ShowMsg objects are shared. A null argument throws when clone is called.
     */
    public void setShowMsgs(ArrayList<ShowMsg> showMsgs) {
        this.showMsgs = new ArrayList<ShowMsg>();
        this.showMsgs = (ArrayList<ShowMsg>) showMsgs.clone();
    }

    public int getType() {
        return type;
    }

    /**
     * This is read on every bind. A change affects rows only when they are next drawn.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Caches every child view of a row so that getView looks them up once per inflation rather
     * than on every bind.
     */
    class ViewHolder {
        /**
         * Set on every bind to the message the row currently shows.
         */
        ShowMsg showMsg;
        TextView textViewTime;

        View layoutFriend;
        RoundedImageView roundImageViewFriend;
        ImageView imageViewFriendVipFriend;
        TextView textViewFriendMsg;
        ImageView imageViewLoadFriend;
        ImageView imageViewErrorFriend;
        RoundImageView2 imageViewFriendMsg;

        View layoutMyself;
        RoundedImageView roundImageViewMyself;
        ImageView imageViewFriendVipMyself;
        TextView textViewMyselfMsg;
        ImageView imageViewLoadMyself;
        ImageView imageViewErrorMyself;
        RoundImageView2 imageViewMyselfMsg;

        ImageView imageViewRecord;
        View layoutRecord;
        TextView textViewRecordTime;

        View layoutFriendRecord;
        TextView textViewFriendRecordTime;
        ImageView imageViewFriendRecord;

        View layoutFriendMingPian;
        RoundedImageView imageViewFriendIcon;
        ImageView imageViewFriendVip;
        TextView textViewFriendName;
        TextView textViewFriendCl;

        View layoutSelfMingPian;
        RoundedImageView imageViewSelfIcon;
        ImageView imageViewSelfVip;
        TextView textViewSelfName;
        TextView textViewSelfCl;

        //用来存放群聊邀请的一些相关视图
        View addGroupFriendInvite;
        ImageView group_invite_imageViewFriendIcon;
        ImageView group_invite_imageViewFriendVip;
        TextView  group_invite_textViewFriendName;
        TextView group_invite_textViewFriendCl;

        View addGroupSelfInvite;
        ImageView group_invite_imageViewSelfIcon ;
        ImageView group_invite_imageViewSelfVip;
        TextView group_invite_textViewSelfName;
        TextView group_invite_textViewSelfCl;

        View layoutVideo;
        RoundImageView2 imageViewMyselfVideo;
        ImageView imageViewVideoStart;

        View layoutFriendVideo;
        RoundImageView2 imageViewFriendVideo;
        ImageView imageViewVideoFriendStart;

        TextView textViewFriendUserName;

        View layoutMsg;
        TextView textViewMsg;
        RoundedImageView imageViewMsgIcon;

        View layouFriendtMsg;
        TextView textViewFriendDtMsg;
        RoundedImageView imageViewFriendMsgIcon;

        View layoutMyselPicMsg;
        View layoutFriendPicMsg;

        TextView textViewSysMsg;
        View layoutItem;
    }

    /**
     * Returns a frame from the media at filePath, or null when the source cannot be opened or no
     * frame is available. The retriever is always released in the finally block.
     */
    public Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The path form of setDataSource throws IllegalArgumentException for a path it cannot
            // use, which the first catch logs.
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Release runs even after a failure. An error during release is only logged, so
                // the method still returns normally.
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * A ClickableSpan that only stores a URL. Its click does nothing.
     */
    private class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * The clickable link span placed over each URL found in message text. Its string is the URL
     * with the "L" marker in front.
     */
    private final class TextSpanClick extends ClickableSpan {

        private String whitchStr;

        public TextSpanClick( String whitchStr) {
            this.whitchStr = whitchStr;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The link is drawn in the reply colour resource without an underline, overriding the
            // default link look from the superclass.
            ds.setColor(context.getResources().getColor(
                    R.color.danamic_reply_color));
            /** 去掉下划线 **/
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // If the flag is set, this click is the one ending a long press. It only clears the
            // flag, so the link opens on the next tap.
            if (isLongClick) {
                isLongClick = false;
            } else {
                // Only the "L" prefix added when the span was built is removed.
                if (whitchStr.indexOf("L") != -1) {
                    // For example, "Labc" becomes "abc", which is passed as the "url" extra to the
                    // web view activity.
                    msgStr = whitchStr.substring(1);
                    Intent intent = new Intent(context,
                            ActivityMyWebViewForShareZhuShou.class);
                    intent.putExtra("url", msgStr);
                    context.startActivity(intent);
                }

            }
        }
    }

    /**
     * Paired with each TextSpanClick over the same range, so that range is drawn without an
     * underline.
     */
    public final class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // The text takes the paint's link colour, and the underline is turned off.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
