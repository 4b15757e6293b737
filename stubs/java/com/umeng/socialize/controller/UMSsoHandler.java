package com.umeng.socialize.controller;

import android.content.Intent;

/**
 * Stand-in for the Umeng share SDK's single-sign-on handler; there is no sign-in to finish.
 */
public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
