/*
 * Stand-in for LeanCloud's FeedbackAgent: there is no feedback service here, so asking for the
 * feedback thread opens nothing and is only recorded (LocalServer.feedbackRequests()).
 */
package com.avos.avoscloud.feedback;

import android.content.Context;

import com.avos.avoscloud.LocalServer;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void startDefaultThreadActivity() {
        LocalServer.get().recordFeedbackRequest();
    }
}
