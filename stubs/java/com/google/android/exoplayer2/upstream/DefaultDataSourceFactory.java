package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/** Stand-in for ExoPlayer 2.x (2.7-2.11 API): opens files and http(s) URLs for a media source. */
public class DefaultDataSourceFactory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    /** The data at the address; fails when it does not answer with them within 8 s. */
    public InputStream open(Uri uri) throws IOException {
        // Unlike ExoPlayer, asset and content URIs cannot be opened here.
        URLConnection connection = new URL(uri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        return connection.getInputStream();
    }
}
