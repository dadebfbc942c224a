/*
 * Forwards the state given to onStateChanged to its own SlideListener: openInformation3 for open
 * and closeInformation3 for closed. This nested interface is distinct from the same-named ones in
 * SlideSwitchSound and SlideSwitchInformation3.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Switch for vibrating on a message.
 */
public class SlideSwitchVibrate extends SlideSwitchBase {

    /**
     * Only one listener is held; setSlideListener replaces it.
     */
    private SlideListener listener;

    public SlideSwitchVibrate(Context context) {
        super(context);
    }

    public SlideSwitchVibrate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideSwitchVibrate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStateChanged(boolean isOpen) {
        // Changes made before a listener is set are not reported.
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
