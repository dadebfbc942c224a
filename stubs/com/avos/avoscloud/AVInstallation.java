/*
 * Stand-in for LeanCloud's AVInstallation: this device's "_Installation" row in the in-process
 * store, with an installation id that stays the same for the life of the process.
 */
package com.avos.avoscloud;

import java.util.UUID;

public class AVInstallation extends AVObject {
    private static AVInstallation current;
    private static final String INSTALLATION_ID = UUID.randomUUID().toString().replace("-", "");

    private AVInstallation() {
        super("_Installation");
        put("installationId", INSTALLATION_ID);
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
        }
        return current;
    }

    static synchronized void forget() {
        current = null;
    }

    public String getInstallationId() {
        return INSTALLATION_ID;
    }
}
