package com.yandex.mobile.ads.common;

/** Stand-in for the Yandex Mobile Ads SDK: a request for an ad, with nothing to set. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
