package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.UMSsoHandler;

/**
 * Stand-in for the Umeng share SDK's settings; no platform can be signed into here, so no sign-on
 * handler is ever returned.
 */
public class SocializeConfig {

	/**
	 * The handler is dropped, unlike in the real config, which keeps it for getSsoHandler.
	 */
	public void setSsoHandler(UMSsoHandler handler) {
	}

	public void supportWXPlatform(Context context, String appId, String url) {
	}

	public void supportWXCirclePlatform(Context context, String appId, String url) {
	}

	public void supportQQPlatform(Context context, String url) {
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
