/*
 * Passes each state change reported through onStateChanged to one SlideListener: open calls
 * openInformation2 and closed calls closeInformation2. The interface is its own nested type, so
 * callers implement it apart from the other switch classes.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Third switch of the group settings screen (new-message alert of the group).
 */
public class SlideSwitchInformation2 extends SlideSwitchBase {

    /**
     * Null until setSlideListener runs; a new call replaces the old listener.
     */
    private SlideListener listener;

    public SlideSwitchInformation2(Context context) {
        super(context);
    }

    public SlideSwitchInformation2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideSwitchInformation2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStateChanged(boolean isOpen) {
        // With no listener the change goes nowhere.
        if (listener == null) {
            return;
        }
        if (isOpen) {
            listener.openInformation2();
        } else {
            listener.closeInformation2();
        }
    }

    public interface SlideListener {
        void openInformation2();

        void closeInformation2();
    }
}
