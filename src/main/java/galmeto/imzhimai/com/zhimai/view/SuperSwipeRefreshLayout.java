package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Layout around one scrolling child (the RecyclerView of PullRecycler). Pulling the child down
 * while it is at its top moves it down and shows the header view above it; released past the
 * header height, the header stays and OnPullRefreshListener.onRefresh is called. Pushing it up
 * while it is at its end shows the footer view below it in the same way and calls
 * OnPushLoadMoreListener.onLoadMore (only when such a listener is set). setRefreshing(false) hides
 * the header, setLoadMore(false) the footer.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    private static final int MIN_BAR_HEIGHT_DP = 50;
    /** The child moves half as far as the finger. */
    private static final float FRICTION = 0.5f;

    private static final int MODE_NONE = 0;
    private static final int MODE_PULL = 1;
    private static final int MODE_PUSH = 2;

    private final FrameLayout headerContainer;
    private final FrameLayout footerContainer;
    private View target;

    private OnPullRefreshListener pullRefreshListener;
    private OnPushLoadMoreListener pushLoadMoreListener;

    private boolean refreshing;
    private boolean loadingMore;
    /** How far the child is moved: positive = down (header shown), negative = up (footer shown). */
    private int offset;
    private int mode = MODE_NONE;
    private float downY;
    private final int touchSlop;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int minHeight = (int) (MIN_BAR_HEIGHT_DP * getResources().getDisplayMetrics().density);
        headerContainer = new FrameLayout(context);
        headerContainer.setMinimumHeight(minHeight);
        footerContainer = new FrameLayout(context);
        footerContainer.setMinimumHeight(minHeight);
        addView(headerContainer);
        addView(footerContainer);
    }

    public void setHeaderView(View header) {
        headerContainer.removeAllViews();
        headerContainer.addView(header, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setFooterView(View footer) {
        footerContainer.removeAllViews();
        footerContainer.addView(footer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.pullRefreshListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        this.pushLoadMoreListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows (true) or hides (false) the header as refreshing. It does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            moveTo(headerContainer.getMeasuredHeight() > 0
                    ? headerContainer.getMeasuredHeight() : headerContainer.getMinimumHeight());
        } else if (!loadingMore) {
            moveTo(0);
        }
    }

    /**
     * setLoadMore(false) ends a running load and hides the footer; the next push loads again.
     */
    public void setLoadMore(boolean loadMore) {
        if (!loadMore) {
            finishLoadMore();
        }
    }

    /** Ends a running load and hides the footer; push-to-load stays as it is. */
    protected void finishLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            moveTo(0);
        }
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        requestLayout();
        invalidate();
    }

    private View getTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerContainer && child != footerContainer) {
                    target = child;
                    break;
                }
            }
        }
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        View child = getTarget();
        if (child != null) {
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        int barWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int barHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerContainer.measure(barWidth, barHeight);
        footerContainer.measure(barWidth, barHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        View child = getTarget();
        if (child != null) {
            int top = getPaddingTop() + offset;
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
        }
        headerContainer.layout(0, offset - headerContainer.getMeasuredHeight(), width, offset);
        footerContainer.layout(0, height + offset, width,
                height + offset + footerContainer.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || loadingMore) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                mode = dragMode(ev.getY() - downY);
                return mode != MODE_NONE;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing || loadingMore) {
            return false;
        }
        float dy = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_NONE) {
                    mode = dragMode(dy);
                }
                if (mode == MODE_PULL) {
                    int distance = (int) Math.max(0, dy * FRICTION);
                    moveTo(distance);
                    if (pullRefreshListener != null) {
                        pullRefreshListener.onPullDistance(distance);
                        pullRefreshListener.onPullEnable(distance >= headerContainer.getMeasuredHeight());
                    }
                } else if (mode == MODE_PUSH) {
                    int distance = (int) Math.max(0, -dy * FRICTION);
                    moveTo(-distance);
                    if (pushLoadMoreListener != null) {
                        pushLoadMoreListener.onPushDistance(distance);
                        pushLoadMoreListener.onPushEnable(distance >= footerContainer.getMeasuredHeight());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = event.getAction() == MotionEvent.ACTION_UP;
                int released = mode;
                mode = MODE_NONE;
                if (up && released == MODE_PULL && offset >= headerContainer.getMeasuredHeight()) {
                    refreshing = true;
                    moveTo(headerContainer.getMeasuredHeight());
                    if (pullRefreshListener != null) {
                        pullRefreshListener.onRefresh();
                    }
                } else if (up && released == MODE_PUSH && -offset >= footerContainer.getMeasuredHeight()) {
                    loadingMore = true;
                    moveTo(-footerContainer.getMeasuredHeight());
                    if (pushLoadMoreListener != null) {
                        pushLoadMoreListener.onLoadMore();
                    }
                } else {
                    moveTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    /** Which way a drag of dy pixels from the touch-down point moves the child, if at all. */
    private int dragMode(float dy) {
        View child = getTarget();
        if (Math.abs(dy) < touchSlop) {
            return MODE_NONE;
        }
        if (dy > 0 && (child == null || !child.canScrollVertically(-1))) {
            return MODE_PULL;
        }
        if (dy < 0 && pushLoadMoreListener != null && (child == null || !child.canScrollVertically(1))) {
            return MODE_PUSH;
        }
        return MODE_NONE;
    }

    public interface OnPullRefreshListener {
        void onRefresh();

        /** How far the header is pulled out, in pixels. */
        void onPullDistance(int distance);

        /** Whether releasing now would start a refresh. */
        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        /** How far the footer is pushed out, in pixels. */
        void onPushDistance(int distance);

        /** Whether releasing now would start loading more. */
        void onPushEnable(boolean enable);
    }
}
