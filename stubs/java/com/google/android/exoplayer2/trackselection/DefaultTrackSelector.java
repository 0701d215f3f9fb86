package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.x (2.7-2.11 API): picks the tracks to play. */
public class DefaultTrackSelector {
    private final AdaptiveTrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
