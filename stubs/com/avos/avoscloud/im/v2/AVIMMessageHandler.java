// Stand-in for the LeanCloud IM receiver of messages.
package com.avos.avoscloud.im.v2;

/**
 * Receives messages sent by others, on the main thread. Register it with
 * {@link AVIMMessageManager#registerMessageHandler} or
 * {@link AVIMMessageManager#registerDefaultMessageHandler}.
 */
public abstract class AVIMMessageHandler {

    /**
     * A message arrived. client is the receiving member's client; conversation is that client's
     * view of the conversation.
     */
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}
