/*
 * Shows a pull-to-refresh list of dynamics in one of four modes chosen by the "type" extra: 0 my
 * collection, 1 my dynamics, 2 another user's dynamics (given by "userObjectId" and "name"), and 3
 * keyword search. initDynamicType starts an asynchronous DynamicModel request for the current
 * mode. The result comes back to onMessage as "getArticleTimeline", which copies model.listDynamic
 * into list, rebuilds map, switches load-more on or off, and notifies DynamicAdapter, whose
 * DynamicViewHolder rows bind from list. Paging lives in the static DynamicModel.pageCount, which
 * this class shares with others. onRefresh resets or advances it before each request. Search mode
 * sends nothing until a keyword is submitted from the keyboard.
 */
package galmeto.imzhimai.com.zhimai.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.adapter.BaseListAdapter;
import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;
import galmeto.imzhimai.com.zhimai.callback.AVCloudCallback;
import galmeto.imzhimai.com.zhimai.callback.BaseViewHolder;
import galmeto.imzhimai.com.zhimai.callback.RefreshListener;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dt.DynamicEmojiPopwindow;
import galmeto.imzhimai.com.zhimai.dt.DynamicFragment;
import galmeto.imzhimai.com.zhimai.model.CompanysModel;
import galmeto.imzhimai.com.zhimai.model.DynamicModel;
import galmeto.imzhimai.com.zhimai.view.DividerItemDecoration;
import galmeto.imzhimai.com.zhimai.view.MyLineaLayoutManager;
import galmeto.imzhimai.com.zhimai.view.MyTextView;
import galmeto.imzhimai.com.zhimai.view.PullRecycler;
import galmeto.imzhimai.com.zhimai.view.dt.ArticleNoScrollGridView;
import galmeto.imzhimai.com.zhimai.view.dt.CommentNoScrollListView;
import galmeto.imzhimai.com.zhimai.view.dynamic.DynamicHeadView;
import galmeto.imzhimai.com.zhimai.view.dynamic.DynamicStatusUserItemView;
import galmeto.imzhimai.com.zhimai.view.dynamic.DynamicStatusView;

