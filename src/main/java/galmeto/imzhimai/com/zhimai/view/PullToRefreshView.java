/*
 * Implements pull gestures by scrolling this whole layout rather than moving its children. A
 * negative scrollY reveals the header placed above the top edge, and a positive one reveals the
 * footer added below the content. onInterceptTouchEvent records where a touch starts and takes
 * over the gesture once pullMode sees a pull past the slop at the content's edge. onTouchEvent
 * then follows the finger and, on release, starts a refresh. The refreshing flag is set by
 * headerRefreshing or footerRefreshing and cleared only by reset, and it makes both touch methods
 * ignore input until a complete call.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Vertical layout around a list (or scroll view) child. Pulling down while the child is at its
 * top shows a header above it; released once the header is fully shown, it stays and
 * onHeaderRefresh is called. Pulling up while the child is at its end does the same with a footer
 * below it and onFooterRefresh. onHeaderRefreshComplete / onFooterRefreshComplete hide them again.
 * headerRefreshing / footerRefreshing start the same refreshes from code.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * 50dp, which is 100 px at density 2. It is both the height of each bar and the pull distance
     * needed to start a refresh.
     */
    private static final int BAR_HEIGHT_DP = 50;
    /** The header/footer moves half as far as the finger. */
    private static final float FRICTION = 0.5f;

    /**
     * Which bar the current gesture is pulling. It is chosen once per gesture and cleared on touch
     * down, on release and by reset.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_HEADER = 1;
    private static final int MODE_FOOTER = 2;

    private LinearLayout headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    private LinearLayout footerView;
    private TextView footerText;
    private ProgressBar footerProgress;
    private int barHeight;

    /**
     * The first AdapterView or ScrollView child found after inflation. It is null when there is
     * none, and then both edge checks answer true.
     */
    private View contentView;
    private int touchSlop;
    private float downY;
    private int mode = MODE_NONE;
    /**
     * True from the moment a refresh starts until a complete call. While it is set, the bar stays
     * out and all touches pass to the children.
     */
    private boolean refreshing;

    private OnHeaderRefreshListener onHeaderRefreshListener;
    private OnFooterRefreshListener onFooterRefreshListener;

    public PullToRefreshView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Computed before newBar is called, because the bars' text padding uses it.
        barHeight = (int) (BAR_HEIGHT_DP * getResources().getDisplayMetrics().density);

        headerView = newBar(context);
        // newBar puts the progress bar at child 0 and the text at child 1; these casts depend on
        // that order.
        headerProgress = (ProgressBar) headerView.getChildAt(0);
        headerText = (TextView) headerView.getChildAt(1);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        // The header sits just above the visible area; pulling scrolls it into view.
        lp.topMargin = -barHeight;
        // Index 0 puts the header before any children inflated from XML.
        addView(headerView, 0, lp);

        footerView = newBar(context);
        footerProgress = (ProgressBar) footerView.getChildAt(0);
        footerText = (TextView) footerView.getChildAt(1);
        resetTexts();
    }

    private LinearLayout newBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.GONE);
        bar.addView(progress);
        TextView text = new TextView(context);
        text.setTextColor(0xFF999999);
        // The gap between spinner and text is a fifth of the bar height, 20 px at density 2.
        text.setPadding(barHeight / 5, 0, 0, 0);
        bar.addView(text);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The footer goes after the children from the layout, just below the visible area.
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        // Only the first matching child is tracked; any others are ignored by the edge checks.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AdapterView || child instanceof ScrollView) {
                contentView = child;
                break;
            }
        }
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.onHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        this.onFooterRefreshListener = listener;
    }

    /** Shows the header as refreshing and calls onHeaderRefresh; ignored while a refresh runs. */
    public void headerRefreshing() {
        // This also blocks a second start while a footer load runs, so only one bar is out at a
        // time.
        if (refreshing) {
            return;
        }
        refreshing = true;
        // Scrolls by exactly one bar height so the whole header stays in view while refreshing.
        scrollTo(0, -barHeight);
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText("正在刷新...");
        if (onHeaderRefreshListener != null) {
            onHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    /** Shows the footer as loading and calls onFooterRefresh; ignored while a refresh runs. */
    public void footerRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        // A positive scroll reveals the footer below the content.
        scrollTo(0, barHeight);
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText("正在加载...");
        if (onFooterRefreshListener != null) {
            onFooterRefreshListener.onFooterRefresh(this);
        }
    }

    /** Ends a refresh and hides the header (and the footer). */
    public void onHeaderRefreshComplete() {
        reset();
    }

    /** Ends a load and hides the footer (and the header). */
    public void onFooterRefreshComplete() {
        reset();
    }

    private void reset() {
        // Clears refreshing first so touches are handled again. Both bars are hidden and their
        // texts restored, whichever refresh ran.
        refreshing = false;
        mode = MODE_NONE;
        scrollTo(0, 0);
        resetTexts();
    }

    private void resetTexts() {
        headerProgress.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);
        headerText.setText("下拉刷新");
        footerText.setText("上拉加载更多");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            // During a refresh the children get all touches.
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // The down event is not intercepted, so the child still receives it and its normal
                // scrolling works until a pull is detected.
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                mode = pullMode(ev.getY() - downY);
                // Returning true hands the rest of the gesture to onTouchEvent, which measures
                // from the downY recorded here.
                return mode != MODE_NONE;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        float dy = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumed the down event; returning true keeps the
                // following events coming here.
                downY = event.getY();
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once a mode is chosen it holds for the whole gesture, so a header pull never
                // turns into a footer pull.
                if (mode == MODE_NONE) {
                    mode = pullMode(dy);
                }
                if (mode == MODE_HEADER) {
                    // Example: a 120 px drag scrolls the header 60 px. At density 2 the bar is 100
                    // px, so the release text appears after a 200 px drag. Dragging back above the
                    // start point clamps to 0 rather than showing the footer.
                    int offset = (int) Math.max(0, dy * FRICTION);
                    scrollTo(0, -offset);
                    headerText.setText(offset >= barHeight ? "松开刷新" : "下拉刷新");
                } else if (mode == MODE_FOOTER) {
                    int offset = (int) Math.max(0, -dy * FRICTION);
                    scrollTo(0, offset);
                    footerText.setText(offset >= barHeight ? "松开加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before scrolling back to 0, which would reset it.
                int pulled = Math.abs(getScrollY());
                int released = mode;
                scrollTo(0, 0);
                mode = MODE_NONE;
                // A cancelled gesture never starts a refresh, even when the bar is fully pulled.
                // The start methods scroll the bar back into view after the scrollTo(0, 0) above.
                if (pulled >= barHeight && event.getAction() == MotionEvent.ACTION_UP) {
                    if (released == MODE_HEADER) {
                        headerRefreshing();
                    } else if (released == MODE_FOOTER) {
                        footerRefreshing();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** Which bar a drag of dy pixels from the touch-down point pulls out, if any. */
    private int pullMode(float dy) {
        // Drags shorter than the system touch slop are treated as taps or jitter, not pulls.
        if (Math.abs(dy) < touchSlop) {
            return MODE_NONE;
        }
        // A direction is offered only when a listener exists for it and the content cannot scroll
        // any further that way.
        if (dy > 0 && onHeaderRefreshListener != null && isContentAtTop()) {
            return MODE_HEADER;
        }
        if (dy < 0 && onFooterRefreshListener != null && isContentAtBottom()) {
            return MODE_FOOTER;
        }
        return MODE_NONE;
    }

    private boolean isContentAtTop() {
        if (contentView instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) contentView;
            // An empty list counts as being at its top and also at its bottom.
            if (list.getChildCount() == 0) {
                return true;
            }
            // The first item must be the first visible one and must not be scrolled partly above
            // the top padding.
            return list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        if (contentView instanceof ScrollView) {
            return contentView.getScrollY() == 0;
        }
        return true;
    }

    private boolean isContentAtBottom() {
        if (contentView instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) contentView;
            int count = list.getChildCount();
            if (count == 0) {
                return true;
            }
            // The last item must be visible and must end within the bottom padding.
            return list.getLastVisiblePosition() == list.getCount() - 1
                    && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        if (contentView instanceof ScrollView) {
            ScrollView scroll = (ScrollView) contentView;
            // True when the scroll child's height fits within the scrolled amount plus the shown
            // height, for example 800 px of content with scrollY 300 and height 500.
            return scroll.getChildCount() == 0
                    || scroll.getChildAt(0).getHeight() <= scroll.getScrollY() + scroll.getHeight();
        }
        return true;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
