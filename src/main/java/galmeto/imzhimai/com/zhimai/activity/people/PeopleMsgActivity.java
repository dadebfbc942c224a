/*
 * Shows a user's profile, chosen by the "userId" intent extra, and the actions allowed toward that
 * user. onCreate sorts the relationship into between using the local friend and request tables,
 * then getUserFromLeanCloud fetches the record. Each fetch result, and each friend or request DB
 * event through updateFriendStatus, passes CALL_PEOPLE_MSG_UPDATA_UI to runCallFunctionInHandler;
 * call() handles that id by running setInfo and choosing the chat, add and accept buttons. setInfo
 * applies the privacy flag and starts AsyncLoader_GuessInfo for the cover and newest article. The
 * first fetch of another user's profile records a visit in VisitHistory, and scrolling fades in
 * the action bar.
 */
package galmeto.imzhimai.com.zhimai.activity.people;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVACL;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.commen.CoverSelectPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SettingEditInformationEwmCardActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityDynamicList;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.activity.dynamic.BigImagePagerActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.addfans.manage.ObjUtil;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.greendao.Friend;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequest;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequestDBHelper;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.dt.DynamicUtils;
import galmeto.imzhimai.com.zhimai.events.FriendDBUpdateEvent;
import galmeto.imzhimai.com.zhimai.events.FriendRequestDBUpdateEvent;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;
import galmeto.imzhimai.com.zhimai.utils.GetCurrentTimeString;
import galmeto.imzhimai.com.zhimai.utils.IMUtils;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

public class PeopleMsgActivity extends BaseActivity {
    private RoundedImageView iv_ewm;
    private RoundedImageView imageViewPeoPleIcon;
    private ImageView imageViewPeopleVip;
    private ImageView imageViewNameFlag;
    private TextView textViewName;
    private TextView textViewYXL;
    private TextView textViewCity;
    private ImageView iv_vip_level;
    private TextView textViewZhiMaiNo;
    private TextView textViewMblNo;
    private TextView textViewWeiXin;
    private TextView textViewQianMing;

    private LinearLayout layoutSendMsg;
    private LinearLayout layoutButtonView;
    private LinearLayout layoutAdd;
    private LinearLayout layoutAcc;
    private View textViewTitle;
    private TextView textViewCongYe;
    private TextView textViewJiBie;
    private TextView textViewQQ;
    private View viewBack;
    private View viewSet;
    private LinearLayout ll_cover;
    private LinearLayout ll_his_dynamic;
    private LinearLayout ll_hischangjing;
    private LinearLayout ll_hisWeb;
    private LinearLayout ll_top_cover;
    private LinearLayout ll_is_me_gone;

    /**
     * Read once from the "userId" extra in onCreate. An absent or empty value closes the screen
     * before anything else uses it, so later code treats it as non-null.
     */
    private String userId = null;
    /**
     * Relationship code from Values: myself, friend, request received, request sent, or stranger.
     * It is set in onCreate and again in updateFriendStatus. call(), setInfo's privacy check and
     * the chat tap read it, and it is passed on to SendAddFriendActivity.
     */
    private int between = 0;
    private Bitmap bitmapLog = null;
    private String pathProfile = "";
    /**
     * countArticle and listArticle are written in AsyncLoader_GuessInfo.doInBackground and read in
     * its onPostExecute; AsyncTask makes those background writes visible on the main thread.
     */
    private int countArticle = 0;
    private List<AVObject> listArticle = null;
    /**
     * Set at the end of setInfo. It decides whether a tap on the cover opens the cover picker (own
     * profile) or the full-size cover (anyone else).
     */
    private boolean isUserOwner = false;
    /**
     * Thumbnail URL of the cover, filled by the background task only when the user has a
     * coverFile. onClick treats a non-empty value as the sign that a cover exists.
     */
    private String coverFile_url = "";
    private String coverFile_Longurl = "";
    /**
     * Cover image decoded in the background task from the thumbnail URL. It stays null when there
     * is no cover or the download fails, and onPostExecute then leaves the header background
     * untouched.
     */
    private Drawable drawable = null;
    private AVFile fileImage;
    /**
     * Full-size URLs for the enlarged views: setInfo sets the avatar one and the background task
     * sets the cover one. While the avatar URL is empty, a tap on the avatar does nothing.
     */
    private String avFileUrlForBigLogo = "";
    private String avFileUrlForBigBg = "";
    private String iconUrl = "";
    private ImageView iv_dynamic;
    private TextView tv_dynamic_time;
    private TextView tv_dynami_content;
    private TextView tv_dynamic_count;


    @Override
    public void findViews() {
        initHead();
        iv_ewm = (RoundedImageView) findViewById(R.id.iv_ewm);
        imageViewPeoPleIcon = (RoundedImageView) findViewById(R.id.imageViewPeoPleIcon);
        imageViewPeopleVip = (ImageView) findViewById(R.id.imageViewPeopleVip);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewYXL = (TextView) findViewById(R.id.textViewYXL);
        textViewCity = (TextView) findViewById(R.id.textViewCity);
        iv_vip_level = (ImageView) findViewById(R.id.iv_vip_level);
        textViewZhiMaiNo = (TextView) findViewById(R.id.textViewZhiMaiNo);
        textViewMblNo = (TextView) findViewById(R.id.textViewMblNo);
        textViewQQ = (TextView) findViewById(R.id.textViewQQ);
        textViewWeiXin = (TextView) findViewById(R.id.textViewWeiXin);
        textViewQianMing = (TextView) findViewById(R.id.textViewQianMing);
        textViewJiBie = (TextView) findViewById(R.id.textViewJiBie);
        textViewCongYe = (TextView) findViewById(R.id.textViewCongYe);

        layoutSendMsg = (LinearLayout) findViewById(R.id.layoutSendMsg);
        layoutButtonView = (LinearLayout) findViewById(R.id.layoutButtonView);
        layoutAdd = (LinearLayout) findViewById(R.id.layoutAdd);
        layoutAcc = (LinearLayout) findViewById(R.id.layoutAcc);
        // Divider between the chat button and the add or accept button; call() shows it only when
        // both sides are visible.
        viewLine = findViewById(R.id.viewLine);
        ll_cover = (LinearLayout) findViewById(R.id.ll_cover);
        ll_his_dynamic = (LinearLayout) findViewById(R.id.ll_his_dynamic);
        ll_hischangjing = (LinearLayout) findViewById(R.id.ll_hischangjing);
        ll_hisWeb = (LinearLayout) findViewById(R.id.ll_hisWeb);
        ll_top_cover = (LinearLayout) findViewById(R.id.ll_top_cover);
        ll_is_me_gone = (LinearLayout) findViewById(R.id.ll_is_me_gone);
        imageViewNameFlag = (ImageView) findViewById(R.id.imageViewNameFlag);

        tv_dynamic_count = (TextView) findViewById(R.id.tv_dynamic_count);
        iv_dynamic = (ImageView) findViewById(R.id.iv_dynamic);
        tv_dynamic_time = (TextView) findViewById(R.id.tv_dynamic_time);
        tv_dynami_content = (TextView) findViewById(R.id.tv_dynami_content);
        tv_dynamic_count = (TextView) findViewById(R.id.tv_dynamic_count);
    }

