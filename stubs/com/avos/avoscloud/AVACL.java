/*
 * Stand-in for LeanCloud's AVACL: read/write grants per user id and for the public ("*"). The
 * in-process store keeps them with the row under "ACL"; nothing enforces them on one device.
 */
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

/**
 * Grants sit per id as access-name-to-boolean maps; toWire copies them for storage, and fromWire
 * rebuilds them, skipping non-map entries and counting any value but Boolean true as denied.
 */
public class AVACL {
    private final Map<String, Map<String, Object>> grants = new HashMap<String, Map<String, Object>>();

    public AVACL() {
    }

    private void grant(String id, String access, boolean allowed) {
        Map<String, Object> g = grants.get(id);
        if (g == null) {
            g = new HashMap<String, Object>();
            grants.put(id, g);
        }
        g.put(access, allowed);
    }

    public void setPublicReadAccess(boolean allowed) {
        grant("*", "read", allowed);
    }

    public void setPublicWriteAccess(boolean allowed) {
        grant("*", "write", allowed);
    }

    public void setReadAccess(AVUser user, boolean allowed) {
        grant(user.getObjectId(), "read", allowed);
    }

    public void setReadAccess(String userId, boolean allowed) {
        grant(userId, "read", allowed);
    }

    public void setWriteAccess(AVUser user, boolean allowed) {
        grant(user.getObjectId(), "write", allowed);
    }

    public void setWriteAccess(String userId, boolean allowed) {
        grant(userId, "write", allowed);
    }

    Map<String, Object> toWire() {
        Map<String, Object> m = new HashMap<String, Object>();
        for (Map.Entry<String, Map<String, Object>> e : grants.entrySet()) {
            m.put(e.getKey(), new HashMap<String, Object>(e.getValue()));
        }
        return m;
    }

    static AVACL fromWire(Map<?, ?> m) {
        AVACL acl = new AVACL();
        for (Map.Entry<?, ?> e : m.entrySet()) {
            if (e.getValue() instanceof Map) {
                for (Map.Entry<?, ?> g : ((Map<?, ?>) e.getValue()).entrySet()) {
                    acl.grant(String.valueOf(e.getKey()), String.valueOf(g.getKey()), Boolean.TRUE.equals(g.getValue()));
                }
            }
        }
        return acl;
    }
}
