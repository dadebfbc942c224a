// Stand-in for the QiYu (Unicorn) customer-service SDK, an outside service. It keeps the user info
// and the chat-opening requests it is given, for tests to read, and opens nothing.
package com.qiyukf.unicorn.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {

    private static YSFUserInfo userInfo;
    private static final List<ServiceRequest> SERVICE_REQUESTS = new ArrayList<ServiceRequest>();

    /** Keeps the info; null clears it (log-out). */
    public static void setUserInfo(YSFUserInfo info) {
        userInfo = info;
    }

    /** The info last set, or null. */
    public static YSFUserInfo getUserInfo() {
        return userInfo;
    }

    /** Records the request in {@link #getServiceRequests()}; no screen is opened. */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        SERVICE_REQUESTS.add(new ServiceRequest(title, source));
    }

    /** Every openServiceActivity call so far, oldest first. Tests read and clear it. */
    public static List<ServiceRequest> getServiceRequests() {
        return SERVICE_REQUESTS;
    }

    /** One openServiceActivity call. */
    public static class ServiceRequest {
        public final String title;
        public final ConsultSource source;

        ServiceRequest(String title, ConsultSource source) {
            this.title = title;
            this.source = source;
        }
    }
}
