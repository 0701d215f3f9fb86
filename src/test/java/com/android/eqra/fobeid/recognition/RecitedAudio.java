/*
 * Fills each read with 16-bit little-endian samples at 16 kHz, using a 440 Hz sine for the tones.
 * The sample counter persists across reads, so successive reads continue one signal, and
 * synchronized keeps concurrent reads from interleaving it.
 */
package com.android.eqra.fobeid.recognition;

import org.robolectric.shadows.ShadowAudioRecord;

/** The microphone of the recognition tests: a number of short tones, 0.3 s apart, then silence. */
class RecitedAudio implements ShadowAudioRecord.AudioRecordSource {
    private static final int RATE = 16000;
    private final int words;
    private long sample;

    RecitedAudio(int words) {
        this.words = words;
    }

    @Override
    public synchronized int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
        try {
            Thread.sleep(size * 1000L / (2 * RATE)); // real time
        } catch (InterruptedException e) {
            return 0;
        }
        for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
            long inWord = sample % (RATE * 6 / 10);
            // With two words, the tones cover samples 0–4799 and 9600–14399; from sample 19200 on,
            // every sample is zero.
            boolean tone = sample < (long) words * RATE * 6 / 10 && inWord < RATE * 3 / 10;
            short value = tone ? (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / RATE)) : 0;
            audio[i] = (byte) value;
            audio[i + 1] = (byte) (value >> 8);
        }
        return size;
    }
}
