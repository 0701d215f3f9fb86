package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in for ExoPlayer 2.x (2.7-2.11 API): renderers factory; no renderer is built. */
public class DefaultRenderersFactory {
    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
