package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.x (2.7-2.11 API): an error during playback. */
public class ExoPlaybackException extends Exception {
}
