/*
 * Checks that FFT puts a pure sine's energy in the expected magnitude bin of z, for input read
 * from an offset and for input shorter than a power of two.
 */
package com.lordeto.soundoscilloscope;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FFTTest {

    /**
     * Only bins 0 to size/2 - 1 are searched, since the spectrum of a real input mirrors about the
     * middle.
     */
    private static int strongestBin(FFT fft, int size) {
        int peak = 0;
        for (int i = 1; i < size / 2; i++)
            if (fft.z[i] > fft.z[peak])
                peak = i;
        return peak;
    }

    @Test
    public void sineOnBinKPeaksAtK() {
        for (int k : new int[]{3, 37, 200}) {
            // Five leading zeros make SetArray start reading at index 5. With k whole cycles in
            // 1024 samples, the peak should fall exactly on bin k.
            short[] samples = new short[1024 + 5];
            for (int i = 0; i < 1024; i++)
                samples[i + 5] = (short) (10000 * Math.sin(2 * Math.PI * k * i / 1024));
            FFT fft = new FFT();
            assertEquals(1024, fft.SetArray(samples, 5, (short) 1024));
            fft.FFTransformation();
            assertEquals(k, strongestBin(fft, 1024));
        }
    }

    @Test
    public void shortInputIsPaddedToPowerOfTwo() {
        short[] samples = new short[1000];
        for (int i = 0; i < 1000; i++)
            samples[i] = (short) (10000 * Math.sin(2 * Math.PI * 100 * i / 1024));
        FFT fft = new FFT();
        // 1000 samples are padded up to 1024. The sine is built on a 1024 period, so its peak
        // still lands on bin 100.
        assertEquals(1024, fft.SetArray(samples, 0, (short) 1000));
        fft.FFTransformation();
        assertEquals(100, strongestBin(fft, 1024));
    }
}
