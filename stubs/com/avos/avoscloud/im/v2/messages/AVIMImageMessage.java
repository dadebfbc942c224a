// Stand-in for the LeanCloud IM image message (type -2).
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageType;

import java.io.IOException;

@AVIMMessageType(type = -2)
public class AVIMImageMessage extends AVIMFileMessage {

    public AVIMImageMessage() {
    }

    /** The image file at localPath; throws if it cannot be read. */
    public AVIMImageMessage(String localPath) throws IOException {
        super(localPath);
    }
}
