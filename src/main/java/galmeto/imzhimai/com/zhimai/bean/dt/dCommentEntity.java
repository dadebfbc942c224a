/*
 * Builds a comment record from backend data in one of two shapes: a raw HashMap, as passed for
 * each entry of a dynamic's comment snapshot, or a fetched AVObject. Both paths copy the object
 * id, text, class name and linked article, and wrap the comment's owner and target user in fresh
 * dOwnerEntity objects. The object id goes through the inherited AVObject setObjectId, not a field
 * here.
 */
package galmeto.imzhimai.com.zhimai.bean.dt;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import galmeto.imzhimai.com.zhimai.callback.RefreshListener;

public class dCommentEntity extends AVObject implements Serializable {
    public String text;
    public String className;
    public AVObject article;
    public dOwnerEntity owner;
    public dOwnerEntity to;
    public Date createdAt;
    public Date updatedAt;

    /**
     * Keys mirror the field names and dates arrive as strings parsed by AVUtils.dateFromString. A
     * null map leaves every field unchanged, and a value of the wrong type under a key throws
     * ClassCastException.
     */
    public void fromAVObject(HashMap<String,Object> map) {

        if (null != map) {
            setObjectId((String) map.get("objectId"));
            text = (String) map.get("text");
            className = (String) map.get("className");
            article = (AVObject) map.get("article");
            // A new dOwnerEntity is built whether or not the nested owner map is present.
            HashMap<String,Object> ownerMap = (HashMap<String,Object>) map.get("owner");
            dOwnerEntity owner = new dOwnerEntity();
            owner.fromAVObject(ownerMap);
            this.owner = owner;

            HashMap<String,Object> toMap = (HashMap<String,Object>) map.get("to");
            dOwnerEntity to = new dOwnerEntity();
            to.fromAVObject(toMap);
            this.to = to;

            this.createdAt = AVUtils.dateFromString((String) map.get("createdAt"));

            this.updatedAt = AVUtils.dateFromString((String) map.get("updatedAt"));
        }
    }
    /**
     * Same result from a live AVObject: dates come already parsed, owner and to are read as
     * AVUsers, and the optional listeners are forwarded unchanged to both fromAVUser calls.
     */
    public void fromAVObject(AVObject avObject, RefreshListener... listener) {

        if (null != avObject) {
            setObjectId(avObject.getObjectId());
            text = avObject.getString("text");
            className = avObject.getClassName();
            article = avObject.getAVObject("article");
            dOwnerEntity owner = new dOwnerEntity();
            owner.fromAVUser(avObject.getAVUser("owner"), listener);
            this.owner = owner;

            dOwnerEntity to = new dOwnerEntity();
            to.fromAVUser(avObject.getAVUser("to"), listener);
            this.to = to;

            this.createdAt = avObject.getCreatedAt();
            this.updatedAt = avObject.getUpdatedAt();
        }
    }

    @Override
    public String toString() {
        return "dCommentEntity{" +
                "text='" + text + '\'' +
                ", className='" + className + '\'' +
                ", article=" + article +
                ", owner=" + owner +
                ", to=" + to +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
