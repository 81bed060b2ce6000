package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK: a banner's events that are overridden as needed. */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
