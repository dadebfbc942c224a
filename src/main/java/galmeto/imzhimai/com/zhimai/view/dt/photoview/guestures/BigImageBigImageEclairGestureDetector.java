package galmeto.imzhimai.com.zhimai.view.dt.photoview.guestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Multi-touch version of the single-finger detector: it follows one finger at a time and, when
 * that finger lifts while others stay down, goes on with another one.
 */
public class BigImageBigImageEclairGestureDetector extends BigImageCupcakeGestureDetector {

    private static final int INVALID_POINTER_ID = -1;
    private int activePointerId = INVALID_POINTER_ID;
    private int activePointerIndex = 0;

    public BigImageBigImageEclairGestureDetector(Context context) {
        super(context);
    }

    @Override
    protected float getActiveX(MotionEvent ev) {
        return ev.getX(activePointerIndex);
    }

    @Override
    protected float getActiveY(MotionEvent ev) {
        return ev.getY(activePointerIndex);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == activePointerId) {
                    // The followed finger lifted: follow another one from here on, from where it
                    // is now.
                    int newIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newIndex);
                    lastTouchX = ev.getX(newIndex);
                    lastTouchY = ev.getY(newIndex);
                }
                break;
            default:
                break;
        }
        int index = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : ev.getPointerId(0));
        activePointerIndex = index >= 0 ? index : 0;
        return super.onTouchEvent(ev);
    }
}
