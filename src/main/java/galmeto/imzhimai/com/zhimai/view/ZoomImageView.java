/*
 * Keeps the picture's transform in one Matrix that every gesture edits and then hands to the
 * ImageView, which draws in MATRIX mode. fitToView resets the matrix to the fitted scale
 * (fitScale) whenever the drawable or the view size changes. Pinch and double tap go through
 * zoomBy, which clamps the scale between fitScale and four times it. Both zoomBy and one-finger
 * drags end in applyMatrix, which shifts the picture back so that no gap opens at an edge.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-screen picture that starts fitted to the view and can be zoomed with two fingers (up to
 * four times the fitted size), moved with one finger while zoomed, and toggled between fitted and
 * double size with a double tap.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    /**
     * Working transform for all gestures; each change is pushed to the view with setImageMatrix.
     */
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final RectF rect = new RectF();
    /**
     * Scale at which the whole picture fits. It is the lower limit for zooming and the reference
     * for the double-tap test.
     */
    private float fitScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // MATRIX mode makes the view draw the drawable through the image matrix set below rather
        // than through its own scaling.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is the change since the last scale event, so zoomBy multiplies
                // it onto the current scale around the fingers' midpoint.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are old minus new position since the last scroll event,
                // hence the negation; applyMatrix then undoes any part of the move that would open
                // a gap.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1% margin absorbs float error. At the fitted size a double tap zooms to 2x
                // around the tap point (e.g. fitScale 0.5 goes to 1.0); any larger scale snaps
                // back to fitted.
                if (getScale() > fitScale * 1.01f) {
                    fitToView();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new drawable starts fitted, which drops any zoom left from the previous one.
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // fitToView needs the view size, so the first real fit happens here once layout gives a
        // width and height.
        fitToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture, touches get the normal ImageView handling.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the gesture detector gets no events, so two fingers do not
        // also pan the picture.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the rest of the gesture coming to this view, even when neither
        // detector used the event.
        return true;
    }

    /** Scales and centres the picture so that it fits the view entirely. */
    private void fitToView() {
        Drawable d = getDrawable();
        // scaleDetector is still null while the super constructor sets an android:src drawable.
        if (d == null || scaleDetector == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // The smaller ratio wins so that both sides fit. E.g. a 2000x1000 picture in a 1000x1500
        // view gives min(0.5, 1.5) = 0.5, i.e. 1000x500 on screen, shifted down by (1500-500)/2 =
        // 500.
        fitScale = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
        setImageMatrix(matrix);
    }

    private float getScale() {
        matrix.getValues(values);
        // All scaling here is equal on x and y with no rotation, so the x scale entry is the zoom.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The target scale is clamped first and then applied as a ratio about the focus. E.g.
        // scale 1.8 with fitScale 0.5 and factor 1.5 gives 2.7, capped to 2.0, so the matrix is
        // scaled by 2.0/1.8.
        float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * factor));
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /** Keeps the picture on screen: centred along an axis where it is smaller than the view. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Maps the drawable's bounds through the matrix to find where it sits on screen now.
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // If the picture is no wider than the view, it is centred. If it is wider, a gap at the
        // left is closed first, otherwise one at the right; the vertical axis below works the same
        // way.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
