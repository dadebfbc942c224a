// Stand-in for the LeanCloud IM message base class.
package com.avos.avoscloud.im.v2;

/**
 * A message in a conversation. The conversation id, sender and time are set when it is sent.
 */
public class AVIMMessage {
    String conversationId;
    String from;
    long timestamp;

    public String getConversationId() {
        return conversationId;
    }

    /** The sender's client id (user objectId). */
    public String getFrom() {
        return from;
    }

    /** When it was sent, in ms. */
    public long getTimestamp() {
        return timestamp;
    }
}
