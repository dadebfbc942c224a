/*
 * Serializable data holder for one conversation's settings and display data: the flags isVip,
 * saveIn, call and top, the group fields qunzhu and qunguanli, gongGao, a string form of the
 * related AVObject, ids, type, last message, updata, name and icon URL. It has no logic of its
 * own; each field is reached through a plain getter and setter.
 */
package galmeto.imzhimai.com.zhimai.bean;

import java.io.Serializable;

//自定义对话的相关属性设置
public class Conversation implements Serializable {
    /**
     * A new instance has every boolean false, type 0 and every String null until its setter is
     * called.
     */
    private boolean isVip;
    private boolean saveIn;//是否保存到通讯录

    private String qunzhu;
    private String qunguanli;

    private String gongGao;
    /**
     * Held as a String, not as an AVObject, so the class keeps only plain field types.
     */
    private String avObject;//对应的AvObject对象（联系人 或 群组）
    private boolean call;
    private boolean top;
    //相关参数
    private String systemid;
    /**
     * Stored apart from the conversation String below; the setters fill each one on its own, and
     * nothing keeps them in step.
     */
    private String conversationid;
    private String conversation;
    /**
     * An int with no range check; any value is accepted.
     */
    private int type;
    private String lastmsg;
    private String updata;


    private String allobjectid;
    private String name;
    private String iconurl;

    public boolean isVip() {
        return isVip;
    }

    /**
     * Note the setter is named setIsVip while the getter is isVip.
     */
    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public boolean isSaveIn() {
        return saveIn;
    }

    public void setSaveIn(boolean saveIn) {
        this.saveIn = saveIn;
    }

    public String getQunzhu() {
        return qunzhu;
    }

    public void setQunzhu(String qunzhu) {
        this.qunzhu = qunzhu;
    }

    public String getQunguanli() {
        return qunguanli;
    }

    public void setQunguanli(String qunguanli) {
        this.qunguanli = qunguanli;
    }

    public String getGongGao() {
        return gongGao;
    }

    public void setGongGao(String gongGao) {
        this.gongGao = gongGao;
    }

    public String getAvObject() {
        return avObject;
    }

    public void setAvObject(String avObject) {
        this.avObject = avObject;
    }

    /**
     * Boolean getters use the "is" prefix, while their setters are setTop and setCall.
     */
    public boolean isTop() {
        return top;
    }

    public boolean isCall() {
        return call;
    }

    public void setCall(boolean call) {
        this.call = call;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public String getSystemid() {
        return systemid;
    }

    public void setSystemid(String systemid) {
        this.systemid = systemid;
    }

    public String getConversationid() {
        return conversationid;
    }

    public void setConversationid(String conversationid) {
        this.conversationid = conversationid;
    }

    public String getConversation() {
        return conversation;
    }

    public void setConversation(String conversation) {
        this.conversation = conversation;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLastmsg() {
        return lastmsg;
    }

    public void setLastmsg(String lastmsg) {
        this.lastmsg = lastmsg;
    }

    public String getUpdata() {
        return updata;
    }

    public void setUpdata(String updata) {
        this.updata = updata;
    }

    public String getAllobjectid() {
        return allobjectid;
    }

    public void setAllobjectid(String allobjectid) {
        this.allobjectid = allobjectid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }
}
