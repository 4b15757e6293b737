package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

/**
 * Stand-in for the Umeng share SDK's Tencent Weibo sign-on handler.
 */
public class TencentWBSsoHandler extends UMSsoHandler {
}
