/*
 * Runs SoundRecord on a thread of its own against a shadow microphone and collects the messages it
 * posts to a main-looper handler. The buffer-size message must come first, followed only by data
 * messages, and calling stop before the thread runs must still let it end.
 */
package com.lordeto.soundoscilloscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundRecordTest {
    /**
     * 16-bit mono at 44100 Hz.
     */
    private final SoundRecord sound = new SoundRecord(AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, 44100);

    @After
    public void microphoneOff() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void postsBufferSizeOnceThenEachBuffer() throws Exception {
        ShadowAudioRecord.setSource(new Tone(1000, 8000));
        List<Message> messages = new ArrayList<>();
        sound.addHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain makes a copy, because the dispatched message is recycled once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        });
        Thread thread = new Thread(sound);
        thread.start();
        Thread.sleep(600);
        sound.stop();
        thread.join(1000);
        assertFalse(thread.isAlive());
        // Messages posted from the thread are delivered only when the main looper is idled, so
        // this is where the list fills.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SoundRecord.MSG_BUFF_SIZE, messages.get(0).what);
        // 11025 samples is a quarter second at 44100 Hz.
        assertEquals(11025, messages.get(0).arg1);
        for (Message message : messages.subList(1, messages.size())) {
            assertEquals(SoundRecord.MSG_DATA, message.what);
            assertEquals(11025, ((short[]) message.obj).length);
        }
        // Sample 11 of a 1000 Hz tone is 11·1000/44100 ≈ 0.249 of a period in, near the sine's
        // crest, so it is expected to read 8000 within 1.
        assertEquals(8000, ((short[]) messages.get(1).obj)[11], 1);
    }

    @Test
    public void stopBeforeTheThreadRunsEndsIt() throws Exception {
        sound.stop();
        Thread thread = new Thread(sound);
        // A daemon thread cannot keep the test JVM alive if it fails to end, and the join waits at
        // most 2 s.
        thread.setDaemon(true);
        thread.start();
        thread.join(2000);
        assertFalse(thread.isAlive());
    }
}
