package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng share service (an outside service, not rebuilt here). It holds what the
 * app sets; as on a device with no share platform, opening the share panel or posting a share
 * does nothing.
 */
public class UMSocialService {
	String mShareContent;
	UMImage mShareMedia;
	private SocializeConfig mConfig = new SocializeConfig();

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setShareMedia(UMImage media) {
		mShareMedia = media;
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void openShare(Activity activity, boolean forceLogin) {
	}

	/**
	 * The listener is never called, so neither onStart nor onComplete fires, as the real service
	 * would.
	 */
	public void postShareMulti(Context context, SocializeListeners.MulStatusListener listener,
			SHARE_MEDIA... platforms) {
	}
}
