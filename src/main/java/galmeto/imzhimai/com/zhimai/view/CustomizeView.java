/*
 * A TextView that, right after construction, runs the concreteUpdateUI hook and then invalidates
 * itself on the thread that created it; subclasses override the hook.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

class CustomizeView extends TextView {
    public CustomizeView(Context context) {
        super(context);
        new Thread(new UIUpdateThread()).start();
    }

    class UIUpdateThread implements Runnable {
        /**
         * Built when the constructor creates UIUpdateThread, so it binds to the constructing
         * thread's Looper.
         */
        final Handler mHandler = new Handler();

        final Runnable mUpdateResults = new Runnable() {
            public void run() {
                concreteUpdateUI();
                invalidate();
            }
        };

        public void run() {
            mHandler.post(mUpdateResults);
        }
    }

    protected void concreteUpdateUI() {
    }
}
