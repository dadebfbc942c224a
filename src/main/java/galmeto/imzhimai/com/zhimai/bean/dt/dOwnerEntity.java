/*
 * Holds one user record in two stores at once: the getters and setters read and write the
 * inherited attribute map under fixed keys, while the public fields are a separate snapshot that
 * only fromAVObject, fromAVUser and queryNameById fill. fromAVObject copies from a plain key-value
 * map and fromAVUser from another AVUser. Each skips absent keys, so existing field values
 * survive. Both resolve the shown name the same way: a present displayName replaces a present
 * name, and with no name the zm value is used. fromAVUser also starts an asynchronous lookup by
 * object id; its callback rewrites name and zm and then notifies an optional listener.
 */
package galmeto.imzhimai.com.zhimai.bean.dt;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import galmeto.imzhimai.com.zhimai.callback.RefreshListener;

/**
 * 用户数据实体
 * 封装数据操作
 */
public class dOwnerEntity extends AVUser {

    /**
     * 城市
     */
    public String city;
    /**
     * 创建时间
     */
    public Date createdAt;
    /**
     * 性别
     */
    public int gender;
    /**
     * 所在省
     */
    public String province;
    /**
     * 所在行业
     */
    public AVObject company;
    /**
     * 权重
     */
    public int weight;
    /**
     * Set only by fromAVObject and fromAVUser from the "lastFRAt" key; getLastFRAt and setLastFRAt
     * use the attribute map and never touch this field.
     */
    public Date lastFRAt;


    /**
     * 状态
     */
    public int status;

    /**
     * 当天添加的好友
     */
    public int dayFRCount;
    /**
     * qq账号
     */
    public String qq;

    /**
     * 类名
     */
    public String className;
    /**
     * 当天发表的文章数
     */
    public int dayArticleCount;
    /**
     * 微信
     */
    public String wx;
    /**
     * vip级别
     */
    public String level;
    /**
     * Filled only by the two copy methods; getNtTouchTime reads the attribute map instead.
     */
    public Date ntTouchTime;
    /**
     * 最后发表文章时间
     */
    public Date lastArticleCreatedAt;
    /**
     * 头像
     */
    public AVFile profile;
    /**
     * vip到期时间
     */
    public Date vipExpiredAt;
    /**
     * 手机号
     */
    public String mobilePhoneNumber;
    /**
     * 账号
     */
    public String username;
    /**
     * 名称
     */
    public String name;
    /**
     * 显示名称，存在时覆盖名称
     */
    public String displayName;
    /**
     * Copied from the "zm" key, and also used as the fallback for name when the source has no
     * "name" key.
     */
    public String zm;

    /**
     * 是否vip
     */
    public boolean vip;
    /**
     * 申请描述
     */
    public String summary;
    /**
     * Filled from the "vl" key by both copy methods; no accessor reads or writes it, and toString
     * leaves it out.
     */
    public int vl;
    /**
     * Snapshot of the "flowCompany" pointer; getFlowCompany reads the attribute map instead, so
     * the two can differ until a copy method runs.
     */
    public AVObject flowCompany;

    public AVObject getFlowCompany() {
        return this.getAVObject("flowCompany");
    }

    public void setFlowCompany(AVObject company) {
        this.put("flowCompany", company);
    }

    /**
     * Reads the "vip" key from the attribute map, independent of the vip field that the copy
     * methods set.
     */
    public boolean isVip() {
        return this.getBoolean("vip");
    }

    public void setVip(boolean vip) {
        this.put("vip", vip);
    }

    /**
     * 城市
     * @return
     */
    public String getCity() {
        return this.getString("city");
    }

    public void setCity(String city) {
        this.put("city", city);
    }

    /**
     * 性别
     * @return
     */
    public int getGender() {
        return this.getInt("gender");
    }

    public void setGender(int gender) {
        this.put("gender", gender);
    }

    /**
     * 所在省
     * @return
     */
    public String getProvince() {
        return this.getString("province");
    }

    public void setProvince(String province) {
        this.put("province", province);
    }
    /**
     * 所在行业
     * @return
     */
    public AVObject getCompany() {
        return this.getAVObject("company");
    }

    public void setCompany(AVObject company) {
        this.put("company", company);
    }

    /**
     * 权重
     * @return
     */
    public int getWeight() {
        return this.getInt("weight");
    }

    public void setWeight(int weight) {
        this.put("weight", weight);
    }

    public Date getLastFRAt() {
        return this.getDate("lastFRAt");
    }

    public void setLastFRAt(Date lastFRAt) {
        this.put("lastFRAt", lastFRAt);
    }



