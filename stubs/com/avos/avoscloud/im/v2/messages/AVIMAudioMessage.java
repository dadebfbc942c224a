// Stand-in for the LeanCloud IM audio (voice) message (type -3).
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageType;

import java.io.IOException;

@AVIMMessageType(type = -3)
public class AVIMAudioMessage extends AVIMFileMessage {

    public AVIMAudioMessage() {
    }

    /** The audio (voice) file at localPath; throws if it cannot be read. */
    public AVIMAudioMessage(String localPath) throws IOException {
        super(localPath);
    }
}
