/*
 * Copies known keys from a map form of a stored object into public fields, leaving a field as it
 * was when its key is absent or maps to null. Values are cast directly, so each one must already
 * have the declared type, or a ClassCastException is thrown.
 */
package galmeto.imzhimai.com.zhimai.bean;

import com.avos.avoscloud.AVFile;

import java.util.HashMap;

public class cCompanys {
    public String objectId;
    public String sn;
    public String className;
    public AVFile logo;
    public int type;

    public String name;

    public String createdAt;

    public String updatedAt;


    /**
     * Can be called again on the same instance; only keys present in the new map overwrite fields,
     * and old values are kept otherwise.
     */
    public void fromAVObject(HashMap<String, Object> avObject) {
        // A null map leaves every field unchanged.
        if (avObject != null) {
            if (avObject.get("name") != null) {
                this.name = (String) avObject.get("name");
            }
            if (avObject.get("sn") != null) {
                this.sn = (String) avObject.get("sn");
            }
            if (avObject.get("className") != null) {
                this.className = (String) avObject.get("className");
            }
            if (avObject.get("logo") != null) {
                this.logo = (AVFile) avObject.get("logo");
            }
            if (avObject.get("type") != null) {
                // The value must be an Integer to unbox into the int field; a Long here, for
                // example, throws ClassCastException.
                this.type = (Integer) avObject.get("type");
            }

            if (avObject.get("objectId") != null) {
                this.objectId = (String) avObject.get("objectId");
            }
            if (avObject.get("createdAt") != null) {
                // The dates must arrive as Strings; a Date object under these keys fails the cast.
                this.createdAt = (String) avObject.get("createdAt");
            }
            if (avObject.get("updatedAt") != null) {
                this.updatedAt = (String) avObject.get("updatedAt");
            }
        }
    }
}
