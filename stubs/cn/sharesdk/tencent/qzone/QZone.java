// Stand-in for the ShareSDK QQ Zone share target. Its client app is not installed here (see Platform).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }

    /** The content of a share to this platform. */
    public static class ShareParams extends Platform.ShareParams {
    }
}
