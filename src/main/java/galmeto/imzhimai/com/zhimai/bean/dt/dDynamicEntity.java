/*
 * Carries one feed post between the backend and Android components. It is filled either from a raw
 * HashMap or from a fetched AVObject; both routes turn the zan, share and comment snapshot lists
 * into dOwnerEntity and dCommentEntity objects. As a Parcelable it can be put into Intents and
 * Bundles: writeToParcel and the Parcel constructor must handle the same fields in the same order,
 * and CREATOR connects that constructor to the framework.
 */
package galmeto.imzhimai.com.zhimai.bean.dt;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.callback.RefreshListener;

public class dDynamicEntity  implements Parcelable {
    public List<AVFile> images;
    public String shortId;
    public String text;
    /**
     * Taken as-is from the source in both fromAVObject overloads; unlike the snapshot lists, its
     * values are not converted.
     */
    public Map<String, dOwnerEntity> relateUsers;
    public List<String> tags;
    /**
     * Each snapshot list holds converted user or comment objects, while the matching IdList holds
     * only ids; they are read from separate keys and nothing here keeps them in step.
     */
    public List<dOwnerEntity> zanUserSnapshot;
    public List<String> zanUserIdList;
    public List<dOwnerEntity> shareUserSnapshot;
    public List<String> shareUserIdList;
    public List<dCommentEntity> commentSnapshot;
    public List<String> commentUserIdList;
    public String className;
    /**
     * Boxed, so the map path leaves it null when the key is absent, while the AVObject path always
     * stores a number because getInt returns a primitive.
     */
    public Integer type;
    public int commentCount;
    public dOwnerEntity owner;
    public int shareCount;
    public String objectId;
    public Date createdAt;
    public Date updatedAt;

