// Stand-in for the LeanCloud IM callback of AVIMConversationQuery.findInBackground.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;

import java.util.List;

/** Called on the main thread; e is null on success, and then the list is never null. */
public abstract class AVIMConversationQueryCallback {
    public abstract void done(List<AVIMConversation> conversations, AVIMException e);
}
