/*
 * Forwards each state change that the base switch reports through onStateChanged to one
 * SlideListener, calling openInformation when the switch becomes open and closeInformation when it
 * becomes closed.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off switch whose listener gets openInformation/closeInformation (notification details,
 * member invites, hiding my dynamics).
 */
public class SlideSwitchInformation extends SlideSwitchBase {

    /**
     * Only one listener is kept: setSlideListener replaces it, and passing null stops the
     * callbacks.
     */
    private SlideListener listener;

    public SlideSwitchInformation(Context context) {
        super(context);
    }

    public SlideSwitchInformation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideSwitchInformation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStateChanged(boolean isOpen) {
        // Without a listener the change is simply dropped, and a listener set later is not told
        // the current state.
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
