// Stand-in for the ShareSDK entry point. No key or configuration file is needed; the platforms are
// the four the app shares to, and every share is kept in a list a test can read.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();
    private static final List<Platform.ShareParams> SHARES = new ArrayList<Platform.ShareParams>();

    static {
        PLATFORMS.put(Wechat.NAME, new Wechat());
        PLATFORMS.put(WechatMoments.NAME, new WechatMoments());
        PLATFORMS.put(QQ.NAME, new QQ());
        PLATFORMS.put(QZone.NAME, new QZone());
    }

    /** Nothing to set up. */
    public static void initSDK(Context context) {
    }

    /** The platform with this name (always the same instance), or null for an unknown name. */
    public static Platform getPlatform(String name) {
        return PLATFORMS.get(name);
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    /**
     * Every share made so far, oldest first, each with its platform name. Tests read and clear it.
     */
    public static List<Platform.ShareParams> getShares() {
        return SHARES;
    }
}
