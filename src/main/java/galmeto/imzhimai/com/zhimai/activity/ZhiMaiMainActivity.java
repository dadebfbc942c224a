package galmeto.imzhimai.com.zhimai.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.login.LoginActivity;
import galmeto.imzhimai.com.zhimai.addfans.util.PreferenceManage;
import galmeto.imzhimai.com.zhimai.bean.NoteName;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.DbServer;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequestDBHelper;
import galmeto.imzhimai.com.zhimai.dialog.DynamicIndustrySelectPopupWindow;
import galmeto.imzhimai.com.zhimai.dialog.MoreWindow;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.dt.DynamicFragment;
import galmeto.imzhimai.com.zhimai.events.FriendRequestDBUpdateEvent;
import galmeto.imzhimai.com.zhimai.fragment.MessageFragment;
import galmeto.imzhimai.com.zhimai.fragment.MySelfFragment;
import galmeto.imzhimai.com.zhimai.fragment.PeopleFragment2;
import galmeto.imzhimai.com.zhimai.handler.EventHandler;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper;
import galmeto.imzhimai.com.zhimai.service.CheckConversationService;
import galmeto.imzhimai.com.zhimai.service.CheckMobileNoService;
import galmeto.imzhimai.com.zhimai.service.NetBroadcastReceiver;
import galmeto.imzhimai.com.zhimai.service.UpdateService;
import galmeto.imzhimai.com.zhimai.utils.GetLocalVersionCode;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;
import galmeto.imzhimai.com.zhimai.utils.NetUtil;
import galmeto.imzhimai.com.zhimai.utils.Utils;

/**
 * Main tab host: four fragment tabs, a tools popup, press-back-twice to leave, the update check,
 * the IM client connection and the note-name cache. It listens for network changes and for the
 * industry selection popup's refresh.
 */
public class ZhiMaiMainActivity extends BaseActivity implements NetBroadcastReceiver.netEventHandler, DynamicIndustrySelectPopupWindow.IndustryDynamicLitener {
    private View viewFirst;
    private View viewSecond;
    private View viewThird;
    private View viewFourth;
    private View viewFive;

    private ImageView imageViewFirst;
    private ImageView imageViewSecond;
    private ImageView imageViewThird;
    private ImageView imageViewFourth;
    private TextView textViewFirst;
    private TextView textViewThird;
    private TextView textViewFourth;
    /**
     * Window in milliseconds between two back presses. A second press within 3000 ms moves the
     * task to the back.
     */
    public static final long DOUBLE_TAP_TIME = 3000;
    private long lastTapBackTime;
    private TextView textViewMsgCount;
    private View layoutBottom;
    /**
     * Static, so findViews in the newest instance overwrites it and showPeoplePoint from any
     * instance touches that view.
     */
    private static ImageView imageViewPeoplePoint;
    private static final int INDEX_DYNAMIC = 0;
    private static final int INDEX_PEOPLE = 1;
    private static final int INDEX_MESSAGE = 2;
    private static final int INDEX_MYSELF = 3;
    /**
     * The int tags become fragment tags as strings "0" to "3". showFragment looks them up with the
     * same string form it passes to transaction.add, so both must stay in step.
     */
    private static final int[] fragmentTags = {INDEX_DYNAMIC, INDEX_PEOPLE, INDEX_MESSAGE, INDEX_MYSELF};
    private DynamicFragment dynamicFragment;
    private PeopleFragment2 peopleFragment;
    private MessageFragment messageFragment;
    private DbServer dbServer;
    private MySelfFragment mySelfFragment;
    private View ll_emoji_gone;
    private TextView textViewSecond;
    private ImageView imageTools;

    /**
     * Written by the update-check thread and read in call() once NEED_UP_DATE_CODE is posted.
     */
    private int serviceVer = 0;
    private String serviceSummary = "";
    private boolean needUpdate = false;
    private String serviceUrl = "";
    private boolean serviceForce = false;
    /**
     * Cleared when the user answers the dialog either way, so this instance never prompts twice.
     */
    private boolean showUpdate = true;
    private View currentTab = null;
    /**
     * call() tests this before Values.CALL_UPDATA_ADDMONEY. If the two were equal, the
     * unread-count branch would never run.
     */
    private static int NEED_UP_DATE_CODE = 2;
    private View fragment_container;

