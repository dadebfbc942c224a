/*
 * Chooses the outline that the RoundedImageView base uses for the image: a circle centred in the
 * bounds, or a rectangle with 8dp corners. setType picks the shape and redraws only when the shape
 * changes. The default is the rounded rectangle.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

/**
 * Image of a chat message (picture or video frame). setType(0) cuts it to a circle, setType(1) to a
 * rectangle with rounded corners.
 */
public class RoundImageView2 extends RoundedImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    /** Corner radius of TYPE_ROUND, in dp. */
    private static final int CORNER_DP = 8;

    private int type = TYPE_ROUND;

    public RoundImageView2(Context context) {
        super(context);
    }

    public RoundImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Any value other than TYPE_CIRCLE gives the rounded rectangle.
     */
    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            invalidate();
        }
    }

    @Override
    protected void addShape(Path path, RectF bounds) {
        if (type == TYPE_CIRCLE) {
            // The circle uses half the shorter side: bounds of 200 by 120 give radius 60, centred,
            // so a non-square image is cut at its sides.
            float r = Math.min(bounds.width(), bounds.height()) / 2;
            path.addCircle(bounds.centerX(), bounds.centerY(), r, Path.Direction.CW);
        } else {
            // 8dp in pixels, which is 24 px at density 3, used for both axes of each corner.
            float r = CORNER_DP * getResources().getDisplayMetrics().density;
            path.addRoundRect(bounds, r, r, Path.Direction.CW);
        }
    }
}
