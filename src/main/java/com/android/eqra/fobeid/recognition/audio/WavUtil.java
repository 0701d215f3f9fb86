/*
 * Helpers used by the speech detector in WavRecorderHighLevel: they turn little-endian 16-bit PCM
 * bytes into samples, join arrays into new copies, and judge a frame silent by its RMS level in
 * dBFS.
 */
package com.android.eqra.fobeid.recognition.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("deprecation")
public class WavUtil {

    /**
     * A null or empty frame counts as silent, and an all-zero frame gives rms 0, whose log10 is
     * -Infinity, so it is silent too. For example, samples all at ±328 give an rms of about 0.01,
     * which is -40 dBFS; that is above -45, so the frame is not silent.
     */
    public static boolean _isSilentVad(short[] shortAudioData) {
        if (shortAudioData == null || shortAudioData.length == 0) return true;
        double sum = 0.0;
        for (final short sampleValue : shortAudioData) {
            double sample = (double) sampleValue / 32768.0;
            sum += sample * sample;
        }
        // level in dBFS = 20 * log10(sqrt(sum_of_squares/num_audio_samples))
        double rms = Math.sqrt(sum / shortAudioData.length);
        double decibels = 20.0 * Math.log10(rms);
        double threshold = -45.0; // > -45 perhaps isSpeak
        return decibels < threshold;
    }

    public static short[] _MergeShorts(short[] a, short[] b) {
        short[] shortc = new short[a.length + b.length];
        System.arraycopy(a, 0, shortc, 0, a.length);
        System.arraycopy(b, 0, shortc, a.length, b.length);
        return shortc;
    }

    public static byte[] _MergeBytes(byte[] a, byte[] b) {
        byte[] shortc = new byte[a.length + b.length];
        System.arraycopy(a, 0, shortc, 0, a.length);
        System.arraycopy(b, 0, shortc, a.length, b.length);
        return shortc;
    }

    public static short[] _ConvertBytesToShorts(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return new short[0];

        // Each pair is read low byte first, so the bytes 0x34, 0x12 become the sample 0x1234
        // (4660).
        short[] shorts = new short[bytes.length / 2];
        // We will possibly drop the last byte if there's an odd number
        // because they come in twos and we want ones.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
        return shorts;
    }


}
