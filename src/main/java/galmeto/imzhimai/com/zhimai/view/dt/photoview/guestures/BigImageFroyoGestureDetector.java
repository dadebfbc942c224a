/*
 * Feeds each touch event first to a ScaleGestureDetector, which reports pinch steps to onScale.
 * The same event then goes to the parent detector, which handles finger tracking, drag and fling.
 */
package galmeto.imzhimai.com.zhimai.view.dt.photoview.guestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Adds two-finger scaling to the multi-touch detector: each pinch step goes to onScale with its
 * scale factor and focus point.
 */
public class BigImageFroyoGestureDetector extends BigImageBigImageEclairGestureDetector {

    private final ScaleGestureDetector scaleDetector;

    public BigImageFroyoGestureDetector(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mListener != null) {
                    mListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
                // Returning true makes the detector measure the next factor from this span, so
                // each onScale gets the change since the previous call.
                return true;
            }
        });
    }

    @Override
    public boolean isScaling() {
        // Uses the pinch state of the scale detector instead of the parent's constant false.
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
