package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API (not served): the player and its callbacks, as far as the app uses
 * them. No player is ever made (see YouTubePlayerFragment), so only the listener's failure callback is called.
 */
public interface YouTubePlayer {

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void cueVideo(String videoId);

    void play();

    boolean isPlaying();

    void setPlayerStyle(PlayerStyle style);

    /** Something that can make a player: the player fragment. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum ErrorReason {
        UNKNOWN
    }

    enum PlayerStyle {
        MINIMAL
    }
}
