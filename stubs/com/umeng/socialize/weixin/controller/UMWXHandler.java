/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.weixin.controller.UMWXHandler (the SDK is
 * served by no package registry): registering the WeChat platform has no effect on the stand-in
 * service.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void addToSocialSDK() {
    }

    public void setRefreshTokenAvailable(boolean available) {
    }
}