    /**
     * Starts images as an empty list because the map-based fromAVObject appends to it instead of
     * assigning it.
     */
    public dDynamicEntity() {
        images = new ArrayList<AVFile>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on only one side misreads every field after it.
     */
    protected dDynamicEntity(Parcel in) {
        images = new ArrayList<AVFile>();
        in.readList(images, AVFile.class.getClassLoader());
        shortId = in.readString();
        text = in.readString();
        tags = in.createStringArrayList();
        int relateUsersSize = in.readInt();
        // The map is presized to the written count and refilled with that many key/value pairs in
        // write order; with a size of -1 the loop does not run.
        relateUsers = relateUsersSize < 0 ? null : new HashMap<String, dOwnerEntity>(relateUsersSize);
        for (int i = 0; i < relateUsersSize; i++) {
            String key = in.readString();
            dOwnerEntity value = in.readParcelable(dOwnerEntity.class.getClassLoader());
            relateUsers.put(key, value);
        }
        zanUserSnapshot = in.createTypedArrayList(dOwnerEntity.CREATOR);
        zanUserIdList = in.createStringArrayList();
        shareUserSnapshot = in.createTypedArrayList(dOwnerEntity.CREATOR);
        shareUserIdList = in.createStringArrayList();
        commentSnapshot = in.createTypedArrayList(dCommentEntity.CREATOR);
        commentUserIdList = in.createStringArrayList();
        className = in.readString();
        // readValue pairs with writeValue, which records a type tag, so a null type survives the
        // round trip.
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        commentCount = in.readInt();
        owner = in.readParcelable(dOwnerEntity.class.getClassLoader());
        shareCount = in.readInt();
        objectId = in.readString();
        // -1 marks a missing date
         long tmpCreatedAt = in.readLong();
        createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
         long tmpUpdatedAt = in.readLong();
        updatedAt = tmpUpdatedAt == -1 ? null : new Date(tmpUpdatedAt);
    }
    /**
     * A null map changes nothing. Images are appended to the existing list, so calling this on an
     * entity that already holds images adds to them.
     */
    public void fromAVObject(HashMap<String,Object> map) {

        if (null != map) {
            this.objectId = (String)map.get("objectId");

            List<AVFile> imageList =  (List<AVFile>) map.get("images");
            if(null != imageList && imageList.size() > 0){
                for(int i =0 ;i < imageList.size(); i++){
                    images.add(imageList.get(i));
                }
            }
            shortId = (String) map.get("shortId");
            text = (String) map.get("text");
            tags = (List<String>) map.get("tags");
            relateUsers = (Map<String, dOwnerEntity>) map.get("relateUsers");
            // Each snapshot entry is a nested map turned into a dOwnerEntity; a missing or empty
            // list still yields an empty list rather than null.
            List<HashMap> zanS = (List) map.get("zanUserSnapshot");
            zanUserSnapshot = new ArrayList<dOwnerEntity>();
            if (null != zanS && zanS.size() > 0) {
                for (int i = 0; i < zanS.size(); i++) {
                    dOwnerEntity dOwnerE = new dOwnerEntity();
                    dOwnerE.fromAVObject(zanS.get(i));
                    zanUserSnapshot.add(dOwnerE);
                }
            }
            zanUserIdList = (List<String>) map.get("zanUserIdList");
            List<HashMap> shareS = (List) map.get("shareUserSnapshot");
            shareUserSnapshot = new ArrayList<dOwnerEntity>();
            if (null != shareS && shareS.size() > 0) {
                for (int i = 0; i < shareS.size(); i++) {
                    dOwnerEntity dOwnerE = new dOwnerEntity();
                    dOwnerE.fromAVObject(shareS.get(i));
                    shareUserSnapshot.add(dOwnerE);
                }
            }
            shareUserIdList = (List<String>) map.get("shareUserIdList");
            // Comment entries go through dCommentEntity's map overload, which also builds each
            // comment's owner and to users.
            List<HashMap> commentS = (List) map.get("commentSnapshot");
            commentSnapshot = new ArrayList<dCommentEntity>();
            if (null != commentS && commentS.size() > 0) {
                for (int i = 0; i < commentS.size(); i++) {
                    dCommentEntity dCommentE = new dCommentEntity();
                    dCommentE.fromAVObject(commentS.get(i));
                    commentSnapshot.add(dCommentE);
                }
            }
            className = (String) map.get("className");
            // Casting a missing value to Integer leaves type null.
            type = (Integer) map.get("type");
            HashMap ownerMap = (HashMap) map.get("owner");
            dOwnerEntity owner = new dOwnerEntity();
            owner.fromAVObject(ownerMap);
            this.owner = owner;

            // These lines unbox Integer values, so a missing commentCount or shareCount key throws
            // NullPointerException after the earlier fields are already set.
            commentCount = (Integer) map.get("commentCount");
            shareCount = (Integer) map.get("shareCount");
            this.createdAt = AVUtils.dateFromString((String) map.get("createdAt"));
            this.updatedAt = AVUtils.dateFromString((String) map.get("updatedAt"));
        }
    }

    @Override
    public String toString() {
        return "dDynamicEntity{" +
                "images=" + images +
                ", shortId='" + shortId + '\'' +
                ", text='" + text + '\'' +
                ", className='" + className + '\'' +
                ", type=" + type +
                ", commentCount=" + commentCount +
                ", owner=" + owner +
                ", shareCount=" + shareCount +
                ", objectId='" + objectId + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
    /**
     * Unlike the map overload, images is replaced by the object's own list and objectId comes from
     * getObjectId. The optional listeners reach only the comment snapshot conversion; the post
     * owner and the zan and share users are built without them.
     */
    public void fromAVObject(AVObject avObject,  RefreshListener... listener) {

        if (null != avObject) {
            this.images = (List<AVFile>) avObject.getList("images");

            shortId = avObject.getString("shortId");
            text = avObject.getString("text");
            tags = avObject.getList("tags");
            relateUsers = (Map<String, dOwnerEntity>) avObject.getMap("relateUsers");
            List<AVUser> zanS = new ArrayList<>();
            // In this shape, snapshot entries are AVUser objects converted with fromAVUser; a null
            // or empty list still gives an empty snapshot.
            zanS = avObject.getList("zanUserSnapshot");
            zanUserSnapshot = new ArrayList<dOwnerEntity>();
            if (null != zanS && zanS.size() > 0) {
                for (int i = 0; i < zanS.size(); i++) {
                    dOwnerEntity dOwnerE = new dOwnerEntity();
                    dOwnerE.fromAVUser(zanS.get(i));
                    zanUserSnapshot.add(dOwnerE);
                }
            }
            zanUserIdList = avObject.getList("zanUserIdList");
            List<AVUser> shareS = avObject.getList("shareUserSnapshot");
            shareUserSnapshot = new ArrayList<dOwnerEntity>();
            if (null != shareS && shareS.size() > 0) {
                for (int i = 0; i < shareS.size(); i++) {
                    dOwnerEntity dOwnerE = new dOwnerEntity();
                    dOwnerE.fromAVUser(shareS.get(i));
                    shareUserSnapshot.add(dOwnerE);
                }
            }
            shareUserIdList =  avObject.getList("shareUserIdList");
            List<AVObject> commentS = avObject.getList("commentSnapshot");
            commentSnapshot = new ArrayList<dCommentEntity>();
            if (null != commentS && commentS.size() > 0) {
                for (int i = 0; i < commentS.size(); i++) {
                    dCommentEntity dCommentE = new dCommentEntity();
                    dCommentE.fromAVObject(commentS.get(i), listener);
                    commentSnapshot.add(dCommentE);
                }
            }
            commentUserIdList = avObject.getList("commentUserIdList") ;
            // Because getInt returns a primitive, type, commentCount and shareCount are always
            // numbers on this path.
            type = avObject.getInt("type");
            commentCount = avObject.getInt("commentCount");
            dOwnerEntity owner = new dOwnerEntity();
            owner.fromAVUser(avObject.getAVUser("owner"));
            this.owner = owner;
            shareCount = avObject.getInt("shareCount");
            objectId = avObject.getObjectId();
            this.createdAt = avObject.getCreatedAt();
            this.updatedAt = avObject.getUpdatedAt();
        }
    }

    /**
     * Returns 0: no file descriptors are carried in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field in the order the Parcel constructor reads them. Dates are stored as epoch
     * milliseconds from getTime, and images goes through writeList, so each AVFile in it must
     * itself be writable to a Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(images);
        dest.writeString(shortId);
        dest.writeString(text);
        dest.writeStringList(tags);
        // The size is written before the entries. A null relateUsers is written as -1 and reads
        // back as null.
        dest.writeInt(relateUsers != null ? relateUsers.size() : -1);
        if (relateUsers != null) {
            for (Map.Entry<String, dOwnerEntity> entry : relateUsers.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
        dest.writeTypedList(zanUserSnapshot);
        dest.writeStringList(zanUserIdList);
        dest.writeTypedList(shareUserSnapshot);
        dest.writeStringList(shareUserIdList);
        dest.writeTypedList(commentSnapshot);
        dest.writeStringList(commentUserIdList);
        dest.writeString(className);
        dest.writeValue(type);
        dest.writeInt(commentCount);
        dest.writeParcelable(owner, flags);
        dest.writeInt(shareCount);
        dest.writeString(objectId);
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1L);
        dest.writeLong(updatedAt != null ? updatedAt.getTime() : -1L);
    }

    /**
     * Framework entry point for unparcelling: createFromParcel delegates to the Parcel
     * constructor, and newArray returns a typed array whose slots are all null.
     */
    public static final Creator<dDynamicEntity> CREATOR = new Creator<dDynamicEntity>() {
        @Override
        public dDynamicEntity createFromParcel(Parcel source) {
            return new dDynamicEntity(source);
        }

        @Override
        public dDynamicEntity[] newArray(int size) {
            return new dDynamicEntity[size];
        }
    };
}
