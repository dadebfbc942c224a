/*
 * Shows a timeline of articles in the recycler provided by DynamicBaseListFragment, with one
 * DynamicViewHolder per row and a shared DynamicEmojiPopwindow for comments. onViewCreated builds
 * DynamicModel and CompanysModel, and both report back through onMessage with string codes.
 * onRefresh reacts to pull-down and load-more tags by resetting or advancing the shared paging
 * state and asking the models for data. The "getArticleTimeline" result replaces mDataList with
 * model.listDynamic and rebuilds the per-row comment map before notifying the adapter. A search
 * keyword returned by another activity switches loadMore from the plain timeline to searchDynamic
 * until a pull-down clears it.
 */
package galmeto.imzhimai.com.zhimai.dt;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.HashMap;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityDynamicMore;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivitySelectDate;
import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;
import galmeto.imzhimai.com.zhimai.bean.dt.dOwnerEntity;
import galmeto.imzhimai.com.zhimai.callback.AVCloudCallback;
import galmeto.imzhimai.com.zhimai.callback.BaseViewHolder;
import galmeto.imzhimai.com.zhimai.callback.RefreshListener;
import galmeto.imzhimai.com.zhimai.model.CompanysModel;
import galmeto.imzhimai.com.zhimai.model.DynamicModel;
import galmeto.imzhimai.com.zhimai.view.MyTextView;
import galmeto.imzhimai.com.zhimai.view.dt.ArticleNoScrollGridView;
import galmeto.imzhimai.com.zhimai.view.dt.CommentNoScrollListView;
import galmeto.imzhimai.com.zhimai.view.dynamic.DynamicHeadView;
import galmeto.imzhimai.com.zhimai.view.dynamic.DynamicStatusUserItemView;
import galmeto.imzhimai.com.zhimai.view.dynamic.DynamicStatusView;

