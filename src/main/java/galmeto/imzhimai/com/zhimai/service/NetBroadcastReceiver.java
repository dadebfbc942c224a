package galmeto.imzhimai.com.zhimai.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * Receives connectivity changes (declared in the manifest) and tells every registered listener.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    /**
     * Screens that want to hear about network changes add themselves here.
     */
    public static ArrayList<netEventHandler> mListeners = new ArrayList<netEventHandler>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onNetChange();
            }
        }
    }

    public interface netEventHandler {
        /**
         * The network went up or down; the listener reads the new state itself.
         */
        void onNetChange();
    }
}
