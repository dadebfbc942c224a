/*
 * Shows a people screen: a list header with friend shortcuts and a new-friend dot, above a paged
 * list of user records read from the cloud "_User" table. Searches run in stages that widen step
 * by step: searchTopList, then searchOtherCityList, then searchOtherProList, then
 * searchOtherComLits. Each stage appends rows to circleLists and either asks for a redraw or moves
 * to the next stage when it gets fewer than count rows. The filter fields, the stage flags and the
 * activeTime cursor lastDate are shared by every query, so each filter change must reset page and
 * lastDate before calling changeSearch. EventBus events and a Handler feed friend counts, the
 * new-friend dot and city choices back into the same state.
 */
package galmeto.imzhimai.com.zhimai.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.ProfessionChoice;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMyAllMsgListActivity;
import galmeto.imzhimai.com.zhimai.activity.people.FriendActivity;
import galmeto.imzhimai.com.zhimai.activity.people.NewFriendActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.adapter.CricleAdapter;
import galmeto.imzhimai.com.zhimai.addfans.util.PreferenceManage;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequest;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequestDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.cCompanyDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.cCompanys;
import galmeto.imzhimai.com.zhimai.dialog.CitySelectPopupWindow;
import galmeto.imzhimai.com.zhimai.events.FriendDBUpdateEvent;
import galmeto.imzhimai.com.zhimai.events.FriendRequestDBUpdateEvent;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;
import galmeto.imzhimai.com.zhimai.utils.GetLocalVersionCode;
import galmeto.imzhimai.com.zhimai.view.PullToRefreshView;

/**
 * Fragment showing the people list; the view and adapter exist only after findViews runs inside
 * onCreateView.
 */
public class PeopleFragment2 extends BaseFragment {

    private View view;
    private Context ctx;
    private View layoutRight;
    private View layoutLeft;
    private PullToRefreshView refreshView;

    private ListView myListView;
    private View layoutHeadView, layoutNewFriend;

    private TextView textViewFriends;
    private ImageView imageViewNewPeoplePoint = null;
    private CricleAdapter cricleAdapter;
    /**
     * Rows backing the adapter. It may hold locally built tag rows (a filter label or a separator)
     * mixed in with fetched user objects.
     */
    private ArrayList<AVObject> circleLists;
    private LayoutInflater inflater;
    private CitySelectPopupWindow popupWindow;

    private View layoutMyFriend, layoutAllMsg, layoutZhiMaiMS;//我的好友

    /**
     * Location filters; null means no filter. They come from the user profile, the city popup or a
     * header refresh.
     */
    private String province;
    private String city;
    /**
     * Company pointer filter; set from the profile or parsed from the ProfessionChoice result.
     */
    private AVObject company;
    /**
     * When true, searchTopList drops its company filter; the later stages do not read it.
     */
    private boolean isAllProfession = false;
    /**
     * Value for the "ct" query filter; -1 means no filter. ctName is the label shown for it in the
     * tag row.
     */
    private int ctCode = -1;
    private String ctName = "";
    /**
     * Paging cursor: activeTime of the last shown row. Queries ask only for rows with an earlier
     * activeTime.
     */
    private Date lastDate;
    /**
     * The cursor value used by the previous footer load, so a second footer load with an unchanged
     * cursor can be skipped.
     */
    private Date tempDate;
    /**
     * Page counter; a value of 1 tells searchTopList to start a new list with a tag row.
     */
    private int page = 1;
    /**
     * Page size for every query; a result shorter than this means the current stage has no more
     * rows.
     */
    private int count = 20;
    /**
     * Stage flags read by the footer listener to resume the right query. isFullSearch means the
     * first stage is done, isCitySearch the second and isProSearch the third.
     */
    private boolean isFullSearch = false;
    private boolean isCitySearch = false;
    private boolean isProSearch = false;


