// Stand-in for the LeanCloud IM connection-state listener. The conversations run inside this
// process, so the connection never pauses, resumes or goes offline and these are never called.
package com.avos.avoscloud.im.v2;

public abstract class AVIMClientEventHandler {

    public abstract void onConnectionPaused(AVIMClient client);

    public abstract void onConnectionResume(AVIMClient client);

    public abstract void onClientOffline(AVIMClient client, int code);
}
