/*
 * Read-only Serializable description of one pop-up, so the whole object can be passed in an Intent
 * extra. It has getters but no setters, so its fields keep whatever values it was created with.
 */
package galmeto.imzhimai.com.zhimai.bean;

import java.io.Serializable;

/**
 * Content of one system pop-up shown by NotifyDialogActivity: the image, the action button and the
 * page url it opens. expiredAt is in milliseconds, 0 for never.
 */
public class NotifyDialogBean implements Serializable {

    private int type;
    private int priority;
    private long expiredAt;
    private String imgUrl;
    /**
     * The image size is stored as doubles next to the image URL; this class does not check that
     * either is positive.
     */
    private double imgWidth;
    private double imgHeight;
    private boolean gif;
    private boolean closeBtnHidden;
    private String actBtnText;
    /**
     * The button colours are plain strings, and parsing them is left to the caller.
     */
    private String actBtnTextColor;
    private String actBtnBgColor;
    private String url;

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public long getExpiredAt() {
        return expiredAt;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public double getImgWidth() {
        return imgWidth;
    }

    public double getImgHeight() {
        return imgHeight;
    }

    public boolean isGif() {
        return gif;
    }

    public boolean isCloseBtnHidden() {
        return closeBtnHidden;
    }

    public String getActBtnText() {
        return actBtnText;
    }

    public String getActBtnTextColor() {
        return actBtnTextColor;
    }

    public String getActBtnBgColor() {
        return actBtnBgColor;
    }

    public String getUrl() {
        return url;
    }
}
