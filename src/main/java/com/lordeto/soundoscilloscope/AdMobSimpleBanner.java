/*
 * Creates and loads one AdMob banner inside a LinearLayout the caller supplies, after the Mobile
 * Ads SDK reports it is initialized. The constructor starts initialization, and its completion
 * callback calls loadBanner. loadBanner inserts a horizontal wrapper layout into the parent at the
 * first or last slot and puts the banner in it. resume, pause and destroy pass lifecycle calls to
 * the banner and do nothing until it exists.
 */
package com.lordeto.soundoscilloscope;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdMobSimpleBanner {

    public static final int POSITION_FIRST = 0;
    public static final int POSITION_LAST = -1;

    private AdView banner;
    private LinearLayout parentLayout;
    private Context context;
    private boolean isLoaded;
    private int position;

    public AdMobSimpleBanner(Context appContext, LinearLayout layout, int position) {
        context = appContext;
        parentLayout = layout;
        this.position = position;
        // Any value other than POSITION_FIRST becomes POSITION_LAST, so a position of 3 is stored
        // as -1 and the banner is appended rather than placed at index 3.
        if (position != POSITION_FIRST) {
            this.position = POSITION_LAST;
        }

        MobileAds.initialize(appContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // With no parent there is nowhere to attach the ad, so no banner is created and
                // banner stays null.
                if (parentLayout != null) {
                    loadBanner();
                }
            }
        });
    }

    private void loadBanner() {
        LinearLayout.LayoutParams aParams;
        // Create an ad.
        LinearLayout adLayout = new LinearLayout(context);
        int adLayoutWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        int adLayoutHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        aParams = new LinearLayout.LayoutParams(adLayoutWidth, adLayoutHeight);
        adLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Index 0 puts the wrapper before all existing children, and -1 appends it after them.
        parentLayout.addView(adLayout, position, aParams);

        banner = new AdView(context);
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId(context.getResources().getString(R.string.admob_banner_ad_unit_id));
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Only this listener sets the flag, so it stays false if loading fails.
                isLoaded = true;
            }
        });

        aParams = new LinearLayout.LayoutParams(adLayoutWidth, adLayoutHeight);
        aParams.gravity = Gravity.CENTER;
        // LayoutParams margins are in pixels, not density-independent units.
        aParams.topMargin = 5;
        aParams.bottomMargin = 5;
        aParams.leftMargin = 20;
        aParams.rightMargin = 20;
        adLayout.addView(banner, aParams);

        AdRequest adRequest = new AdRequest.Builder().build();
        banner.loadAd(adRequest);
    }

    public void resume() {
        // banner stays null until the initialization callback has run loadBanner, so lifecycle
        // calls made before then are ignored.
        if (banner != null) {
            banner.resume();
        }
    }

    public void pause() {
        if (banner != null) {
            banner.pause();
        }
    }

    public void destroy() {
        if (banner != null) {
            banner.destroy();
        }
    }
}
