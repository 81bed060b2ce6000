package com.google.android.gms.ads.reward;

/** Stand-in for the Google Mobile Ads SDK: a granted reward; the stand-in grants none. */
public interface RewardItem {
}
