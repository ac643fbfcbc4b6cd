package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK, which no package registry serves: it only counts the
 * open sessions and sends nothing.
 */
public class FlurryAgent {
    public static String apiKey;
    public static int openSessions;

    public static void init(Context context, String apiKey) {
        FlurryAgent.apiKey = apiKey;
    }

    public static void onStartSession(Context context) {
        openSessions++;
    }

    public static void onEndSession(Context context) {
        openSessions--;
    }
}
