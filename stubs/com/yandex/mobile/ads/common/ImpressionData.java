package com.yandex.mobile.ads.common;

/** Stand-in for the Yandex Mobile Ads SDK: data of a shown ad; the placeholder reports none. */
public class ImpressionData {
}
