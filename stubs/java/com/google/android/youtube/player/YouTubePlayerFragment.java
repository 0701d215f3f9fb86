package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the YouTube Android Player API (not served): the fragment that shows a player. No video player is
 * built here: initialize() always reports, on the main thread after the call returns (as the real library does,
 * asynchronously), that the YouTube service is missing, so the screen behaves as it does on an initialization
 * error.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFailure(YouTubePlayerFragment.this, YouTubeInitializationResult.SERVICE_MISSING);
            }
        });
    }
}
