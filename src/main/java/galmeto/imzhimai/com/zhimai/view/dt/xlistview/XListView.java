/*
 * The header is a view whose layout height is how far it is pulled open. onTouchEvent follows the
 * finger's vertical travel in screen coordinates. While the first row is shown, moves grow or
 * shrink the header by a fraction of that travel. On release the header either settles at full
 * height and starts a refresh, or closes. Upward travel while the last row is shown adds up in
 * footerPull and starts a load past a threshold. No load starts while refreshing or loadingMore is
 * set, and the header does not follow the finger while refreshing.
 */
package galmeto.imzhimai.com.zhimai.view.dt.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. Pulling the first row down opens a header; released
 * once fully open, it stays and IXListViewListener.onRefresh is called until stopRefresh. The
 * footer ("查看更多", shown after setPullLoadEnable(true)) calls onLoadMore when tapped or when the
 * list is pulled up past its end, until stopLoadMore. hideFootView(true) hides the footer when there
 * is nothing more to load.
 */
public class XListView extends ListView {

    /**
     * The header must be pulled past this height to refresh, and it rests at this height while
     * refreshing.
     */
    private static final int HEADER_HEIGHT_DP = 60;
    /**
     * Upward pull past the end needed to start a load; it is also the footer content's minimum
     * height.
     */
    private static final int PULL_LOAD_DP = 50;
    /** The header opens at 1/1.8 of the finger's move. */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener listViewListener;

    private LinearLayout headerView;
    private ProgressBar headerProgress;
    private TextView headerHint;
    private TextView headerTime;
    private int headerHeight;

    private LinearLayout footerView;
    private LinearLayout footerContent;
    private TextView footerHint;
    private ProgressBar footerProgress;
    private int pullLoadHeight;

    private boolean refreshing;
    private boolean loadingMore;
    private boolean pullLoadEnable;
    private boolean footHidden;
    /**
     * -1 means no previous position is known; onTouchEvent then starts measuring from the current
     * event.
     */
    private float lastY = -1;
    /**
     * Upward travel in pixels while the last row is visible; it is reset on down and on release.
     */
    private int footerPull;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (HEADER_HEIGHT_DP * density);
        pullLoadHeight = (int) (PULL_LOAD_DP * density);

        // The header content keeps its height; the outer view's height is how far it is open.
        headerView = new LinearLayout(context);
        // Bottom gravity keeps the content at the lower edge, so its bottom shows first as the
        // header opens.
        headerView.setGravity(Gravity.BOTTOM);
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerContent.addView(headerProgress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        headerHint = newText(context, "下拉刷新");
        headerTime = newText(context, "");
        headerTime.setVisibility(View.GONE);
        texts.addView(headerHint);
        texts.addView(headerTime);
        headerContent.addView(texts, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerView.addView(headerContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
        // Height 0 means the header starts closed.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so taps on the header are not item clicks.
        addHeaderView(headerView, null, false);

        // The footer content is shown or hidden inside a wrapper, so a hidden footer takes no room.
        footerView = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setMinimumHeight(pullLoadHeight);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerContent.addView(footerProgress);
        footerHint = newText(context, "查看更多");
        footerContent.addView(footerHint);
        // Hidden until setPullLoadEnable(true).
        footerContent.setVisibility(View.GONE);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerView.addView(footerContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footerView, null, false);
    }

    private TextView newText(Context context, String text) {
        TextView view = new TextView(context);
        view.setTextColor(0xFF999999);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        // Side padding is a tenth of the header height, which is 6 dp.
        int pad = headerHeight / 10;
        view.setPadding(pad, 0, pad, 0);
        return view;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listViewListener = listener;
    }

    /** Shows (true) or removes (false) the load-more footer. */
    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
        updateFooter();
    }

    /** Hides the footer (true) when there is nothing more to load, or shows it again (false). */
    public void hideFootView(boolean hide) {
        this.footHidden = hide;
        updateFooter();
    }

    private void updateFooter() {
        // startLoadMore checks this visibility, so a hidden or disabled footer also stops pull-up
        // loads.
        footerContent.setVisibility(pullLoadEnable && !footHidden ? View.VISIBLE : View.GONE);
    }

    /** Shows the time of the last refresh under the header text, e.g. "刚刚". */
    public void setRefreshTime(String time) {
        headerTime.setText("最近更新:" + time);
        headerTime.setVisibility(View.VISIBLE);
    }

    /** Ends a refresh and closes the header. */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerProgress.setVisibility(View.GONE);
            headerHint.setText("下拉刷新");
            // Closes the header at once, without animation.
            setHeaderVisibleHeight(0);
        }
    }

    /** Ends a load and puts the footer back to "查看更多". */
    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footerProgress.setVisibility(View.GONE);
            footerHint.setText("查看更多");
        }
    }

    private void startLoadMore() {
        // Blocks a second load, a load during a refresh, and a load from a footer that is not
        // shown.
        if (loadingMore || refreshing || footerContent.getVisibility() != View.VISIBLE) {
            return;
        }
        loadingMore = true;
        footerProgress.setVisibility(View.VISIBLE);
        footerHint.setText("正在加载...");
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    private int getHeaderVisibleHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
        // Upward drags can give negative heights, and these are clamped to 0, closed.
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no down has set lastY, the first event starts from its own position, which gives
        // zero travel.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                footerPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header moves only when not refreshing and with the first row shown, and only
                // on a downward move or when it is already open. Consuming the event keeps the
                // list from scrolling at the same time.
                if (!refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // For example, a 36 px downward move grows the header by 36 / 1.8 = 20 px; an
                    // upward move shrinks it the same way.
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                    headerHint.setText(getHeaderVisibleHeight() > headerHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list at its top so the opening header stays in view.
                    setSelection(0);
                    return true;
                }
                // deltaY is negative when the finger moves up, so subtracting it adds the
                // distance.
                if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    footerPull -= deltaY;
                }
                break;
            // Any action other than down and move, including up and cancel, settles the gesture.
            default:
                lastY = -1;
                if (!refreshing && getHeaderVisibleHeight() > 0) {
                    // At density 2 the full height is 120 px: a release at 130 refreshes and rests
                    // at 120, while a release at 110 closes the header.
                    if (getHeaderVisibleHeight() > headerHeight) {
                        refreshing = true;
                        headerProgress.setVisibility(View.VISIBLE);
                        headerHint.setText("正在刷新...");
                        setHeaderVisibleHeight(headerHeight);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                } else if (footerPull > pullLoadHeight && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                footerPull = 0;
                break;
        }
        // Every event except header-pull moves still reaches the list, so normal scrolling and
        // clicks keep working.
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