    @Override
    public void addAction() {
        // viewBack and viewSet come from the action bar's custom view, so onCreate must look them
        // up before this runs, or these calls throw a NullPointerException.
        viewBack.setOnClickListener(this);
        viewSet.setOnClickListener(this);
        layoutSendMsg.setOnClickListener(this);
        layoutAdd.setOnClickListener(this);
        layoutAcc.setOnClickListener(this);
        ll_cover.setOnClickListener(this);
        ll_his_dynamic.setOnClickListener(this);
        ll_hischangjing.setOnClickListener(this);
        ll_hisWeb.setOnClickListener(this);
        iv_ewm.setOnClickListener(this);
        // textViewMblNo is not registered here. setInfo attaches its listener only under the
        // privacy rules that let the number be shown.
        imageViewPeoPleIcon.setOnClickListener(this);

    }

    /**
     * One listener for every tappable view, chosen by identity. Several branches read user, which
     * holds the cached friend record for a friend and stays null for anyone else until the
     * LeanCloud fetch returns.
     */
    @Override
    public void onClick(View v) {
        if (v == viewSet) {
            Intent intent = new Intent(this, PeopleSetActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("user", user);
            startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
        } else if (v == viewBack) {
            // The back arrow reports REQ_FOR_PEOPLE_SET_REFRESH, the same result dispatchKeyEvent
            // sets for the hardware back key.
            setResult(Values.REQ_FOR_PEOPLE_SET_REFRESH);
            finish();
        } else if (v == iv_ewm) {
            Intent intent = new Intent(this, SettingEditInformationEwmCardActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("avUser", user);
            intent.putExtras(mBundle);
            startActivity(intent);

        } else if (v == imageViewPeoPleIcon) {

            // avFileUrlForBigLogo stays empty when the user has no profile file, so the tap is
            // ignored. The thumbnail list passed to the viewer is empty.
            if (!avFileUrlForBigLogo.equals("")) {
                ArrayList<String> urls = new ArrayList<String>();
                urls.add(avFileUrlForBigLogo);
                ArrayList<String> urlt = new ArrayList<String>();
                imageBrower(0, urls, urlt);
            }

        } else if (v == ll_cover) {
            // The owner gets the cover picker, whose choice returns through onActivityResult.
            // Others see the full cover only after the background task has filled coverFile_url,
            // and the full-size URL is then passed as both the image list and the thumbnail list.
            if (isUserOwner) {
                Intent intent = new Intent(this, CoverSelectPopupWindowActivity.class);
                startActivityForResult(intent, Values.CHANGE_COVER_REQUEST_CODE);
            } else {
                if (!coverFile_url.equals("")) {
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(avFileUrlForBigBg);
                    imageBrower(0, urls, urls);
                }
            }
        } else if (v == ll_hischangjing) {

            // run() is called directly rather than start(), so the body executes on the main
            // thread and finishes before onClick returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The URL template comes from the online config key "userScenesUrl", and with
                    // no value configured the tap does nothing. Both {zm} and {user.zm} are
                    // replaced, with "" when the user has none; a template ending in ?id={zm} with
                    // zm "abc" gives ?id=abc.
                    String urlMyWeb = AVAnalytics.getConfigParams(PeopleMsgActivity.this, "userScenesUrl");
                    if (urlMyWeb == null) {
                        return;
                    }
                    String zm = user.get("zm") == null ? "" : user.get("zm").toString();

                    urlMyWeb = urlMyWeb.replace("{zm}", zm);
                    urlMyWeb = urlMyWeb.replace("{user.zm}", zm);

                    Intent intent = new Intent(PeopleMsgActivity.this, ActivityMyWebViewForShareZhuShou.class);
                    intent.putExtra("url", urlMyWeb);
                    intent.putExtra("shareType", "userScenesUrl");
                    intent.putExtra("avUser", user.toString());

                    // The page title is the display name computed in setInfo plus a suffix, or the
                    // anonymous-user text when the record has no name field.
                    String who = "匿名用户";
                    if (user.get("name") != null) {
                        who = name;
                    }
                    intent.putExtra("title", who + "的场景");

                    startActivity(intent);
                }
            }).run();


        } else if (v == ll_hisWeb) {


            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Same flow as the scenes branch, but it uses the "userWZUrl" key, replaces
                    // only the {zm} placeholder and sends shareType "userShareUrl".
                    String urlMyWeb = AVAnalytics.getConfigParams(PeopleMsgActivity.this, "userWZUrl");
                    if (urlMyWeb == null) {
                        return;
                    }
                    String zm = user.get("zm") == null ? "" : user.get("zm").toString();
                    urlMyWeb = urlMyWeb.replace("{zm}", zm);

                    Intent intent = new Intent(PeopleMsgActivity.this, ActivityMyWebViewForShareZhuShou.class);
                    intent.putExtra("url", urlMyWeb);
                    intent.putExtra("shareType", "userShareUrl");
                    intent.putExtra("avUser", user.toString());


                    String who = "匿名用户";
                    if (user.get("name") != null) {
                        who = name;
                    }
                    intent.putExtra("title", who + "的微站");

                    startActivity(intent);

                }
            }).run();


        } else if (v == ll_his_dynamic) {

            Intent intent = new Intent(this, ActivityDynamicList.class);
            intent.putExtra("type", 2);//个人动态
            intent.putExtra("userObjectId", user.getObjectId());
            intent.putExtra("name", user.getString("name"));
            startActivity(intent);


        } else if (v == layoutSendMsg) {//聊天
            // Chat opens for a friend, and for a VIP viewer looking at a non-VIP user. Two non-VIP
            // users get an upgrade prompt whose left button opens VipCenterActivity. A non-friend
            // VIP target matches no branch, which agrees with call() hiding this button in that
            // case.
            if (Values.PEOPLE_WITH_MY_FRIEND == between) {
                Intent intent = new Intent(this, ShowMsgActivity.class);
                intent.putExtra("friend", user.toString());
                startActivity(intent);
            } else if (AVUser.getCurrentUser().getBoolean("vip") && !user.getBoolean("vip")) {
                Intent intent = new Intent(this, ShowMsgActivity.class);
                intent.putExtra("friend", user.toString());
                startActivity(intent);
            } else if (!AVUser.getCurrentUser().getBoolean("vip") && !user.getBoolean("vip")) {

                new MyCustomDialog(PeopleMsgActivity.this, R.style.MyDialog, "VIP用户可直接与对方聊天", "开通会员",
                        "取消", "提醒", new MyCustomDialog.DialogClickListener() {

                    @Override
                    public void onRightBtnClick(Dialog customDialog) {
                        customDialog.dismiss();
                    }

                    @Override
                    public void onLeftBtnClick(Dialog customDialog) {
                        Intent intent = new Intent(PeopleMsgActivity.this, VipCenterActivity.class);
                        startActivity(intent);

                        customDialog.dismiss();
                    }
                }).show();

            }


        } else if (v == layoutAdd) {//加好友
            // SendAddFriendActivity receives the id from the extra, the fetched record's objectId
            // and between, so user must already be loaded when this is tapped.
            Intent intent = new Intent(this, SendAddFriendActivity.class);
            intent.putExtra("friendRequest", userId);
            intent.putExtra("user", user.getObjectId());
            intent.putExtra("between", between);
            startActivity(intent);

        } else if (v == layoutAcc) {//云函数
            // Accepts the incoming request whose object id was read from the local request table;
            // friendRequestObjId is "" when no such row was found. The try only guards building
            // and sending the call, because the callback runs later.
            try {
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("objectId", friendRequestObjId);
                showLoadingDialog();

                AVCloud.rpcFunctionInBackground("acceptFriendRequest2", parameters, new FunctionCallback<AVObject>() {
                    @Override
                    public void done(AVObject friend, AVException e) {
                        // On an error, 3311 or 3312 for a non-VIP viewer brings up the upgrade
                        // prompt, and 3313 shows the message with only a cancel action. Any other
                        // error is dropped without notice.
                        cancleLoading();
                        if (e != null) {


                            String errorCode = ErrorUtil.getErrorCode(e);
                            if (!AVUser.getCurrentUser().getBoolean("vip") && errorCode != null && (errorCode.equals("3312") || errorCode.equals("3311"))) {

                                String errorMsg = ErrorUtil.getErrorMessage(e);
                                new MyCustomDialog(PeopleMsgActivity.this, R.style.MyDialog, errorMsg, "开通会员",
                                        "取消", "提醒", new MyCustomDialog.DialogClickListener() {

                                    @Override
                                    public void onRightBtnClick(Dialog customDialog) {
                                        customDialog.dismiss();
                                    }

                                    @Override
                                    public void onLeftBtnClick(Dialog customDialog) {
                                        Intent intent = new Intent(PeopleMsgActivity.this, VipCenterActivity.class);
                                        startActivity(intent);

                                        customDialog.dismiss();

                                    }
                                }).show();

                            } else if (errorCode != null && errorCode.equals("3313")) {
                                String errorMsg = ErrorUtil.getErrorMessage(e);
                                new MyCustomDialog(PeopleMsgActivity.this, R.style.MyDialog, errorMsg, "",
                                        "取消", "提醒", new MyCustomDialog.DialogClickListener() {
                                    @Override
                                    public void onRightBtnClick(Dialog customDialog) {
                                        customDialog.dismiss();
                                    }

                                    @Override
                                    public void onLeftBtnClick(Dialog customDialog) {
                                        customDialog.dismiss();
                                    }
                                }).show();

                            }
                        } else if (friend != null) {
                            // On success the returned friend row is stored locally, and an accept
                            // message goes to the object under "theFriend". This callback does not
                            // refresh the buttons itself; updateFriendStatus does that when a
                            // friend or request DB event arrives.
                            FriendDBHelper.getInstance(GalmeTo.app).saveAVObjectToFriend(friend);
                            IMUtils.sendFriendAcceptMessageToUser(friend.getAVObject("theFriend"));
                        }
                    }
                });


            } catch (Exception e) {

            }


        } else if (v == textViewMblNo) {

            // This branch is reachable only after setInfo has registered the number view under its
            // privacy rules.
            deleteMyDynamic();

        }

    }

    /**
     * The profile record shown. onCreate seeds it from the local friend table (friends only), and
     * each LeanCloud query result replaces it. For a non-friend it is null until the first result
     * arrives.
     */
    public AVObject user;
    /**
     * Pull-gesture state: mFirstPosition is the finger's y when a pull began at the top of the
     * page, mScaling tells whether a pull is in progress, and scrollY is the last damped pull
     * distance.
     */
    private float mFirstPosition = 0;
    private Boolean mScaling = false;
    private Context ctx = this;
    private Drawable mActionBarBackgroundDrawable;
    private View viewLine;
    private float primeryWidh = 0;
    private float primeryHeight = 0;
    private int scrollY = 0;
    private String objId = "";
    /**
     * Object id of the incoming friend request from this user, sent to acceptFriendRequest2.
     * updateFriendStatus refreshes it, but it is not cleared when the row disappears.
     */
    private String friendRequestObjId = "";
    /**
     * Guards sendSeeCount. With CACHE_THEN_NETWORK the fetch callback can run twice (cached copy,
     * then server copy), and this flag keeps one visit from being counted twice.
     */
    private boolean isFirstFetchUser = true;


    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_msg);
        // Registered before the userId checks. The early finish() paths still reach onDestroy,
        // which unregisters.
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        // The dialog stays up until the fetch callback, call() or the background task cancels it.
        showLoadingDialog();

        try {
            userId = getIntent().getStringExtra("userId");
            // A missing id shows the error toast and closes the screen; the return keeps the rest
            // of onCreate from running with a null userId.
            if (userId == null || userId.equals("")) {

                showToastText("抱歉，出错了，或许是攻城狮太累了打瞌睡了吧！");
                finish();
                return;
            }
            // Friendship is checked before the request tables, so a leftover request never
            // downgrades a friend. A null current user throws here and is handled by the catch,
            // which closes the screen.
            if (userId.equals(AVUser.getCurrentUser().getObjectId())) {
                between = Values.PEOPLE_IS_MYSELF;
            } else {
                if (FriendDBHelper.getInstance(GalmeTo.app).isFriend(userId)) {
                    between = Values.PEOPLE_WITH_MY_FRIEND;
                } else {
                    if (FriendRequestDBHelper.getInstance(GalmeTo.app).isCome(userId)) {
                        between = Values.PEOPLE_NOT_MY_FRIEND_SEND_ME;
                    } else {
                        if (FriendRequestDBHelper.getInstance(GalmeTo.app).isTo(userId)) {
                            between = Values.PEOPLE_NOT_MY_FRIEND_SEND_YOU;
                        } else {
                            between = Values.PEOPLE_NOT_MY_FRIEND;
                        }
                    }
                }
            }


        } catch (Exception e) {
            showToastText("抱歉，出错了，或许是攻城狮太累了打瞌睡了吧！");
            finish();
            return;
        }

        // A cached friend row lets user hold data before the network answers; for non-friends user
        // stays null here.
        Friend friendDBItem = FriendDBHelper.getInstance(GalmeTo.app).getFriendByUserId(userId);
        if (friendDBItem != null) {
            user = ObjUtil.friendToAVObj(friendDBItem);
        }

        // Only a request received from this user is looked up, so friendRequestObjId stays ""
        // otherwise and the accept call sends that value.
        FriendRequest friendRequestDBItem = FriendRequestDBHelper.getInstance(ctx).getInFriendRequestByUserId(userId);
        if (friendRequestDBItem != null) {
            friendRequestObjId = friendRequestDBItem.getObjId();
        }


        final ActionBar actionBar = getActionBar();

        actionBar.setCustomView(R.layout.activity_base_title_for_actionbar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);


            /* Set up Actionbar background drawable */


        mActionBarBackgroundDrawable = this.getResources().getDrawable(R.drawable.main_blue_bg2);
        // Below API 17 the callback sets the drawable as the action bar background again on each
        // invalidate, so alpha changes from the scroll listener get redrawn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
        }


        // Starts fully transparent so the header image shows through; onScrollChanged raises the
        // alpha as the page scrolls.
        mActionBarBackgroundDrawable.setAlpha(0);
        actionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);


        NotifyingScrollView scrollView = (NotifyingScrollView) findViewById(R.id.scroll_view);

        scrollView.setOnScrollChangedListener(mOnScrollChangedListener);
        // These views belong to the custom action bar layout, not the content view, and must be
        // found before addAction() registers their listeners.
        viewSet = actionBar.getCustomView().findViewById(R.id.viewSet);
        viewBack = actionBar.getCustomView().findViewById(R.id.viewBack);
        textViewTitle = actionBar.getCustomView().findViewById(R.id.textViewTitle);

        findViews();
        addAction();
        // Starts the asynchronous fetch. Profile fields are filled only when it calls back.
        getUserFromLeanCloud();

        NotifyingScrollView notifyingScrollView = (NotifyingScrollView) findViewById(R.id.scroll_view);

        // Tracks a downward drag that starts with the page at the very top. The first MOVE at
        // scroll 0 records the start y, and each later MOVE takes 60% of the finger travel: 50 px
        // down gives (int)(50*0.6) = 30. A non-negative distance consumes the event so the page
        // does not scroll. Once the finger goes above its start, false is returned and normal
        // scrolling resumes. UP ends the pull.
        notifyingScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint({"ClickableViewAccessibility", "NewApi"})
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mScaling = false;
                        scrollY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!mScaling) {
                            // Only a drag beginning at scroll position 0 can start a pull;
                            // otherwise break leaves the event to the scroll view.
                            if (((NotifyingScrollView) findViewById(R.id.scroll_view)).getScrollY() == 0)
                                mFirstPosition = event.getY();
                            else
                                break;

                        }
                        int distance = (int) ((event.getY() - mFirstPosition) * 0.6);

                        if (distance >= 0) {

                            scrollY = distance;

                            mScaling = true;
                            return true;

                        }
                }
                return false;

            }

        });

    }

    /**
     * Shows a full-screen popup anchored under the phone field, with copy and call actions for
     * mobilePhoneNumber. The first row of the shared layout and its divider image are hidden.
     */
    public void deleteMyDynamic() {
        final PopupWindow popupWindow = new PopupWindow(ctx);
        View view = LayoutInflater.from(ctx).inflate(R.layout.dynamic_popwidow, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_popwindow1);
        textView.setVisibility(View.GONE);
        ImageView iv_view1 = (ImageView) view.findViewById(R.id.iv_view1);
        iv_view1.setVisibility(View.GONE);
        TextView tvCopy = (TextView) view.findViewById(R.id.tv_popwindow2);
        tvCopy.setText("复制");
        TextView tvCall = (TextView) view.findViewById(R.id.tv_popwindow3);
        tvCall.setText("拨打");
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_popwindow4);
        tv_cancel.setText("取消");

        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(mobilePhoneNumber);

                showToastText("已复制");
                popupWindow.dismiss();
            }


        });

        tvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The call is placed only when CALL_PHONE is already granted. Otherwise the
                // permission is requested with MY_PERMISSIONS_REQUEST_CALL_PHONE, but only when no
                // rationale is due. When a rationale is due, the tap does nothing and the popup
                // stays open.
                if (ContextCompat.checkSelfPermission(PeopleMsgActivity.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobilePhoneNumber));
                    startActivity(intent);
                    popupWindow.dismiss();
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(PeopleMsgActivity.this, android.Manifest.permission.CALL_PHONE)) {
                        ActivityCompat.requestPermissions(PeopleMsgActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                    }
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupWindow.dismiss();
            }
        });
        // The window is focusable and outside-touchable and has a background drawable, so taps
        // outside the content can dismiss it.
        popupWindow.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_transparent));
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // 设置好参数之后再show
        popupWindow.setContentView(view);
        popupWindow.showAsDropDown(textViewMblNo);
    }

    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    /**
     * Fades the action bar over the header. headerHeight is the header height minus the bar
     * height, and t is clamped to 0..headerHeight. With a 600 px header and a 150 px bar,
     * headerHeight is 450. t = 225 gives ratio 0.5 and alpha 127, so the title shows. t = 150
     * gives alpha 85, so the title is hidden. A zero headerHeight makes a float 0/0, NaN, which
     * casts to alpha 0.
     */
    private NotifyingScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {


        @Override
        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            final int headerHeight = findViewById(R.id.image_header).getHeight() - getActionBar().getHeight();
            final float ratio = (float) Math.min(Math.max(t, 0), headerHeight) / headerHeight;
            final int newAlpha = (int) (ratio * 255);
            if (newAlpha > 100) {
                textViewTitle.setVisibility(View.VISIBLE);
            } else {
                textViewTitle.setVisibility(View.GONE);

            }
            mActionBarBackgroundDrawable.setAlpha(newAlpha);


        }
    };

    /**
     * Used only below API 17 (set in onCreate). invalidateDrawable applies the drawable as the
     * background again; the scheduling callbacks are left empty.
     */
    private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            getActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {

        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {

        }
    };


    /**
     * Orders objects holding a "theFriend" pointer by the first pinyin letter of that friend's
     * name, uppercased. Names that are missing or that Utils.isPinYinAndZiMu rejects get "~",
     * which compares above every letter, so "B" against "~" is negative and B comes first. If
     * pinyin conversion throws, any key not yet computed stays "", which sorts before all letters.
     */
    public class ComparatorPY implements Comparator<AVObject> {

        @Override
        public int compare(AVObject lhs, AVObject rhs) {

            String str1 = "";
            String str2 = "";
            String namelhs = "~";
            try {
                namelhs = lhs.getAVObject("theFriend").getString("name");
            } catch (Exception e) {

            }
            String namerhs = "~";
            try {
                namerhs = rhs.getAVObject("theFriend").getString("name");
            } catch (Exception e) {

            }
            try {
                if (Utils.isPinYinAndZiMu(namelhs)) {
                    str1 = PinyinUtils.getFirstSpell(namelhs).substring(0, 1).toUpperCase();
                } else {
                    str1 = "~";
                }
                if (Utils.isPinYinAndZiMu(namerhs)) {
                    str2 = PinyinUtils.getFirstSpell(namerhs).substring(0, 1).toUpperCase();
                } else {
                    str2 = "~";
                }
            } catch (Exception e) {

            }
            return str1.compareToIgnoreCase(str2);

        }
    }


    /**
     * Handles ids passed to runCallFunctionInHandler. For CALL_PEOPLE_MSG_UPDATA_UI it runs
     * setInfo, then chooses buttons from between and the target's vip flag. Own profile hides the
     * bar and settings, and a friend gets chat only. A received request shows accept, and a sent
     * request or a stranger shows add; both also show chat when the target is not VIP.
     * CALL_MSG_FINISH forces the friend layout, and both paths end by closing the loading dialog.
     */
    @Override
    public void call(int callID, Object... args) {
        if (callID == Values.CALL_PEOPLE_MSG_UPDATA_UI) {
            setInfo(between);

            if (Values.PEOPLE_IS_MYSELF == between) {//自己
                layoutButtonView.setVisibility(View.GONE);
                viewSet.setVisibility(View.GONE);
            } else if (Values.PEOPLE_WITH_MY_FRIEND == between) {//已经是好友
                viewSet.setVisibility(View.VISIBLE);
                layoutButtonView.setVisibility(View.VISIBLE);
                layoutSendMsg.setVisibility(View.VISIBLE);
                layoutAdd.setVisibility(View.GONE);
                layoutAcc.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);

            } else if (Values.PEOPLE_NOT_MY_FRIEND_SEND_ME == between) {//对方请求你
                // The boolean cast needs the current user to have a vip value. Both branches of
                // this check set the same visibilities, so only the target's flag changes the
                // layout.
                if ((boolean) AVUser.getCurrentUser().get("vip")) {

                    if (user != null && user.getBoolean("vip")) {
                        viewSet.setVisibility(View.VISIBLE);
                        layoutButtonView.setVisibility(View.VISIBLE);
                        layoutSendMsg.setVisibility(View.GONE);
                        layoutAcc.setVisibility(View.VISIBLE);
                        layoutAdd.setVisibility(View.GONE);
                        viewLine.setVisibility(View.GONE);
                    } else {
                        viewSet.setVisibility(View.VISIBLE);
                        layoutButtonView.setVisibility(View.VISIBLE);
                        layoutSendMsg.setVisibility(View.VISIBLE);
                        layoutAcc.setVisibility(View.VISIBLE);
                        layoutAdd.setVisibility(View.GONE);
                        viewLine.setVisibility(View.VISIBLE);
                    }

                } else {

                    if (user != null && user.getBoolean("vip")) {
                        viewSet.setVisibility(View.VISIBLE);
                        layoutButtonView.setVisibility(View.VISIBLE);
                        layoutSendMsg.setVisibility(View.GONE);
                        layoutAcc.setVisibility(View.VISIBLE);
                        layoutAdd.setVisibility(View.GONE);
                        viewLine.setVisibility(View.GONE);
                    } else {
                        viewSet.setVisibility(View.VISIBLE);
                        layoutButtonView.setVisibility(View.VISIBLE);
                        layoutSendMsg.setVisibility(View.VISIBLE);
                        layoutAcc.setVisibility(View.VISIBLE);
                        layoutAdd.setVisibility(View.GONE);
                        viewLine.setVisibility(View.VISIBLE);
                    }
                }

            } else if (Values.PEOPLE_NOT_MY_FRIEND_SEND_YOU == between || Values.PEOPLE_NOT_MY_FRIEND == between) {//你请求人家 or 陌生人
                if ((boolean) AVUser.getCurrentUser().get("vip")) {

                    if (user != null && user.getBoolean("vip")) {
                        viewSet.setVisibility(View.VISIBLE);
                        layoutButtonView.setVisibility(View.VISIBLE);
                        layoutSendMsg.setVisibility(View.GONE);
                        layoutAcc.setVisibility(View.GONE);
                        layoutAdd.setVisibility(View.VISIBLE);
                        viewLine.setVisibility(View.GONE);
                    } else {
                        viewSet.setVisibility(View.VISIBLE);
                        layoutButtonView.setVisibility(View.VISIBLE);
                        layoutSendMsg.setVisibility(View.VISIBLE);
                        layoutAcc.setVisibility(View.GONE);
                        layoutAdd.setVisibility(View.VISIBLE);
                        viewLine.setVisibility(View.VISIBLE);
                    }


                } else {

                    if (user != null && user.getBoolean("vip")) {
                        viewSet.setVisibility(View.VISIBLE);
                        layoutButtonView.setVisibility(View.VISIBLE);
                        layoutSendMsg.setVisibility(View.GONE);
                        layoutAcc.setVisibility(View.GONE);
                        layoutAdd.setVisibility(View.VISIBLE);
                        viewLine.setVisibility(View.GONE);
                    } else {
                        viewSet.setVisibility(View.VISIBLE);
                        layoutButtonView.setVisibility(View.VISIBLE);
                        layoutSendMsg.setVisibility(View.VISIBLE);
                        layoutAcc.setVisibility(View.GONE);
                        layoutAdd.setVisibility(View.VISIBLE);
                        viewLine.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (callID == Values.CALL_MSG_FINISH) {
            viewSet.setVisibility(View.VISIBLE);
            layoutButtonView.setVisibility(View.VISIBLE);
            layoutSendMsg.setVisibility(View.VISIBLE);
            layoutAdd.setVisibility(View.GONE);
            layoutAcc.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }
        cancleLoading();
    }


    /**
     * Display name from DynamicUtils.getDisplayName, set in setInfo (or the fixed app-name text
     * when user is null). It is also the prefix of the scenes and web page titles.
     */
    private String name;

    /**
     * The shown user's phone number, "" when absent. The popup's copy and call actions read it.
     */
    private String mobilePhoneNumber = "";

    /**
     * Fills every profile field from user and starts AsyncLoader_GuessInfo. It runs on each UI
     * refresh from call(), so the task can start several times. Any exception is logged and leaves
     * the remaining fields as they were.
     */
    private void setInfo(int between) {
        try {

            if (user != null) new AsyncLoader_GuessInfo().execute();

            if (user == null) {
                name = "直脉";
                return;
            } else {
                name = DynamicUtils.getDisplayName((AVUser) user, this);
                setTitle(name);
            }
            String sn = "";
            if (user.getAVObject("company") != null) {
                sn = user.getAVObject("company").getString("sn");
            }
            if (sn == null) sn = "";

            String yxl = "0";
            try {
                // When weight is absent, toString throws, the exception is caught and the default
                // "0" stays.
                yxl = user.get("weight").toString();
            } catch (Exception e) {

            }
            String province = "";
            if (user.getString("province") != null) {
                province = user.getString("province");
            }
            String city = "";
            if (user.getString("city") != null) {
                city = user.getString("city");
            }
            String zm = user.getString("zm");
            if (zm == null) zm = "";

            mobilePhoneNumber = user.getString("mobilePhoneNumber");
            if (mobilePhoneNumber == null) mobilePhoneNumber = "";

            String qq = user.getString("qq");
            if (qq == null) qq = "";

            String wx = user.getString("wx");
            if (wx == null) wx = "";

            String summary = user.getString("summary");
            if (summary == null) summary = "";
            // The avatar shows a 150x150 thumbnail while the full file URL is kept for the
            // enlarged view. iconUrl is reset to null first, so a missing profile file falls back
            // to the placeholder icon.
            AVFile ap = user.getAVFile("profile");
            iconUrl = null;

            if (ap != null) {
                avFileUrlForBigLogo = ap.getUrl();
                iconUrl = ap.getThumbnailUrl(false, 150, 150);

            }

            if (!TextUtils.isEmpty(iconUrl)) {
                Glide.with(getApplicationContext())
                        .load(iconUrl)
                        .crossFade()
                        .into(imageViewPeoPleIcon);
            } else {
                imageViewPeoPleIcon.setImageResource(R.drawable.fragment_people_back_list_icon);

            }

            // For VIP users the badge follows vl: 1 or 2 picks the level-1 icon, 3 or 4 the
            // level-3 icon, and 5 or more the level-5 icon. 0 or below sets no image but still
            // makes the badge visible. Non-VIP users get both badges hidden.
            boolean isVip = user.getBoolean("vip");
            int vl = user.getInt("vl");

            if(isVip){
                switch (vl) {
                    case 1:
                        iv_vip_level.setImageResource(R.drawable.icon_vip_level1);
                        break;
                    case 2:
                        iv_vip_level.setImageResource(R.drawable.icon_vip_level1);
                        break;
                    case 3:
                        iv_vip_level.setImageResource(R.drawable.icon_vip_level3);
                        break;
                    case 4:
                        iv_vip_level.setImageResource(R.drawable.icon_vip_level3);
                        break;
                    default:
                        break;
                }
                if (vl >= 5) {
                    iv_vip_level.setImageResource(R.drawable.icon_vip_level5);
                }
                iv_vip_level.setVisibility(View.VISIBLE);
                imageViewPeopleVip.setVisibility(View.VISIBLE);
            }else{
                iv_vip_level.setVisibility(View.GONE);
                imageViewPeopleVip.setVisibility(View.GONE);
            }
            // Only non-VIP names are forced to white; VIP names keep the layout's text color.
            if(!isVip){
                textViewName.setTextColor(Color.parseColor("#ffffff"));
            }
            textViewName.setText(name);


            // Only gender 0 and 1 choose an icon, and status below likewise only sets text for 0
            // and 1; other values leave the layout's content.
            int gender = user.getInt("gender");
            if (gender == 0) {
                imageViewNameFlag.setImageResource(R.drawable.ic_rm_female);
            } else if (gender == 1) {
                imageViewNameFlag.setImageResource(R.drawable.ic_rm_man);
            }
            String level = user.getString("level");
            if (level == null) level = "";
            if (level.equals("")) {
                textViewJiBie.setTextColor(Color.parseColor("#c8c7cc"));
                textViewJiBie.setText("暂未设置");
            } else {
                textViewJiBie.setText(level);
            }

            int status = user.getInt("status");
            if (status == 0) {
                textViewCongYe.setText("正在从事");
            } else if (status == 1) {
                textViewCongYe.setText("持续关注");
            }
            textViewYXL.setText("影响力：" + yxl);
            // Company sn, a space, then province and city joined: sn "A", province "P", city "C"
            // gives "A PC". With none set, the field shows a single space.
            textViewCity.setText(sn + " " + province + city);
            textViewZhiMaiNo.setText(zm);
            int privateFlag = user.getInt("userInfoPrivacy");
            // && binds tighter than ||, so contacts show when the flag is 0, when it is 1 and the
            // viewer is a friend, or on one's own profile. Flag 1 with a received request falls to
            // the else and shows the friends-only text. Flag 2 with a friend shows the secret
            // text. A flag outside 0..2 for another user changes none of the three fields.
            if (privateFlag == 0 || privateFlag == 1 && between == Values.PEOPLE_WITH_MY_FRIEND || between == Values.PEOPLE_IS_MYSELF) {
                textViewMblNo.setText(mobilePhoneNumber);
                textViewQQ.setText(qq);
                textViewWeiXin.setText(wx);
                if (qq.equals("")) {
                    textViewQQ.setText("暂未设置");
                    textViewQQ.setTextColor(Color.parseColor("#c8c7cc"));
                }
                if (wx.equals("")) {
                    textViewWeiXin.setText("暂未设置");
                    textViewWeiXin.setTextColor(Color.parseColor("#c8c7cc"));
                }
            } else {
                if (privateFlag == 1 && between != Values.PEOPLE_IS_MYSELF) {
                    textViewMblNo.setText("仅好友可见");
                    textViewQQ.setText("仅好友可见");
                    textViewWeiXin.setText("仅好友可见");
                    textViewMblNo.setTextColor(Color.parseColor("#c8c7cc"));
                    textViewQQ.setTextColor(Color.parseColor("#c8c7cc"));
                    textViewWeiXin.setTextColor(Color.parseColor("#c8c7cc"));
                } else {
                    if (privateFlag == 2 && between != Values.PEOPLE_IS_MYSELF) {
                        textViewMblNo.setText("保密");
                        textViewQQ.setText("保密");
                        textViewWeiXin.setText("保密");
                        textViewMblNo.setTextColor(Color.parseColor("#c8c7cc"));
                        textViewQQ.setTextColor(Color.parseColor("#c8c7cc"));
                        textViewWeiXin.setTextColor(Color.parseColor("#c8c7cc"));
                    }
                }
            }
            // A tap on the number is enabled for a non-empty public number, or for flag 1 when the
            // local friend table lists this user. The friend check reads the DB again instead of
            // using between.
            if (privateFlag == 0 && !mobilePhoneNumber.equals("")) {
                textViewMblNo.setOnClickListener(this);
            }
            if (privateFlag == 1 && FriendDBHelper.getInstance().isFriend(user.getObjectId())) {
                textViewMblNo.setOnClickListener(this);
            }
            textViewQianMing.setText(summary);
            if (summary.equals("")) {
                textViewQianMing.setText("暂未设置");
                textViewQianMing.setTextColor(Color.parseColor("#c8c7cc"));
            }
            // isUserOwner is true for one's own profile, and also when the current user or its id
            // is null. It hides the settings entry and the other-user section.
            if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId() != null
                    && !user.getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
                isUserOwner = false;
                viewSet.setVisibility(View.VISIBLE);
                ll_is_me_gone.setVisibility(View.VISIBLE);
            } else {
                isUserOwner = true;
                viewSet.setVisibility(View.GONE);
                ll_is_me_gone.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Log.e("e======", e.getMessage());
        }


    }

    /**
     * Fetches _User by id with the company pointer included so setInfo can read company.sn.
     * CACHE_THEN_NETWORK can deliver a cached copy and then the server copy, and each non-null
     * result replaces user and refreshes the UI. A null result only hides the loading dialog.
     */
    private void getUserFromLeanCloud() {

        if (userId != null && !userId.equals("")) {
            AVQuery<AVObject> avQuery = new AVQuery<>("_User");
            avQuery.setCachePolicy(AVQuery.CachePolicy.CACHE_THEN_NETWORK);
            avQuery.include("company");
            showLoadingDialog();
            avQuery.getInBackground(userId, new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException avException) {
                    cancleLoading();
                    if (avObject != null) {
                        user = avObject;
                        runCallFunctionInHandler(Values.CALL_PEOPLE_MSG_UPDATA_UI);

                        // Visits are counted only for other users' profiles and only on the first
                        // result delivered.
                        if (!userId.equals(AVUser.getCurrentUser().getObjectId()))
                            if (isFirstFetchUser) {
                                isFirstFetchUser = false;
                                sendSeeCount();
                            }
                    }
                }
            });
        }
    }

    /**
     * Looks up the VisitHistory row for this owner and visitor. A found row's count goes up by one
     * (3 becomes 4) and is saved with saveEventually; when no row exists, addCount creates one.
     */
    private void sendSeeCount() {

        AVQuery query = AVQuery.getQuery("VisitHistory");
        query.whereEqualTo("owner", user);
        query.whereEqualTo("visitor", AVUser.getCurrentUser());
        // A new record is created only when the lookup finds none; a failed lookup counts
        // nothing.
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (avObject != null) {
                    avObject.increment("count");
                    avObject.saveEventually();
                } else if (e == null || e.getCode() == AVException.OBJECT_NOT_FOUND) {
                    addCount();
                }

            }
        });

    }

    //新建一条访问记录，计数从1开始
    private void addCount() {

        // The ACL gives read and write to both the visitor and the profile owner, so both can
        // reach the same counter. The cast needs user to be an AVUser.
        AVACL avacl = new AVACL();
        avacl.setReadAccess(AVUser.getCurrentUser(), true);
        avacl.setWriteAccess(AVUser.getCurrentUser(), true);
        avacl.setReadAccess((AVUser) user, true);
        avacl.setWriteAccess((AVUser) user, true);

        AVObject post = new AVObject("VisitHistory");

        post.put("owner", user);
        post.put("visitor", AVUser.getCurrentUser());

        post.put("count", 1);

        post.setACL(avacl);
        post.saveEventually();

    }

    /**
     * A settings result of REQ_FOR_DEL_FRIEND_SUCCESS is passed up to this screen's caller and
     * closes the page. The cover picker result edits the current user's coverFile, since only the
     * owner's cover tap opens that picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Values.REQ_FOR_PEOPLE_SET) {
            if (resultCode == Values.REQ_FOR_DEL_FRIEND_SUCCESS) {
                setResult(Values.REQ_FOR_DEL_FRIEND_SUCCESS);
                finish();
            }

        } else if (requestCode == Values.CHANGE_COVER_REQUEST_CODE && resultCode == Values.CHANGE_COVER_RESULT_CODE) {

            // With this result code, data and its "result" extra are expected to be present.
            String result = data.getStringExtra("result");

            if (result.equals("删除")) {
                ll_top_cover.setBackgroundResource(R.drawable.cover_bg);
                // The default background shows at once, before the null coverFile save finishes.
                AVUser.getCurrentUser().put("coverFile", null);
                AVUser.getCurrentUser().saveEventually(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });


            } else if (result.equals("更换")) {

                String imageUrl = data.getStringExtra("imageUrl");
                // A path that does not decode to a bitmap ends the handling with nothing changed.
                Bitmap bm = BitmapFactory.decodeFile(imageUrl);
                if (bm == null) {
                    return;
                }

                bitmapLog = bm;
                pathProfile = imageUrl;
                final BitmapDrawable bd;

                bd = new BitmapDrawable(bitmapLog);
                // setBackground exists from API 16, so older devices keep the old background but
                // still upload the new cover.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ll_top_cover.setBackground(bd);
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encoded as JPEG at quality 100 and uploaded under a name from
                // GetCurrentTimeString. coverFile is set on the user only after the upload
                // succeeds, so a failed upload leaves the stored cover unchanged.
                bitmapLog.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                fileImage = new AVFile(GetCurrentTimeString.getString(), byteArray);
                fileImage.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            AVUser.getCurrentUser().put("coverFile", fileImage);
                            AVUser.getCurrentUser().saveEventually(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e != null) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            e.printStackTrace();
                        }
                    }
                });


            }


        }
    }

    /**
     * Opens BigImagePagerActivity at index position, with full URLs and thumbnail URLs as separate
     * lists; the callers here pass 0 and one full URL.
     */
    protected void imageBrower(int position, ArrayList<String> urls2, ArrayList<String> urlt) {
        Intent intent = new Intent(this, BigImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("thumbnailUrls", urlt);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }


    //按下Back时返回刷新结果并结束活动
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both key down and key up, so the default back handling never runs;
        // only the up event finishes the screen. Other keys go through normal dispatch.
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                setResult(Values.REQ_FOR_PEOPLE_SET_REFRESH);
                finish();
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Repeats onCreate's classification against the current local tables, refreshes
     * friendRequestObjId and requests a UI refresh. The two DB event subscribers call it on the
     * main thread.
     */
    private void updateFriendStatus() {
        if (userId.equals(AVUser.getCurrentUser().getObjectId())) {
            between = Values.PEOPLE_IS_MYSELF;
        } else {
            if (FriendDBHelper.getInstance(GalmeTo.app).isFriend(userId)) {
                between = Values.PEOPLE_WITH_MY_FRIEND;
            } else {
                if (FriendRequestDBHelper.getInstance(GalmeTo.app).isCome(userId)) {
                    between = Values.PEOPLE_NOT_MY_FRIEND_SEND_ME;
                } else {
                    if (FriendRequestDBHelper.getInstance(GalmeTo.app).isTo(userId)) {
                        between = Values.PEOPLE_NOT_MY_FRIEND_SEND_YOU;
                    } else {
                        between = Values.PEOPLE_NOT_MY_FRIEND;
                    }
                }
            }
        }

        FriendRequest friendRequestDBItem = FriendRequestDBHelper.getInstance(ctx).getInFriendRequestByUserId(userId);
        if (friendRequestDBItem != null) {
            friendRequestObjId = friendRequestDBItem.getObjId();
        }

        runCallFunctionInHandler(Values.CALL_PEOPLE_MSG_UPDATA_UI);

    }

    /**
     * A change in either table can change the relationship, so both events rerun the same
     * classification.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendRequestDBUpdateEvent friendRequestDBUpdateEvent) {
        updateFriendStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendDBUpdateEvent friendDBUpdateEvent) {
        updateFriendStatus();
    }

    @Override
    public void onResume() {
        super.onResume();

        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        AVAnalytics.onPause(this);
    }


    /**
     * Runs the blocking LeanCloud calls off the main thread: the article count, the cover download
     * and the newest articles of user. onPostExecute then fills the header and the newest-article
     * card. user is read when the task runs, so each start from setInfo uses the record current at
     * that time.
     */
    class AsyncLoader_GuessInfo extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {//String... 也是数组
            AVQuery<AVObject> queryArticle00 = AVQuery.getQuery("Article");
            queryArticle00.whereEqualTo("owner", user);
            try {
                // A failed count shows 0 and lets the task continue.
                countArticle = queryArticle00.count();
            } catch (AVException e) {
                countArticle = 0;
                e.printStackTrace();
            }
            // The cover's thumbnail URL is downloaded here into a Drawable for the header, and the
            // full URL is kept for the enlarged view. The stream is closed in finally.
            AVFile coverFile = (AVFile) user.get("coverFile");
            if (coverFile != null) {
                coverFile_url = coverFile.getThumbnailUrl(false, 300, 300);
                avFileUrlForBigBg = coverFile.getUrl();

                InputStream in = null;
                try {
                    in = new URL(coverFile_url).openStream();
                    drawable = Drawable.createFromStream(in, "image.jpg");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            final AVQuery<AVObject> queryComment = new AVQuery<>("Comment");


            AVQuery<AVObject> queryArticle = AVQuery.getQuery("Article");
            // Up to five articles are fetched, newest first, with owner, images, comment and user
            // pointers included; onPostExecute reads only the first.
            queryArticle.setLimit(5);
            final SimpleDateFormat simple2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            queryArticle.include("owner");//需要联表
            queryArticle.include("owner.company");
            queryArticle.include("images");
            queryArticle.include("company");
            queryArticle.include("zanUserSnapshot");
            queryArticle.include("relateUsers");
            queryArticle.include("tags");
            queryArticle.include("zanUserIdList");
            queryArticle.include("zanUserIdList.company");
            queryArticle.include("shareUserIdList");
            queryArticle.include("shareUserIdList.company");
            queryArticle.include("commentUserIdList");
            queryArticle.include("commentUserIdList.company");
            queryArticle.include("zanUserSnapshot.company");
            queryArticle.include("shareUserSnapshot.company");
            queryArticle.include("shareUserSnapshot");
            queryArticle.include("commentSnapshot");
            queryArticle.include("commentSnapshot.owner");
            queryArticle.include("commentSnapshot.to");
            queryArticle.addDescendingOrder("createdAt");

            queryArticle.whereEqualTo("owner", user);

            try {
                listArticle = queryArticle.find();
            } catch (AVException e) {
                e.printStackTrace();
            }

            // The result is always 2, so the check in onPostExecute always passes.
            return 2;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 2) {
                if (drawable != null) {
                    // setBackgroundDrawable is the older method name, so the cover applies on
                    // every API level.
                    ll_top_cover.setBackgroundDrawable(drawable);
                }
                tv_dynamic_count.setText(countArticle + "");


                if (listArticle != null && listArticle.size() > 0) {
                    // The card shows the newest article's first image as a 150x150 thumbnail. When
                    // it has no images, the image view stays as laid out.
                    ArrayList<AVFile> avImagesList = (ArrayList<AVFile>) listArticle.get(0).get("images");
                    if (avImagesList != null && avImagesList.size() > 0) {
                        iv_dynamic.setVisibility(View.VISIBLE);
                        String imageUrlShort = "";
                        AVFile avFile = avImagesList.get(0);
                        imageUrlShort = avFile.getThumbnailUrl(false, 150, 150);

                        if (!TextUtils.isEmpty(imageUrlShort)) {
                            Glide.with(getApplicationContext())
                                    .load(imageUrlShort)
                                    .crossFade()
                                    .into(iv_dynamic);
                        }
                    }

                    // text is compared to "" as an object, so both a missing and an empty text
                    // clear the content.
                    if (listArticle.get(0).get("text") != null && !"".equals(listArticle.get(0).get("text"))) {
                        String context = listArticle.get(0).get("text").toString();
                        tv_dynami_content.setText(context);
                    } else {
                        tv_dynami_content.setText("");
                    }


                    Date createDate = (Date) listArticle.get(0).get("createdAt");

                    // HH gives hours 0–23, so a post at 00:30 shows as 00点30分.
                    SimpleDateFormat f4 = new SimpleDateFormat("yyyy年MM月dd日 HH点mm分");
                    tv_dynamic_time.setText(f4.format(createDate));

                }
            }
            // Closes the loading dialog again once the background data is shown.
            cancleLoading();

        }
    }


}
