package com.startapp.android.publish.nativead;

/**
 * Stand-in for the StartApp ads SDK: how many native ads a load asks for.
 */
public class NativeAdPreferences {
    int adsNumber = 1;

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
        return this;
    }
}
