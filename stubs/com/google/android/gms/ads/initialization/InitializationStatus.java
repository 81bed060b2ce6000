package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads SDK: the state after initialisation, with nothing to read. */
public class InitializationStatus {
}
