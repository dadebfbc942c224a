/*
 * Wraps a RecyclerView inside a SuperSwipeRefreshLayout, inflated by setUpView, and turns its
 * pull-down and push-up callbacks into one OnRecylerRefreshListener.onRefresh(action) call.
 * mCurrenState records which action is in progress, and onRreshCompleted uses it to stop the
 * matching indicator before returning to idle. Callers must set the listener before any refresh.
 * They must also call setLayoutManager before setAdpter or checkIfNeedLoadMore, because those
 * methods use the listener and iLayoutManager directly.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.adapter.BaseListAdapter;
import galmeto.imzhimai.com.zhimai.callback.ILayoutManager;

/**
 *
 * 支持下拉刷新和上拉加载的RecyclerView
 */
public class PullRecycler extends FrameLayout implements SuperSwipeRefreshLayout.OnPullRefreshListener,SuperSwipeRefreshLayout.OnPushLoadMoreListener{

    /**
     * Values of mCurrenState. Listeners receive ACTION_PULL_REFRESH from a pull-down and
     * ACTION_LOAD_MODE_ING from a push-up.
     */
    public static final int ACTION_IDLE = 0;  //空闲的状态

    public static final int ACTION_PULL_REFRESH = 1; //下拉状态

    public static final int ACTION_LOAD_MORE_REFRESH = 2; //上拉状态

    public static final int ACTION_LOAD_MODE_ING = 3; //加载中的状态


    private OnRecylerRefreshListener listener;

    private BaseListAdapter adapter;

    public RecyclerView recyclerView;

    private ILayoutManager iLayoutManager;

    private SuperSwipeRefreshLayout swipeRefreshLayout;

    private int mCurrenState = ACTION_IDLE;

    private boolean isLoadMoreEnable = true; //是否开启上拉加载

    private boolean isPullToRefreshEnable = true; //是否开启下拉刷新

    public PullRecycler(Context context) {
        super(context);
        setUpView();
    }

    public PullRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpView();
    }

    public PullRecycler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpView();
    }

    /**
     * Header and footer views are inflated without a parent and handed to the swipe layout. This
     * view registers itself for both pull and push callbacks.
     */
    public void setUpView(){
        LayoutInflater.from(getContext()).inflate(R.layout.wiget_pull_refresh,this,true);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.refreshView);
        swipeRefreshLayout.setOnPullRefreshListener(this);
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_header,null);
        swipeRefreshLayout.setHeaderView(headView);
        View footView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_footer,null);
        swipeRefreshLayout.setFooterView(footView);
        swipeRefreshLayout.setOnPushLoadMoreListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    /**
     * True when ten or fewer items lie past the last visible position. With 50 items and position
     * 42 visible, 50 - 42 = 8, so it returns true; with position 30 visible the gap is 20, so it
     * returns false.
     */
    public boolean checkIfNeedLoadMore(){
        int lastVisiblePosition = iLayoutManager.findLastVisiblePosition();
        int total = iLayoutManager.getLayoutManager().getItemCount();
        return total - lastVisiblePosition <= 10;
    }

    public void setOnLoadMoreEnable(boolean enable){
        // Passes the flag to the swipe layout's setLoadMore, the same call onRreshCompleted makes
        // with false.
        swipeRefreshLayout.setLoadMore(enable);
    }

    public void setOnPullToFreshEnable(boolean enable){
        this.isPullToRefreshEnable = enable;
    }

    public void setLayoutManager(ILayoutManager layoutManager){
        // Stored for checkIfNeedLoadMore and setAdpter, both of which need it set first.
        this.iLayoutManager = layoutManager;
        recyclerView.setLayoutManager(iLayoutManager.getLayoutManager());
    }

    public void addItemDerection(RecyclerView.ItemDecoration itemDecoration){
        if(itemDecoration != null){
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    public void setRecyclerListener(OnRecylerRefreshListener listener){
        this.listener = listener;
    }

    public void setAdpter(BaseListAdapter adapter){
        // Also hands the adapter to the layout manager wrapper, so setLayoutManager must be called
        // first.
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        iLayoutManager.setUpAdapter(adapter);
    }

    public void setRefresh(){
        // Posted to the swipe layout's queue. When it runs it shows the spinner and then goes
        // through onRefresh, so the listener sees a normal ACTION_PULL_REFRESH.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    public void onRreshCompleted(){
        // Call this once the listener's load ends. It stops the pull spinner or the load-more
        // footer, or re-enables the layout, then always returns to ACTION_IDLE.
        switch (mCurrenState){
            case ACTION_PULL_REFRESH:
                 if(swipeRefreshLayout.isRefreshing()){
                     swipeRefreshLayout.setRefreshing(false);
                 }
                break;
            case ACTION_LOAD_MORE_REFRESH:
                 swipeRefreshLayout.setEnabled(true);
                 break;
            case ACTION_LOAD_MODE_ING:
                 swipeRefreshLayout.setLoadMore(false);
                 break;
        }
        mCurrenState = ACTION_IDLE;
    }

    public interface OnRecylerRefreshListener{
        void onRefresh(int action);
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // The state is set before the listener runs, so an onRreshCompleted called synchronously
        // inside the listener still stops the spinner.
        mCurrenState = ACTION_PULL_REFRESH;
        this.listener.onRefresh(ACTION_PULL_REFRESH);
    }

    @Override
    public void onPullDistance(int distance) {
    }

    @Override
    public void onPullEnable(boolean enable) {

    }

    //上拉加载
    @Override
    public void onLoadMore() {
        // A push-up reports ACTION_LOAD_MODE_ING, which onRreshCompleted answers with
        // setLoadMore(false).
        mCurrenState = ACTION_LOAD_MODE_ING;
        this.listener.onRefresh(ACTION_LOAD_MODE_ING);
    }

    @Override
    public void onPushDistance(int distance) {
    }

    @Override
    public void onPushEnable(boolean enable) {

    }
}
