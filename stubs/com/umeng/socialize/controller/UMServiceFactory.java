/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.controller.UMServiceFactory (the SDK is
 * served by no package registry). The service it returns answers as a sign-in service that cannot be
 * reached: authorisation fails with onError and platform info with a non-200 status. Only a test's
 * own call to setTestProfile makes it answer a profile for one platform.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

    /**
     * The status getPlatformInfo reports without a profile (HTTP's "service unavailable").
     */
    private static final int STATUS_UNREACHABLE = 503;

    private static final Map<SHARE_MEDIA, Bundle> AUTH_RESULTS = new HashMap<SHARE_MEDIA, Bundle>();
    private static final Map<SHARE_MEDIA, Map<String, Object>> PROFILES =
            new HashMap<SHARE_MEDIA, Map<String, Object>>();

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UnreachableService();
    }

    /**
     * For tests only: makes doOauthVerify on the platform complete with authResult and
     * getPlatformInfo complete with status 200 and info. Null arguments take the answer back.
     */
    public static synchronized void setTestProfile(SHARE_MEDIA platform, Bundle authResult,
            Map<String, Object> info) {
        AUTH_RESULTS.put(platform, authResult);
        PROFILES.put(platform, info);
    }

    private static synchronized Bundle authResult(SHARE_MEDIA platform) {
        Bundle result = AUTH_RESULTS.get(platform);
        return result == null ? null : new Bundle(result);
    }

    private static synchronized Map<String, Object> profile(SHARE_MEDIA platform) {
        Map<String, Object> info = PROFILES.get(platform);
        return info == null ? null : new HashMap<String, Object>(info);
    }

    private static class UnreachableService implements UMSocialService {

        /**
         * Reports on the main thread, after the caller returns, as the SDK does.
         */
        @Override
        public void doOauthVerify(Context context, final SHARE_MEDIA platform,
                final SocializeListeners.UMAuthListener listener) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(platform);
                    Bundle result = authResult(platform);
                    if (result != null) {
                        listener.onComplete(result, platform);
                    } else {
                        listener.onError(new SocializeException(platform + " sign-in service unreachable"),
                                platform);
                    }
                }
            });
        }

        @Override
        public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
                final SocializeListeners.UMDataListener listener) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                    Map<String, Object> info = profile(platform);
                    if (info != null) {
                        listener.onComplete(200, info);
                    } else {
                        listener.onComplete(STATUS_UNREACHABLE, null);
                    }
                }
            });
        }
    }
}