public class DynamicFragment extends DynamicBaseListFragment<dDynamicEntity> implements
        AVCloudCallback, RefreshListener {

    public static int pageCunt = 0;

    /**
     * DYNAMICPREFERENCE and DYNAMICSEARCH are compared against the request code in
     * onActivityResult. DYNAMICRELEASE is compared against the result code.
     */
    public static final int DYNAMICPREFERENCE = 1001;
    public static final int DYNAMICSEARCH = 1002;
    public static final int DYNAMICRELEASE = 1003;
    private DynamicModel model;
    private CompanysModel companysModel;
    /**
     * Last tag received by onRefresh. Rows bound while it equals 1 pass setScrolling(true) to
     * their child views.
     */
    private int mCurrentScrollState = 0;
    /**
     * Maps a list index to whether that article has any comments. It is rebuilt on every timeline
     * result and handed to each row's comment list.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    /**
     * Set only by the load-more tag. onMessage reads it to close the pull-up and advance the page
     * count.
     */
    private boolean isLoadMore = false;
    public class DynamicViewHolder extends BaseViewHolder {
        RelativeLayout rl_root;
        DynamicHeadView headView;
        MyTextView tv_desc_short;
        Button bt_more;
        ArticleNoScrollGridView gridview;
        DynamicStatusView dynamic_status;
        View dynamic_view;
        DynamicStatusUserItemView dynamic_user_status;
        DynamicStatusUserItemView dynamic_share;
        CommentNoScrollListView commentList;
        TextView tv_allComment;
        public DynamicViewHolder(View itemView) {
            super(itemView);
            rl_root = (RelativeLayout) itemView.findViewById(R.id.rl_root);
            headView = (DynamicHeadView) itemView.findViewById(R.id.dynamic_headview);
            tv_desc_short = (MyTextView) itemView.findViewById(R.id.desc_short);
            bt_more = (Button) itemView.findViewById(R.id.bt_more);
            gridview = (ArticleNoScrollGridView) itemView.findViewById(R.id.gridview);
            dynamic_status = (DynamicStatusView) itemView.findViewById(R.id.dynamic_status);
            dynamic_view = itemView.findViewById(R.id.dynamic_view);
            dynamic_user_status = (DynamicStatusUserItemView) itemView.findViewById(R.id.dynamic_user_status);
            dynamic_share = (DynamicStatusUserItemView) itemView.findViewById(R.id.dynamic_share);
            commentList = (CommentNoScrollListView) itemView.findViewById(R.id.commentList);
            tv_allComment = (TextView) itemView.findViewById(R.id.tv_allComment);
        }

        @Override
        public void onBindViewHolder(int position) {
            // Adapter position 0 is not a data row, so row n shows mDataList[n-1]. For example,
            // position 1 binds index 0. Positions outside the list leave the row untouched.
            int mposition = position - 1;
            if (mDataList != null && mDataList.size() > 0 && mposition >= 0 && mposition < mDataList.size()) {
                rl_root.setVisibility(View.VISIBLE);
                dDynamicEntity entity = mDataList.get(mposition);

                headView.setScrolling(mCurrentScrollState == 1);
                // Company data may arrive later. The "getAllCompany" message then triggers a full
                // adapter refresh so rows rebind with it.
                headView.setCompanyData(companysModel.list);
                headView.initlaizeData(adapter,mposition,mDataList, DynamicHeadView.DYNAMIC);
                headView.setVisibility(View.VISIBLE);
                tv_desc_short.initaLizeData(entity, mDataList, adapter, recycler,3);
                tv_desc_short.setPosition(mposition);
                tv_desc_short.notyfiDataChanged();
                gridview.setScrolling(mCurrentScrollState == 1);
                gridview.initalizeView(mDataList.get(mposition).images);
                dynamic_status.initalizeData(entity);
                dynamic_status.setAdapter(adapter);
                // Every row shares the single popup created in onViewCreated, so comment and reply
                // actions all use the same input bar.
                dynamic_status.setPopwindow(popwindow);
                dynamic_status.notifyDataChanged();
                dynamic_status.setVisibility(View.VISIBLE);
                dynamic_user_status.initalizeData(entity);
                dynamic_user_status.notifyDataChanged(1);
                dynamic_share.initalizeData(entity);
                dynamic_share.notifyDataChanged(0);
                commentList.setBtMore(tv_allComment);
                commentList.setMap(map,mposition);
                commentList.setPopWindow(popwindow);
                commentList.setScrolling(mCurrentScrollState == 1);
                commentList.initalizeData(entity);
                commentList.notifyChangData();
                commentList.setVisibility(View.VISIBLE);

                // The divider is hidden only when there are no comments, no shares and the like
                // list is null or empty.
                if (entity.commentCount == 0 && entity.shareCount == 0 && (entity.zanUserSnapshot == null
                        || entity.zanUserSnapshot.size() == 0)) {
                    dynamic_view.setTag(false);
                } else {
                    dynamic_view.setTag(true);

                }
                // The tag set just above is read back here to choose the divider's visibility.
                boolean flag = (boolean) dynamic_view.getTag();
                if (flag) {
                    dynamic_view.setVisibility(View.VISIBLE);
                } else {
                    dynamic_view.setVisibility(View.GONE);

                }

            }
        }

        @Override
        public void onItimeClick(View view, int position) {
            // item positions are shifted by one relative to mDataList
            int mposition = position - 1;
            if (mDataList != null && mDataList.size() > 0 && mposition >= 0 && mposition < mDataList.size()) {
                Intent intent = new Intent(getActivity(), ActivityDynamicMore.class);
                Bundle bundle = new Bundle();
                // The detail screen receives the article id with isLocal false.
                bundle.putBoolean("isLocal",false);
                bundle.putString("articleId", mDataList.get(mposition).objectId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        @Override
        public void onTouchListener(View view, MotionEvent event, int position) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Any press on a row closes the emoji bar and hides the keyboard.
                popwindow.closeEmojiView();
            }
        }
    }

    @Override
    protected BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the recycler adds the view itself while the parent
        // still supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_fragment_item, parent, false);
        return new DynamicViewHolder(view);
    }

    @Override
    protected dOwnerEntity getOwnerEntity() {
        // The timeline has no single owner, so this always returns null.
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Flags disk reads, disk writes and network calls on the current thread and only logs
        // them. The policy stays in force on that thread after this fragment.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        // The loading indicator stays up until the timeline branch of onMessage cancels it.
        showLoadingConfirm(getView());
        // Both models are given this fragment as their callback target for onMessage.
        model = new DynamicModel(this.getContext(),this);
        companysModel = new CompanysModel(this.getContext(), this);
        recycler.setRefresh();
        popwindow = new DynamicEmojiPopwindow(getActivity());

    }

    @Override
    public void onRefresh(int tag) {
        // Stored so rows bound during this refresh know the current state.
        mCurrentScrollState = tag;
        // 1: pull down, 2: pull up, 3: load more
        if (tag == 1) {
            companysModel.getCompanyData();
            isLoadMore = false;
            if (GalmeTo.isShowAD) {
                model.loadDynamicAd();
            }
            // pageCount is static, so this reset is shared by every DynamicModel.
            DynamicModel.pageCount=0;
            // Clearing the keyword sends later load-more calls back to the plain timeline after a
            // search.
            keyWord="";
            // Clearing the timestamp makes the next preload start from no timestamp rather than
            // continuing from the last one.
            model.timestamp=null;
            model.preloadData();
            queryNotifycation();
        } else if (tag == 2) {
            isLoadMore = false;
        } else if (tag == 3) {
            isLoadMore = true;
           if (DynamicModel.pageCount!=0) {
                int nextPage = DynamicModel.pageCount + 1;
            }
           // A load-more request is made only if the model already holds rows. Otherwise a toast
           // tells the user there is nothing more.
           if (model.listDynamic != null && model.listDynamic.size() != 0) {
               loadMore();
           }else {
               Toast.makeText(getContext(), "别拉了，没有了！", Toast.LENGTH_SHORT).show();
           }
        }
        // Runs for every tag, right after the requests have been issued.
        recycler.onRreshCompleted();
    }

    public void loadMore() {
        // A null or empty keyword means the plain timeline, and anything else repeats the search.
        if (keyWord == null || "".equals(keyWord)) {
            model.preloadData();
        } else {
            model.searchDynamic(keyWord,this);
        }
        queryNotifycation();
    }

    @Override
    public void onMessage(String code, Object msg, AVException e) {
        String str = "getArticleTimeline";
        if (code.equals(str)) {
            if (model.listDynamic != null && model.listDynamic.size() != 0) {
                ll_no_dynamic_gone.setVisibility(View.GONE);
                recycler.setVisibility(View.VISIBLE);
                // After this step the displayed rows always equal model.listDynamic, so that list
                // must hold every row that should remain visible.
                mDataList.clear();
                mDataList.addAll(model.listDynamic);
                map.clear();
                // Example: comment counts [0, 3] give {0: false, 1: true}.
                for (int i=0;i<mDataList.size();i++) {
                    if (mDataList.get(i).commentCount>0) {
                        map.put(i,true);
                    }else {
                        map.put(i,false);
                    }
                }

                adapter.notifyDataSetChanged();
                // After a load-more result the pull-up ends and the shared page count advances.
                if (isLoadMore) {
                    recycler.setOnLoadMoreEnable(false);
                    DynamicModel.pageCount ++;
                    recycler.onRreshCompleted();
                }
            } else {
                // An empty result shows the placeholder. Tapping it opens the preference screen,
                // and that activity's result triggers a refresh in onActivityResult.
                ll_no_dynamic_gone.setVisibility(View.VISIBLE);
                ll_no_dynamic_gone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ActivitySelectDate.class);
                        startActivityForResult(intent, DYNAMICPREFERENCE);
                    }
                });
                recycler.setVisibility(View.GONE);
            }
            // The loader is cancelled for timeline results whether or not they were empty, but not
            // for the other codes.
            cancelLoadingConfirm();
        }else if (code.equals("BannerConfig")) {
            AVObject obj = (AVObject) msg;
            initalizeAdViewData(obj);
        }else if (code.equals("getAllCompany")) {
            adapter.notifyDataSetChanged();

        }

    }

    @Override
    public void refreshDynamic() {
        try {
            // A blocking refetch of the current user. A failure is only printed, and the refresh
            // below still runs.
            AVUser.getCurrentUser().refresh();
        } catch (AVException e) {
            e.printStackTrace();
        }
        RefreshAsCreated2();
    }

    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd("DynamicFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("DynamicFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either match triggers a reload. For example, any activity that returns DYNAMICRELEASE
        // causes a refresh whatever its request code.
        if (requestCode == DYNAMICPREFERENCE || resultCode == DYNAMICRELEASE) {
            showLoadingConfirm(getView());
            recycler.setRefresh();
        }
        // The returned keyword is stored even when it is empty. Only a non-empty keyword clears
        // the model list and starts a search.
        if (requestCode == DYNAMICSEARCH && data != null) {
            keyWord = data.getStringExtra("keyWord");
            if (keyWord != null && !"".equals(keyWord)) {
                model.listDynamic.clear();
                showLoadingConfirm(getView());
                model.searchDynamic(keyWord, this);
            }
        }
    }

    /**
     * Null or empty selects the plain timeline in loadMore. A pull-down resets it to empty.
     */
    private String keyWord;
    private DynamicEmojiPopwindow popwindow;


    /**
     * Scrolls to the top and starts a refresh. Nothing happens if the layout manager is not yet
     * set.
     */
    public void RefreshAsCreated2() {
        if (lineaLayoutManager!=null) {
            lineaLayoutManager.scrollToPosition(0);
            recycler.setRefresh();
        }

    }

}
