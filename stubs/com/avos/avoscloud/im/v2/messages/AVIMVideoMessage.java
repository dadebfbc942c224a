// Stand-in for the LeanCloud IM video message (type -4).
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.im.v2.AVIMMessageType;

@AVIMMessageType(type = -4)
public class AVIMVideoMessage extends AVIMFileMessage {

    public AVIMVideoMessage() {
    }

    /** A message carrying an already saved (or remote) video file. */
    public AVIMVideoMessage(AVFile file) {
        super(file);
    }
}
