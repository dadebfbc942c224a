/*
 * Gives the rounded image view a circular shape by overriding addShape.
 */
package galmeto.imzhimai.com.zhimai.addfans.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

/**
 * Round avatar of a fans row: the picture cut to a circle centred in the view.
 */
public class CircularImage extends RoundedImageView {

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addShape(Path path, RectF bounds) {
        // The radius is half the shorter side so the circle fits inside the bounds: bounds 100 by
        // 80 give a radius of 40, centred in the bounds.
        float r = Math.min(bounds.width(), bounds.height()) / 2;
        path.addCircle(bounds.centerX(), bounds.centerY(), r, Path.Direction.CW);
    }
}
