// Stand-in for the LeanCloud IM error. As for AVException, its message is the JSON
// {"code":<n>,"error":"<text>"}; getAppCode() is the app-level code (3322, 3323, 3324, 101: see
// AVIMConversation), or the code of the store call that failed.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

public class AVIMException extends AVException {

    private final int appCode;

    AVIMException(int appCode, String error) {
        super(appCode, error);
        this.appCode = appCode;
    }

    /** Wraps a failed store call; its JSON message becomes the error text. */
    AVIMException(AVException cause) {
        super(cause.getCode(), cause.getMessage());
        this.appCode = cause.getCode();
        initCause(cause);
    }

    public int getAppCode() {
        return appCode;
    }
}
