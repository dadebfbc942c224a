// Stand-in for the ShareSDK WeChat friends (chat) share target. Its client app is not installed here (see Platform).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    /** The content of a share to this platform. */
    public static class ShareParams extends Platform.ShareParams {
    }
}
