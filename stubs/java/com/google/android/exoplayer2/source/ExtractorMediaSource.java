/*
 * Opens its URI as a raw stream, and the extractors factory set on the builder goes unused,
 * whereas ExoPlayer parses the container with it.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for ExoPlayer 2.x (2.7-2.11 API): a media file read from a URI. */
public class ExtractorMediaSource {
    private final DefaultDataSourceFactory dataSourceFactory;
    private final Uri uri;

    private ExtractorMediaSource(DefaultDataSourceFactory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public InputStream open() throws IOException {
        return dataSourceFactory.open(uri);
    }

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;
        private DefaultExtractorsFactory extractorsFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorsFactory(DefaultExtractorsFactory extractorsFactory) {
            this.extractorsFactory = extractorsFactory;
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory, uri);
        }
    }
}
