package com.android.eqra.fobeid.server;

/**
 * Part of the recognition servers' stand-ins: finds the stretches of sound between silences in 16 kHz mono PCM16
 * audio, each of which the stand-ins take as one recited word.
 */
class SoundStretches {
    private static final int FRAME = 320;          // 20 ms
    private static final double LOUD = 500;        // RMS of a frame with sound
    private static final int SILENT_FRAMES = 10;   // 200 ms of silence ends a stretch

    private final byte[] frame = new byte[FRAME * 2];
    private int filled;
    private int soundFrames;
    private int silentFrames;

    /**
     * Takes the next audio; returns how many stretches ended in it.
     */
    int feed(byte[] pcm, int offset, int length) {
        int ended = 0;
        for (int i = offset; i < offset + length; i++) {
            frame[filled++] = pcm[i];
            if (filled == frame.length) {
                filled = 0;
                double sum = 0;
                for (int s = 0; s < frame.length; s += 2) {
                    double sample = (short) ((frame[s] & 0xff) | (frame[s + 1] << 8));
                    sum += sample * sample;
                }
                if (Math.sqrt(sum / FRAME) >= LOUD) {
                    soundFrames++;
                    silentFrames = 0;
                } else if (soundFrames > 0 && ++silentFrames >= SILENT_FRAMES) {
                    ended++;
                    soundFrames = 0;
                }
            }
        }
        return ended;
    }

    /**
     * The audio is over: returns 1 when a stretch was still sounding.
     */
    int end() {
        int ended = soundFrames > 0 ? 1 : 0;
        soundFrames = silentFrames = filled = 0;
        return ended;
    }
}
