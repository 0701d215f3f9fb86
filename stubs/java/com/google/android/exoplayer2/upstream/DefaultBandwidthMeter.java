package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.x (2.7-2.11 API): estimates the bandwidth. */
public class DefaultBandwidthMeter {
    public DefaultBandwidthMeter() {
    }
}
