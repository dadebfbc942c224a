// Stand-in for the LeanCloud IM listener of conversation membership changes.
package com.avos.avoscloud.im.v2;

import java.util.List;

/**
 * Told, on the main thread, about membership changes, once for each open client concerned (see
 * AVIMConversation). Set it with {@link AVIMMessageManager#setConversationEventHandler}.
 */
public abstract class AVIMConversationEventHandler {

    /** members left (quit, or were kicked by operatorId); told to the members that remain. */
    public abstract void onMemberLeft(AVIMClient client, AVIMConversation conversation, List<String> members, String operatorId);

    /** members joined (created with, added by or joined by operatorId); told to every member. */
    public abstract void onMemberJoined(AVIMClient client, AVIMConversation conversation, List<String> members, String operatorId);

    /** This client was kicked by operatorId. */
    public abstract void onKicked(AVIMClient client, AVIMConversation conversation, String operatorId);

    /** This client was added by operatorId (someone else). */
    public abstract void onInvited(AVIMClient client, AVIMConversation conversation, String operatorId);
}
