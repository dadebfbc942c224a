/*
 * Maps the open/closed state given to onStateChanged onto a SlideListener: openNewMessage when
 * open and closeNewMessage when closed. Only the listener most recently passed to setSlideListener
 * is called.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off switch whose listener gets openNewMessage/closeNewMessage (new-message notifications,
 * pinning a chat, hiding his dynamics).
 */
public class SlideSwitchNewMessage extends SlideSwitchBase {

    /**
     * One listener slot; null stops the callbacks.
     */
    private SlideListener listener;

    public SlideSwitchNewMessage(Context context) {
        super(context);
    }

    public SlideSwitchNewMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideSwitchNewMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStateChanged(boolean isOpen) {
        // With no listener the state change is ignored, and nothing records it for a listener set
        // afterwards.
        if (listener == null) {
            return;
        }
        if (isOpen) {
            listener.openNewMessage();
        } else {
            listener.closeNewMessage();
        }
    }

    public interface SlideListener {
        void openNewMessage();

        void closeNewMessage();
    }
}
