/*
 * Lets the user add contacts in four ways: scanning a QR code, searching people, searching the
 * phone's contacts, or showing their own QR card. Each click on one of the four rows starts a
 * separate screen. The scanner's text is routed by its content. A person-share link looks up a
 * `_User` by the link's last path segment, then reaches `call`, which opens that person's profile.
 * A group-share link loads the conversation from the IM client and opens either its chat or its
 * join screen. Any other text opens in a web view. An OK or friend-deleted result from a people
 * screen closes this screen with RESULT_OK.
 */
package galmeto.imzhimai.com.zhimai.activity.people;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.List;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SettingEditInformationEwmCardActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.activity.message.AddMsgAllActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMsgAllActivity;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;

/**
 * 添加好友
 */
public class AddPeopleActivity extends BaseActivity {

    /**
     * Takes the shared counter's current value when the class is initialised, and the
     * post-increment moves the counter on, so the next class drawing from it gets a different
     * request code.
     */
    private static int PERMISSIONS_REQUEST_CAMMERA = Values.FIRST_VAL++;

    private Context ctx = this;

    private View layoutSao;
    private View layoutSearch;
    private View layoutNativeMbl;
    private View layoutEWM;

    /**
     * `setContentView` must run before `findViews`, because `findViewById` returns null until the
     * layout is inflated. The status bar is made translucent only on KitKat and newer, then tinted
     * with `main_color`.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_people);
        findViews();
        addAction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
    }

    /**
     * Receives `CALL_PEOPLE_GET_AVOBJECT`, which the `_User` query callback passes to
     * `runCallFunctionInHandler` with the user's object id as the only argument. The profile
     * starts with `REQ_FOR_PEOPLE_SET`, so its result is handled in the same branch as the search
     * screen.
     */
    @Override
    public void call(int callID, Object... o) {
        if (callID == Values.CALL_PEOPLE_GET_AVOBJECT) {
            Intent intent = new Intent(this, PeopleMsgActivity.class);
            intent.putExtra("userId", o[0].toString());
            startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
        }
    }

    @Override
    public void findViews() {
        initHead();
        setTitle("添加好友");
        layoutSao = findViewById(R.id.layoutSao);
        layoutSearch = findViewById(R.id.layoutSearch);
        layoutNativeMbl = findViewById(R.id.layoutNativeMbl);
        layoutEWM = findViewById(R.id.layoutEWM);
    }

    /**
     * All four rows share this activity as listener, and `onClick` tells them apart by comparing
     * view references, so `findViews` must have run first.
     */
    @Override
    public void addAction() {
        addBackAction();
        layoutSao.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
        layoutNativeMbl.setOnClickListener(this);
        layoutEWM.setOnClickListener(this);
    }

