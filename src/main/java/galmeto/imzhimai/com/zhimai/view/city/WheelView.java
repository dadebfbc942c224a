/*
 * Draws a vertical column of adapter strings around currentItem and turns finger drags into
 * changes of currentItem. While dragging, scrollOffset shifts the drawn rows. Each time the offset
 * reaches a whole item height, setCurrentItem moves that many items and the offset shrinks by the
 * same amount, so onDraw always paints currentItem plus the leftover offset. setCurrentItem is the
 * one place where currentItem changes and the changing listeners hear of it. On release, the
 * leftover offset is rounded to the nearest item and reset to zero.
 */
package galmeto.imzhimai.com.zhimai.view.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.adapter.city.OnWheelChangedListener;
import galmeto.imzhimai.com.zhimai.adapter.city.OnWheelScrollListener;
import galmeto.imzhimai.com.zhimai.adapter.city.WheelAdapter;

/**
 * Vertical picker wheel showing the items of its WheelAdapter, the current item in the middle
 * between two lines. Dragging turns the wheel; on release it settles on the nearest item. Each
 * change of the current item (drag or setCurrentItem) goes to the changing listeners; a drag is
 * framed by onScrollingStarted / onScrollingFinished to the scrolling listeners. With setCyclic(true)
 * the items repeat endlessly.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int TEXT_SIZE_SP = 18;
    private static final int ITEM_PADDING_DP = 10;

    /**
     * Source of the item strings. When it is null or empty, the wheel draws only the two lines and
     * ignores touches.
     */
    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean isCyclic;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Height of one row in pixels: the font's line height plus padding above and below, fixed at
     * construction.
     */
    private int itemHeight;

    /**
     * True from the first ACTION_MOVE of a touch until release, so the scrolling listeners get one
     * start and one finish per drag.
     */
    private boolean isScrolling;
    private float lastTouchY;
    /** How far the wheel is turned past currentItem while dragging, in pixels (down = positive). */
    private float scrollOffset;

    /**
     * Listeners are called in the order they were added; adding the same one twice makes it be
     * called twice.
     */
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // E.g. a font with top -20 and bottom 5 at density 2 gives 25 + 2*20 = 65 px per item.
        itemHeight = fm.bottom - fm.top + 2 * (int) (ITEM_PADDING_DP * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Drops any unfinished drag offset; currentItem is left as it was.
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        // Changes both the measured height (itemHeight per visible item) and how many rows onDraw
        // paints.
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item and tells the changing listeners if it changed. With a cyclic
     * wheel an index out of range wraps round; otherwise it is ignored.
     */
    public void setCurrentItem(int index) {
        // Nothing happens with no adapter or no items, so the modulo below never divides by zero.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // The double modulo maps negative indices into range: with 12 items, -1 becomes 11 and
            // 13 becomes 1.
            index = ((index % count) + count) % count;
        }
        // Listeners are told only of a real change, with the old and new index; invalidate runs
        // either way.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (adapter != null) {
            // The width fits the longest string, counted in characters at the width of a '0', or
            // the adapter's maximum length if that is larger. E.g. 4 characters with '0' at 10 px
            // and no padding gives 40 px.
            int maxLength = adapter.getMaximumLength();
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                String item = adapter.getItem(i);
                if (item != null) {
                    maxLength = Math.max(maxLength, item.length());
                }
            }
            width = (int) (maxLength * textPaint.measureText("0")) + getPaddingLeft() + getPaddingRight();
        }
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most size from the parent override these wanted sizes.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float top = centerY - itemHeight / 2f;
        // The two lines frame the middle row: one itemHeight tall and centred in the view.
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Offset from a row's centre to the baseline that centres the glyphs vertically.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // One extra row is drawn on each side so that items sliding in during a drag are already
        // painted; with 5 visible items, i runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = itemText(currentItem + i);
            // Beyond either end of a non-cyclic wheel there is nothing to draw.
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            float distance = Math.abs(y - centerY) / itemHeight;
            // Only the row within half an item of the centre is dark. E.g. with itemHeight 65 and
            // a drag offset of 40, the current row is 0.62 items off and turns grey, while the row
            // above, at 25 px, is dark.
            textPaint.setColor(distance < 0.5f ? 0xFF333333 : 0xFFAAAAAA);
            canvas.drawText(text, getWidth() / 2f, y + baseline, textPaint);
        }
    }

    private String itemText(int index) {
        int count = adapter.getItemsCount();
        if (isCyclic) {
            // On a cyclic wheel every index wraps into range, so the list repeats above and below.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return null;
        }
        return adapter.getItem(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without items, touches are not consumed and are left for the parent.
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                scrollOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // Whole items dragged past the centre move the current item.
                int steps = (int) (scrollOffset / itemHeight);
                if (steps != 0) {
                    int before = currentItem;
                    // Dragging down (positive offset) moves to earlier items. E.g. an offset of
                    // 140 with itemHeight 65 gives steps 2, so currentItem 5 becomes 3 and 10 px
                    // remain.
                    setCurrentItem(currentItem - steps);
                    // If the item moved, or the wheel is cyclic, the used whole items come off the
                    // offset. At the end of a non-cyclic wheel setCurrentItem ignored the index,
                    // so the offset is held within half an item and the wheel cannot be dragged
                    // past its first or last item.
                    if (currentItem != before || isCyclic) {
                        scrollOffset -= steps * itemHeight;
                    } else {
                        scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps to the nearest item: a leftover of more than half an item moves
                // one more item against the offset's sign. E.g. +40 with itemHeight 65 moves to
                // the previous item.
                if (Math.abs(scrollOffset) > itemHeight / 2f) {
                    setCurrentItem(currentItem - (int) Math.signum(scrollOffset));
                }
                scrollOffset = 0;
                invalidate();
                // A drag ends with onScrollingFinished; a touch that had no ACTION_MOVE counts as
                // a tap.
                if (isScrolling) {
                    isScrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap above or below the centre moves the wheel to the tapped item.
                    int tapped = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    // Rounding picks the row under the finger: a tap 70 px below the centre with
                    // itemHeight 65 gives 1, the next item, while a tap within half a row of the
                    // centre changes nothing.
                    if (tapped != 0) {
                        setCurrentItem(currentItem + tapped);
                    }
                }
                break;
            default:
                break;
        }
        // Once the wheel has items it consumes every event, so the whole gesture arrives here.
        return true;
    }
}
