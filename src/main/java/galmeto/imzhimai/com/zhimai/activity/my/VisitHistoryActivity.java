/*
 * Shows who has visited the current user's profile, with a different screen for VIP and non-VIP
 * users as read from the user's "vip" field. VIP users get a paged, pull-to-refresh list:
 * createDate picks the visible panel and starts AsyncLoader_GuessInfo, whose worker thread fetches
 * one page through newData and whose onPostExecute appends that page to listVisitor and then
 * either builds a new adapter or notifies the existing one. The flags isCreated, isRefreshDataFlgg
 * and isLoadMoreFlgg are set before createDate runs and decide whether the data source is reset
 * and which of those paths onPostExecute takes. Non-VIP users see only a count of visit records,
 * shown through call(UPDATE_TEXT). The handler and call() connect list item clicks to the profile
 * screen and its result.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FunctionCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.adapter.VisitHistoryItemAdapter;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.datasource.VisitorHistoryDS;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;
import galmeto.imzhimai.com.zhimai.view.PullToRefreshView;

public class VisitHistoryActivity extends BaseActivity {
    private LinearLayout viewBack;
    private TextView textViewTitle;
    private PullToRefreshView refreshView;
    private ListView listView;
    private TextView tv_notifycation;
    private View circleView;
    private TextView tvUserName;
    private TextView tv_num, bt_go_publish;
    private View ll_go_vip;

    /**
     * Load-mode flags shared by createDate, the loader task and the refresh listeners; isCreated
     * marks a first or manual load, which shows the loading dialog, resets the data source and
     * installs a fresh adapter.
     */
    private boolean isLoadMoreFlgg = false;
    private boolean isLoadMoreSuccess = false;
    private boolean isLoading = false;
    private boolean isCreated = true;
    private boolean isVip;

    private boolean isFirstShow = true;

    private VisitHistoryItemAdapter visitHistoryItemAdapter;
    private Context ctx = this;
    /**
     * Record which of the three panels (list, no network, no visitors) was last chosen by
     * createDate or newData.
     */
    private boolean isListView = true;
    private boolean isNetWorkNotAccess =false;
    private boolean isNoDynamic =false;
    private ImageView iv_refresh;
    private ImageView iv_refresh_no_dynamic;

    /**
     * Paged source of visit records: reset() starts paging over, haveMore() tells whether another
     * fetch is worthwhile, and fetch() returns the next page.
     */
    private VisitorHistoryDS visitorHistoryDS = new VisitorHistoryDS();
    private LinearLayout ll_no_net_erro;
    private LinearLayout ll_listView;
    private LinearLayout ll_no_dynamic;

    /**
     * Set true on every newData call that completes without throwing and never set back to false
     * here, so doInBackground returns 2 unless newData throws.
     */
    private boolean flagSuccess = false;
    private boolean isRefreshDataFlgg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flags disk and network access on the main thread and only logs each violation, so a
        // blocking call shows up in the log without crashing the app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog()
                .build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);

        // Assumes a user is logged in; the "vip" field decides which layout is inflated and
        // therefore which views exist for the rest of the activity.
        isVip = AVUser.getCurrentUser().getBoolean("vip");
        // Fire-and-forget cloud call with no parameters; its result is ignored and errors are only
        // printed, and because it runs in the background the list load below does not wait for it.
        AVCloud.callFunctionInBackground("resetVisitData", null, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        });

        if (isVip) {      // 会员的ui
            setContentView(R.layout.activity_my_visit_history);

            listView = (ListView)findViewById(R.id.listView);
            refreshView = (PullToRefreshView)findViewById(R.id.refreshView);
            // When scrolling stops with the last row visible, asks the pull-to-refresh view to
            // start its footer refresh, so reaching the bottom behaves like pulling up to load
            // more.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                            refreshView.footerRefreshing();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            bt_go_publish = (Button) findViewById(R.id.bt_go_publish);
            iv_refresh_no_dynamic = (ImageView) findViewById(R.id.iv_refresh_no_dynamic);
            iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
            ll_listView = (LinearLayout) findViewById(R.id.ll_listView);
            ll_no_net_erro = (LinearLayout) findViewById(R.id.ll_no_net_erro);
            ll_no_dynamic = (LinearLayout) findViewById(R.id.ll_no_dynamic);
            ll_listView.setVisibility(View.VISIBLE);
            ll_no_net_erro.setVisibility(View.GONE);
            ll_no_dynamic.setVisibility(View.GONE);

            iv_refresh_no_dynamic.setOnClickListener(this);
            bt_go_publish.setOnClickListener(this);
            // Dims the button to half opacity for any event other than UP or CANCEL (moves
            // included) and restores it afterwards; returning false leaves the event unconsumed so
            // the click listener still fires.
            iv_refresh_no_dynamic.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                        // UP
                        v.setAlpha(1.0f);
                    } else {
                        // DOWN
                        v.setAlpha(0.5f);
                    }
                    return false;
                }
            });

            bt_go_publish.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                        // UP
                        v.setAlpha(1.0f);
                    } else {
                        // DOWN
                        v.setAlpha(0.5f);
                    }
                    return false;
                }
            });

            iv_refresh.setOnClickListener(this);
            iv_refresh.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                        // UP
                        v.setAlpha(1.0f);
                    } else {
                        // DOWN
                        v.setAlpha(0.5f);
                    }
                    return false;
                }
            });

            // A pull-down refresh marks the load as a refresh, so createDate resets the data
            // source and onPostExecute replaces the adapter with one over the new list.
            refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

                @Override
                public void onHeaderRefresh(PullToRefreshView view) {
                    isRefreshDataFlgg = true;
                    listVisitor = new ArrayList<>();
                    createDate();
                }
            });
            // A load-more keeps isCreated false so no loading dialog or reset happens, and sets
            // isLoadMoreFlgg so onPostExecute appends the page and only notifies the existing
            // adapter.
            refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

                @Override
                public void onFooterRefresh(PullToRefreshView view) {
                    isCreated = false;
                    isLoadMoreSuccess = false;
                    isLoading = false;
                    if(!isLoading){
                        isLoading = true;
                        isLoadMoreFlgg = true;
                        createDate();
                    }
                }
            });

            // First load: isCreated makes createDate reset paging and makes onPostExecute create
            // the adapter.
            isCreated = true;
            createDate();  // 第一次加载
        } else {
            // In this layout the list, panels and refresh views are never looked up and stay null,
            // so createDate must only be reached from the VIP branch.
            setContentView(R.layout.activity_visitor_not_vip);

            tvUserName = (TextView)findViewById(R.id.tvUserName);
            tvUserName.setText("Hi," + AVUser.getCurrentUser().getString("name"));

            ll_go_vip = findViewById(R.id.ll_go_vip);
            tv_num = (TextView) findViewById(R.id.tv_num);

            ll_go_vip.setOnClickListener(this);
            ll_go_vip.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                        // UP
                        v.setAlpha(1.0f);
                    } else {
                        // DOWN
                        v.setAlpha(0.5f);
                    }
                    return false;
                }
            });

            // Counts this user's VisitHistory records updated before now and hands the number to
            // call(UPDATE_TEXT).
            AVQuery<AVObject> queryVisitHistory1 = AVQuery.getQuery("VisitHistory");
            queryVisitHistory1.whereEqualTo("owner", AVUser.getCurrentUser());
            queryVisitHistory1.whereLessThan("updatedAt", new Date());
            queryVisitHistory1.countInBackground(new CountCallback() {
                @Override
                public void done(int i, AVException e) {
                    runCallFunctionInHandler(Values.UPDATE_TEXT, i);
                }
            });
        }

        // Runs after either setContentView, so both layouts must contain viewBack and
        // textViewTitle.
        findViews();
        addAction();


        textViewTitle.setText("谁看过我");
    }

    /**
     * Receives messages from the list adapter, which is constructed with this handler in
     * onPostExecute.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A row click carries the visitor as an AVUser; its object id is forwarded through
            // goPeopleMsgActivity to open the profile.
            if (msg.what == Values.VISIT_HISTORY_ITEM_CLICK) {
                AVUser avUser = (AVUser)msg.obj;
                goPeopleMsgActivity(avUser);
            } else if (msg.what == Values.ADD_FRIEND) {
                AVUser obj = (AVUser) msg.obj;
                int whitmsg = msg.arg1;
            }
        }
    };

    @Override
    public void call(int callID, Object... args) {
        // Single dispatch point for UI work requested by id, so background callbacks and the
        // handler can ask for view changes without touching views themselves.
        if(callID == Values.NOTIFY_DATA){
            visitHistoryItemAdapter.notifyDataSetChanged();
        } else if (callID == Values.UPDATE_TEXT) {
            int num = (int) args[0];

            SpannableString sb = new SpannableString("最近有" + num + "人看过你");

            // The prefix "最近有" is three characters, so the count starts at index 3; for num = 12
            // the text is "最近有12人看过你" and the orange span covers indices 3 to 5, exactly "12".
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7800")), 3, ("" + num).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_num.setText(sb);
        } else if (callID == Values.NEED_HIDE_MORE) {
                // Sent when the first page comes back empty: hides the list and the network-error
                // panel and shows the no-visitors panel.
                ll_listView.setVisibility(View.GONE);
                ll_no_net_erro.setVisibility(View.GONE);
                ll_no_dynamic.setVisibility(View.VISIBLE);
        } else if (callID == Values.CALL_PEOPLE_GET_AVOBJECT) {      // 跳转到个人资料界面
            // Opens the visitor's profile for a result so that a REQ_FOR_PEOPLE_SET_REFRESH result
            // code can later refresh the list.
            Intent intent = new Intent(VisitHistoryActivity.this, PeopleMsgActivity.class);
            intent.putExtra("userId",args[0].toString());

            startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
        } else if (callID == Values.REQ_FOR_PEOPLE_SET_REFRESH) {
            visitHistoryItemAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void findViews() {
        viewBack = (LinearLayout) findViewById(R.id.viewBack);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
    }

    @Override
    public void addAction() {
        viewBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Same result code as the back key in dispatchKeyEvent, so the caller sees one outcome
        // however the screen is closed.
        if (v == viewBack) {
            setResult(Values.MY_TO_VISIT);
            finish();
        } else if (v == ll_go_vip) {
            Intent intent = new Intent(this, VipCenterActivity.class);
            intent.putExtra("url", "www.baidu.com");
            startActivity(intent);
        } else if (v == iv_refresh_no_dynamic) {

        } else if (v == iv_refresh) {
            // Manual retry from the no-network panel: treated as a first load, so paging is reset,
            // the loading dialog shows and a new adapter is installed.
            isCreated = true;
            listVisitor = new ArrayList<>();
            createDate();
        }
    }

    private int queryCountEach = 20;
    private int quryCountJudge = 0;
    /**
     * listVisitor accumulates every page shown by the adapter, while pageVisitor holds only the
     * page fetched by the latest newData call.
     */
    private List<AVObject> listVisitor;
    private List<AVObject> pageVisitor;
    /**
     * Runs on the AsyncTask worker thread. It collects one page from visitorHistoryDS in
     * pageVisitor for onPostExecute to append to listVisitor. An empty
     * first page (not a load-more) switches to the "no dynamic" panel through the handler, because
     * views can't be touched off the UI thread.
     */
    private void newData() {
        pageVisitor = new ArrayList<>();
        // With no more pages, pageVisitor stays empty, so onPostExecute appends nothing and only
        // the toast is shown.
        if (!visitorHistoryDS.haveMore()) {

            flagSuccess = true;
            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "数据已经全部加载完成");

        } else {

            List<AVObject> list = visitorHistoryDS.fetch();
            // Size of the last fetched page; zero distinguishes an empty result from a real page.
            quryCountJudge = list.size();
            if (quryCountJudge > 0) {
                pageVisitor.addAll(list);
            } else if (!isLoadMoreFlgg) {
                isListView = false;
                isNetWorkNotAccess =false;
                isNoDynamic =true;
                runCallFunctionInHandler(Values.NEED_HIDE_MORE);
            }
            flagSuccess = true;
        }
    }

    /**
     * Runs newData off the main thread and applies its page on the main thread; it returns 2 when
     * newData completes and -1 when it throws, and onPostExecute treats anything other than 2 as a
     * failure.
     */
    class AsyncLoader_GuessInfo extends AsyncTask<String, Void, Integer> {
        private List<AVObject> loaded;

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            try {
                // The loading dialog is requested only for first or manual loads, not for
                // pull-to-refresh or load-more, which have their own indicators.
                if (isCreated) {
                    showLoadingDialog();
                }
                newData();
                // Keeps this task's page in its own field, because the next newData call assigns a
                // new list to pageVisitor.
                loaded = pageVisitor;
                if (flagSuccess) {
                    result = 2;
                }

            } catch (Exception ex) {
                result = -1;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.i("ExerciseGuess", "onPostExecute(Result result) called");
            if (result == 2) {      // 刷新或初次进入加载数据
                // The adapter is built over listVisitor itself, so appending here plus a notify or
                // a new adapter is what makes new rows appear.
                listVisitor.addAll(loaded);
                // If isCreated and isRefreshDataFlgg are both set, the adapter is built twice;
                // each flag is cleared once handled.
                if (isCreated) {
                    visitHistoryItemAdapter = new VisitHistoryItemAdapter(listVisitor, handler, VisitHistoryActivity.this);
                    listView.setAdapter(visitHistoryItemAdapter);
                    isCreated = false;
                }
                if (isRefreshDataFlgg) {
                    visitHistoryItemAdapter = new VisitHistoryItemAdapter(listVisitor, handler, VisitHistoryActivity.this);
                    listView.setAdapter(visitHistoryItemAdapter);
                    isRefreshDataFlgg = false;
                }
                // Clears the load-more state so the next scroll to the bottom can start another
                // page, then refreshes the existing adapter through call(NOTIFY_DATA).
                if (isLoadMoreFlgg) {   // 加载更多
                    isLoadMoreFlgg = false;
                    isLoading = false;
                    runCallFunctionInHandler(Values.NOTIFY_DATA);
                }
                cancleLoading();
            } else {
                cancleLoading();
            }

            // Both indicators are completed on every outcome, since the task does not track
            // whether a header or a footer refresh started it.
            refreshView.onFooterRefreshComplete();
            refreshView.onHeaderRefreshComplete();
        }


    }

    /**
     * Decides between the no-network panel and a load; when offline no task is started and
     * listVisitor and the data source are left untouched.
     */
    private void createDate() {
        if(!NetJudgeUtil.isNetworkAvailable(this)){
            isListView = false;
            isNetWorkNotAccess = true;
            isNoDynamic =false;

            ll_listView.setVisibility(View.GONE);
            ll_no_net_erro.setVisibility(View.VISIBLE);
            ll_no_dynamic.setVisibility(View.GONE);
        }else{
            isListView = true;
            isNetWorkNotAccess = false;
            isNoDynamic =false;

            ll_listView.setVisibility(View.VISIBLE);
            ll_no_net_erro.setVisibility(View.GONE);
            ll_no_dynamic.setVisibility(View.GONE);
            // Only first loads and refreshes restart paging; a load-more keeps the data source
            // position and the list so the next page is appended.
            if (isCreated || isRefreshDataFlgg) {
                visitorHistoryDS.reset();
                listVisitor = new ArrayList<>();
            }
            new AsyncLoader_GuessInfo().execute();
        }


    }


    /**
     * Passes only the object id, which call(CALL_PEOPLE_GET_AVOBJECT) puts in the "userId" extra.
     */
    private void goPeopleMsgActivity(AVObject avObject) {
        runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, avObject.getObjectId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the profile request returning REQ_FOR_PEOPLE_SET_REFRESH triggers a list redraw;
        // other results are ignored.
        if (requestCode == Values.REQ_FOR_PEOPLE_SET && resultCode == Values.REQ_FOR_PEOPLE_SET_REFRESH) {     // 从pople返回
            runCallFunctionInHandler(Values.REQ_FOR_PEOPLE_SET_REFRESH);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both DOWN and UP, but the screen finishes only on UP, so one
        // press closes it once with the MY_TO_VISIT result.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (KeyEvent.ACTION_UP == event.getAction()) {
                setResult(Values.MY_TO_VISIT);
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with AVAnalytics.onPause below so the analytics library can time how long this
        // screen is shown.
        AVAnalytics.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
