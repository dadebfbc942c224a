// Stand-in for the ShareSDK Platform (a share target such as WeChat or QQ). Sharing would hand the
// content to the WeChat/QQ app, which is not here: share() records the content and reports a
// finished share.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * One share target. The instances come from {@link ShareSDK#getPlatform(String)}, one per name, so
 * the listener set on it is the one told about the next share.
 */
public abstract class Platform {
    /** Share type for a web page link (title, text, url and image). */
    public static final int SHARE_WEBPAGE = 4;

    /** The action code handed to the listener for a share. */
    private static final int ACTION_SHARE = 9;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlatformActionListener listener;

    /** The platform name, the same as the subclass's NAME. */
    public abstract String getName();

    /**
     * Whether the platform's client app is installed. The WeChat and QQ apps are not installed
     * here, so this is false.
     */
    public boolean isClientValid() {
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Records the share in {@link ShareSDK#getShares()} and, on the main thread, tells the
     * listener set at this moment that it completed.
     */
    public void share(ShareParams params) {
        params.platform = getName();
        ShareSDK.getShares().add(params);
        final PlatformActionListener l = listener;
        if (l != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            });
        }
    }

    /**
     * The content of one share. The getters let a test read what was shared.
     */
    public static class ShareParams {
        String platform;
        private int shareType;
        private String title;
        private String titleUrl;
        private String text;
        private String url;
        private String imageUrl;
        private String imagePath;
        private String site;
        private String siteUrl;

        /** Name of the platform it was shared to, null before it is shared. */
        public String getPlatform() {
            return platform;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
