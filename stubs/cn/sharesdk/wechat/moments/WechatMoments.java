// Stand-in for the ShareSDK WeChat Moments share target. Its client app is not installed here (see Platform).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }

    /** The content of a share to this platform. */
    public static class ShareParams extends Platform.ShareParams {
    }
}
