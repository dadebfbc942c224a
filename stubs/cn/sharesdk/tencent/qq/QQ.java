// Stand-in for the ShareSDK QQ share target. Its client app is not installed here (see Platform).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }

    /** The content of a share to this platform. */
    public static class ShareParams extends Platform.ShareParams {
    }
}
