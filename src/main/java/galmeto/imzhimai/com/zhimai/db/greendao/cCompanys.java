/*
 * Holds one company row for cCompanysDao. id is the local table key, while objectId, name, sn,
 * logo and type are copied from a server map by fromAVObject. The DAO builds rows with the
 * six-argument constructor, whose parameters follow the same order as the Properties ordinals.
 */
package galmeto.imzhimai.com.zhimai.db.greendao;

import com.avos.avoscloud.AVFile;

import java.util.HashMap;
import java.util.Map;

/**
 * Local copy of one company (server class "Company").
 */
public class cCompanys {

    /**
     * fromAVObject never sets this key, so a row filled only from a server map has a null id and
     * gets one from SQLite when inserted.
     */
    private Long id;
    private String objectId;
    private String name;
    private String sn;
    /**
     * Holds a url string, not the file object.
     */
    private String logo;
    private Integer type;

    public cCompanys() {
    }

    public cCompanys(Long id) {
        this.id = id;
    }

    public cCompanys(Long id, String objectId, String name, String sn, String logo, Integer type) {
        this.id = id;
        this.objectId = objectId;
        this.name = name;
        this.sn = sn;
        this.logo = logo;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Fills this row from one company entry of the "getAllCompany" result. Keys with null values
     * are skipped; logo is kept as its url.
     */
    public void fromAVObject(HashMap<String, Object> avObject) {
        if (avObject == null) {
            return;
        }
        // A missing or null key leaves the field as it was, so calling this on a filled row
        // overwrites only the keys that are present. A non-String value throws ClassCastException.
        if (avObject.get("objectId") != null) {
            this.objectId = (String) avObject.get("objectId");
        }
        if (avObject.get("name") != null) {
            this.name = (String) avObject.get("name");
        }
        if (avObject.get("sn") != null) {
            this.sn = (String) avObject.get("sn");
        }
        // logo may arrive as an AVFile or as a plain map with a url entry; any other form leaves
        // logo unchanged.
        Object logo = avObject.get("logo");
        if (logo instanceof AVFile) {
            this.logo = ((AVFile) logo).getUrl();
        } else if (logo instanceof Map) {
            this.logo = (String) ((Map) logo).get("url");
        }
        if (avObject.get("type") != null) {
            // Accepts any Number, so 3 and 3.0 both store 3, and a fraction such as 3.7 is cut
            // toward zero to 3.
            this.type = ((Number) avObject.get("type")).intValue();
        }
    }

}
