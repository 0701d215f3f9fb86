package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.x (2.7-2.11 API): the structure of the media being played. */
public class Timeline {
}
