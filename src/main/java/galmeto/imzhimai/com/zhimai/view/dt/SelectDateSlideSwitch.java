/*
 * Turns the base switch's state changes into two listener calls: opening calls openInformation and
 * closing calls closeInformation.
 */
package galmeto.imzhimai.com.zhimai.view.dt;

import android.content.Context;
import android.util.AttributeSet;

import galmeto.imzhimai.com.zhimai.view.SlideSwitchBase;

/**
 * Switch for showing only friends' dynamics on the dynamic filter screen.
 */
public class SelectDateSlideSwitch extends SlideSwitchBase {

    private SlideListener listener;

    public SelectDateSlideSwitch(Context context) {
        super(context);
    }

    public SelectDateSlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectDateSlideSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStateChanged(boolean isOpen) {
        // Without a listener the change is dropped. A listener set later is not told of changes
        // that came before it.
        if (listener == null) {
            return;
        }
        if (isOpen) {
            listener.openInformation();
        } else {
            listener.closeInformation();
        }
    }

    public interface SlideListener {
        void openInformation();

        void closeInformation();
    }
}
