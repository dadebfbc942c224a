package galmeto.imzhimai.com.zhimai.view.loadmore.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import galmeto.imzhimai.com.zhimai.view.loadmore.lib.cptr.loadmore.OnLoadMoreListener;

/**
 * Frame around a ListView that adds a load-more footer to it. Tapping the footer, or scrolling
 * the list to its last row, calls OnLoadMoreListener.loadMore until loadMoreComplete is called;
 * hideLoadMore(true) hides the footer. This frame offers no pull-to-refresh header; its refresh
 * settings are accepted and do nothing.
 */
public class PtrClassicFrameLayout extends FrameLayout {

    private static final int FOOTER_HEIGHT_DP = 44;

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnable;
    private boolean loading;
    private boolean hasMore = true;
    private ListView listView;
    private LinearLayout footerView;
    private TextView footerText;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Pull-to-refresh on or off. Callers turn it off, and this frame has no refresh header. */
    public void setPullToRefresh(boolean pullToRefresh) {
    }

    /** Whether a refresh header would stay while refreshing; nothing to do, see setPullToRefresh. */
    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
    }

    /** Would start a refresh; there is no refresh header or handler here, so nothing happens. */
    public void autoRefresh(boolean atOnce) {
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /** Adds (true) the load-more footer to the ListView inside this frame. */
    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
        if (enable && footerView == null) {
            addFooter();
        }
        updateFooter();
    }

    /** Hides (true) or shows (false) the load-more footer. */
    public void hideLoadMore(boolean hide) {
        this.hasMore = !hide;
        updateFooter();
    }

    /** Ends a load; hasMore false shows that nothing more is left. */
    public void loadMoreComplete(boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        if (footerText != null) {
            footerText.setText(hasMore ? "点击加载更多" : "没有更多了");
        }
    }

    private void addFooter() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                listView = (ListView) getChildAt(i);
                break;
            }
        }
        if (listView == null) {
            return;
        }
        // The text is shown or hidden inside a wrapper, so a hidden footer takes no room.
        footerView = new LinearLayout(getContext());
        footerText = new TextView(getContext());
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(0xFF999999);
        footerText.setMinHeight((int) (FOOTER_HEIGHT_DP * getResources().getDisplayMetrics().density));
        footerText.setText("点击加载更多");
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerView.addView(footerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(footerView, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void updateFooter() {
        if (footerText != null) {
            footerText.setVisibility(loadMoreEnable && hasMore ? View.VISIBLE : View.GONE);
        }
    }

    private void startLoadMore() {
        if (loading || !loadMoreEnable || !hasMore) {
            return;
        }
        loading = true;
        footerText.setText("正在加载...");
        if (onLoadMoreListener != null) {
            onLoadMoreListener.loadMore();
        }
    }
}
