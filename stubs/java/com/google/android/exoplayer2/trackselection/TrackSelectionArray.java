package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.x (2.7-2.11 API): the selected tracks. */
public class TrackSelectionArray {
}
