/*
 * Switches off load-more on the inherited layout, builds one text header, and passes the pull
 * callbacks on to a single OnRefreshListener. The listener receives this layout, so it can call
 * refreshFinish. The header reads idle text, then release text while onPullEnable reports true,
 * then busy text on onRefresh, and idle text again after refreshFinish.
 */
package galmeto.imzhimai.com.zhimai.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import galmeto.imzhimai.com.zhimai.view.SuperSwipeRefreshLayout;

/**
 * Pull-down-to-refresh layout (no load-more) with a text header. Pulling its child down from the
 * top calls OnRefreshListener.onRefresh; refreshFinish closes the header again.
 */
public class PullToRefreshLayoutDynamic extends SuperSwipeRefreshLayout {

    private static final int BAR_HEIGHT_DP = 50;

    private OnRefreshListener onRefreshListener;
    private TextView headerText;

    public PullToRefreshLayoutDynamic(Context context) {
        this(context, null);
    }

    public PullToRefreshLayoutDynamic(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayoutDynamic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // No footer view or push listener is set, so only the pull-down path is wired.
        setLoadMore(false);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(0xFF999999);
        // The dp value is scaled by density and truncated: at density 2.625, 50 dp gives 131.25,
        // cast to 131 px.
        headerText.setMinHeight((int) (BAR_HEIGHT_DP * getResources().getDisplayMetrics().density));
        headerText.setText("下拉刷新");
        setHeaderView(headerText);
        setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                headerText.setText("正在刷新...");
                // With no listener set, a pull only changes the header text.
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(PullToRefreshLayoutDynamic.this);
                }
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
                headerText.setText(enable ? "释放立即刷新" : "下拉刷新");
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /** Closes the header after a refresh, whatever its result (0 = succeeded). */
    public void refreshFinish(int refreshResult) {
        setRefreshing(false);
        headerText.setText("下拉刷新");
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayoutDynamic pullToRefreshLayout);
    }
}
