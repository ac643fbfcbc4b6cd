package com.startapp.android.publish;

/**
 * Stand-in for the StartApp ads SDK: the ad handed to an AdEventListener.
 */
public interface Ad {
}
