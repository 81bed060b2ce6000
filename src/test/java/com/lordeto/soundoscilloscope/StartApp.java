package com.lordeto.soundoscilloscope;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in Robolectric, its host here, as a user would: the microphone hears a steady
 * 1 kHz tone, RECORD_AUDIO is granted, MainActivity runs for about a second, drawn as a screen
 * would and its window is
 * written to target/screen.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class StartApp {
    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new Tone(1000, 8000));
        // visible() attaches the window, so the decor view has a size for the bitmap.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        View window = controller.get().getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Robolectric draws no frames of its own: draw one every 20 ms, as the screen would.
        for (int i = 0; i < 50; i++) {
            // 50 frames of 20 ms make about one second of running.
            window.draw(new Canvas(screen));
            Thread.sleep(20);
            // Idling delivers the recording thread's buffers to the graph between frames.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last frame after the final idle, so the image shows the newest samples.
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, under Maven the module root.
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
        // Stopping the activity and clearing the source keeps the tone and recording out of other
        // tests in the same run.
        controller.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
    }
}
