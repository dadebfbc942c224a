/*
 * Turns raw touch events into drag and fling callbacks on mListener. One VelocityTracker is
 * created on down and recycled on up or cancel. lastTouchX/Y hold the last position reported as a
 * drag. Subclasses pick which finger is followed by overriding getActiveX/getActiveY, and may
 * reset lastTouchX/Y when they switch fingers, which is why those fields are protected.
 */
package galmeto.imzhimai.com.zhimai.view.dt.photoview.guestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Single-finger detector: a move past the touch slop becomes a drag (onDrag with the change since
 * the last event), and a drag released fast enough becomes a fling (onFling with the last position
 * and the finger's velocity in pixels per second). It never scales.
 */
public class BigImageCupcakeGestureDetector implements BigImageGestureDetector {

    protected BigImageOnGestureListener mListener;

    /**
     * Distance in pixels, scaled for the screen by ViewConfiguration, that the finger must move
     * before a drag starts.
     */
    private final float touchSlop;
    /**
     * Fling threshold in pixels per second. It is compared with the larger of the two velocity
     * components on release.
     */
    private final float minimumVelocity;
    private VelocityTracker velocityTracker;
    protected float lastTouchX;
    protected float lastTouchY;
    private boolean isDragging;

    public BigImageCupcakeGestureDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    public void setOnGestureListener(BigImageOnGestureListener listener) {
        this.mListener = listener;
    }

    /** X of the finger this detector follows. */
    protected float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    /** Y of the finger this detector follows. */
    protected float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                lastTouchX = getActiveX(ev);
                lastTouchY = getActiveY(ev);
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = getActiveX(ev);
                float y = getActiveY(ev);
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;
                if (!isDragging) {
                    // lastTouch stays at the down point until dragging starts, so slop is measured
                    // from there. For example, with a 16 px slop a move of (10, 10) is 14.1 px and
                    // is ignored, while (12, 12) is 17 px and starts the drag. That first onDrag
                    // then reports the full (12, 12).
                    isDragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (isDragging) {
                    if (mListener != null) {
                        mListener.onDrag(dx, dy);
                    }
                    // Updated only while dragging, so each onDrag gets the change since the
                    // previous reported move.
                    lastTouchX = x;
                    lastTouchY = y;
                    // Moves made before the drag starts are not added to the tracker.
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (isDragging && velocityTracker != null) {
                    lastTouchX = getActiveX(ev);
                    lastTouchY = getActiveY(ev);
                    velocityTracker.addMovement(ev);
                    // A unit of 1000 ms makes the velocities pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vX = velocityTracker.getXVelocity();
                    float vY = velocityTracker.getYVelocity();
                    // For example, vX = -300 and vY = 2500 against a minimum of 150: the larger
                    // absolute value is 2500, so onFling fires.
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity && mListener != null) {
                        mListener.onFling(lastTouchX, lastTouchY, vX, vY);
                    }
                }
                recycleTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                break;
            default:
                break;
        }
        // Returns true for every action, whether or not anything was reported.
        return true;
    }

    /**
     * recycle returns the tracker to the system pool. Setting the field to null keeps later events
     * from using a recycled tracker.
     */
    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
