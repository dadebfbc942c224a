// Stand-in for the ShareSDK share-result listener: the app implements it to learn how a share ended.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Told how a share ended. The stand-in only ever calls onComplete, on the main thread.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
