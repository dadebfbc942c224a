/*
 * Part of the LeanCloud stand-in (no SDK counterpart): installs the cloud functions and save rules
 * on the in-process store, one class per area: CloudFeed (timeline, likes, comments, shares,
 * notifications), CloudFriends (friend requests, accepting, visitors), CloudAccount (users, ZM id,
 * invitations, companies, fan adding) and CloudMoney (earnings, bank cards, withdrawals, VIP
 * orders). CloudSupport holds what they share.
 */
package com.avos.avoscloud;

public final class CloudCode {
    private CloudCode() {
    }

    /** Called by LocalServer at start and after every reset. */
    public static void install(LocalServer server) {
        CloudFeed.install(server);
        CloudFriends.install(server);
        CloudAccount.install(server);
        CloudMoney.install(server);
    }
}