    /**
     * Hands the main activity to BaseFragment; findViews uses that mainActivity to build the
     * adapter.
     */
    public PeopleFragment2(ZhiMaiMainActivity mainActivity) {
        super(mainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: findViews creates the adapter and views that addAction and initData use.
        // ctx is set before initData, and item clicks read it only later.
        view = inflater.inflate(R.layout.fragment_people2, null);
        findViews(view);
        addAction();
        ctx = getActivity();
        initData();
        //显示好友数目
        int count = FriendDBHelper.getInstance().getFriendCount();
        if (count > 0) {
            // A total of zero shows an empty label instead of "0".
            textViewFriends.setText("" + count);
        } else {
            textViewFriends.setText("");
        }

        // Registered after the views exist because the handlers touch them; it stays registered
        // until onDestroy.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page timing; onPause ends it under the same name.
        AVAnalytics.onFragmentStart("PeopleFragment2");
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd("PeopleFragment2");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void call(int callID, Object... args) {
        if (callID == Values.CALL_SHOW_CRICLE_MSG) {
            if (circleLists != null && !circleLists.isEmpty()) {
                // The last row's activeTime becomes the cursor, so the next footer query asks only
                // for rows older than everything already shown.
                lastDate = circleLists.get(circleLists.size() - 1).getUpdatedAt();
                lastDate = circleLists.get(circleLists.size() - 1).getDate("activeTime");
            }
            // Both indicators are closed because the load may have started from either a header or
            // a footer pull.
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
            cricleAdapter.setAvObjects(circleLists);
            cricleAdapter.notifyDataSetChanged();
        } else if (callID == Values.CALL_PEOPLE_GET_AVOBJECT) {
            // Only args[0], the objectId, reaches the detail screen; the other arguments the click
            // handler passes are not read here.
            Intent intent = new Intent(getActivity(), PeopleMsgActivity.class);
            intent.putExtra("userId", args[0].toString());
            startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
        } else if (callID == Values.CALL_UPDATA_ADDMONEY) {
            // Recounts friends from the local database after a friend-table change.
            int count = FriendDBHelper.getInstance().getFriendCount();
            if (count > 0) {
                textViewFriends.setText("" + count);
            } else {
                textViewFriends.setText("");
            }
        }

    }

    @Override
    public void findViews(View root) {
        layoutRight = root.findViewById(R.id.layoutRight);
        layoutLeft = root.findViewById(R.id.layoutLeft);
        refreshView = (PullToRefreshView) root.findViewById(R.id.refreshView);
        myListView = (ListView) root.findViewById(R.id.myListView);
        //获取ListView的头布局
        inflater = LayoutInflater.from(getActivity());
        // The header is inflated without a parent. It becomes list position 0, so data rows start
        // at position 1.
        layoutHeadView = inflater.inflate(R.layout.item_friend_top_list, null);
        layoutNewFriend = layoutHeadView.findViewById(R.id.layoutNewFriend);
        layoutMyFriend = layoutHeadView.findViewById(R.id.layoutMyFriend);
        layoutAllMsg = layoutHeadView.findViewById(R.id.layoutAllMsg);
        layoutZhiMaiMS = layoutHeadView.findViewById(R.id.layoutZhiMaiMS);
        textViewFriends = (TextView) layoutHeadView.findViewById(R.id.textViewFriends);
        imageViewNewPeoplePoint = (ImageView) layoutHeadView.findViewById(R.id.imageViewNewPeoplePoint);
        //将头布局添加到listView里
        myListView.addHeaderView(layoutHeadView);
        // Uses mainActivity instead of ctx because ctx is not set yet when onCreateView calls this
        // method.
        cricleAdapter = new CricleAdapter(mainActivity);

        myListView.setAdapter(cricleAdapter);
    }

    @Override
    public void addAction() {
        layoutRight.setOnClickListener(this);
        layoutLeft.setOnClickListener(this);
        layoutNewFriend.setOnClickListener(this);
        layoutMyFriend.setOnClickListener(this);//我的好友
        layoutAllMsg.setOnClickListener(this);
        layoutZhiMaiMS.setOnClickListener(this);
        //加监听
        myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当滑动到最后一条时，加载更多
                if (scrollState == SCROLL_STATE_IDLE && myListView.getLastVisiblePosition() == myListView.getCount() - 1) {
                    refreshView.footerRefreshing();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the header at position 0 and any position beyond the data rows.
                if (circleLists == null || position < 1 || position > circleLists.size()) {
                    return;
                }
                // Subtracts one for the header: a tap at position 3 reads circleLists.get(2).
                AVObject avObject = circleLists.get(position-1);
                String objectId = avObject.getObjectId();
                // Rows without an objectId, such as locally built tag rows, do nothing when
                // tapped.
                if ((null != objectId) && (!"".equals(objectId))) {
                    //目标是自己
                    String myId = AVUser.getCurrentUser().getObjectId();
                    boolean isMyFriend = false;
                    boolean isYouSend = false;
                    boolean isMySend = false;
                    AVObject theFriend = null;
                    FriendRequest friendReq = null;
                    String friendReqToId = null;
                    if (myId.equals(objectId)) {
                        runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, objectId, avObject, null, Values.PEOPLE_IS_MYSELF);
                        //显示自己详细信息
                    } else {
                        //目标不是自己
                        // 判断我是否已是目标好友
                        isMyFriend = FriendDBHelper.getInstance().isFriend(objectId);
                        if (isMyFriend) {
                            //目标是好友
                            //显示好友详细信息
                            runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, objectId, theFriend, friendReq,Values.PEOPLE_WITH_MY_FRIEND);
                        } else {
                            //目标不是好友
                            //判断是否已发送好友请求、或目标发来好友申请
                            if (FriendRequestDBHelper.getInstance(ctx).isTo(objectId)) {
                                //已是我发送的好友申请
                                friendReq = FriendRequestDBHelper.getInstance().getOutFriendRequestByUserId(objectId);
                                friendReq.getToObjId();
                                isMySend = true;
                            } else if (FriendRequestDBHelper.getInstance(ctx).isCome(objectId)) {
                                //已是目标发来的好友申请
                                friendReq = FriendRequestDBHelper.getInstance().getInFriendRequestByUserId(objectId);
                                // For an incoming request, the owner id of the request is passed
                                // along as friendReqToId.
                                friendReqToId = friendReq.getOwerObjId();
                                isYouSend = true;
                            }
                            if (isMySend) {
                                //已是我发送的好友申请
                                runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT,objectId,friendReqToId,friendReq,Values.PEOPLE_NOT_MY_FRIEND_SEND_YOU);
                            } else if (isYouSend) {
                                //已是目标发来的好友申请
                                runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT,objectId,friendReqToId,friendReq,Values.PEOPLE_NOT_MY_FRIEND_SEND_ME);
                            } else {
                                //只是普通关注
                                runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, objectId, avObject, null,Values.PEOPLE_NOT_MY_FRIEND);
                            }
                        }
                    }
                }
            }
        });

        //刷新的监听器
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                lastDate = null;
                page = 1;
                isFullSearch = false;
                isCitySearch = false;
                isProSearch = false;
                if (Global.isCompanyOrLocationChanged) {
                    initCircleData();
                }
                // With no location and no company, the staged search is skipped and only the
                // broadest query runs; that query only appends, so a fresh list is created first.
                if ((province == null) && (city == null) && (company == null)) {
                    circleLists = new ArrayList<AVObject>();
                    searchOtherComLits();
                } else {
                    searchTopList();
                }
                // The global flag is cleared so later pulls keep any filters the user picked on
                // this screen.
                Global.isCompanyOrLocationChanged = false;
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Reference comparison. If the cursor has not changed since the previous footer
                // load, nothing new arrived, so the indicators are just closed.
                if (lastDate == tempDate) {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                } else {
                    tempDate = lastDate;
                    page++;
                    // The stage flags pick which query resumes paging; when all three are true,
                    // only the last stage runs.
                    if (!isFullSearch) {
                        searchTopList();
                    } if (isFullSearch && !isCitySearch) {
                        searchOtherCityList();
                    } else if (isFullSearch && isCitySearch && !isProSearch) {
                        searchOtherProList();
                    } else if (isFullSearch && isCitySearch && isProSearch) {
                        searchOtherComLits();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (layoutRight == v) {
            Intent intent = new Intent(getActivity(), ProfessionChoice.class);
            intent.putExtra("showAllCompany", true);
            intent.putExtra("allIsGone", false);
            // The chosen company or industry comes back through onActivityResult under
            // REQ_FOR_GET_COMPANY.
            startActivityForResult(intent, Values.REQ_FOR_GET_COMPANY);
        } else if (layoutLeft == v) {
            // The popup gets this fragment's handler and reports the picked province and city as a
            // SELECT_CITY_RESULT message.
            popupWindow = new CitySelectPopupWindow(getActivity(), handler, province, city);
            popupWindow.showAtLocation((View) getActivity().findViewById(R.id.mainRootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
        } else if (layoutNewFriend == v) {
            Intent intent = new Intent(getActivity(), NewFriendActivity.class);
            startActivity(intent);
            // Opening the new-friend screen hides the dot and clears its preference.
            showPoint(false);
        } else

        {
            if (layoutMyFriend == v) {
                Intent intent = new Intent(getActivity(), FriendActivity.class);
                startActivity(intent);
            } else if (layoutAllMsg == v) {
                Intent intent = new Intent(getActivity(), ShowMyAllMsgListActivity.class);
                startActivity(intent);
            } else if (layoutZhiMaiMS == v) {

                jumpToZMKefu();
            }
        }
    }
    /**
     * Static, so it can open the support chat without a fragment instance. It collects the current
     * user's profile into a JSON list for Unicorn.setUserInfo, then opens the service screen. Any
     * exception thrown on the way is logged and the screen is not opened.
     */
    public static  void jumpToZMKefu(){

        try {
            String strVip = "";
            // The unboxing cast throws when "vip" is missing; that exception is caught below.
            if ((Boolean) AVUser.getCurrentUser().get("vip")) {
                strVip = "会员";
            } else {
                strVip = "非会员";
            }
            String strSex = "";
            // Only gender "1" gets the male label; any other value, including a missing one, gets
            // the other label.
            if ("1".equals(AVUser.getCurrentUser().getString("gender"))) {
                strSex = "男";
            } else {
                strSex = "女";
            }
            String strDate = DateUtil.dateToString2(AVUser.getCurrentUser().getCreatedAt());
            String strSysVer = Build.VERSION.RELEASE;
            String strCompany = "";
            if (AVUser.getCurrentUser().get("company") != null) {
                // The company name comes from the local company table by objectId; a company not
                // cached there gives an empty name.
                cCompanys company = cCompanyDBHelper.getInstance(GalmeTo.app).getCompanysByObjectId(((AVObject) AVUser.getCurrentUser().get("company")).getObjectId());
                if (company != null) {
                    strCompany = company.getName();
                } else {
                    strCompany = "";
                }
            }
            YSFUserInfo userInfo = new YSFUserInfo();
            userInfo.userId = AVUser.getCurrentUser().getObjectId();
            // The JSON is built by hand. Free-text values pass through jsonEscape, while fixed
            // labels and computed strings are inserted as they are. A missing field appears as the
            // text "null" because jsonEscape applies String.valueOf. Each "index" sets the display
            // order from 0 to 7.
            userInfo.data = "[{\"key\":\"real_name\", \"value\":\"" + jsonEscape(AVUser.getCurrentUser().get("name")) + "\"},"
                    + "{\"key\":\"mobile_phone\", \"value\":\"" + jsonEscape(AVUser.getCurrentUser().get("mobilePhoneNumber")) + "\"},"
                    + "{\"key\":\"email\", \"value\":\"\"},"
                    + "{\"key\":\"account\", \"value\":\"" + jsonEscape(AVUser.getCurrentUser().get("zm")) + "\",\"label\":\"直脉号\",\"index\":\"0\"},"
                    + "{\"key\":\"vip\", \"value\":\"" + strVip + "\",\"label\":\"会员级别\",\"index\":\"1\"},"
                    + "{\"key\":\"company\", \"value\":\"" + jsonEscape(strCompany) + "\",\"label\":\"公司\",\"index\":\"2\"},"
                    + "{\"key\":\"sex\", \"value\":\"" + strSex + "\",\"label\":\"性别\",\"index\":\"3\"},"
                    + "{\"key\":\"reg_date\", \"value\":\"" + strDate + "\",\"label\":\"注册日期\",\"index\":\"4\"},"
                    + "{\"key\":\"os\", \"value\":\"Android\",\"label\":\"终端类型\",\"index\":\"5\"},"
                    + "{\"key\":\"osVer\", \"value\":\"" + strSysVer + "\",\"label\":\"操作系统版本\",\"index\":\"6\"},"
                    + "{\"key\":\"appVer\", \"value\":\"" + GetLocalVersionCode.getlocalVersionName(GalmeTo.app) + "\",\"label\":\"客户端版本\",\"index\":\"7\"}"
                    + "]";

            // User info is set before the service screen opens so the chat starts with the profile
            // attached.
            Unicorn.setUserInfo(userInfo);
            String title = "直脉客服";

            // The source carries a page identifier, a title and the username as extra data.
            ConsultSource source = new ConsultSource(
                    "http://www.contacts-app.example", "人脉", AVUser.getCurrentUser().getUsername());
            Unicorn.openServiceActivity(GalmeTo.app, title, source);
        } catch (Exception e){
            Log.e("peoplefragment2", e.getMessage());
        }
    }
    private static String jsonEscape(Object value) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Runs after findViews, since it uses the adapter. It loads filters from the profile, starts
     * the first search and restores the new-friend dot from the stored "have_new_friend" flag.
     */
    private void initData() {
        cricleAdapter.notifyDataSetChanged();
        initCircleData();
        searchTopList();
        if (PreferenceManage.getString("have_new_friend", "0").equals("1")) {
            showPoint(true);
        }
    }

    /**
     * Hiding also resets the stored flag to "0" so initData does not show the dot again. Showing
     * does not change the stored flag. The null check covers calls that arrive before findViews.
     */
    public void showPoint(boolean isShow) {
        if (imageViewNewPeoplePoint != null) {
            if (isShow) {
                imageViewNewPeoplePoint.setVisibility(View.VISIBLE);
            } else {
                imageViewNewPeoplePoint.setVisibility(View.GONE);
                PreferenceManage.put("have_new_friend", "0");
            }
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Values.SELECT_CITY_RESULT) {
                // The result array holds the province at index 0 and the city at index 1.
                String[] results = (String[]) msg.obj;
                city = results[1];
                province = results[0];
                // The cursor and page are reset before changeSearch, which only resets the stage
                // flags.
                page = 1;
                lastDate = null;
                changeSearch();
            }
        }
    };


    /**
     * Loads filters from the current user's profile. A city of "不限" or "全国" becomes null, meaning
     * no city filter. The province is kept as stored; the queries themselves skip a "全国" province.
     */
    private void initCircleData() {
        province = AVUser.getCurrentUser().getString("province");
        city = AVUser.getCurrentUser().getString("city");
        if (city != null && city.equals("不限")) {
            city = null;
        }
        if (city != null && city.equals("全国")) {
            city = null;
        }
        company = AVUser.getCurrentUser().getAVObject("company");
    }


    /**
     * Restarts the staged search with the current filters. Callers must reset page and lastDate
     * first, as the handler and onActivityResult do.
     */
    public void changeSearch() {
        //轮询标记
        isFullSearch = false;
        isCitySearch = false;
        isProSearch = false;
        if ((province == null) && (city == null) && (company == null)) {
            circleLists = new ArrayList<AVObject>();
            searchOtherComLits();
        } else {
            searchTopList();
        }
    }

    //在同一个城市的圈子
    private void searchTopList() {
        AVQuery<AVObject> query = new AVQuery<>("_User");
        if ((province != null) && (!province.equals("")) && (!province.equals("全国"))) {
            query.whereEqualTo("province", province);
        }
        if ((city != null) && (!city.equals("")) && (!city.equals("不限"))) {
            query.whereEqualTo("city", city);
        }
        if ((!isAllProfession) && (company != null)) {
            query.whereEqualTo("company", company);
        }
        if (ctCode != -1)
            query.whereEqualTo("ct", ctCode);
        query.orderByDescending("activeTime");
        // Includes the company's "sn" field, which the tag row reads through the company pointer.
        query.include("company.sn");
        query.setLimit(count);
        if (lastDate != null)
            query.whereLessThan("activeTime", lastDate);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    if (avObjects.size() >= 0) {
                        // On the first page the list is rebuilt with a tag row. For example, sn S,
                        // province P and city C give the label "S  PC". An industry choice
                        // replaces the shown text with ctName. The row is added only when the
                        // built location text is non-empty, even if another label would be shown.
                        if (page == 1) {
                            circleLists = new ArrayList<>();
                            AVObject tagObject = new AVObject();
                            String tagText = "";
                            if (company != null) {
                                String sn = company.getString("sn");
                                // The literal string "null" is treated like a missing sn.
                                if (sn != null && !sn.equals("null")) {
                                    tagText += sn + "  ";
                                }
                            }

                            if ((province != null) && (!province.equals(""))) {
                                tagText += province;
                            }
                            if ((city != null) && (!city.equals(""))) {
                                tagText += city;
                            }
                            if (isAllProfession) {
                                tagObject.put("tag", "所有行业");
                            } else if (ctCode != -1) {
                                tagObject.put("tag", ctName);
                            } else {
                                tagObject.put("tag", tagText);
                            }
                            if ((tagObject != null) && (tagText != null) && (!"".equals(tagText)))
                                circleLists.add(tagObject);
                        }
                        for (int i = 0; i < avObjects.size(); i++) {
                            // Null entries are skipped so the adapter gets only real rows.
                            if (avObjects.get(i) != null)
                                circleLists.add(avObjects.get(i));
                        }
                        // A short page means this stage has run out. For example, 7 rows when
                        // count is 20 moves on to a wider query in this same callback.
                        if (avObjects.size() < count) {
                            // If the first page holds nothing but the tag row, the list is dropped
                            // so the wider results start clean. Otherwise a separator tag row is
                            // appended and page goes back to 1.
                            if ((page == 1) && (circleLists.size() <= 1)) {
                                isFullSearch = true;
                                isCitySearch = true;
                                isProSearch = true;
                                circleLists = new ArrayList<AVObject>();
                            } else {
                                page = 1;
                                AVObject tagObject = new AVObject();
                                tagObject.put("tag", "更多推荐");
                                if (circleLists != null)
                                    circleLists.add(tagObject);
                            }
                            // Picks the next stage. City and province both set leads to other
                            // cities in the province. A city without a province, or no province,
                            // leads straight to other companies. Province only leads to
                            // searchOtherProList.
                            if ((city != null) && !(city.equals("")) && !(city.equals("不限"))
                                    && (province != null) && !(province.equals(""))) {
                                isFullSearch = true;
                                searchOtherCityList();
                            } else if (((city != null) && !(city.equals("")) && !(city.equals("不限"))) || (province == null) || (province.equals(""))) {
                                isFullSearch = true;
                                isCitySearch = true;
                                isProSearch = true;
                                searchOtherComLits();
                            } else {
                                isFullSearch = true;
                                isCitySearch = true;
                                searchOtherProList();
                            }
                        } else {
                            // A full page keeps this stage active; isFullSearch stays false, so
                            // the footer resumes here.
                            page++;
                            runCallFunctionInHandler(Values.CALL_SHOW_CRICLE_MSG);
                        }
                    }
                } else {
                    // On a failed query the list stays as it was and only the indicators close.
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
            }
        });
    }

    //同省内的圈子
    private void searchOtherCityList() {
        AVQuery<AVObject> query = new AVQuery<>("_User");
        if ((province != null) && (!province.equals("")) && (!province.equals("全国")))
            query.whereEqualTo("province", province);
        query.whereNotEqualTo("city", city);
        if (company != null)
            query.whereEqualTo("company", company);
        query.orderByDescending("activeTime");
        if (ctCode != -1)
            query.whereEqualTo("ct", ctCode);
        query.setLimit(count);
        if (lastDate != null)
            query.whereLessThan("activeTime", lastDate);
        query.include("company.sn");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    if (avObjects.size() >= 0) {
                        // Creates the list if no earlier stage did, so this stage can run first
                        // from a footer load.
                        if (circleLists == null)
                            circleLists = new ArrayList<>();
                        for (int i = 0; i < avObjects.size(); i++) {
                            circleLists.add(avObjects.get(i));
                        }
                        // A short page marks this stage done and continues into the third stage in
                        // the same callback.
                        if (avObjects.size() < count) {
                            isCitySearch = true;
                            searchOtherProList();
                        } else {
                            runCallFunctionInHandler(Values.CALL_SHOW_CRICLE_MSG);
                        }
                    }
                } else {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
            }
        });
    }

    //同行业的圈子
    private void searchOtherProList() {
        AVQuery<AVObject> query = new AVQuery<>("_User");
        if ((province != null) && (!province.equals("")) && (!province.equals("全国")))
            query.whereEqualTo("company", company);
        query.whereNotEqualTo("province", province);
        query.orderByDescending("activeTime");
        query.setLimit(count);
        if (lastDate != null)
            query.whereLessThan("activeTime", lastDate);
        query.include("company.sn");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    if (avObjects.size() >= 0) {

                        for (int i = 0; i < avObjects.size(); i++) {
                            // Rows are appended only when a list already exists.
                            if (circleLists != null)
                                circleLists.add(avObjects.get(i));
                        }
                        // A short page with a province set marks this stage done, resets page and
                        // continues into the final stage.
                        if (avObjects.size() < count) {
                            if ((province != null) && (!province.equals(""))) {
                                isProSearch = true;
                                page = 1;
                                searchOtherComLits();
                            }
                        } else {
                            page++;
                            runCallFunctionInHandler(Values.CALL_SHOW_CRICLE_MSG);
                        }
                    }
                } else {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
            }
        });
    }

    //其他行业的圈子
    private void searchOtherComLits() {
        AVQuery<AVObject> query = new AVQuery<>("_User");
        query.whereNotEqualTo("company", company);
        query.orderByDescending("activeTime");
        query.setLimit(count);
        if (lastDate != null)
            query.whereLessThan("activeTime", lastDate);
        if (ctCode != -1)
            query.whereEqualTo("ct", ctCode);
        query.include("company.sn");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    if (avObjects.size() >= 0) {
                        for (int i = 0; i < avObjects.size(); i++) {
                            if (circleLists != null)
                                circleLists.add(avObjects.get(i));
                        }
                        runCallFunctionInHandler(Values.CALL_SHOW_CRICLE_MSG);
                        page++;
                    }
                } else {
                    refreshView.onHeaderRefreshComplete();
                    refreshView.onFooterRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Values.REQ_FOR_GET_COMPANY && resultCode == Values.COMPANY_RESULT_CODE) {
            String strComapany = data.getStringExtra("strComapany");
            // The industry filter is cleared first, so picking a company or all industries removes
            // any earlier ct choice.
            ctCode = -1;
            ctName = "";
            try {
                if ((strComapany == null) || ("".equals(strComapany.trim()))) {
                    if (data.getIntExtra("code", -1) == -1) {
                        isAllProfession = true;
                    } else {
                        isAllProfession = false;
                        ctCode = data.getIntExtra("code", -1);
                        ctName = data.getStringExtra("name");
                    }
                } else {
                    isAllProfession = false;
                    company = AVObject.parseAVObject(strComapany);
                }
                // The paging reset and search are inside the try, so a parse failure leaves the
                // previous results and filters on screen.
                page = 1;
                lastDate = null;
                changeSearch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delivered on the main thread; only the "showpoint" message turns the dot on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendRequestDBUpdateEvent event) {
        if (event.getMsg().equals("showpoint")) {
            showPoint(true);
        }
    }

    /**
     * A friend-table change reuses the CALL_UPDATA_ADDMONEY path to refresh the friend count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendDBUpdateEvent event) {
        //显示好友数目
        runCallFunctionInHandler(Values.CALL_UPDATA_ADDMONEY);
    }
}
