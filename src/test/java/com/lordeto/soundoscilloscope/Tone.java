package com.lordeto.soundoscilloscope;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * A microphone for Robolectric's AudioRecord that hears a steady sine at 44100 Hz. Each read takes
 * about as long as its samples last, as a real microphone does.
 */
class Tone implements ShadowAudioRecord.AudioRecordSource {
    private final double frequency;
    private final double amplitude;
    private long sample;
    volatile int reads;

    Tone(double frequency, double amplitude) {
        this.frequency = frequency;
        this.amplitude = amplitude;
    }

    @Override
    public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        reads++;
        for (int i = 0; i < sizeInShorts; i++, sample++)
            audioData[offsetInShorts + i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * frequency * sample / 44100));
        try {
            // 4410 shorts sleep 100 ms.
            Thread.sleep(sizeInShorts * 1000L / 44100);
        } catch (InterruptedException e) {
            // Keeps the interrupt visible to the reading thread.
            Thread.currentThread().interrupt();
        }
        return sizeInShorts;
    }
}
