/*
 * A greenDAO entity for one row of table FRIEND. FriendDao maps each field to a column by
 * position, in the order of the 14-argument constructor, which readEntity calls with values taken
 * straight from the cursor. Fields use wrapper types, so a NULL column comes back as null rather
 * than as 0 or false. The class is Serializable, so a whole friend can be passed wherever
 * Serializable is required.
 */
package galmeto.imzhimai.com.zhimai.db.greendao;

import java.io.Serializable;

/**
 * Local copy of one friend of the logged-in user. objId is the server id of the Friend relation row,
 * friendObjId the friend's user id; friendIsNull marks a row that stands for no real friend.
 */
public class Friend implements Serializable {

    /**
     * Kept fixed so the serialized form's version does not change when the class is recompiled
     * with compatible changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This is the local row key (_id). It is null before the first insert, after which
     * FriendDao.updateKeyAfterInsert writes the SQLite row id here.
     */
    private Long id;
    private String objId;
    private String friendObjId;
    private String name;
    private String url;
    private String province;
    private String city;
    private String sn;
    private String phone;
    private String zm;
    private Integer vl;
    private Boolean vip;
    private Boolean friendIsNull;
    /**
     * Stored as milliseconds in the integer column UPDATE_DATE and rebuilt with new Date when
     * read.
     */
    private java.util.Date updateDate;

    public Friend() {
    }

    /**
     * Creates a key-only entity, with every other field left null.
     */
    public Friend(Long id) {
        this.id = id;
    }

    /**
     * The argument order must match FriendDao.readEntity, which passes columns 0 to 13 in this
     * order. Swapping two String parameters would still compile and would silently mix up columns.
     */
    public Friend(Long id, String objId, String friendObjId, String name, String url, String province, String city, String sn, String phone, String zm, Integer vl, Boolean vip, Boolean friendIsNull, java.util.Date updateDate) {
        this.id = id;
        this.objId = objId;
        this.friendObjId = friendObjId;
        this.name = name;
        this.url = url;
        this.province = province;
        this.city = city;
        this.sn = sn;
        this.phone = phone;
        this.zm = zm;
        this.vl = vl;
        this.vip = vip;
        this.friendIsNull = friendIsNull;
        this.updateDate = updateDate;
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

    public String getFriendObjId() {
        return friendObjId;
    }

    public void setFriendObjId(String friendObjId) {
        this.friendObjId = friendObjId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getZm() {
        return zm;
    }

    public void setZm(String zm) {
        this.zm = zm;
    }

    public Integer getVl() {
        return vl;
    }

    public void setVl(Integer vl) {
        this.vl = vl;
    }

    public Boolean getVip() {
        return vip;
    }

    public void setVip(Boolean vip) {
        this.vip = vip;
    }

    public Boolean getFriendIsNull() {
        return friendIsNull;
    }

    public void setFriendIsNull(Boolean friendIsNull) {
        this.friendIsNull = friendIsNull;
    }

    public java.util.Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(java.util.Date updateDate) {
        this.updateDate = updateDate;
    }

}
