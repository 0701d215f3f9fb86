package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2.x (2.7-2.11 API): the tracks a source exposes. */
public class TrackGroupArray {
}
