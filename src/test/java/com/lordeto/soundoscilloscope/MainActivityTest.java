/*
 * Starts MainActivity under Robolectric with a shadow microphone that plays a Tone. Checks the
 * licence dialog, the microphone permission flow, recording into the Graph, the control buttons
 * and touch gestures. Each test grants or withholds RECORD_AUDIO before calling open, because the
 * activity's startup depends on it. The After method tears the activity down and removes the tone,
 * so nothing carries over into the next test.
 */
package com.lordeto.soundoscilloscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.yandex.mobile.ads.banner.BannerAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The tone's reads count is how tests tell whether recording is running.
     */
    private final Tone tone = new Tone(1000, 8000);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Graph graph;

    @Before
    public void microphoneHearsTone() {
        // Installed before any activity is built, so the first microphone read already hears the
        // tone.
        ShadowAudioRecord.setSource(tone);
    }

    @After
    public void closeApp() {
        // Null when a test never called open.
        if (controller != null)
            controller.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
    }

    private void open() {
        // visible() attaches the window so views get real sizes, which the bitmap drawing and
        // pixel checks depend on.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        activity = controller.get();
        graph = activity.findViewById(R.id.graphOscil);
    }

    private String text(int id) {
        return activity.getString(id);
    }

    private String label(int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Sleeps in real time, since recording runs on its own thread, then idles the main looper so
     * that messages posted from that thread are handled. It works in steps of 50 ms, so 300 ms is
     * six rounds.
     */
    private void runFor(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void opensWithGraphButtonsAndBannerRow() {
        open();
        int[] ids = {R.id.timeInc, R.id.timeDec, R.id.scaleInc, R.id.scaleDec, R.id.viewMode, R.id.run};
        for (int id : ids)
            assertFalse(label(id).isEmpty());
        assertEquals(text(R.string.viewModeOscill), label(R.id.viewMode));
        assertEquals(text(R.string.pause), label(R.id.run));
        // The banner sits in a horizontal row that is the first child of adLayout. A nonzero
        // height shows the row was measured and laid out.
        LinearLayout row = (LinearLayout) ((ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0);
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        assertTrue(row.getChildAt(0) instanceof BannerAdView);
        assertTrue(row.getChildAt(0).getHeight() > 0);
        // A pause and resume with the banner in place must not throw.
        controller.pause().resume();
    }

    @Test
    public void firstStartAsksLicenceAcceptStoresConsent() {
        // Granted beforehand so that no permission request gets in the way of the dialog checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is not cancelable, so back cannot get around the choice.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(text(R.string.dialog_EULA_header),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(text(R.string.dialog_EULA_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No intro toast appears while the licence is unanswered.
        assertNull(ShadowToast.getLatestToast());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences saved = activity.getSharedPreferences(EULAPreference.NAME_PREFERENCES, Context.MODE_PRIVATE);
        assertTrue(saved.getBoolean("ACCEPT_EULA", false));
        assertFalse(saved.getBoolean("FIRST_START", true));

        // After acceptance, a pause and resume shows no new dialog, only the intro toast.
        controller.pause().resume();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(text(R.string.intro), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void declineFinishesWithoutConsent() {
        open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining finishes the activity and leaves ACCEPT_EULA unset.
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences(EULAPreference.NAME_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean("ACCEPT_EULA", false));
    }

    @Test
    public void asksForMicrophoneAndWarnsOnlyWhenDenied() throws Exception {
        open();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 is the one the results below must carry.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        runFor(300);
        // Without the permission, nothing reads the microphone.
        assertEquals(0, tone.reads);

        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(text(R.string.permError_recordAudio), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant adds no toast of its own, so the count stays at the denial's single toast.
        assertEquals(1, ShadowToast.shownToastCount());
        // the permission dialog pauses the app, which resumes once it is answered
        controller.pause().resume();
        runFor(300);
        assertTrue(tone.reads > 0);
    }

    @Test
    public void grantedMicrophoneIsNotAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void recordingReachesGraphUntilPause() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        // The zero line is 2 px plus five divisions of height/11, matching 2 + 5·30 = 152 on the
        // 330 px Graph of GraphTest.
        int axis = 2 + 5 * (graph.getHeight() / 11);
        draw();
        runFor(700);
        assertTrue(tone.reads >= 2);
        assertTrue(shadowOf(graph).wasInvalidated());
        Bitmap screen = draw();
        int span = 0;
        // Scanning starts one px past the first division and stays between a fifth and ten
        // elevenths of the height, clear of the text rows.
        for (int x = graph.getWidth() / 11 + 1; x < graph.getWidth(); x++)
            for (int y = graph.getHeight() / 5; y < graph.getHeight() * 10 / 11; y++)
                if (GraphTest.isTrace(screen.getPixel(x, y)))
                    span = Math.max(span, Math.abs(y - axis));
        // 8000 at 10000 per division
        assertEquals(0.8 * (graph.getHeight() / 11), span, 2);

        controller.pause();
        // The first 400 ms lets any read already under way finish before the count is taken; the
        // next 600 ms must add none.
        runFor(400);
        int reads = tone.reads;
        runFor(600);
        assertEquals(reads, tone.reads);
        controller.resume();
        runFor(400);
        assertTrue(tone.reads > reads);
    }

    @Test
    public void viewModeCyclesOscDbFft() {
        open();
        Button viewMode = activity.findViewById(R.id.viewMode);
        int[] labels = {R.string.viewModeDB, R.string.viewModeFFT, R.string.viewModeOscill};
        for (int i = 0; i < 3; i++) {
            viewMode.performClick();
            // View modes are numbered 0, 1 and 2 in cycle order, with the oscilloscope at 0. The
            // button label names the mode now shown.
            assertEquals((i + 1) % 3, graph.getViewMode());
            assertEquals(text(labels[i]), viewMode.getText().toString());
        }
    }

    @Test
    public void scaleButtonsStepThroughTablesAndHoldAtEnds() {
        open();
        int[] times = {100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000, 200000, 500000, 1000000, 2000000};
        Button timeInc = activity.findViewById(R.id.timeInc), timeDec = activity.findViewById(R.id.timeDec);
        timeInc.performClick();
        timeInc.performClick();
        // Presses past the table's last entry hold at 2000000 us.
        assertEquals(2000000, graph.timeScale);
        for (int i = times.length - 2; i >= 0; i--) {
            timeDec.performClick();
            assertEquals(times[i], graph.timeScale);
        }
        timeDec.performClick();
        assertEquals(100, graph.timeScale);

        int[] amps = {10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000};
        Button scaleInc = activity.findViewById(R.id.scaleInc), scaleDec = activity.findViewById(R.id.scaleDec);
        // scaleDec moves ampScale up the table toward 10000 and scaleInc moves it down toward 10,
        // the reverse of the time buttons. Both hold at the ends.
        scaleDec.performClick();
        assertEquals(10000, graph.ampScale);
        for (int i = amps.length - 2; i >= 0; i--) {
            scaleInc.performClick();
            assertEquals(amps[i], graph.ampScale);
        }
        scaleInc.performClick();
        assertEquals(10, graph.ampScale);
        scaleDec.performClick();
        assertEquals(20, graph.ampScale);
    }

    @Test
    public void runButtonPausesAndResumes() {
        open();
        Button run = activity.findViewById(R.id.run);
        run.performClick();
        assertTrue(graph.getPauseState());
        assertEquals(text(R.string.run), run.getText().toString());
        run.performClick();
        assertFalse(graph.getPauseState());
        assertEquals(text(R.string.pause), run.getText().toString());
    }

    /**
     * Event times are advanced by hand so that separate drags are one second apart and do not read
     * as a double tap.
     */
    private long clock = SystemClock.uptimeMillis();

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(clock, clock, action, x, y, 0);
        graph.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(float x1, float y1, float x2, float y2) {
        clock += 1000;
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        clock += 50;
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        clock += 50;
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    @Test
    public void touchScrollsPausedTimeMovesTraceAndDoubleTapResets() {
        open();
        draw();
        // dX is one time division in px. A horizontal drag on the bottom row shifts time, and a
        // vertical drag shifts amplitude.
        int dX = graph.getWidth() / 11, bottom = graph.getHeight() - 2, middle = graph.getHeight() / 2;
        drag(200, bottom, 100, bottom);
        // While running, horizontal drags leave time unshifted.
        assertEquals(0, graph.timeShift);

        activity.findViewById(R.id.run).performClick();
        drag(200, bottom, 100, bottom);
        // 100 px to the left is 100/dX divisions of 1000000 us, give or take one pixel's worth.
        assertEquals(100 * 1000000 / dX, graph.timeShift, 1000000 / dX);
        drag(100, bottom, 300, bottom);
        // Dragging right past the start clamps timeShift at 0.
        assertEquals(0, graph.timeShift);
        // 1 s per division: at most 10 s captured less one division
        graph.timeShift = 8900000;
        drag(200, bottom, 100, bottom);
        // At its upper limit, a further left drag leaves timeShift unchanged.
        assertEquals(8900000, graph.timeShift);

        drag(100, middle, 100, middle - 30);
        // 30 px up is 30/(height/11) divisions of 10000.
        assertEquals(30 * 10000 / (graph.getHeight() / 11), graph.ampShift, 400);
        drag(100, middle, 100, 0);
        drag(100, 0, 100, bottom);
        // Long drags clamp ampShift to ±40000.
        assertEquals(-40000, graph.ampShift);
        drag(100, bottom, 100, 0);
        assertEquals(40000, graph.ampShift);

        // A second down 100 ms after a tap counts as a double tap and resets both shifts.
        clock += 1000;
        touch(MotionEvent.ACTION_DOWN, 100, middle);
        clock += 50;
        touch(MotionEvent.ACTION_UP, 100, middle);
        clock += 100;
        touch(MotionEvent.ACTION_DOWN, 100, middle);
        assertEquals(0, graph.ampShift);
        assertEquals(0, graph.timeShift);
    }
}
