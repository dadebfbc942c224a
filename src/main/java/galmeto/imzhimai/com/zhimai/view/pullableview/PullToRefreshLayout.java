/*
 * Wraps the inherited swipe layout with two plain text bars and passes its pull and push callbacks
 * on to a single OnRefreshListener. The listener receives this layout, so it can call
 * refreshFinish or loadmoreFinish when its work is done. Each bar's text follows the gesture: idle
 * text from the constructor, release text while the enable callback reports true, busy text once
 * onRefresh or onLoadMore fires, and idle text again after the finish call.
 */
package galmeto.imzhimai.com.zhimai.view.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import galmeto.imzhimai.com.zhimai.view.SuperSwipeRefreshLayout;

/**
 * Layout around a list that refreshes when pulled down and loads more when pushed up at its end,
 * with a text header and footer. The listener's onRefresh / onLoadMore start the work;
 * refreshFinish / loadmoreFinish close the header / footer again.
 */
public class PullToRefreshLayout extends SuperSwipeRefreshLayout {

    /**
     * Minimum bar height in dp, converted to pixels by display density: at density 3.0, 50 dp
     * gives 150 px.
     */
    private static final int BAR_HEIGHT_DP = 50;

    /**
     * Stays null until setOnRefreshListener is called; the callbacks check for null, so a gesture
     * made before that only changes the bar text.
     */
    private OnRefreshListener onRefreshListener;
    private TextView headerText;
    private TextView footerText;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both bars are created before the callbacks are attached, because the callbacks write to
     * them.
     */
    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headerText = newBar(context, "下拉刷新");
        footerText = newBar(context, "上拉加载更多");
        setHeaderView(headerText);
        setFooterView(footerText);
        setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                headerText.setText("正在刷新...");
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(PullToRefreshLayout.this);
                }
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
                // True switches the header to the release text; false puts back the idle text the
                // constructor set.
                headerText.setText(enable ? "释放立即刷新" : "下拉刷新");
            }
        });
        setOnPushLoadMoreListener(new OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                footerText.setText("正在加载...");
                if (onRefreshListener != null) {
                    onRefreshListener.onLoadMore(PullToRefreshLayout.this);
                }
            }

            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enable) {
                footerText.setText(enable ? "释放立即加载" : "上拉加载更多");
            }
        });
    }

    /**
     * Both bars share one style; getResources works here because the super constructor has already
     * run.
     */
    private TextView newBar(Context context, String text) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(0xFF999999);
        bar.setMinHeight((int) (BAR_HEIGHT_DP * getResources().getDisplayMetrics().density));
        bar.setText(text);
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /** Closes the header after a refresh, whatever its result (0 = succeeded). */
    public void refreshFinish(int refreshResult) {
        setRefreshing(false);
        // Resets the header to the constructor's idle text, so the next pull starts from it.
        headerText.setText("下拉刷新");
    }

    /** Closes the footer after a load, whatever its result (0 = succeeded). */
    public void loadmoreFinish(int refreshResult) {
        finishLoadMore();
        footerText.setText("上拉加载更多");
    }

    /**
     * Each method receives the layout that fired, so one listener shared by several layouts knows
     * which one to finish.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
