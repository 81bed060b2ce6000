/*
 * Checks under Robolectric that AdMobService adds an AdView and a hide button to the layout it is
 * given, and that the button opens a rewarded-video dialog. It also checks that each way of hiding
 * the banner stores a deadline and a run count in preferences. Each test builds a fresh service on
 * the shared activity and layout, then reads the preferences file the service writes, so the
 * assertions see what it stored.
 */
package com.lordeto.soundoscilloscope;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdMobServiceTest {
    /**
     * The activity is built first because the preferences and layout fields that follow are made
     * from it, in declaration order.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final SharedPreferences saved = activity.getSharedPreferences(AdMobService.AD_MOB_PREFERENCES, Context.MODE_PRIVATE);
    private final LinearLayout layout = new LinearLayout(activity);

    /**
     * The service places its hide button at index 1, after the banner at 0. Clicking it shows the
     * dialog, which ShadowDialog returns as the latest one.
     */
    private AlertDialog openDialog() {
        ((Button) layout.getChildAt(1)).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling the main looper runs whatever the click posted, so layout and preference changes are
     * done before the caller asserts.
     */
    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerGetsHideButtonWhoseCancelHidesForTenMinutes() {
        new AdMobService(activity, layout);
        assertEquals(2, layout.getChildCount());
        AdView banner = (AdView) layout.getChildAt(0);
        assertEquals(activity.getString(R.string.btnCloseAdText), ((Button) layout.getChildAt(1)).getText().toString());
        banner.loadAd(new AdRequest.Builder().build());
        // Loading an ad must neither add nor remove children, so the layout still holds only the
        // banner and the button.
        assertEquals(2, layout.getChildCount());

        AlertDialog dialog = openDialog();
        assertEquals(activity.getString(R.string.dialogRevardedVideoHeader),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.dialogRevardedVideoText),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Taken just before the press. The stored deadline may differ from now plus 600000 ms by
        // up to 1000 ms.
        long now = System.currentTimeMillis();
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, layout.getChildCount());
        assertEquals(now + 10 * 60 * 1000, saved.getLong(AdMobService.TIME_PERMIT_BANNER, 0), 1000);
        // The default of -1 tells an unwritten key apart from a stored run count of zero.
        assertEquals(0, saved.getLong(AdMobService.RUNS_PERMIT_BANNER, -1));
    }

    @Test
    public void startAsksForVideoThatNeverArrives() {
        new AdMobService(activity, layout);
        // No rewarded video loads here, so accepting only shows the wait toast. The banner, the
        // button and the deadline all stay as they were.
        press(openDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.toastWaitLoadedVideo), ShadowToast.getTextOfLatestToast());
        assertEquals(2, layout.getChildCount());
        assertEquals(0, saved.getLong(AdMobService.TIME_PERMIT_BANNER, 0));
    }

    @Test
    public void rewardHidesForSevenDaysAndThreeRuns() {
        long now = System.currentTimeMillis();
        // LONG_TIME is the reward path: a deadline 604800000 ms ahead, together with three runs.
        new AdMobService(activity, layout).disableAdMobBanner(AdMobService.LONG_TIME);
        assertEquals(0, layout.getChildCount());
        assertEquals(now + 7 * 24 * 3600 * 1000L, saved.getLong(AdMobService.TIME_PERMIT_BANNER, 0), 1000);
        assertEquals(3, saved.getLong(AdMobService.RUNS_PERMIT_BANNER, 0));

        LinearLayout next = new LinearLayout(activity);
        // A second service finds the stored permit with runs left, adds nothing to its layout and
        // spends one run, so 3 becomes 2.
        new AdMobService(activity, next);
        assertEquals(0, next.getChildCount());
        assertEquals(2, saved.getLong(AdMobService.RUNS_PERMIT_BANNER, 0));
    }
}
