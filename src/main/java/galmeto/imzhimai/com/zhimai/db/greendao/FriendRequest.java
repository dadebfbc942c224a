/*
 * Holds one friend request as a local database row: server ids of the request and of both users,
 * details of one user, request text and type, and creation and update times. FriendRequestDBHelper
 * fills instances from server objects through its converter and stores, queries and deletes them
 * through FriendRequestDao. The fields named ower* describe the other party as seen by the
 * logged-in user, not always the sender. Every field uses a boxed type, so any getter can return
 * null for a column that was never set.
 */
package galmeto.imzhimai.com.zhimai.db.greendao;

public class FriendRequest {

    /**
     * Local row key. saveFriend returns the key produced by insertOrReplace, updateFriend needs it
     * set to find the row, and deleteFriend(long) removes by it.
     */
    private Long id;
    /**
     * Server objectId of the request. The helper treats it as the request's identity: saveFriend
     * skips a save when a row with the same objId already exists, and getFriendRequestByObjectId
     * and findNumForId look rows up by it.
     */
    private String objId;
    /**
     * Server id of the request's "owner" pointer, kept even when the ower* details below come from
     * the "to" user.
     */
    private String owerObjId;
    /**
     * Server id of the request's "to" pointer. saveFriend compares it with the logged-in user to
     * decide whether to post SHOW_POINT, so it must be non-null on rows passed to saveFriend.
     */
    private String toObjId;
    /**
     * The converter sets both of these flags to false on every row it builds.
     */
    private Boolean isOwerNull;
    private Boolean isToNull;
    /**
     * The converter fills owerVip, owerName, owerUrl, owerStatus and vl from the counterpart user,
     * owerRemark from the request's "message" and owerType from the request's "type".
     */
    private Boolean owerVip;
    private String owerName;
    private String owerRemark;
    private String owerZm;
    private String owerUrl;
    private Integer owerStatus;
    private Integer owerType;
    private String city;
    private String province;
    /**
     * Server creation time. getUpdateDate in the helper sorts by this column to choose the row
     * whose updateDate it returns.
     */
    private java.util.Date createDate;
    /**
     * Server update time. loadAll lists rows newest-first by this column.
     */
    private java.util.Date updateDate;
    private String phoneNum;
    private Integer vl;

    /**
     * Used by the converter, which then fills the fields through setters.
     */
    public FriendRequest() {
    }

    public FriendRequest(Long id) {
        this.id = id;
    }

    /**
     * Assigns the arguments in field order. Many neighbouring parameters share a type, so the
     * compiler will not catch a swapped pair; callers must follow this exact order.
     */
    public FriendRequest(Long id, String objId, String owerObjId, String toObjId, Boolean isOwerNull, Boolean isToNull, Boolean owerVip, String owerName, String owerRemark, String owerZm, String owerUrl, Integer owerStatus, Integer owerType, String city, String province, java.util.Date createDate, java.util.Date updateDate, String phoneNum, Integer vl) {
        this.id = id;
        this.objId = objId;
        this.owerObjId = owerObjId;
        this.toObjId = toObjId;
        this.isOwerNull = isOwerNull;
        this.isToNull = isToNull;
        this.owerVip = owerVip;
        this.owerName = owerName;
        this.owerRemark = owerRemark;
        this.owerZm = owerZm;
        this.owerUrl = owerUrl;
        this.owerStatus = owerStatus;
        this.owerType = owerType;
        this.city = city;
        this.province = province;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.phoneNum = phoneNum;
        this.vl = vl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getOwerObjId() {
        return owerObjId;
    }

    public void setOwerObjId(String owerObjId) {
        this.owerObjId = owerObjId;
    }

    public String getToObjId() {
        return toObjId;
    }

    public void setToObjId(String toObjId) {
        this.toObjId = toObjId;
    }

    public Boolean getIsOwerNull() {
        return isOwerNull;
    }

    public void setIsOwerNull(Boolean isOwerNull) {
        this.isOwerNull = isOwerNull;
    }

    public Boolean getIsToNull() {
        return isToNull;
    }

    public void setIsToNull(Boolean isToNull) {
        this.isToNull = isToNull;
    }

    public Boolean getOwerVip() {
        return owerVip;
    }

    public void setOwerVip(Boolean owerVip) {
        this.owerVip = owerVip;
    }

    public String getOwerName() {
        return owerName;
    }

    public void setOwerName(String owerName) {
        this.owerName = owerName;
    }

    public String getOwerRemark() {
        return owerRemark;
    }

    public void setOwerRemark(String owerRemark) {
        this.owerRemark = owerRemark;
    }

    public String getOwerZm() {
        return owerZm;
    }

    public void setOwerZm(String owerZm) {
        this.owerZm = owerZm;
    }

    public String getOwerUrl() {
        return owerUrl;
    }

    public void setOwerUrl(String owerUrl) {
        this.owerUrl = owerUrl;
    }

    public Integer getOwerStatus() {
        return owerStatus;
    }

    public void setOwerStatus(Integer owerStatus) {
        this.owerStatus = owerStatus;
    }

    public Integer getOwerType() {
        return owerType;
    }

    public void setOwerType(Integer owerType) {
        this.owerType = owerType;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public java.util.Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(java.util.Date createDate) {
        this.createDate = createDate;
    }

    public java.util.Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(java.util.Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public Integer getVl() {
        return vl;
    }

    public void setVl(Integer vl) {
        this.vl = vl;
    }

}
