package com.yandex.mobile.ads.common;

/** Stand-in for the Yandex Mobile Ads SDK: told when initialisation is complete. */
public interface InitializationListener {
    void onInitializationCompleted();
}
