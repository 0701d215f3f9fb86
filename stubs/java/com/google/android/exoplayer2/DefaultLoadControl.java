package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.x (2.7-2.11 API): buffering control with the default settings. */
public class DefaultLoadControl {
    public DefaultLoadControl() {
    }
}
