package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for the Umeng feedback service (an outside service, not rebuilt here): there is no
 * feedback screen or server, so both calls do nothing.
 */
public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
	}

	public void sync() {
	}
}
