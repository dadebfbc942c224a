/*
 * Carries one chat message as plain fields, and each getter returns exactly what its setter last
 * stored, with no checks or conversions. It implements Serializable, so a whole message can be
 * written out or handed to any API that takes a Serializable. Nothing here ties fields together,
 * so a caller that changes type or state must keep msg, picUrl and the other fields consistent
 * itself.
 */
package galmeto.imzhimai.com.zhimai.bean;

import java.io.Serializable;

/**
 * One chat message row (table "person"). type: 1 text, 2 image, 3 voice, 4 video, 5 business card,
 * 6 shared dynamic, 7 system text. state: 0 sent, 1 sending, 2 failed. data is the time in
 * milliseconds, objectId the sender's user id and myKeyId the account the row belongs to.
 */
public class ShowMsg implements Serializable {

    /**
     * Matches the autoincrement systemid key of table person, and stays 0 until it is set from a
     * stored row.
     */
    private int systemId;
    /**
     * Matches the conversatidnid column of table person, even though the two names are spelled
     * differently.
     */
    private String converSationId;
    private String keyId;
    private int type;
    private int state;
    /**
     * This must be a long, because a millisecond time such as 1,500,000,000,000 is far above the
     * int limit of 2,147,483,647.
     */
    private long data;
    private String msg;
    private String objectId;
    private String iconUrl;
    /**
     * Table person keeps this flag in its integer isvip column.
     */
    private boolean isVip;
    private String picUrl;
    /**
     * picW and picH are plain ints, so an unset size reads as 0 rather than as missing.
     */
    private int picW;
    private int picH;
    /**
     * Table person keeps this flag as the text "1" or "0" in its isread column, not as an integer.
     */
    private boolean isRead;
    private String userName;
    private String myKeyId;

    public int getSystemId() {
        return systemId;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public String getConverSationId() {
        return converSationId;
    }

    public void setConverSationId(String converSationId) {
        this.converSationId = converSationId;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getPicW() {
        return picW;
    }

    public void setPicW(int picW) {
        this.picW = picW;
    }

    public int getPicH() {
        return picH;
    }

    public void setPicH(int picH) {
        this.picH = picH;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMyKeyId() {
        return myKeyId;
    }

    public void setMyKeyId(String myKeyId) {
        this.myKeyId = myKeyId;
    }

}
