package com.lordeto.soundoscilloscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void microphoneHearsTone() {
        ShadowAudioRecord.setSource(new Tone(1000, 8000));
    }

    @After
    public void microphoneOff() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void opensWithGraphAndSixButtons() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        MainActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.graphOscil) instanceof Graph);
        int[] ids = {R.id.timeInc, R.id.timeDec, R.id.scaleInc, R.id.scaleDec, R.id.viewMode, R.id.run};
        for (int id : ids)
            assertTrue(((Button) activity.findViewById(id)).getText().length() > 0);
        assertEquals("Osc", ((Button) activity.findViewById(R.id.viewMode)).getText().toString());
        controller.pause().stop().destroy();
    }
}
