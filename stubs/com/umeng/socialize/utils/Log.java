/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.utils.Log (the SDK is served by no package
 * registry): debug lines go to android.util.Log.
 */
package com.umeng.socialize.utils;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
