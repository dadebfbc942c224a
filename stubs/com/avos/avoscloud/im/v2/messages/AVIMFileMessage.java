// Stand-in for the LeanCloud IM base of the file-carrying messages (image, audio, video).
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * A message carrying a file. A local file becomes an AVFile, which is saved (uploaded to the
 * in-process store) when the message is sent, so receivers get its URL.
 */
public class AVIMFileMessage extends AVIMTypedMessage {

    @AVIMMessageField(name = "file")
    private AVFile file;

    @AVIMMessageField(name = "attrs")
    private Map<String, Object> attrs;

    public AVIMFileMessage() {
    }

    /** The file at localPath; throws if it cannot be read. */
    public AVIMFileMessage(String localPath) throws IOException {
        this.file = AVFile.withAbsoluteLocalPath(new File(localPath).getName(), localPath);
    }

    public AVIMFileMessage(AVFile file) {
        this.file = file;
    }

    public AVFile getAVFile() {
        return file;
    }

    /** The file's URL; null until the file is saved. */
    public String getFileUrl() {
        return file == null ? null : file.getUrl();
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }
}
