package com.yandex.mobile.ads.common;

import android.content.Context;

/**
 * Stand-in for the Yandex Mobile Ads SDK entry point (the SDK is not served here): initialisation
 * has nothing to set up and completes at once.
 */
public class MobileAds {
    public static void initialize(Context context, InitializationListener listener) {
        listener.onInitializationCompleted();
    }
}
