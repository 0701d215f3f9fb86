package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API (not served): the activity that hosts a player fragment. It is a
 * plain Activity.
 */
public class YouTubeBaseActivity extends Activity {
}
