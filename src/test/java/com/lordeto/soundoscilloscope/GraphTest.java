/*
 * Renders a Graph of fixed size into bitmaps with native Robolectric graphics, checking traces by
 * pixel colour and labels by capturing each string passed to DrawString. Tests set scale fields
 * and view modes, feed Tone samples through DrawCount, then draw. The helpers measure the trace
 * against the zero line and parse numbers out of the captured labels. The sample counts assume
 * 44.1 samples per millisecond.
 */
package com.lordeto.soundoscilloscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A Graph of 440 x 330 px: dX 40, dY 30, plot from x 40 to 440 and y 2 to 302, zero line at 152. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphTest {
    /**
     * Cleared by draw, so it holds only the labels of the latest frame.
     */
    private final List<String> texts = new ArrayList<>();
    private Graph graph;

    /**
     * A trace pixel is bright green with little red or blue; every other pixel counts as
     * background.
     */
    static boolean isTrace(int pixel) {
        return Color.green(pixel) > 150 && Color.red(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Before
    public void layOut() {
        // The anonymous subclass records each label and then draws it as usual, so DrawString has
        // to stay overridable from this package.
        graph = new Graph(RuntimeEnvironment.getApplication(), null) {
            @Override
            Rect DrawString(String str, Canvas cv, int x, int y) {
                texts.add(str);
                return super.DrawString(str, cv, x, y);
            }
        };
        // Measuring and laying out at exactly 440 by 330 fixes the divisions given in the class
        // comment; without it the view would have no size to draw into.
        graph.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(330, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 440, 330);
    }

    private Bitmap draw() {
        texts.clear();
        Bitmap bitmap = Bitmap.createBitmap(440, 330, Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void feed(double frequency, double amplitude, int count) {
        short[] samples = new short[count];
        // 441 samples are 10 ms, which is ten periods of a 1000 Hz tone.
        new Tone(frequency, amplitude).readInShortArray(samples, 0, count, true);
        graph.DrawCount(samples, count);
    }

    /** How far the trace reaches above and below the zero line, in px. */
    private int[] reach(Bitmap screen) {
        int[] reach = {0, 0};
        // Column 41 skips the axis at x 40, and rows above 40 are left out to avoid the top text.
        for (int x = 41; x < 440; x++)
            for (int y = 40; y <= 302; y++)
                if (isTrace(screen.getPixel(x, y))) {
                    reach[0] = Math.max(reach[0], 152 - y);
                    reach[1] = Math.max(reach[1], y - 152);
                }
        return reach;
    }

    /** Where the trace stands highest below the top text row: x and y in px. */
    private int[] peak(Bitmap screen) {
        int[] peak = {0, 330};
        for (int x = 41; x < 440; x++)
            for (int y = 45; y < peak[1]; y++)
                if (isTrace(screen.getPixel(x, y))) {
                    peak[0] = x;
                    peak[1] = y;
                }
        return peak;
    }

    /**
     * After the prefix, everything but digits, point and signs is dropped before parsing. If no
     * captured label starts with the prefix, the test fails and lists what was drawn.
     */
    private double number(String prefix) {
        for (String text : texts)
            if (text.startsWith(prefix))
                return Double.parseDouble(text.substring(prefix.length()).replaceAll("[^0-9.+-]", ""));
        throw new AssertionError(prefix + " not drawn in " + texts);
    }

    @Test
    public void oscilloscopeDrawsToneLabelsAndRms() {
        graph.timeScale = 1000;
        draw();
        // At 1000 us a division the time axis is labelled in mS. The default amplitude labels run
        // from +40000 to -40000 in steps of two divisions.
        assertTrue(texts.containsAll(Arrays.asList("1", "5", "9", "mS", "0")));
        assertTrue(texts.containsAll(Arrays.asList("+40000 ", "+20000 ", "0 ", "-20000 ", "-40000 ")));
        feed(1000, 5000, 441);
        Bitmap screen = draw();
        // 5000 at 10000 per division of 30 px
        assertEquals(15, reach(screen)[0], 2);
        assertEquals(15, reach(screen)[1], 2);
        // A sine of peak 5000 has an RMS of 5000/√2 ≈ 3536, which gives 20·log10 ≈ 70.97.
        assertEquals(20 * Math.log10(5000 / Math.sqrt(2)), number("RMS : "), 0.3);
    }

    @Test
    public void positiveSampleStandsAboveZeroAtItsTime() {
        graph.ampScale = 1000;
        // 500 us per division gives 1.8 px a sample, 2 ms gives 2.2 samples a px
        for (int mode : new int[]{Graph.VIEW_MODE_OSCILL, Graph.VIEW_MODE_DB})
            for (int scale : new int[]{500, 2000}) {
                graph.timeScale = scale;
                graph.setViewMode(mode);
                graph.setPauseState(false);
                draw();
                // 1000 at eight divisions, after silence
                short[] samples = new short[(int) (8 * scale * 0.0441) + 1];
                samples[samples.length - 1] = 1000;
                graph.DrawCount(samples, samples.length);
                int[] peak = peak(draw());
                // Eight divisions of 40 px after the axis at 40 is x 360. At ampScale 1000, a
                // sample of 1000 stands one 30 px division above the zero line.
                assertEquals(40 + 8 * 40, peak[0], 2);
                if (mode == Graph.VIEW_MODE_OSCILL)
                    assertEquals(152 - 30, peak[1], 2);
            }
    }

    @Test
    public void timeLabelsFollowTheScale() {
        graph.timeScale = 100;
        draw();
        // Three steps up from 100 go through 200 and 500 to 1000 us, where the labels switch to
        // mS.
        assertTrue(texts.containsAll(Arrays.asList("100", "900", "uS")));
        graph.incTimeScale();
        graph.incTimeScale();
        graph.incTimeScale();
        draw();
        assertTrue(texts.containsAll(Arrays.asList("1", "9", "mS")));
        // 200000 steps to 500000 and then to 1000000 us, which is one second, so the labels switch
        // to S.
        graph.timeScale = 200000;
        graph.incTimeScale();
        graph.incTimeScale();
        draw();
        assertTrue(texts.containsAll(Arrays.asList("1", "9", "S")));
        // decScale holds at the table's top of 10000, so incScale then leaves 5000 a division,
        // with labels every two divisions at ±10000 and ±20000.
        graph.decScale();
        graph.incScale();
        draw();
        assertTrue(texts.containsAll(Arrays.asList("+20000 ", "+10000 ", "-10000 ", "-20000 ")));
    }

    @Test
    public void fftPeakStandsAtToneFrequency() {
        graph.timeScale = 10000;
        draw();
        feed(1000, 1000, 4410);
        graph.setViewMode(Graph.VIEW_MODE_FFT);
        // The axis is logarithmic from 50 Hz to 20 kHz over 400 px: 1000 Hz lands at 40 +
        // 400·log10(20)/log10(400) = 240 px.
        double expected = 40 + 400 * Math.log10(1000 / 50.0) / Math.log10(20000 / 50.0);
        assertEquals(expected, peak(draw())[0], 3);
        // A window of 4096 samples gives df = 44100/4096 ≈ 10.8 Hz and dT = 4096/44100 ≈ 0.0929 s.
        assertTrue(texts.contains("FFTwnd=4096    df=10.8 Hz    dT=0.0929 S  "));
        assertTrue(texts.containsAll(Arrays.asList("50", "100", "1000", "10000", "Hz")));

        // live, the window holds the newest samples: 3 kHz after a screen of 1 kHz
        graph.timeScale = 100000;
        graph.setPauseState(false);
        draw();
        // 44100 samples is one second of 1 kHz, then 8820 samples add 0.2 s of 3 kHz. 3000 Hz is
        // expected near x 313.
        feed(1000, 1000, 44100);
        feed(3000, 1000, 8820);
        expected = 40 + 400 * Math.log10(3000 / 50.0) / Math.log10(20000 / 50.0);
        assertEquals(expected, peak(draw())[0], 3);
    }

    @Test
    public void pauseFreezesSamplesAndRunClearsThem() {
        graph.timeScale = 1000;
        draw();
        feed(1000, 5000, 441);
        // Samples fed while paused are ignored, so the frozen trace still reaches 15 px for an
        // amplitude of 5000.
        graph.setPauseState(true);
        feed(1000, 0, 441);
        Bitmap screen = draw();
        assertTrue(texts.contains("Paused"));
        assertEquals(15, reach(screen)[0], 2);

        // Resuming must reset a nonzero timeShift to 0 and drop the frozen samples.
        graph.timeShift = 500;
        graph.setPauseState(false);
        screen = draw();
        assertFalse(texts.contains("Paused"));
        assertEquals(0, graph.timeShift);
        // a flat line of 1s, 2 px wide
        assertTrue(reach(screen)[0] + reach(screen)[1] <= 2);
    }

    @Test
    public void dbViewRisesWithLevel() {
        graph.timeScale = 1000;
        graph.setViewMode(Graph.VIEW_MODE_DB);
        draw();
        feed(1000, 100, 441);
        // Baseline height for the quiet tone, taken before the louder tone replaces it.
        int quiet = peak(draw())[1];
        feed(1000, 10000, 441);
        // 20 dB a decade over a fifth of the 300 px plot: 120 px for a hundred times the level
        assertEquals(120, quiet - peak(draw())[1], 3);
    }
}
