/*
 * Part of the LeanCloud stand-in (no SDK counterpart): installs the cloud functions and save hooks
 * on the in-process store. Filled by part 2.
 */
package com.avos.avoscloud;

public final class CloudCode {
    private CloudCode() {
    }

    /** Called by LocalServer at start and after every reset. Filled by part 2. */
    public static void install(LocalServer server) {
    }
}
