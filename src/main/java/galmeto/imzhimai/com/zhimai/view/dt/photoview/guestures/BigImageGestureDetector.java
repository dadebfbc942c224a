/*
 * Touch handler contract: takes MotionEvents, reports gestures to a set listener, and tells
 * whether scaling is active.
 */
package galmeto.imzhimai.com.zhimai.view.dt.photoview.guestures;

import android.view.MotionEvent;

public interface BigImageGestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(BigImageOnGestureListener listener);
}
