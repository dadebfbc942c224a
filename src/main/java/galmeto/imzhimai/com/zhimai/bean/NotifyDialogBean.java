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
    private double imgWidth;
    private double imgHeight;
    private boolean gif;
    private boolean closeBtnHidden;
    private String actBtnText;
    private String actBtnTextColor;
    private String actBtnBgColor;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public double getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(double imgWidth) {
        this.imgWidth = imgWidth;
    }

    public double getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(double imgHeight) {
        this.imgHeight = imgHeight;
    }

    public boolean isGif() {
        return gif;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    public boolean isCloseBtnHidden() {
        return closeBtnHidden;
    }

    public void setCloseBtnHidden(boolean closeBtnHidden) {
        this.closeBtnHidden = closeBtnHidden;
    }

    public String getActBtnText() {
        return actBtnText;
    }

    public void setActBtnText(String actBtnText) {
        this.actBtnText = actBtnText;
    }

    public String getActBtnTextColor() {
        return actBtnTextColor;
    }

    public void setActBtnTextColor(String actBtnTextColor) {
        this.actBtnTextColor = actBtnTextColor;
    }

    public String getActBtnBgColor() {
        return actBtnBgColor;
    }

    public void setActBtnBgColor(String actBtnBgColor) {
        this.actBtnBgColor = actBtnBgColor;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
