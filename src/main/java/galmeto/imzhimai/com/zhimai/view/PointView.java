/*
 * Draws count dots in a row centred in the view, painting the dot at index in opaque white and the
 * others in half-transparent white. setCount changes the view's size, so it asks for a new layout
 * as well as a redraw; setIndex only redraws. MyViewPager drives both setters as banners load and
 * pages change.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator of a banner: one dot per page in a centred row, the dot of the current page
 * opaque and the others faded.
 */
public class PointView extends View {

    /**
     * Each dot takes DOT_DP plus GAP_DP of width, 12dp in all, which onMeasure uses for the size
     * and onDraw uses as the spacing between centres.
     */
    private static final int DOT_DP = 6;
    private static final int GAP_DP = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int index;

    public PointView(Context context) {
        super(context);
    }

    public PointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Number of dots (pages). */
    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    /** Highlights the dot of page index (0-based). */
    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Example: 3 dots at density 2 ask for 3 * 12 * 2 = 72 px of width and 24 px of height,
        // plus padding. resolveSize then fits this to the parent's limits.
        int width = (int) (count * (DOT_DP + GAP_DP) * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) ((DOT_DP + GAP_DP) * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no dots nothing is drawn.
        if (count <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = DOT_DP * density / 2;
        float step = (DOT_DP + GAP_DP) * density;
        // x is the centre of the first dot. With width 72, step 24 and 3 dots it is (72 - 48) / 2
        // = 12, giving centres at 12, 36 and 60.
        float x = (getWidth() - step * (count - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // An index outside 0..count-1 leaves every dot faded.
            paint.setColor(i == index ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
