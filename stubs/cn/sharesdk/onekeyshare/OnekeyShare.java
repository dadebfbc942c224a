// Stand-in for the ShareSDK one-key-share sheet. There is no sheet to draw: show() keeps the
// configured sheet in getShown(), and a test plays the user's tap with pick(platformName) (the
// platform share, as the sheet would do it) or clickCustomerLogo(label) (a custom entry).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private static final List<OnekeyShare> SHOWN = new ArrayList<OnekeyShare>();

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String imageUrl;
    private String imagePath;
    private final Set<String> hiddenPlatforms = new HashSet<String>();
    private final Map<String, View.OnClickListener> customerLogos = new LinkedHashMap<String, View.OnClickListener>();
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformListFakeActivity.OnShareButtonClickListener shareButtonClickListener;
    private Context context;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /** The named platform is left out of the sheet. */
    public void addHiddenPlatform(String platformName) {
        hiddenPlatforms.add(platformName);
    }

    /** Adds a custom entry to the sheet; tapping it calls the listener. The logos are not drawn. */
    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
        customerLogos.put(label, listener);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    /** A later call replaces the earlier listener. */
    public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener listener) {
        this.shareButtonClickListener = listener;
    }

    /** "Shows" the sheet: it is kept in {@link #getShown()} until a test picks an entry. */
    public void show(Context context) {
        this.context = context;
        SHOWN.add(this);
    }

    /** Every sheet shown so far, oldest first. Tests read and clear it. */
    public static List<OnekeyShare> getShown() {
        return SHOWN;
    }

    /**
     * Plays the user tapping a platform in the sheet: the share-button listener gets the platform,
     * the customize callback may adjust the content, and the platform shares it with this sheet's
     * callback (see Platform.share). A hidden or unknown platform is not in the sheet: nothing
     * happens and false is returned.
     */
    public boolean pick(String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        if (platform == null || hiddenPlatforms.contains(platformName)) {
            return false;
        }
        if (shareButtonClickListener != null) {
            shareButtonClickListener.onClick(new View(context), Collections.<Object>singletonList(platform));
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setTitleUrl(titleUrl);
        params.setText(text);
        params.setUrl(url);
        params.setImageUrl(imageUrl);
        params.setImagePath(imagePath);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        platform.setPlatformActionListener(callback);
        platform.share(params);
        return true;
    }

    /** Plays the user tapping the custom entry with this label; false if there is none. */
    public boolean clickCustomerLogo(String label) {
        View.OnClickListener listener = customerLogos.get(label);
        if (listener == null) {
            return false;
        }
        listener.onClick(new View(context));
        return true;
    }
}