    /**
     * 状态
     * @return
     */
    public int getStatus() {
        return this.getInt("status");
    }

    public void setStatus(int status) {
        this.put("status", status);
    }

    /**
     * 当天添加的好友
     * @return
     */
    public int getDayFRCount() {
        return this.getInt("dayFRCount");
    }

    public void setDayFRCount(int dayFRCount) {
        this.put("dayFRCount", dayFRCount);
    }

    /**
     * qq账号
     * @return
     */
    public String getQq() {
        return this.getString("qq");
    }

    public void setQq(String qq) {
        this.put("qq", qq);
    }

    /**
     * 当天发表的文章数
     * @return
     */
    public int getDayArticleCount() {
        return this.getInt("dayArticleCount");
    }

    public void setDayArticleCount(int dayArticleCount) {
        this.put("dayArticleCount", dayArticleCount);
    }

    /**
     * 微信
     * @return
     */
    public String getWx() {
        return this.getString("wx");
    }

    public void setWx(String wx) {
        this.put("wx", wx);
    }
    /**
     * vip级别
     * @return
     */
    public String getLevel() {
        return this.getString("level");
    }

    public void setLevel(String level) {
        this.put("level", level);
    }

    public Date getNtTouchTime() {
        return this.getDate("ntTouchTime");
    }

    public void setNtTouchTime(Date ntTouchTime) {
        this.put("ntTouchTime", ntTouchTime);
    }

    /**
     * 最后发表文章时间
     * @return
     */
    public Date getLastArticleCreatedAt() {
        return this.getDate("lastArticleCreatedAt");
    }

    public void setLastArticleCreatedAt(Date lastArticleCreatedAt) {
        this.put("lastArticleCreatedAt", lastArticleCreatedAt);
    }

    /**
     * 头像
     * @return
     */
    public AVFile getProfile() {
        return this.getAVFile("profile");
    }

    public void setProfile(AVFile profile) {
        this.put("profile", profile);
    }
    /**
     * 流动区域
     * @return
     */
    public String getFlowRegion() {
        // Unlike the other accessor pairs, flowRegion has no matching public field and neither
        // copy method reads it, so it exists only in the attribute map.
        return this.getString("flowRegion");
    }

    public void setFlowRegion(String flowRegion) {
        this.put("flowRegion", flowRegion);
    }

    /**
     * vip到期时间
     * @return
     */
    public Date getVipExpiredAt() {
        return this.getDate("vipExpiredAt");
    }

