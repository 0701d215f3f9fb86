package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API (not served): why a player could not be made. The stand-in has no
 * YouTube service to play with, so the only result it gives is SERVICE_MISSING.
 */
public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
