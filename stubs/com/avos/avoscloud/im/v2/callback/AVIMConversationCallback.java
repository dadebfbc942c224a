// Stand-in for the LeanCloud IM callback of conversation operations (send, members, info).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

/** Called on the main thread; e is null on success. */
public abstract class AVIMConversationCallback {
    public abstract void done(AVIMException e);
}
