package com.google.android.exoplayer2;

import java.io.IOException;

/** Stand-in for ExoPlayer 2.x (2.7-2.11 API): an error during playback. */
public class ExoPlaybackException extends Exception {
    private ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    /** The media source could not be opened or read. */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }
}
