/*
 * Lists the current user's "Underling" records from the cloud store in two tabs, level 1 and level
 * 2, filtered by the vip flag passed in the launching intent. initData queries one page of the
 * active tab and caches the rows per level, while the call handler shows either the list or an
 * empty page from the avObjects field. Tapping a row works out the viewer's relation to that user
 * from the local friend and friend-request tables before opening the profile screen. A share
 * button builds an invite link and message from the current user's profile and remote config, and
 * initCount fills both tab labels with server-side totals.
 */
package galmeto.imzhimai.com.zhimai.activity.my.extension;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.orhanobut.logger.Logger;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.adapter.ExtensionMsgAdapter;
import galmeto.imzhimai.com.zhimai.commen.OpenShareSdkNoZhiMai;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.greendao.Friend;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequest;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequestDBHelper;
import galmeto.imzhimai.com.zhimai.view.pullableview.PullToRefreshLayout;

public class ExtensionMsgActivity extends BaseActivity {

    private ListView listView;
    private ExtensionMsgAdapter extensionMsgAdapter;
    /**
     * Cache of level-1 rows across pages; a fresh (non-append) successful load clears it together
     * with avObjects2.
     */
    private ArrayList<AVObject> avObjects1 = new ArrayList<>();
    /**
     * Cache of level-2 rows, filled and cleared under the same rules as avObjects1.
     */
    private ArrayList<AVObject> avObjects2 = new ArrayList<>();
    /**
     * Points at whichever cache belongs to the visible tab, or is null after an empty fresh load,
     * which call() treats as "show the empty page".
     */
    private ArrayList<AVObject> avObjects = new ArrayList<>();
    private TextView textViewAll, textViewVip;
    private PullToRefreshLayout refreshView;
    /**
     * Page size for initData; the skip is count * (page - 1), so page 3 skips 200 rows and fetches
     * rows 201 to 300.
     */
    private int count = 100;
    private int page = 1;
    /**
     * isLevelTwo selects the tab and the level queried; isVip is fixed for the screen and filters
     * every query, including the counts.
     */
    private boolean isLevelTwo = false, isVip = false;
    private Context ctx = this;
    /**
     * True while a load-more is in flight, so initData appends to the cache instead of clearing it
     * first.
     */
    private boolean isGetMore = false;
    private View viewOne, viewTwo,empty_page;
    private int unselectedTabColor = Color.parseColor("#c8c7cc");
    private int selectedTabColor = Color.parseColor("#1e86f1");
    private String urlMyMingPian;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension_msg);
        // Read before findViews because the title and the vip filter in both queries depend on it.
        isVip = getIntent().getBooleanExtra("isVip", false);
        findViews();
        addAction();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        // The first load runs with isLevelTwo false, so the level-1 tab is shown at start.
        initData();

        initCount();
    }

    @Override
    public void call(int callID, Object... args) {
        if (callID==Values.CALL_UPDATA_ADDMONEY) {

            if(avObjects==null){
                empty_page.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.GONE);

            }else{
                empty_page.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                // The adapter receives the cache list itself, so later appends to that cache show
                // up on the next notify.
                extensionMsgAdapter.setAvObjects(avObjects);
                extensionMsgAdapter.notifyDataSetChanged();

            }

        }else if (callID==Values.CALL_PEOPLE_GET_AVOBJECT){
            Intent intent = new Intent(this, PeopleMsgActivity.class);
            intent.putExtra("userId",args[0].toString());
            // The result comes back under REQ_FOR_PEOPLE_SET.
            startActivityForResult(intent,Values.REQ_FOR_PEOPLE_SET);

        }
    }

    @Override
    public void findViews() {
        initHead();
        if(isVip){
            setTitle("已开通会员");
        }else{
            setTitle("未开通会员");
        }
        listView = (ListView) findViewById(R.id.listView);
        textViewVip = (TextView) findViewById(R.id.textViewVip);
        textViewAll = (TextView) findViewById(R.id.textViewAll);
        refreshView = (PullToRefreshLayout) findViewById(R.id.refreshView);
        extensionMsgAdapter = new ExtensionMsgAdapter(this);
        listView.setAdapter(extensionMsgAdapter);
        viewOne =  findViewById(R.id.viewOne);
        viewTwo =  findViewById(R.id.viewTwo);
        empty_page =  findViewById(R.id.empty_page);
        getResources();
        // The tab underline colours follow isLevelTwo.
        if(isLevelTwo){
            viewOne.setBackgroundColor(unselectedTabColor);
            viewTwo.setBackgroundColor(selectedTabColor);
        }else{
            viewOne.setBackgroundColor(selectedTabColor);
            viewTwo.setBackgroundColor(unselectedTabColor);
        }

    }

    @Override
    public void addAction() {
        addBackAction();

        textViewAll.setOnClickListener(this);
        textViewVip.setOnClickListener(this);
        refreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down restarts at page 1 in replace mode; the caches are only cleared once
                // the query returns rows.
                page = 1;
                avObjects = new ArrayList<>();
                isGetMore = false;
                initData();
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // The page is raised before the query; initData lowers it again if that page comes
                // back empty, e.g. page 2 asks for 3, gets nothing, and returns to 2.
                page = page + 1;
                isGetMore = true;
                initData();
            }
        });
        findViewById(R.id.btn_tuiguang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // The invite host starts with "m" plus the last six digits of the current
                        // millisecond time, then the domain from the "shareDomain" config and an
                        // invite path carrying the user's "zm" value.
                        urlMyMingPian= "" + System.currentTimeMillis();
                        urlMyMingPian = urlMyMingPian.substring(urlMyMingPian.length() - 6, urlMyMingPian.length());
                        urlMyMingPian = "http://m" + urlMyMingPian + ".";
                        urlMyMingPian = urlMyMingPian + AVAnalytics.getConfigParams(ctx, "shareDomain");
                        urlMyMingPian = urlMyMingPian + "/invite?ic=" + AVUser.getCurrentUser().getString("zm");
                        Logger.e("urlMyMingPian:" + urlMyMingPian);
                        AVUser user = AVUser.getCurrentUser();
                        String company = "";
                        // A company's "sn" is prefixed to the user's name in the default share
                        // text; without a company the prefix stays empty.
                        if (user.has("company")) {
                            company = user.getAVObject("company").getString("sn");
                        }

                        AVFile profile = null;
                        if (user.getAVFile("profile") != null) {
                            profile = user.getAVFile("profile");
                        }
                        String p ="";

                        if(user.get("province")!=null){
                            p = user.get("province").toString();
                        }

                        // This default is kept if the config lookup throws or gives null.
                        String titlename= "做直销，我用直脉APP，简单实用";
                        try {
                            String configTitle = AVAnalytics.getConfigParams(ExtensionMsgActivity.this, "popularizeTitle");
                            if (configTitle != null) {
                                titlename = configTitle;
                            }
                        } catch (Exception e) {

                        }
                        String urlLink = urlMyMingPian;
                        // Default share text; the "popularizeContent" config replaces it when
                        // present, with the same fallback as the title.
                        String contentres =   "hi,我是" + company+user.getString("name") + ",一起玩直销神器[直脉]吧,提升个人品牌,拓展直销人脉,认识合作伙伴...";

                        try {
                            String configContent = AVAnalytics.getConfigParams(ExtensionMsgActivity.this, "popularizeContent");
                            if (configContent != null) {
                                contentres = configContent;
                            }
                        } catch (Exception e) {

                        }
                        // Fallback image when the user has no profile file; otherwise a 200x200
                        // thumbnail of the profile picture is shared.
                        String imageUrl = "http://m.share-app.example/img/logo.png";
                        if (profile != null) {
                            imageUrl = profile.getThumbnailUrl(true, 200, 200);
                        }

                        // Sets shared static state before the share sheet opens; the callback
                        // passed below ignores its callType.
                        Values.SHOW_NO_ZHI_MAI = "show";
                        OpenShareSdkNoZhiMai openShareSdk = new OpenShareSdkNoZhiMai();
                        OpenShareSdkNoZhiMai.showShare(ExtensionMsgActivity.this,titlename , urlLink, contentres, imageUrl, new OpenShareSdkNoZhiMai.ShareResultMyCallBack() {

                            @Override
                            public void isCickZhimai(int callType) {

                            }

                        });

                    }
                }).run();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's "user" pointer is available without another fetch because initData
                // includes "user" and "user.company" in the query.
                AVObject avObject = avObjects.get(position).getAVObject("user");
                String myId = AVUser.getCurrentUser().getObjectId();
                final String otherId = avObject.getObjectId();
                // Tapping one's own row opens the profile in the self mode, passing the user
                // object instead of any friend data.
                if (myId.equals(otherId)) {//如果是自己
                    runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, otherId, avObject, null,Values.PEOPLE_IS_MYSELF);

                } else {

                    boolean isByOther = false;
                    Friend friend =null;
                    FriendRequest friendRequest =null;
                    String requestUserId =null,requestId=null;
                    try {

                        // The friend table is read whole and matched by object id; any exception
                        // here is swallowed and treated as "not a friend".
                        ArrayList<Friend> friends = (ArrayList<Friend>) FriendDBHelper.getInstance(GalmeTo.app).loadAll();//好友列表

                        if (friends != null && friends.size() > 0) {
                            for (int i = 0; i < friends.size(); i++) {
                                if( otherId.equals(friends.get(i).getFriendObjId())){
                                    isByOther = true;
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){

                    }

                   if(isByOther){//判断是否是我的好友
                       // In the friend case both friend and friendRequest are still null when
                       // passed, since the loop only sets the flag.
                       runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, otherId, friend, friendRequest,Values.PEOPLE_WITH_MY_FRIEND);
                   }else{
                       boolean isMe = false,isOther = false;

                       try {

                           // The first matching request wins, and toObjId is checked before the
                           // owner id.
                           ArrayList<FriendRequest> friendRequests = (ArrayList<FriendRequest>) FriendRequestDBHelper.getInstance(GalmeTo.app).loadAll();//好友请求列表
                           if (friendRequests != null && friendRequests.size() > 0) {
                               for (int i = 0; i < friendRequests.size(); i++) {

                                   if( otherId.equals(friendRequests.get(i).getToObjId())){//判断是不是请求方
                                       friendRequest = friendRequests.get(i);
                                       requestId = friendRequests.get(i).getObjId();
                                       requestUserId = friendRequests.get(i).getToObjId();
                                       isMe = true;
                                       break;
                                   }else   if( otherId.equals(friendRequests.get(i).getOwerObjId())){

                                       friendRequest = friendRequests.get(i);
                                       requestId = friendRequests.get(i).getObjId();
                                       requestUserId = friendRequests.get(i).getOwerObjId();
                                       isOther = true;
                                       break;
                                   }
                               }
                           }}catch(Exception e){

                           }
                        // isMe means the other user is the request's recipient (toObjId); isOther
                        // means they own the request; each passes that request's id and the
                        // matched user id.
                        if(isMe){
                            runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, requestUserId, requestId, friendRequest,Values.PEOPLE_NOT_MY_FRIEND_SEND_YOU);

                        }else   if(isOther){
                            runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, requestUserId, requestId, friendRequest,Values.PEOPLE_NOT_MY_FRIEND_SEND_ME);
                        }else{
                            // With no friend and no pending request, the profile opens in plain
                            // stranger mode with the row's user object.
                            runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, otherId, avObject, null,Values.PEOPLE_NOT_MY_FRIEND);

                        }
                   }
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Switching tabs resets paging; a non-empty cache for the target tab is shown at once
        // without a query, so its rows can lag behind the server until a pull-down refresh.
        if (v == textViewAll) {

            viewOne.setBackgroundColor(selectedTabColor);
            viewTwo.setBackgroundColor(unselectedTabColor);
            isLevelTwo = false;
            page = 1;
            isGetMore = false;

            if (avObjects1 != null && avObjects1.size() > 0) {
                avObjects = avObjects1;
                runCallFunctionInHandler(Values.CALL_UPDATA_ADDMONEY);
            } else {
                // An empty level-1 cache, for instance after a fresh load on the other tab cleared
                // both caches, forces a new query.
                initData();
            }

        } else if (v == textViewVip) {


            viewOne.setBackgroundColor(unselectedTabColor);
            viewTwo.setBackgroundColor(selectedTabColor);

            isLevelTwo = true;
            page = 1;
            isGetMore = false;

            if (avObjects2 != null && avObjects2.size() > 0) {
                avObjects = avObjects2;
                runCallFunctionInHandler(Values.CALL_UPDATA_ADDMONEY);
            } else {
                initData();
            }
        }
    }

    /**
     * Builds one page of the active tab's query, newest first; the callback runs later, so
     * isLevelTwo and isGetMore are read at callback time, not when the query was sent.
     */
    private void initData() {
        showLoadingDialog();
        AVQuery<AVObject> avQuery = new AVQuery<>("Underling");
        avQuery.whereEqualTo("owner", AVUser.getCurrentUser());
        avQuery.include("user");
        avQuery.include("user.company");
        if (isLevelTwo) {
            avQuery.whereEqualTo("level", 2);
        } else {
            avQuery.whereEqualTo("level", 1);
        }
        avQuery.whereEqualTo("vip", isVip);
        avQuery.orderByDescending("createdAt");
        avQuery.setLimit(count);
        // Page 1 skips nothing; each further page skips another count rows.
        avQuery.setSkip(count * (page - 1));

        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                cancleLoading();
                // Both the refresh and load-more spinners are closed on every reply, whichever
                // gesture started the query.
                refreshView.refreshFinish(0);
                refreshView.loadmoreFinish(0);
                // On an error nothing else changes: the caches, avObjects and page keep their
                // values and no redraw is posted.
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        // Clearing both caches on a fresh load means the other tab's rows are
                        // dropped too and refetched on its next selection.
                        if (!isGetMore) {
                            avObjects1.clear();
                            avObjects2.clear();
                        }
                        for (int i = 0; i < list.size(); i++) {

                            if (isLevelTwo) {
                                avObjects2.add(list.get(i));
                            } else {
                                avObjects1.add(list.get(i));
                            }
                        }
                        // avObjects is re-pointed after every successful load, undoing the new
                        // list that onRefresh assigned.
                        if (isLevelTwo) {
                            avObjects = avObjects2;
                        } else {
                            avObjects = avObjects1;
                        }
                    } else {
                        // An empty fresh load empties the view. On either tab an empty load-more
                        // page keeps the rows already shown.
                        if (isLevelTwo && !isGetMore) {
                            avObjects = null;
                            isGetMore = false;
                        }
                        if (!isGetMore) {
                            empty_page.setVisibility(View.VISIBLE);
                            avObjects = null;
                            refreshView.setVisibility(View.GONE);
                        } else {
                            page = page - 1;
                            isGetMore = false;
                        }
                    }
                    // Posted for both the non-empty and empty replies, so call() shows either the
                    // list or the empty page.
                    runCallFunctionInHandler(Values.CALL_UPDATA_ADDMONEY);

                }

            }
        });
    }

    /**
     * Two independent count queries, one per level, using the same owner and vip filters as
     * initData but without paging.
     */
    private void initCount() {
        AVQuery<AVObject> avQuery1 = new AVQuery<>("Underling");
        avQuery1.whereEqualTo("owner", AVUser.getCurrentUser());
        avQuery1.include("user");
        avQuery1.whereEqualTo("vip", isVip);
        avQuery1.whereEqualTo("level", 1);
        avQuery1.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (e == null) {
                    // The label shows the total, e.g. "一级（12）" for 12 level-1 records; a failed
                    // count leaves the label text from the layout.
                    textViewAll.setText("一级（" + i + "）");
                }

            }
        });

        AVQuery<AVObject> avQuery2 = new AVQuery<>("Underling");
        avQuery2.whereEqualTo("owner", AVUser.getCurrentUser());
        avQuery2.include("user");
        avQuery2.whereEqualTo("vip", isVip);
        avQuery2.whereEqualTo("level", 2);
        avQuery2.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (e == null) {
                    textViewVip.setText("二级（" + i + "）");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics sessions are paired: onResume here and onPause below must both be called for
        // the page time to be recorded.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
