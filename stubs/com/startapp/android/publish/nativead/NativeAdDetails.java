package com.startapp.android.publish.nativead;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the StartApp ads SDK: one blank native ad; a click is only logged.
 */
public class NativeAdDetails {
    final int index;

    NativeAdDetails(int index) {
        this.index = index;
    }

    public void sendClick(Context context) {
        Log.i("StartAppStandIn", "ad click " + index);
    }
}