public class ActivityDynamicList extends BaseActivity implements AVCloudCallback,
        PullRecycler.OnRecylerRefreshListener, View.OnClickListener, RefreshListener {
    public static final int COLLECTION = 0;
    public static final int MYDYNAMIC = 1;
    /**
     * Only 0 and 1 have named constants; 2 (another user's list) and 3 (search) are compared as
     * literals throughout.
     */
    public int type = 0; //type :0:我的收藏,1:我的动态
    private DynamicModel model;
    private CompanysModel companysModel;
    private LinearLayout ll_back;
    private DynamicAdapter adapter;
    private PullRecycler recycler;
    private MyLineaLayoutManager lineaLayoutManager;
    private TextView tv_dynamic_name;
    private LinearLayout layoutSearch;
    private ImageView iv_dynamic;
    private Button bt_go_publish;
    private LinearLayout ll_not_search_dynamic;
    private TextView tv_title;
    private LinearLayout ll_top;
    private LinearLayout ll_no_dynamic;
    private TextView tv_tip;
    private DynamicEmojiPopwindow popwindow;
    /**
     * Maps a row position to whether that row's entity has a non-empty commentSnapshot. It is
     * cleared and refilled on every load and handed to each row's comment list.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    private int lastRefreshAction;
    /**
     * The list the adapter and rows read; onMessage replaces its contents with the model's list on
     * every load.
     */
    private ArrayList<dDynamicEntity> list = new ArrayList<>();
    private EditText editTextSearch;
    /**
     * Stays empty until a search is submitted; initDynamicType sends no search while it is empty.
     */
    private String keyWord = "";
    private ImageView imageViewDel;
    private TextView tv_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_list_activity);
        // In search mode findViews dismisses this dialog right away, since no request is made
        // until a keyword is entered.
        showLoadingDialog();
        // The starting Intent must carry extras, or getExtras() returns null and this line throws.
        // type is read before findViews because findViews switches the search layouts on type 3.
        type = getIntent().getExtras().getInt("type");
        findViews();
        addAction();
        adapter = new DynamicAdapter();
        adapter.setAdvertShow(false);
        popwindow = new DynamicEmojiPopwindow(this);
        // The emoji popup gets the same adapter as the list, and rows receive this popup while
        // binding.
        popwindow.setAdapter(adapter);
        model = new DynamicModel(this, this);
        companysModel = new CompanysModel(this, this);
        lineaLayoutManager = new MyLineaLayoutManager(this);
        recycler.setRecyclerListener(this);
        recycler.setLayoutManager(lineaLayoutManager);
        recycler.addItemDerection(new DividerItemDecoration(this,
                R.drawable.list_divider));
        recycler.setAdpter(adapter);
        // Search mode skips the initial refresh; its first load comes from the keyboard search
        // action.
        if (type != 3) {
            recycler.setRefresh();
        }
    }

    @Override
    public void call(int callID, Object... args) {

    }

    /**
     * Each branch starts an asynchronous request with this activity as callback, and results
     * arrive in onMessage. The page to load is whatever DynamicModel.pageCount holds when the call
     * is made.
     */
    public void initDynamicType() {
        if (type == COLLECTION) {
            tv_title.setText("我的收藏");
            model.getMyCollectionDynamic(this);

        } else if (type == MYDYNAMIC) {
            DynamicModel.pageCount = 0;
            tv_title.setText("我的动态");
            model.getMyDynamic(this, AVUser.getCurrentUser());

        } else if (type == 2) {
            String userObjectId = getIntent().getExtras().getString("userObjectId");
            String title = getIntent().getExtras().getString("name");
            // Builds a _User reference from the objectId alone, without fetching it, which is
            // enough to query that user's dynamics.
            AVObject avUser = AVObject.createWithoutData("_User", userObjectId);
            model.getMyDynamic(this, avUser);
            tv_title.setText(title+"的动态");
            tv_title.setTextSize(16);
        }else if (type==3){
            //type=3   搜索动态列表
            if (!"".equals(keyWord))
                model.searchDynamic(keyWord, this);
        }

    }


    @Override
    public void findViews() {
        ll_top = (LinearLayout) findViewById(R.id.ll_top);             //  顶部布局
        layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);  //搜索结果返回布局
        ll_not_search_dynamic = (LinearLayout) findViewById(R.id.ll_not_search_dynamic);//  搜索没有结果界面
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        editTextSearch = (EditText)findViewById(R.id.editTextSearch);
        imageViewDel = (ImageView) findViewById(R.id.imageViewDel); //清空搜索内容
        tv_cancel = (TextView)findViewById(R.id.tv_cancel);           //取消
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        ll_no_dynamic = (LinearLayout) findViewById(R.id.ll_no_dynamic);  // 没有动态时的布局
        iv_dynamic = (ImageView) findViewById(R.id.iv_dynamic);
        tv_dynamic_name = (TextView) findViewById(R.id.tv_dynamic_name);
        bt_go_publish = (Button) findViewById(R.id.bt_go_publish);
        tv_title = (TextView) findViewById(R.id.tv_title);
        recycler = (PullRecycler) findViewById(R.id.pullRecycler);
        // In search mode the search bar and the no-result layout show from the start; other modes
        // hide both.
        if (type == 3) {
            cancleLoading();
            // Clears the static page counter in DynamicFragment on entering search mode; the
            // keyboard handler clears it again for each new query.
            DynamicFragment.pageCunt = 0;
            layoutSearch.setVisibility(View.VISIBLE);
            ll_not_search_dynamic.setVisibility(View.VISIBLE);
        } else {
            layoutSearch.setVisibility(View.GONE);
            ll_not_search_dynamic.setVisibility(View.GONE);
        }


    }

    @Override
    public void addAction() {
        ll_back.setOnClickListener(this);
        ll_no_dynamic.setOnClickListener(this);
        bt_go_publish.setOnClickListener(this);
        imageViewDel.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        //监听软件盘搜索按钮点击事件
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) editTextSearch.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ActivityDynamicList.this.
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Trimmed, so input made only of spaces counts as empty and gets the toast
                    // instead of a request.
                    keyWord = editTextSearch.getText().toString().trim();
                    if (!"".equals(keyWord)) {
                        // A new query restarts from the first page, and the loading dialog is
                        // dismissed once onMessage or refresh runs.
                        showLoadingDialog();
                        DynamicFragment.pageCunt = 0;
                        model.searchDynamic(keyWord, ActivityDynamicList.this);
                        // Returning true consumes the search action. The empty-keyword path and
                        // other actions return false, leaving default handling in place.
                        return true;
                    } else {
                        showToastText("搜索内容不能为空");
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.imageViewDel: //清空搜索内容
              editTextSearch.setText("");
                break;
            case R.id.bt_go_publish: //去发布动态
                // Collection mode only reports a result code to the caller. My-dynamics mode also
                // launches PublishedActivity. Types 2 and 3 set no result, and every case then
                // finishes.
                if (type == COLLECTION) {
                    setResult(Values.MY_SELF_GO_MY_COLLECTION_RESULT_CODE);    //从我的主页去的收藏页面
                } else if (type == MYDYNAMIC) {
                    Intent intent = new Intent(this, PublishedActivity.class);
                    startActivityForResult(intent, Values.MY_ARTICLE_GO_PUBLISH_DYNAMIC_REQUEST_CODE);
                    setResult(Values.MY_SELF_GO_MY_ARTICLE_RESULT_CODE);   //从我的主页去文章列表页的动态页
                }
                finish();
                break;
            case R.id.tv_cancel:  //取消
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) this.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before closing the search screen.
                imm.hideSoftInputFromWindow(ActivityDynamicList.this.
                        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
               break;

        }
    }

    @Override
    public void onRefresh(int action) {
        // Kept for binding: rows treat ACTION_PULL_REFRESH as the scrolling state when configuring
        // their child views.
        lastRefreshAction = action;
        // A pull refresh resets paging and reloads company data and the list from the first page.
        if (action == PullRecycler.ACTION_PULL_REFRESH) {
            companysModel.getCompanyData();
            DynamicModel.pageCount = 0;
            initDynamicType();
        } else if (action == PullRecycler.ACTION_LOAD_MODE_ING) {

            // A page count of 0 counts as 1. If countData were 10 and pageCount 2, the next page
            // is requested only while at least 20 items are held. A shorter list means the last
            // page came back short. setOnLoadMoreEnable(false) ends the pull-up either way.
            int pageC = DynamicModel.pageCount == 0 ? 1 : DynamicModel.pageCount;
            if (model.listDynamic.size() >= (DynamicModel.countData * pageC)) {
                ++DynamicModel.pageCount;
                initDynamicType();
            }
            recycler.setOnLoadMoreEnable(false);
        }
        // Called right after the request is started, not when its data arrives in onMessage.
        recycler.onRreshCompleted();
    }

    @Override
    public void onMessage(String className, Object object, AVException e) {

        // Only "getArticleTimeline" is handled here; any other className is ignored.
        if (className.equals("getArticleTimeline")) {
            if (model.listDynamic != null && model.listDynamic.size() != 0) {
                cancleLoading();
                recycler.setVisibility(View.VISIBLE);
                ll_no_dynamic.setVisibility(View.GONE);
                ll_not_search_dynamic.setVisibility(View.GONE);
                // The list is refilled from the whole model list rather than appended to, and map
                // is rebuilt to match its new positions.
                list.clear();
                list.addAll(model.listDynamic);
                map.clear();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).commentSnapshot != null && list.get(i).commentSnapshot.size() > 0) {
                        map.put(i, true);
                    } else {
                        map.put(i, false);
                    }
                }
                // Same page rule as onRefresh. With countData 10 and pageCount 0 the threshold is
                // 10: 7 items turn load-more off, 10 turn it on. With pageCount 2, 20 items are
                // needed.
                int pageC = DynamicModel.pageCount == 0 ? 1 : DynamicModel.pageCount;
                if (model.listDynamic.size() < (DynamicModel.countData * pageC)) {
                    recycler.setOnLoadMoreEnable(false);
                } else {
                    recycler.setOnLoadMoreEnable(true);
                }

                adapter.notifyDataSetChanged();
            } else {
                // An empty or null result hides the list and shows a per-type empty state. For
                // type 2 the publish button is hidden, because the list is someone else's.
                cancleLoading();
                recycler.setVisibility(View.GONE);
                ll_no_dynamic.setVisibility(View.VISIBLE);
                if (type == COLLECTION) {
                    iv_dynamic.setImageResource(R.drawable.activity_message_not_vip);
                    tv_dynamic_name.setText("还没有收藏");
                    bt_go_publish.setText("去看动态");
                } else if (type == MYDYNAMIC) {
                    iv_dynamic.setImageResource(R.drawable.activity_visitor_not_vip);
                    tv_dynamic_name.setText("忙碌的一天，总有灵感突发的瞬间");
                    bt_go_publish.setText("发布第一条动态");
                } else if (type == 2) {
                    iv_dynamic.setImageResource(R.drawable.activity_message_not_vip);
                    tv_dynamic_name.setText("这个家伙很懒，还没有发布任何动态");
                    bt_go_publish.setVisibility(View.GONE);
                } else if (type == 3) {  //搜索动态
                    // Search uses its own no-result layout in place of the general empty layout.
                    ll_no_dynamic.setVisibility(View.GONE);
                    ll_not_search_dynamic.setVisibility(View.VISIBLE);
                    tv_tip.setText("没有搜到相关动态");
                }
            }
        }
    }


    /**
     * Builds only normal rows. The new-people and advert hooks return null, and adverts are
     * switched off at setup. The item count follows list, not the model.
     */
    public class DynamicAdapter extends BaseListAdapter {


        @Override
        protected BaseViewHolder onNewPeopleViewHolder() {
            return null;
        }

        @Override
        protected BaseViewHolder onCreadNormalViewHolder(ViewGroup parent,
                                                         int viewType) {
            View view = LayoutInflater.from(
                    ActivityDynamicList.this).inflate(
                    R.layout.dynamic_fragment_item, null);
            return new DynamicViewHolder(view);
        }

        @Override
        protected BaseViewHolder onAdvert(ViewGroup parent, int viewType) {
            return null;
        }


        @Override
        public int getDataCount() {
            return list.size();
        }

    }

    public class DynamicViewHolder extends BaseViewHolder {
        DynamicHeadView headView;
        MyTextView tv_desc_short;
        Button bt_more;
        ArticleNoScrollGridView gridview;
        DynamicStatusView dynamic_status;
        DynamicStatusUserItemView dynamic_user_status,
                dynamic_share;
        CommentNoScrollListView commentList;
        TextView tv_allComment;
        View dynamic_view;

        public DynamicViewHolder(View itemView) {
            super(itemView);
            headView = (DynamicHeadView) itemView
                    .findViewById(R.id.dynamic_headview);
            tv_desc_short = (MyTextView) itemView
                    .findViewById(R.id.desc_short);
            bt_more = (Button) itemView.findViewById(R.id.bt_more);
            gridview = (ArticleNoScrollGridView) itemView
                    .findViewById(R.id.gridview);
            dynamic_status = (DynamicStatusView) itemView
                    .findViewById(R.id.dynamic_status);
            dynamic_view = itemView.findViewById(R.id.dynamic_view);
            dynamic_user_status = (DynamicStatusUserItemView) itemView
                    .findViewById(R.id.dynamic_user_status);
            dynamic_share = (DynamicStatusUserItemView) itemView
                    .findViewById(R.id.dynamic_share);
            commentList = (CommentNoScrollListView) itemView
                    .findViewById(R.id.commentList);
            tv_allComment = (TextView) itemView
                    .findViewById(R.id.tv_allComment);

        }

        @Override
        public void onBindViewHolder(int position) {
            // Guards against binding a position beyond the current list, for example while list is
            // being refilled.
            if (list != null && list.size() > 0 && position < list.size()) {
                dDynamicEntity entity = list.get(position);
                // Rows receive whether the last refresh action was ACTION_PULL_REFRESH and pass it
                // on to the head view, grid and comment list.
                headView.setScrolling(lastRefreshAction == PullRecycler.ACTION_PULL_REFRESH);
                headView.setCompanyData(companysModel.list);
                headView.initlaizeData(adapter, position, list, DynamicHeadView.COLLCTION);
                headView.setVisibility(View.VISIBLE);
                tv_desc_short.initaLizeData(entity, list,
                        adapter, recycler, 4);
                tv_desc_short.setPosition(position);
                tv_desc_short.notyfiDataChanged();
                gridview.setScrolling(lastRefreshAction == PullRecycler.ACTION_PULL_REFRESH);
                gridview.initalizeView(list.get(position).images);
                dynamic_status.initalizeData(entity);
                dynamic_status.setAdapter(adapter);
                dynamic_status.setPopwindow(popwindow);
                dynamic_status.notifyDataChanged();
                dynamic_status.setVisibility(View.VISIBLE);
                dynamic_user_status.initalizeData(entity);
                dynamic_user_status.notifyDataChanged(1);
                dynamic_share.initalizeData(entity);
                dynamic_share.notifyDataChanged(0);
                commentList.setBtMore(tv_allComment);
                commentList.setPopWindow(popwindow);
                commentList.initalizeData(entity);
                // Gives the comment list the shared position map so it can tell whether this row
                // has comment snapshots.
                commentList.setMap(map, position);
                commentList.setScrolling(lastRefreshAction == PullRecycler.ACTION_PULL_REFRESH);
                commentList.notifyChangData();
                commentList.setVisibility(View.VISIBLE);
                // The stats strip shows if the entity has any comment, any share, or a non-empty
                // zanUserSnapshot. For example, commentCount 0, shareCount 0 and a null
                // zanUserSnapshot give false, and the strip is hidden.
                if (entity.commentCount == 0 && entity.shareCount == 0 && (entity.zanUserSnapshot == null || entity.zanUserSnapshot.size() == 0)) {
                    dynamic_view.setTag(false);
                } else {
                    dynamic_view.setTag(true);
                }
                boolean flag = (Boolean) dynamic_view.getTag();
                if (flag) {
                    dynamic_view.setVisibility(View.VISIBLE);
                } else {
                    dynamic_view.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onItimeClick(View view, int position) {
            // Opens the detail screen for this row's dynamic by its objectId, with isLocal set to
            // false.
            Intent intent = new Intent(ActivityDynamicList.this,
                    ActivityDynamicMore.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isLocal", false);
            bundle.putString("articleId", list.get(position).objectId);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onTouchListener(View view, MotionEvent event, int position) {
            // Any touch-down on a row closes the open emoji panel.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                popwindow.closeEmojiView();
            }
        }
    }

    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
        cancleLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // AVAnalytics needs paired onResume and onPause calls to track time spent on this screen.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
