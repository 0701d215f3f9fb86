package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.x (2.7-2.11 API): keeps the player's state (media source, play-when-
 * ready, idle/buffering/ready/ended) and tells its listeners of each change on the main thread. On
 * prepare it opens the source's address: ready when it answers, ended when its data have been read
 * to the end while playing, an error (and idle) when it does not answer. It decodes and renders
 * nothing.
 */
public class SimpleExoPlayer implements Player {
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExtractorMediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean released;
    private boolean loaded;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * The resetPosition and resetState arguments are ignored here; in ExoPlayer they decide
     * whether the position and the timeline, manifest and tracks are reset.
     */
    public void prepare(ExtractorMediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) return;
        this.mediaSource = mediaSource;
        loaded = false;
        for (EventListener l : listeners) l.onLoadingChanged(true);
        setState(mediaSource.getUri() == null ? STATE_IDLE : STATE_BUFFERING);
        if (mediaSource.getUri() != null) new Thread(() -> load(mediaSource)).start();
    }

    private void load(ExtractorMediaSource source) {
        try (InputStream in = source.open()) {
            post(source, () -> setState(STATE_READY));
            byte[] buffer = new byte[8192];
            while (in.read(buffer) >= 0) {
                // the data are only read; nothing is decoded
            }
            post(source, () -> {
                loaded = true;
                playToEnd();
            });
        } catch (IOException e) {
            post(source, () -> {
                for (EventListener l : listeners) l.onPlayerError(ExoPlaybackException.createForSource(e));
                setState(STATE_IDLE);
            });
        }
    }

    /** Runs a change of the source's loading on the main thread, unless the player moved on. */
    private void post(ExtractorMediaSource source, Runnable change) {
        handler.post(() -> {
            if (!released && mediaSource == source) change.run();
        });
    }

    /** With nothing to decode, playing a source that has been read through reaches its end. */
    private void playToEnd() {
        if (playWhenReady && loaded && playbackState == STATE_READY) setState(STATE_ENDED);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, playbackState);
        playToEnd();
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void stop() {
        mediaSource = null;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        released = true;
        listeners.clear();
    }

    private void setState(int state) {
        if (playbackState == state) return;
        playbackState = state;
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }
}
