package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

/**
 * Stand-in for the Umeng share SDK's Sina sign-on handler.
 */
public class SinaSsoHandler extends UMSsoHandler {
}
