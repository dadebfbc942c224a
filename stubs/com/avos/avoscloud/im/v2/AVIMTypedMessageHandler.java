// Stand-in for the LeanCloud IM receiver of typed messages.
package com.avos.avoscloud.im.v2;

/**
 * Receives typed messages of class T (register it for T.class), on the main thread.
 */
public abstract class AVIMTypedMessageHandler<T extends AVIMTypedMessage> extends AVIMMessageHandler {

    public void onMessage(T message, AVIMConversation conversation, AVIMClient client) {
    }
}
