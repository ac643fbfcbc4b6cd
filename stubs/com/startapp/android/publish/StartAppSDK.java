package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp ads SDK, which no package registry serves: it keeps the ids it is
 * started with and serves no ads of its own.
 */
public class StartAppSDK {
    public static String devId, appId;

    public static void init(Context context, String devId, String appId, boolean returnAds) {
        StartAppSDK.devId = devId;
        StartAppSDK.appId = appId;
    }
}