    private static MyReceiver receiver;
    private AVObject avServiceVerInfor;
    private MoreWindow mMoreWindow;
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 101;
    private DynamicIndustrySelectPopupWindow disp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhimai_main);
        // finish() does not stop the rest of onCreate, so the code below still runs with no user.
        // That is why the user is null-checked again further down.
        judgeUserNull();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        findViews();
        addAction();
        // The flag is stored as the string "1". A missing key defaults to "0".
        if (PreferenceManage.getString("have_new_friend", "0").equals("1")) {
            showPeoplePoint(true);
        }
        // Stamps the user with device type, app version and last active time on every creation.
        // The save runs in the background with no callback.
        if (AVUser.getCurrentUser() != null) {
            AVUser.getCurrentUser().put("deviceType", "android");
            AVUser.getCurrentUser().put("appVersion", GetLocalVersionCode.getlocalVersion(this));
            AVUser.getCurrentUser().put("activeTime", new Date());
            AVUser.getCurrentUser().saveInBackground();
        }
        ll_emoji_gone.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.VISIBLE);
        dbServer = new DbServer(this);
        // 检查更新 更新版本号
        new Thread(new Runnable() {
            @Override
            public void run() {
                AVAnalytics.updateOnlineConfig(ZhiMaiMainActivity.this);
                {
                    // With no network nothing is posted, so no dialog appears and needUpdate keeps
                    // its previous value.
                    if (NetJudgeUtil.isNetworkAvailable(ZhiMaiMainActivity.this)) {
                        if (AVAnalytics.getConfigParams(ZhiMaiMainActivity.this, "androidVer") != null && !AVAnalytics.getConfigParams(ZhiMaiMainActivity.this, "androidVer").equals("")) {
                            // androidVer must be a plain integer to be parsed as a version code.
                            serviceVer = Integer.valueOf(AVAnalytics.getConfigParams(ZhiMaiMainActivity.this, "androidVer"));
                        }
                        if (AVAnalytics.getConfigParams(ZhiMaiMainActivity.this, "androidDownloadLink") != null) {
                            serviceUrl = AVAnalytics.getConfigParams(ZhiMaiMainActivity.this, "androidDownloadLink");
                        }
                        if (AVAnalytics.getConfigParams(ZhiMaiMainActivity.this, "androidAboutUrl") != null) {
                            serviceSummary = AVAnalytics.getConfigParams(ZhiMaiMainActivity.this, "androidAboutUrl");
                            // An empty summary becomes the placeholder text, so the dialog body is
                            // never blank.
                            if (serviceSummary.equals("")) {
                                serviceSummary = "暂无更新说明";
                            }
                        }
                        if ((serviceVer > getlocalVersion())) {
                            if (serviceSummary.equals("")) {
                                serviceSummary = "暂无更新说明";
                            }
                            needUpdate = true;
                        } else {
                            needUpdate = false;
                        }
                        // The result goes through the handler, so updateVersion runs from call()
                        // rather than from this thread.
                        runCallFunctionInHandler(NEED_UP_DATE_CODE);
                    }
                }
            }
        }).start();
        // getNoteName uses findInBackground, so its result arrives later through the callback, not
        // on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getLeanServer();
                getNoteName();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Badge rule: 0 hides it, 1 to 99 shows the number, above 99 shows "99+".
                int countMessage = dbServer.getFindDataAllNoReadSize();
                if (countMessage == 0) {
                    textViewMsgCount.setVisibility(View.GONE);
                    textViewMsgCount.setText("0");
                } else {
                    textViewMsgCount.setVisibility(View.VISIBLE);
                    if (countMessage > 99) {
                        textViewMsgCount.setText("99+");
                    } else {
                        textViewMsgCount.setText(countMessage + "");
                    }
                }
            }
        }).run();
        // Below API 23, permissions are granted at install, so only newer devices ask at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // CheckMobileNoService starts here only if contacts access is already granted.
            // Otherwise it starts in onRequestPermissionsResult after the user allows it.
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {
                Intent intent = new Intent(this, CheckMobileNoService.class);
                startService(intent);
            }
        } else {
            Intent intent = new Intent(this, CheckMobileNoService.class);
            startService(intent);
        }
        // Adds this activity so onNetChange is called when connectivity changes.
        NetBroadcastReceiver.mListeners.add(this);
        // The dynamic tab is shown first while currentTab stays null, so the first tap on that tab
        // refreshes it.
        showFragment(INDEX_DYNAMIC);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS:
                // An empty grantResults means the request was cancelled. For contacts that counts
                // as a denial and shows the toast.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, CheckMobileNoService.class);
                    startService(intent);
                } else {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "访问通讯录被拒绝，直脉将不能为您匹配通讯录好友！");
                }
                break;
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // For storage, only an explicit denial shows the toast. A cancelled request shows
                // nothing.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "不能访问外部存储卡，直脉将不能正常工作");
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendRequestDBUpdateEvent event) {
        // Only the message "showpoint" shows the dot. Any other message is ignored.
        if (event.getMsg().equals("showpoint")) {
            showPeoplePoint(true);
        }
    }

    public void showPeoplePoint(boolean isShowPeoplePoint) {
        if (isShowPeoplePoint) {
            if (imageViewPeoplePoint != null) {
                imageViewPeoplePoint.setVisibility(View.VISIBLE);
            }
        } else {
            if (imageViewPeoplePoint != null) {
                imageViewPeoplePoint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets only the global flag and touches no view.
     */
    public static class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //显示小圆点
            Global.isShowPeoplePoint = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        judgeUserNull();
        Global.activity = this;
        // Every resume clears the people dot, including the first one right after onCreate. After
        // that it reappears only through a later "showpoint" event.
        showPeoplePoint(false);
        if (Global.isChangeName) {
            // Reset before reloading, so each name change causes one reload.
            Global.isChangeName = false;
            getNoteName();
        }
        int countMessage = dbServer.getFindDataAllNoReadSize();
        if (countMessage == 0) {
            textViewMsgCount.setVisibility(View.GONE);
            textViewMsgCount.setText("0");
        } else {
            textViewMsgCount.setVisibility(View.VISIBLE);
            if (countMessage > 99) {
                textViewMsgCount.setText("99+");
            } else {
                textViewMsgCount.setText(countMessage + "");
            }
        }
    }

    /**
     * With no logged-in user, opens the login/register screen and finishes. The caller keeps
     * running after this returns.
     */
    private void judgeUserNull() {
        if (AVUser.getCurrentUser() == null) {
            Intent intent = new Intent(this, LoginRegistActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (messageFragment != null) {
            // Reloads the message list, then recounts unread messages off the main thread and
            // posts the count to call().
            messageFragment.initData();
        }
        // 检查本地消息数
        new Thread(new Runnable() {
            @Override
            public void run() {
                int countMessage = dbServer.getFindDataAllNoReadSize();
                runCallFunctionInHandler(Values.CALL_UPDATA_ADDMONEY, countMessage);
            }
        }).start();
    }

    @Override
    public void onNetChange() {
        if (messageFragment != null) {
            // A network state of 0 means no connection.
            if (NetUtil.getNetworkState(ZhiMaiMainActivity.this) == 0) {
                messageFragment.isNet(false);
            } else {
                messageFragment.isNet(true);
            }
        }
    }

    @Override
    public void refreshDynamic() {
        // Callback from the industry popup. The user is refreshed in the background, off the
        // UI thread.
        if (dynamicFragment != null) {
            dynamicFragment.RefreshAsCreated2();
            AVUser.getCurrentUser().refreshInBackground(null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared while paused, so Global.activity holds this activity only while it is in the
        // foreground.
        Global.activity = null;
    }

    @Override
    public void call(int callID, Object... args) {
        if (callID == NEED_UP_DATE_CODE) {
            updateVersion(needUpdate, serviceSummary);
        } else if (callID == Values.CALL_UPDATA_ADDMONEY) {
            // args[0] must be an Integer. The cast unboxes it.
            int countMessage = (int) args[0];
            if (countMessage == 0) {
                textViewMsgCount.setVisibility(View.GONE);
                textViewMsgCount.setText("0");
            } else {
                textViewMsgCount.setVisibility(View.VISIBLE);
                if (countMessage > 99) {
                    textViewMsgCount.setText("99+");
                } else {
                    textViewMsgCount.setText(countMessage + "");
                }
            }
        }
    }

    @Override
    public void findViews() {
        imageViewPeoplePoint = (ImageView) findViewById(R.id.imageViewPeoplePoint);
        imageViewPeoplePoint.setVisibility(View.GONE);
        viewFirst = findViewById(R.id.viewFirst);
        viewSecond = findViewById(R.id.viewSecond);
        viewThird = findViewById(R.id.viewThird);
        viewFourth = findViewById(R.id.viewFourth);
        viewFive = findViewById(R.id.tab_tools_layout);
        imageViewFirst = (ImageView) findViewById(R.id.imageViewFirst);
        imageViewSecond = (ImageView) findViewById(R.id.imageViewSecond);
        imageViewThird = (ImageView) findViewById(R.id.imageViewThird);
        imageViewFourth = (ImageView) findViewById(R.id.imageViewFourth);
        imageTools = (ImageView) findViewById(R.id.tab_tools);
        textViewFirst = (TextView) findViewById(R.id.textViewFirst);
        textViewSecond = (TextView) findViewById(R.id.textViewSecond);
        textViewThird = (TextView) findViewById(R.id.textViewThird);
        textViewFourth = (TextView) findViewById(R.id.textViewFourth);
        textViewMsgCount = (TextView) findViewById(R.id.textViewMsgCount);
        textViewMsgCount.setVisibility(View.GONE);
        fragment_container = findViewById(R.id.fragment_container);
        ll_emoji_gone = findViewById(R.id.ll_emoji_gone);
        layoutBottom = findViewById(R.id.layoutBottom);
        // 未选择关注行业时弹出行业选择
        if (AVUser.getCurrentUser() != null && (AVUser.getCurrentUser().getList("favs") == null || AVUser.getCurrentUser().getList("favs").size() == 0)) {
            disp = new DynamicIndustrySelectPopupWindow(this, this);
            fragment_container.post(new Runnable() {
                @Override
                public void run() {
                    disp.showPopupWindow(fragment_container);
                }
            });
        }
    }

    @Override
    public void addAction() {
        viewFirst.setOnClickListener(this);
        viewSecond.setOnClickListener(this);
        viewThird.setOnClickListener(this);
        viewFourth.setOnClickListener(this);
        viewFive.setOnClickListener(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Leaves the bundle empty, so a recreated activity has no saved fragment state and the tabs
     * are built again on demand.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Hides every visible tagged fragment, adds the requested one on first use, shows it and
     * commits once. Fragments are hidden rather than removed, so each keeps its state between tab
     * switches.
     */
    private void showFragment(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragmentTags.length; i++) {
            // Finds any fragment added under the tag, even one not held in a field.
            Fragment fragment = manager.findFragmentByTag(fragmentTags[i] + "");
            if (fragment != null && fragment.isVisible()) {
                transaction.hide(fragment);
            }
        }
        if (index == INDEX_DYNAMIC) {
            if (dynamicFragment == null) {
                dynamicFragment = new DynamicFragment();
                transaction.add(R.id.fragment_container, dynamicFragment, INDEX_DYNAMIC + "");
            }
            transaction.show(dynamicFragment);
            transaction.commit();
        } else if (index == INDEX_PEOPLE) {
            if (peopleFragment == null) {
                peopleFragment = new PeopleFragment2(this);
                transaction.add(R.id.fragment_container, peopleFragment, INDEX_PEOPLE + "");
            }
            transaction.show(peopleFragment);
            transaction.commit();
        } else if (index == INDEX_MESSAGE) {
            if (messageFragment == null) {
                messageFragment = new MessageFragment(this);
                transaction.add(R.id.fragment_container, messageFragment, INDEX_MESSAGE + "");
            }
            transaction.show(messageFragment);
            transaction.commit();
        } else if (index == INDEX_MYSELF) {
            if (mySelfFragment == null) {
                mySelfFragment = new MySelfFragment(this);
                transaction.add(R.id.fragment_container, mySelfFragment, INDEX_MYSELF + "");
            }
            transaction.show(mySelfFragment);
            transaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == viewFirst) {
            // The dynamic tab refreshes only when it is tapped while already current, or before
            // any tab was tapped. Arriving from another tab just shows it.
            if (currentTab == null || currentTab == viewFirst) {
                if (dynamicFragment != null) {
                    dynamicFragment.RefreshAsCreated2();
                }
            }
            changeTabUi(INDEX_DYNAMIC);
            showFragment(INDEX_DYNAMIC);
            currentTab = viewFirst;
        } else if (v == viewSecond) {
            changeTabUi(INDEX_PEOPLE);
            showFragment(INDEX_PEOPLE);
            currentTab = viewSecond;
        } else if (v == viewThird) {
            changeTabUi(INDEX_MESSAGE);
            showFragment(INDEX_MESSAGE);
            currentTab = viewThird;
        } else if (v == viewFourth) {
            changeTabUi(INDEX_MYSELF);
            showFragment(INDEX_MYSELF);
            currentTab = viewFourth;
            // The my-self tab refreshes its data on every tap.
            if (mySelfFragment != null) {
                mySelfFragment.refreshData();
            }
        } else if (v == viewFive) {
            // The fifth button opens a popup. It changes neither the tab nor currentTab.
            showMoreWindow(v);
        }
    }

    private void showMoreWindow(View view) {
        // The popup is created and initialised once, then reused.
        if (mMoreWindow == null) {
            mMoreWindow = new MoreWindow(this);
            mMoreWindow.init();
        }
        mMoreWindow.showMoreWindow(view);
    }

    /**
     * Only swaps icons and text colours. An unknown index leaves the bar unchanged.
     */
    public void changeTabUi(int index) {
        int colorSel = getResources().getColor(R.color.tab_sel_color);
        int colorNor = getResources().getColor(R.color.tab_nor_color);
        if (index == INDEX_DYNAMIC) {
            imageViewFirst.setBackgroundResource(R.drawable.fragment_dynamic_tab_sel_icon);
            imageViewSecond.setBackgroundResource(R.drawable.fragment_people_tab_nor_icon);
            imageViewThird.setBackgroundResource(R.drawable.fragment_message_tab_nor_icon);
            imageViewFourth.setBackgroundResource(R.drawable.fragment_myself_tab_nor_icon);
            textViewFirst.setTextColor(colorSel);
            textViewSecond.setTextColor(colorNor);
            textViewThird.setTextColor(colorNor);
            textViewFourth.setTextColor(colorNor);
        } else if (index == INDEX_PEOPLE) {
            imageViewFirst.setBackgroundResource(R.drawable.fragment_dynamic_tab_nor_icon);
            imageViewSecond.setBackgroundResource(R.drawable.fragment_people_tab_sel_icon);
            imageViewThird.setBackgroundResource(R.drawable.fragment_message_tab_nor_icon);
            imageViewFourth.setBackgroundResource(R.drawable.fragment_myself_tab_nor_icon);
            textViewFirst.setTextColor(colorNor);
            textViewSecond.setTextColor(colorSel);
            textViewThird.setTextColor(colorNor);
            textViewFourth.setTextColor(colorNor);
        } else if (index == INDEX_MESSAGE) {
            imageViewFirst.setBackgroundResource(R.drawable.fragment_dynamic_tab_nor_icon);
            imageViewSecond.setBackgroundResource(R.drawable.fragment_people_tab_nor_icon);
            imageViewThird.setBackgroundResource(R.drawable.fragment_message_tab_sel_icon);
            imageViewFourth.setBackgroundResource(R.drawable.fragment_myself_tab_nor_icon);
            textViewFirst.setTextColor(colorNor);
            textViewSecond.setTextColor(colorNor);
            textViewThird.setTextColor(colorSel);
            textViewFourth.setTextColor(colorNor);
        } else if (index == INDEX_MYSELF) {
            imageViewFirst.setBackgroundResource(R.drawable.fragment_dynamic_tab_nor_icon);
            imageViewSecond.setBackgroundResource(R.drawable.fragment_people_tab_nor_icon);
            imageViewThird.setBackgroundResource(R.drawable.fragment_message_tab_nor_icon);
            imageViewFourth.setBackgroundResource(R.drawable.fragment_myself_tab_sel_icon);
            textViewFirst.setTextColor(colorNor);
            textViewSecond.setTextColor(colorNor);
            textViewThird.setTextColor(colorNor);
            textViewFourth.setTextColor(colorSel);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both DOWN and UP and acted on only at UP, so one press
        // counts once. Other keys go to super.
        boolean returnValue = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // An open emoji panel takes the back press: it closes and the bottom bar comes
                // back instead of leaving.
                if (ll_emoji_gone.getVisibility() == View.VISIBLE) {
                    ll_emoji_gone.setVisibility(View.GONE);
                    layoutBottom.setVisibility(View.VISIBLE);
                } else {
                    long time = System.currentTimeMillis();
                    // lastTapBackTime starts at 0, so the first press always shows the toast. For
                    // example, a press at t=10000 shows the toast, and a press at t=12000 (2000 ≤
                    // 3000) sends the task to the back without finishing.
                    if ((time - lastTapBackTime) > DOUBLE_TAP_TIME) {
                        Toast.makeText(ZhiMaiMainActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                        lastTapBackTime = time;
                    } else {
                        moveTaskToBack(true);
                    }
                }
            }
        } else {
            returnValue = super.dispatchKeyEvent(event);
        }
        return returnValue;
    }

    /**
     * With no user: clear local data, unlink the installation and open login for a result. With a
     * user: open the IM client under the user's objectId.
     */
    public void getLeanServer() {
        if (AVUser.getCurrentUser() == null) {
            Utils.setNullKeeper(ZhiMaiMainActivity.this);
            Global.cleanData();
            AVInstallation.getCurrentInstallation().put("deviceToken", "");
            //设置Installation的owner字段
            AVInstallation.getCurrentInstallation().put("owner", null);
            AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                }
            });
            Intent intent = new Intent(ZhiMaiMainActivity.this, LoginActivity.class);
            // onActivityResult finishes this activity when login returns this same code.
            startActivityForResult(intent, Values.FINISH_ACTIVITY);
        } else {
            AVIMClient cl = AVIMClient.getInstance(AVUser.getCurrentUser().getObjectId());
            // Handlers are set before open() so events raised while connecting are handled.
            AVIMMessageManager.setConversationEventHandler(new EventHandler(this));
            AVIMClient.setClientEventHandler(new AVIMClientEventHandler() {
                @Override
                public void onConnectionPaused(AVIMClient avimClient) {
                    if (messageFragment != null) {
                        if (NetUtil.getNetworkState(ZhiMaiMainActivity.this) == 0) {
                            messageFragment.isNet(false);
                        } else {
                            messageFragment.isNet(true);
                        }
                    }
                }

                @Override
                public void onConnectionResume(AVIMClient avimClient) {
                    if (messageFragment != null) {
                        if (NetUtil.getNetworkState(ZhiMaiMainActivity.this) == 0) {
                            messageFragment.isNet(false);
                        } else {
                            messageFragment.isNet(true);
                        }
                        // The flag is reset before starting the service, so one set of the flag
                        // gives one conversation check, whether it comes from resume or from open.
                        // On resume the check runs only once the message fragment exists.
                        if (Global.isUpDataConVersation) {
                            Global.isUpDataConVersation = false;
                            Intent intent = new Intent(ZhiMaiMainActivity.this, CheckConversationService.class);
                            startService(intent);
                        }
                    }
                }

                @Override
                public void onClientOffline(AVIMClient avimClient, int i) {

                }
            });
            cl.open(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient client, AVIMException e) {
                    if (e == null) {
                        if (Global.isUpDataConVersation) {
                            Global.isUpDataConVersation = false;
                            Intent intent = new Intent(ZhiMaiMainActivity.this, CheckConversationService.class);
                            startService(intent);
                        }
                    }
                }
            });
            // Brings the local friend and friend-request tables in step with the server; this
            // runs on the start-up thread.
            FriendDBHelper.getInstance().updateIfNeeded();
            FriendRequestDBHelper.getInstance().updateIfNeeded();
        }
    }

    // 版本更新 Dialog
    public void updateVersion(boolean flagNeedUpdate, String updateSummery) {
        // Shown only when an update is needed and the user has not yet answered the dialog in this
        // instance.
        if (flagNeedUpdate && showUpdate) {
            MyCustomDialog dialog = new MyCustomDialog(this, R.style.MyDialog, updateSummery, "取消", "更新", "更新提示", new MyCustomDialog.DialogClickListener() {
                @Override
                public void onLeftBtnClick(Dialog dialog) {
                    showUpdate = false;
                    dialog.dismiss();
                }

                @Override
                public void onRightBtnClick(Dialog dialog) {
                    // The download link reaches UpdateService through Global.verSionUrl, so it
                    // must be set before the service starts.
                    Global.verSionUrl = ZhiMaiMainActivity.this.serviceUrl;
                    startService(new Intent(ZhiMaiMainActivity.this, UpdateService.class));
                    dialog.dismiss();
                    showUpdate = false;
                }
            });
            dialog.show();
        }
    }

    // 获取本地版本号
    public int getlocalVersion() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo;
        // Stays 0 if the package lookup fails, so any positive server version then counts as
        // newer.
        int localversion = 0;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            localversion = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localversion;
    }

    /**
     * Loads UserPrefs rows owned by the current user and keeps those with a non-empty displayName.
     * Each is cached by user id and the whole list is stored as JSON. A row that throws, for
     * example one with no user pointer, is skipped. An error or an empty result leaves the stored
     * list as it was.
     */
    public void getNoteName() {
        //取得备注名
        AVQuery<AVObject> query = new AVQuery<>("UserPrefs");
        query.whereEqualTo("owner", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        ArrayList<NoteName> noteNames = new ArrayList<NoteName>();
                        for (int i = 0; i < list.size(); i++) {
                            NoteName noteName = new NoteName();
                            try {
                                noteName.setMyObjectId(AVUser.getCurrentUser().getObjectId());
                                noteName.setUserObjectId(list.get(i).getAVObject("user").getObjectId());
                                noteName.setNoteName(list.get(i).getString("displayName"));
                                if (list.get(i).getString("displayName") != null && !list.get(i).getString("displayName").equals("")) {
                                    noteNames.add(noteName);
                                    NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.setNameData(list.get(i).getAVObject("user").getObjectId(), list.get(i).getString("displayName"));
                                }
                            } catch (Exception e1) {

                            }
                        }
                        // Serialised with fastjson. Only the non-empty names collected above are
                        // written.
                        NoteNameDataKeeper.setNoteNameData(ZhiMaiMainActivity.this, JSONArray.toJSONString(noteNames));
                        if (peopleFragment != null) {
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must equal Values.FINISH_ACTIVITY.
        if (resultCode == Values.FINISH_ACTIVITY && requestCode == Values.FINISH_ACTIVITY) {
            finish();
        }
    }

    public void goDynamic(){
        changeTabUi(INDEX_DYNAMIC);
        showFragment(INDEX_DYNAMIC);
        currentTab=viewFirst;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with register in onCreate.
        EventBus.getDefault().unregister(this);
        NetBroadcastReceiver.mListeners.remove(this);
    }
}
