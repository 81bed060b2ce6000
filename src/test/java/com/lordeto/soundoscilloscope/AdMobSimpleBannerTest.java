/*
 * Checks that AdMobSimpleBanner puts a row holding an AdView either before or after the views
 * already in a layout, and that it can be built and destroyed without a layout.
 */
package com.lordeto.soundoscilloscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdMobSimpleBannerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each banner is wrapped in its own row, so the AdView is that row's first child.
     */
    private static boolean holdsBanner(View row) {
        return ((LinearLayout) row).getChildAt(0) instanceof AdView;
    }

    @Test
    public void bannerRowGoesFirstOrLast() {
        LinearLayout layout = new LinearLayout(context);
        layout.addView(new View(context));
        new AdMobSimpleBanner(context, layout, AdMobSimpleBanner.POSITION_FIRST);
        assertTrue(holdsBanner(layout.getChildAt(0)));
        // Position 1 puts the row last, after the placeholder view and the first banner row, at
        // index 2 of 3.
        new AdMobSimpleBanner(context, layout, 1);
        assertEquals(3, layout.getChildCount());
        assertTrue(holdsBanner(layout.getChildAt(2)));

        // A null layout must not throw, either when built or when destroyed.
        new AdMobSimpleBanner(context, null, AdMobSimpleBanner.POSITION_FIRST).destroy();
    }
}
