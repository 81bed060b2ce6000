package com.yandex.mobile.ads.common;

/** Stand-in for the Yandex Mobile Ads SDK: why a load failed; the placeholder never fails. */
public class AdRequestError {
}