    /**
     * The scanner starts only when this is our camera request code and the first grant result is
     * granted. A denial, or an empty result array from a cancelled request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CAMMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent_zxingsao = new Intent(this, ZxingSaoActivity.class);
            startActivityForResult(intent_zxingsao, Values.REQ_FOR_ZXING_SAO);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == layoutSao) {
            // Below Android M, camera permission is granted at install time, so the scanner starts
            // at once without a runtime check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMMERA);
            } else {
                Intent intent_xy = new Intent(this, ZxingSaoActivity.class);
                startActivityForResult(intent_xy, Values.REQ_FOR_ZXING_SAO);
            }
        } else if (v == layoutSearch) {
            Intent intent_xy = new Intent(this, SearchPeopleActivity.class);
            startActivityForResult(intent_xy, Values.REQ_FOR_PEOPLE_SET);
        } else if (v == layoutNativeMbl) {
            Intent intent_xy = new Intent(this, SearchNativeMblActivity.class);
            startActivity(intent_xy);
        } else if (v == layoutEWM) {
            Intent intent_xy = new Intent(this, SettingEditInformationEwmCardActivity.class);
            startActivity(intent_xy);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Values.REQ_FOR_ZXING_SAO) {
            if (resultCode == Values.RESULT_OK) {
                // On an OK result, `data` is read without a null check, so the scanner must return
                // an Intent with a `result` extra.
                final String url = data.getStringExtra("result");
                // A missing or empty scan result is ignored without any message.
                if (url == null || "".equals(url)) {
                    return;
                }
                // `shareUrl` is tested before `shareUrlAll`, so a URL that contains both is
                // treated as a person link.
                if (url.contains(Global.shareUrl)) {
                    // The id is everything after the last slash, so for example ".../abc123" gives
                    // "abc123".
                    String zmId = url.substring(url.lastIndexOf("/") + 1, url.length());
                    AVQuery<AVObject> avQuery = new AVQuery<>("_User");
                    avQuery.whereEqualTo("zm", zmId);
                    // A cached result is used if one exists; otherwise the query goes to the
                    // network.
                    avQuery.setCachePolicy(AVQuery.CachePolicy.CACHE_ELSE_NETWORK);
                    avQuery.getFirstInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            // A lookup error and an empty result both fall here and show the same
                            // toast; the exception itself is not read.
                            if (avObject != null) {
                                runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, avObject.getObjectId());
                            } else {
                                showToastText("查询失败！");
                            }
                        }
                    });
                } else if (url.contains(Global.shareUrlAll)) {
                    final String conversationId = url.substring(url.lastIndexOf("/") + 1, url.length());
                    // The query is built from the current IM client and matches the conversation
                    // whose `objectId` is the id taken from the link.
                    AVIMConversationQuery query = Global.getCurrentClient().getQuery();
                    query.whereEqualTo("objectId", conversationId);
                    query.findInBackground(new AVIMConversationQueryCallback() {
                        @Override
                        public void done(List<AVIMConversation> list, AVIMException e) {
                            // If the query fails, the exception message is shown as a toast. A
                            // successful but empty list does nothing at all.
                            if (e != null) {
                                showToastText(e.getMessage());
                            } else {
                                if (list.size() > 0) {
                                    String myfid = AVUser.getCurrentUser().getObjectId();
                                    boolean isMyIn = false;
                                    // Scans every member id of the first matching conversation for
                                    // the current user's object id; `isMyIn` stays false unless
                                    // one matches.
                                    for (int i = 0; i < list.get(0).getMembers().size(); i++) {
                                        String f = list.get(0).getMembers().get(i);
                                        if (f.equals(myfid)) {
                                            isMyIn = true;
                                        }
                                    }
                                    // The conversation is serialised with fastjson, and every
                                    // occurrence of the text "conversationId" in that JSON becomes
                                    // "objectId", values included.
                                    String conStr = JSONObject.toJSONString(list.get(0));
                                    conStr = conStr.replace("conversationId", "objectId");
                                    Conversation myConversation = new Conversation();
                                    myConversation.setConversationid(list.get(0).getConversationId());
                                    myConversation.setConversation(conStr);
                                    myConversation.setType(1);
                                    myConversation.setTop(false);
                                    myConversation.setCall(true);
                                    myConversation.setSaveIn(false);
                                    myConversation.setLastmsg("");
                                    // The update time is stored as a string of epoch milliseconds.
                                    myConversation.setUpdata(System.currentTimeMillis() + "");
                                    String obsStr = JSONArray.toJSONString("");
                                    myConversation.setAllobjectid(obsStr);
                                    myConversation.setName(list.get(0).getName());
                                    myConversation.setAvObject("");
                                    // Missing `profileUrl`, `announce` and `manager` attributes
                                    // become empty strings, so the record never holds null for
                                    // these fields.
                                    Object iconUrl = list.get(0).getAttribute("profileUrl");
                                    if (iconUrl == null) {
                                        iconUrl = "";
                                    }
                                    myConversation.setIconurl(iconUrl.toString());
                                    Object gongGao = list.get(0).getAttribute("announce");
                                    if (gongGao == null || gongGao.equals("")) {
                                        myConversation.setGongGao("");
                                    } else {
                                        myConversation.setGongGao(gongGao.toString());
                                    }
                                    Object guanliyuan = list.get(0).getAttribute("manager");
                                    if (guanliyuan == null || guanliyuan.equals("")) {
                                        myConversation.setQunguanli("");
                                    } else {
                                        myConversation.setQunguanli(guanliyuan.toString());
                                    }
                                    myConversation.setQunzhu(list.get(0).getCreator());
                                    // The record is saved to the local conversation database only
                                    // when the user is already a member, and then the group chat
                                    // opens. Otherwise the unsaved record goes to the join screen.
                                    if (isMyIn) {
                                        ConversationDbServer conversationDbServer = new ConversationDbServer(AddPeopleActivity.this);
                                        conversationDbServer.save(myConversation);
                                        Intent intent_xy = new Intent(AddPeopleActivity.this, ShowMsgAllActivity.class);
                                        intent_xy.putExtra("conversation", myConversation);
                                        startActivity(intent_xy);
                                    } else {
                                        Intent intent_xy = new Intent(AddPeopleActivity.this, AddMsgAllActivity.class);
                                        intent_xy.putExtra("conversation", myConversation);
                                        startActivity(intent_xy);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Any scanned text that matches neither share link is passed as a URL to the
                    // web view.
                    Intent intent_xy = new Intent(this, ActivityMyWebViewForShareZhuShou.class);
                    intent_xy.putExtra("url", url);
                    startActivity(intent_xy);
                }
            }
        } else if (requestCode == Values.REQ_FOR_PEOPLE_SET) {
            // Both OK and friend-deleted results close this screen and pass RESULT_OK back to
            // whoever started it.
            if (resultCode == Values.REQ_FOR_DEL_FRIEND_SUCCESS || resultCode == Values.RESULT_OK) {
                setResult(Values.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The `onResume` and `onPause` analytics calls are paired so each visible session of this
        // screen is counted.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