    public void setVipExpiredAt(Date vipExpiredAt) {
        this.put("vipExpiredAt", vipExpiredAt);
    }
    /**
     * 手机号
     * @return
     */
    @Override
    public String getMobilePhoneNumber() {
        // Overrides the inherited accessor to read the "mobilePhoneNumber" key straight from the
        // attribute map; the public field of the same name is not consulted.
        return this.getString("mobilePhoneNumber");
    }
    @Override
    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.put("mobilePhoneNumber", mobilePhoneNumber);
    }

    /**
     *  账号
     * @return
     */
    @Override
    public String getUsername() {
        // Reads the "username" key from the attribute map, not the username field filled by the
        // copy methods.
        return this.getString("username");
    }
    @Override
    public void setUsername(String username) {
        this.put("username", username);
    }
    /**
     *  申请描述
     * @return
     */
    public String getSummary() {
        return this.getString("summary");
    }

    public void setSummary(String summary) {
        this.put("summary", summary);
    }

    /**
     * 名称
     * @return
     */
    public String getName() {
        return this.getString("name");
    }

    public void setName(String name) {
        this.put("name", name);
    }

    /**
     * 知脉名称
     * @return
     */
    public String getZm() {
        return this.getString("zm");
    }

    public void setZm(String zm) {
        this.put("zm", zm);
    }


    /**
     * 手动批量赋值
     * @param map
     */
    public void fromAVObject(HashMap<String, Object> map) {
        // A null map is ignored entirely; otherwise the objectId value is passed to setObjectId
        // unconditionally, so a map without that key hands it null.
        if (map != null) {
            this.setObjectId((String)map.get("objectId"));
            // Each copy below runs only for a non-null value and casts it directly, so int keys
            // must hold Integer (a Long or Double throws ClassCastException on the unboxing cast),
            // vip a Boolean, and the date keys other than createdAt Date objects.
            if (map.get("flowCompany")!=null){
                this.flowCompany = (AVObject) map.get("flowCompany");
            }
            if (map.get("vip")!=null){
                this.vip = (boolean)map.get("vip");
            }
            if (map.get("vl")!=null){
                this.vl = (int)map.get("vl");
            }
            if (map.get("city")!=null){
                this.city = (String)map.get("city");
            }
            if (map.get("className")!=null){
                this.className = (String)map.get("className");
            }
            if (map.get("createdAt")!=null){
                // createdAt is the one key expected as text: the pattern reads the leading
                // year-month-day part, ignores any trailing text, and yields midnight in the
                // default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String strDate = (String)map.get("createdAt");
                try {
                    this.createdAt = sdf.parse(strDate);
                } catch (ParseException e) {
                    // On a parse failure the stack trace is printed and createdAt keeps its
                    // previous value; the remaining keys are still copied.
                    e.printStackTrace();
                }
            }
            if (map.get("gender")!=null){
                this.gender = (int)map.get("gender");
            }
            if (map.get("province")!=null){
                this.province = (String)map.get("province");
            }
            if (map.get("company")!=null){
                this.company = (AVObject) map.get("company");
            }
            if (map.get("weight")!=null){
                this.weight = (int)map.get("weight");
            }
            if (map.get("lastFRAt")!=null){
                this.lastFRAt = (Date) map.get("lastFRAt");
            }
            if (map.get("status")!=null){
                this.status = (int)map.get("status");
            }
            if (map.get("dayFRCount")!=null){
                this.dayFRCount = (int)map.get("dayFRCount");
            }
            if (map.get("qq")!=null){
                this.qq = (String)map.get("qq");
            }
            if (map.get("dayArticleCount")!=null){
                this.dayArticleCount = (int)map.get("dayArticleCount");
            }
            if (map.get("wx")!=null){
                this.wx = (String)map.get("wx");
            }
            if (map.get("level")!=null){
                this.level = (String)map.get("level");
            }
            if (map.get("ntTouchTime")!=null){
                this.ntTouchTime = (Date)map.get("ntTouchTime");
            }
            if (map.get("lastArticleCreatedAt")!=null){
                this.lastArticleCreatedAt = (Date) map.get("lastArticleCreatedAt");
            }
            if (map.get("profile")!=null){
                this.profile = (AVFile) map.get("profile");
            }
            if (map.get("vipExpiredAt")!=null){
                this.vipExpiredAt = (Date) map.get("vipExpiredAt");
            }
            if (map.get("mobilePhoneNumber")!=null){
                this.mobilePhoneNumber = (String)map.get("mobilePhoneNumber");
            }
            if (map.get("username")!=null){
                this.username = (String)map.get("username");
            }
            // With "name" present, a non-null "displayName" replaces it; for example, name "A"
            // with displayName "B" leaves both name and displayName as "B". Without "name", zm is
            // used even if it is null, and displayName is not read.
            if (map.get("name")!=null){
                this.name = (String)map.get("name");
                if (map.get("displayName")!=null){
                    this.displayName = (String)map.get("displayName");
                    this.name = this.displayName;
                }
            }else{
                this.name = (String)map.get("zm");
            }
            // The name fallback above reads "zm" from the map directly, so it does not depend on
            // this field being copied first.
            if (map.get("zm")!=null){
                this.zm = (String)map.get("zm");
            }
        }
    }

    /**
     * 从AVUser批量赋值
     * @param user
     * @param listener
     */
    public void fromAVUser(AVUser user,final RefreshListener... listener) {
        // Mirrors fromAVObject but reads through the typed getters, so createdAt arrives as a Date
        // with no string parsing; listener is varargs so callers may omit it.
        if (user != null) {
            // The id comes from the source user, so the later name lookup and this entity refer to
            // the same record.
            this.setObjectId(user.getObjectId());
            if (user.get("flowCompany")!=null){
                this.flowCompany = user.getAVObject("flowCompany");
            }
            if (user.get("vip")!=null){
                this.vip = user.getBoolean("vip");
            }
            if (user.get("vl")!=null){
                this.vl = user.getInt("vl");
            }
            if (user.get("city")!=null){
                this.city = user.getString("city");
            }
            if (user.get("className")!=null){
                this.className = user.getString("className");
            }
            if (user.get("createdAt")!=null){
                this.createdAt = user.getDate("createdAt");
            }
            if (user.get("gender")!=null){
                this.gender = user.getInt("gender");
            }
            if (user.get("province")!=null){
                this.province = user.getString("province");
            }
            if (user.get("company")!=null){
                this.company = user.getAVObject("company");
            }
            if (user.get("weight")!=null){
                this.weight = user.getInt("weight");
            }
            if (user.get("lastFRAt")!=null){
                this.lastFRAt = user.getDate("lastFRAt");
            }
            if (user.get("status")!=null){
                this.status = user.getInt("status");
            }
            if (user.get("dayFRCount")!=null){
                this.dayFRCount = user.getInt("dayFRCount");
            }
            if (user.get("qq")!=null){
                this.qq = user.getString("qq");
            }
            if (user.get("dayArticleCount")!=null){
                this.dayArticleCount = user.getInt("dayArticleCount");
            }
            if (user.get("wx")!=null){
                this.wx = user.getString("wx");
            }
            if (user.get("level")!=null){
                this.level = user.getString("level");
            }
            if (user.get("ntTouchTime")!=null){
                this.ntTouchTime = user.getDate("ntTouchTime");
            }
            if (user.get("lastArticleCreatedAt")!=null){
                this.lastArticleCreatedAt = user.getDate("lastArticleCreatedAt");
            }
            if (user.get("profile")!=null){
                this.profile = user.getAVFile("profile");
            }
            if (user.get("vipExpiredAt")!=null){
                this.vipExpiredAt = user.getDate("vipExpiredAt");
            }
            if (user.get("createdAt")!=null){
                this.createdAt = user.getDate("createdAt");
            }
            if (user.get("mobilePhoneNumber")!=null){
                this.mobilePhoneNumber = user.getString("mobilePhoneNumber");
            }
            if (user.get("username")!=null){
                this.username = user.getString("username");
            }
            // Same rule as fromAVObject: a non-null displayName replaces name, and is only looked
            // at when "name" exists.
            if (user.get("name")!=null){
                this.name = user.getString("name");
                if (user.get("displayName")!=null){
                    this.displayName = (String)user.get("displayName");
                    this.name = this.displayName;
                }
            }else{
                // The lookup is started before name is set synchronously to zm, possibly null;
                // that interim value is what the caller sees on return, and the callback
                // overwrites name later. Only the first listener is passed on; with none, nothing
                // is notified when the final name arrives.
                this.queryNameById(user.getObjectId(),listener.length > 0 ? listener[0] : null);
                this.name = user.getString("zm");
            }
            if (user.get("zm")!=null){
                this.zm = user.getString("zm");
            }
        }
    }
    //特殊处理人脉展示姓名
    public void queryNameById(final String object , final RefreshListener listener) {
        // The query targets the "_User" class, and the record is fetched by passing the same id to
        // getInBackground; fields change only inside the callback.
        AVQuery<AVObject> query = new AVQuery<>("_User");
        query.whereEqualTo("objectId",object);
        query.include("name");
        query.include("zm");
        query.getInBackground(object, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // On success a non-null name wins and zm is left as it was; otherwise a non-null
                // zm sets both name and zm; if neither key has a value, nothing changes.
                if(e == null && avObject != null){
                    if (avObject.getString("name") != null){
                        name = avObject.getString("name");
                    }else if (avObject.getString("zm") != null){
                        name = avObject.getString("zm");
                        zm = avObject.getString("zm");
                    }
                }else{
                    // On an error, or when no object comes back, the raw object id is stored as
                    // both name and zm.
                    name = object;
                    zm = object;
                }
                // The listener is notified in every outcome, including the error and empty cases,
                // so a refresh follows each callback when a listener was supplied.
                if (listener != null) {
                    listener.refresh();
                }
            }
        });
    }

    @Override
    public String toString() {
        // Built from the public fields and the inherited objectId field, so values written only
        // through the setters do not appear; vl and displayName are not printed.
        return "dOwnerEntity{" +
                "flowCompany='" + flowCompany + '\'' +
                ", vip=" + vip +
                ", city='" + city + '\'' +
                ", gender=" + gender +
                ", province='" + province + '\'' +
                ", company=" + company +
                ", weight=" + weight +
                ", lastFRAt='" + lastFRAt + '\'' +
                ", status=" + status +
                ", dayFRCount=" + dayFRCount +
                ", qq='" + qq + '\'' +
                ", className='" + className + '\'' +
                ", dayArticleCount=" + dayArticleCount +
                ", wx='" + wx + '\'' +
                ", level=" + level +
                ", ntTouchTime='" + ntTouchTime + '\'' +
                ", objectId='" + objectId + '\'' +
                ", lastArticleCreatedAt='" + lastArticleCreatedAt + '\'' +
                ", profile=" + profile +
                ", vipExpiredAt='" + vipExpiredAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", mobilePhoneNumber='" + mobilePhoneNumber + '\'' +
                ", username='" + username + '\'' +
                ", summary='" + summary + '\'' +
                ", name='" + name + '\'' +
                ", zm='" + zm + '\'' +
                '}';
    }
}
