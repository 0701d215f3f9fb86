package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer 2.x (2.7-2.11 API): the container formats' extractors. */
public class DefaultExtractorsFactory {
    public DefaultExtractorsFactory() {
    }
}
