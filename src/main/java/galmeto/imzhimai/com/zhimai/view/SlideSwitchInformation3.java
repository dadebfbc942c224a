/*
 * Relays the state that SlideSwitchBase passes to onStateChanged to one SlideListener, as
 * openInformation3 for open and closeInformation3 for closed. The switching itself stays in the
 * base class.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Switch whose listener gets openInformation3/closeInformation3 (saving a group to the contacts).
 */
public class SlideSwitchInformation3 extends SlideSwitchBase {

    /**
     * Holds one listener at a time: setSlideListener overwrites it, and null turns the callbacks
     * off.
     */
    private SlideListener listener;

    public SlideSwitchInformation3(Context context) {
        super(context);
    }

    public SlideSwitchInformation3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideSwitchInformation3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStateChanged(boolean isOpen) {
        // Changes made before a listener is set are lost, not replayed.
        if (listener == null) {
            return;
        }
        if (isOpen) {
            listener.openInformation3();
        } else {
            listener.closeInformation3();
        }
    }

    public interface SlideListener {
        void openInformation3();

        void closeInformation3();
    }
}
