/*
 * Holds string constants for the audio recording permission and the microphone permission group.
 */
package com.lordeto.soundoscilloscope;

public final class Manifest {
    public static final class permission {
        public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    }
    public static final class permission_group {
        public static final String MICROPHONE = "android.permission-group.MICROPHONE";
    }
}
