package com.startapp.android.publish;

/**
 * Stand-in for the StartApp ads SDK: told when a load ends.
 */
public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
