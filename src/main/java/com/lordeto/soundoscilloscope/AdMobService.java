/*
 * Decides at construction whether to place an AdMob banner in the given layout, using two values
 * kept in private shared preferences: a count of remaining ad-free runs and a time before which
 * banners stay hidden. When a banner is shown, a button is added once its ad loads; the button
 * opens a dialog that either loads a rewarded video, whose reward hides ads for three runs and
 * seven days, or hides them for ten minutes. disableAdMobBanner writes both values and removes the
 * views, and the owner forwards resume, pause and destroy to the ad objects.
 */
package com.lordeto.soundoscilloscope;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Date;

public class AdMobService {
    Context context;
    private RewardedVideoAd rewardedVideoAd;
    private AdRequest mAdRequest;
    private AdView banner;
    private Button btnDisableAd;
    private LinearLayout layout;
    private SharedPreferences adMobShared;

    /**
     * Preference keys for the remaining ad-free runs and the epoch-millisecond time until which
     * the banner stays hidden.
     */
    public static final String RUNS_PERMIT_BANNER = "runs_permit_banner";
    public static final String TIME_PERMIT_BANNER = "time_permit_banner";
    public static final String AD_MOB_PREFERENCES = "ad_mob_preferences";
    /**
     * 1000 * 60 * 60 * 24 is computed in int arithmetic as 86,400,000, which fits before widening
     * to long.
     */
    public static final long DATE_DAY_IN_MS = 1000 * 60 * 60 * 24;
    public static final long DATE_MIN_IN_MS = 1000 * 60;
    /**
     * Runs granted after a reward; the short choice grants none.
     */
    public static final long RUN_DISABLE_ADMOB = 3;
    public static final boolean LONG_TIME = true;
    public static final boolean SHORT_TIME = false;
    /**
     * Seven days is 604,800,000 ms; the ten minutes below is 600,000 ms.
     */
    public static final long TIME_LONG_DISABLE_ADMOB_MS = 7 * DATE_DAY_IN_MS;
    public static final long TIME_SHORT_DISABLE_ADMOB_MS = 10 * DATE_MIN_IN_MS;

    /**
     * The video is shown as soon as it finishes loading, so the load request from the dialog is
     * what starts playback.
     */
    private RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            if (rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {

        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            // Only a granted reward earns the long suppression; the close callback does nothing,
            // so closing early leaves the banner in place.
            disableAdMobBanner(LONG_TIME);
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {

        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };

    /**
     * Each construction counts as one run for the countdown. With a null layout nothing is counted
     * or shown, and banner and rewardedVideoAd stay null.
     */
    public AdMobService(Context context, final LinearLayout layout) {
        this.context = context;
        this.layout = layout;
        adMobShared = this.context.getSharedPreferences(AD_MOB_PREFERENCES, Context.MODE_PRIVATE);
        long timePermitBanner = adMobShared.getLong(TIME_PERMIT_BANNER, 0);
        long runsPermitBanner = adMobShared.getLong(RUNS_PERMIT_BANNER, 0);
        banner = null;
        Date date = new Date();
        if (this.layout != null) {
            // While runs remain, the stored time is not consulted: after a reward stores 3, the
            // next three constructions store 2, 1 and 0 and show nothing, and only the fourth
            // compares the time.
            if (runsPermitBanner != 0) {
                adMobShared.edit().putLong(RUNS_PERMIT_BANNER, runsPermitBanner - 1).apply();
            } else if (timePermitBanner < date.getTime()) {
                btnDisableAd = new Button(this.context);
                btnDisableAd.setText(this.context.getResources().getString(R.string.btnCloseAdText));
                LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                        .WRAP_CONTENT);
                btnParams.gravity = Gravity.CENTER;
                btnParams.topMargin = 5;
                btnParams.bottomMargin = 5;
                btnParams.leftMargin = 20;
                btnParams.rightMargin = 20;
                btnDisableAd.setLayoutParams(btnParams);
                btnDisableAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        acceptRevardVideoDialog();
                    }
                });
                // The rewarded video instance is created only here, together with the button, so
                // loadRewardVideo is reachable only when it exists.
                MobileAds.initialize(context, context.getString(R.string.admob_app_id));
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
                rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
                mAdRequest = new AdRequest.Builder().build();
                banner = new AdView(this.context);
                banner.setAdSize(AdSize.BANNER);
                banner.setAdUnitId(this.context.getResources().getString(R.string.admob_banner_ad_unit_id));
                // The button waits for a loaded ad, so a failed load leaves only the empty banner
                // view.
                banner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The banner may load again on refresh; add the button only once
                        if (layout != null && btnDisableAd != null && btnDisableAd.getParent() == null)
                            layout.addView(btnDisableAd);
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                        .WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.topMargin = 5;
                params.bottomMargin = 5;
                params.leftMargin = 20;
                params.rightMargin = 20;
                // The banner is added before the button, which therefore follows it in the
                // layout's child order.
                this.layout.addView(banner, params);
                banner.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    private void acceptRevardVideoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.dialogRevardedVideoHeader));
        builder.setMessage(context.getResources().getString(R.string.dialogRevardedVideoText));
        builder.setPositiveButton(context.getResources().getString(R.string.btnStartRevardedVideo), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Loading is asynchronous, hence the toast asking the user to wait.
                        loadRewardVideo();
                        Toast toast = Toast.makeText(context,
                                context.getResources().getString(R.string.toastWaitLoadedVideo), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.btnCancelRevardedVideo), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining still hides the banner, but for ten minutes with zero runs, so
                        // the first construction after that window shows it again.
                        disableAdMobBanner(SHORT_TIME);
                    }
                });
        builder.show();
    }

    /**
     * true (LONG_TIME) stores now plus seven days and 3 runs; false (SHORT_TIME) stores now plus
     * ten minutes and 0 runs, e.g. a reward at time T stores T + 604,800,000.
     */
    public void disableAdMobBanner(boolean time) {
        Date date = new Date();
        long disableTime;
        long disableRuns;
        if (time) {
            disableTime = date.getTime() + TIME_LONG_DISABLE_ADMOB_MS;
            disableRuns = RUN_DISABLE_ADMOB;
        } else {
            disableTime = date.getTime() + TIME_SHORT_DISABLE_ADMOB_MS;
            disableRuns = 0;
        }
        // Both values are overwritten, so a short disable discards any runs left from an earlier
        // reward.
        adMobShared.edit().putLong(TIME_PERMIT_BANNER, disableTime).apply();
        adMobShared.edit().putLong(RUNS_PERMIT_BANNER, disableRuns).apply();
        // Removal affects only the current layout; the stored values take effect on later
        // constructions.
        if (this.layout != null) {
            if (banner != null)
                layout.removeView(banner);
            if (btnDisableAd != null)
                layout.removeView(btnDisableAd);
        }
    }

    /**
     * Reuses the request built in the constructor; the listener shows the video once it loads.
     */
    private void loadRewardVideo() {
        rewardedVideoAd.loadAd(context.getString(R.string.admob_revard_video_id), mAdRequest);
    }

    /**
     * Each lifecycle forwarder skips objects that were never created because no banner was due.
     */
    public void resume() {
        if (banner != null)
            banner.resume();
        if (rewardedVideoAd != null)
            rewardedVideoAd.resume(context);
    }

    public void pause() {
        if (banner != null)
            banner.pause();
        if (rewardedVideoAd != null)
            rewardedVideoAd.pause(context);
    }

    public void destroy() {
        if (banner != null)
            banner.destroy();
        if (rewardedVideoAd != null)
            rewardedVideoAd.destroy(context);
    }
}
