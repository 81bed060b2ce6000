/*
 * Drives EULAPreference through start counting, licence acceptance and rating state, and
 * round-trips its four values through a SharedPreferences file under the key names the class
 * writes. Each test counts starts by calling CounterStarts repeatedly, then reads the answer of
 * RespondAssessment.
 */
package com.lordeto.soundoscilloscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EULAPreferenceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences saved = context.getSharedPreferences(EULAPreference.NAME_PREFERENCES, Context.MODE_PRIVATE);
    private final EULAPreference eula = new EULAPreference(context);

    /**
     * Each call stands for one app start.
     */
    private void count(int starts) {
        for (int i = 0; i < starts; i++)
            eula.CounterStarts();
    }

    @Test
    public void ratingIsAskedAfterHundredAcceptedStartsUntilRated() {
        count(200);
        // Starts before acceptance do not count toward the rating prompt.
        assertFalse(eula.RespondAssessment());
        eula.AcceptedEULA();
        count(200);
        // Each true answer uses up the count: 100 further starts are not enough, the 101st is, and
        // asking again at once gives false.
        assertTrue(eula.RespondAssessment());
        count(100);
        assertFalse(eula.RespondAssessment());
        count(1);
        assertTrue(eula.RespondAssessment());
        assertFalse(eula.RespondAssessment());
        // Once the app is rated, no number of starts brings the question back.
        eula.SetEstimatedState();
        count(200);
        assertFalse(eula.RespondAssessment());
    }

    @Test
    public void saveAndLoadKeepAllFourValues() {
        eula.AcceptedEULA();
        eula.SetEstimatedState();
        count(7);
        eula.SavePreferences(saved);
        assertFalse(saved.getBoolean("FIRST_START", true));
        assertTrue(saved.getBoolean("ACCEPT_EULA", false));
        assertTrue(saved.getBoolean("ESTIMATED", false));
        assertEquals(7, saved.getLong("NUMBER_OF_STARTS", 0));

        // Writing the file directly and loading it into a fresh instance shows that
        // LoadPreferences, not the constructor, reads the stored state: StateEULA stays false
        // until the load.
        saved.edit().putBoolean("ESTIMATED", false).putLong("NUMBER_OF_STARTS", 100).commit();
        EULAPreference loaded = new EULAPreference(context);
        assertFalse(loaded.StateEULA());
        loaded.LoadPreferences(saved);
        assertTrue(loaded.StateEULA());
        // 100 loaded starts plus one passes the threshold, matching the 101st start in the other
        // test.
        loaded.CounterStarts();
        assertTrue(loaded.RespondAssessment());

        // With ESTIMATED stored as true, even 200 starts bring no prompt.
        saved.edit().putBoolean("ESTIMATED", true).putLong("NUMBER_OF_STARTS", 200).commit();
        loaded.LoadPreferences(saved);
        assertFalse(loaded.RespondAssessment());
    }
}
