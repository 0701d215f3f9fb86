/*
 * Plays one YouTube video full screen, identified by an id in the launching intent. The activity
 * closes itself when there is no id, when the player fails to start, on a playback error or when
 * the video ends. onCreate sets up the Facebook SDK and screen analytics, reads the id into the
 * static VIDEO_ID, then reuses or adds a YouTubePlayerFragment and initializes it. The
 * initialization callback cues the video and registers a state listener whose onLoaded starts
 * playback.
 */
package com.melvilix.android.tasmee.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

public class YouTubePlayerActivity extends YouTubeBaseActivity {
    private YouTubePlayerActivity cActivity;
    private Context cContext;

    /**
     * Because it is static it outlives the activity, so an intent without extras reuses the id
     * stored by an earlier launch.
     */
    public static String VIDEO_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (new AppScreen()).fullScreen(YouTubePlayerActivity.this);
        setContentView(R.layout.activity_youtube_player_fragment);

        // Any failure while setting up the Facebook SDK is ignored, and setup carries on.
        try {
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } catch (Exception ex) {
        }

        cActivity = YouTubePlayerActivity.this;
        cContext = getApplicationContext();
        (new AppAnalytics()).sendCurrentScreen(cActivity, cContext, "Youtube.SCREEN");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            VIDEO_ID = bundle.getString(SysConstants.EXTRA_YOUTUBE_ID);
        }

        // A null or empty id closes the screen before any player fragment is created.
        if (VIDEO_ID == null || TextUtils.isEmpty(VIDEO_ID)) {
            finish();
        } else {
            try {
                FragmentManager fragmentManager = getFragmentManager();

                String tag = YouTubePlayerFragment.class.getSimpleName();
                // After recreation the fragment manager restores the earlier fragment under this
                // tag, so it is reused instead of a second player being added.
                YouTubePlayerFragment playerFragment = (YouTubePlayerFragment) fragmentManager.findFragmentByTag(tag);

                if (playerFragment == null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    playerFragment = YouTubePlayerFragment.newInstance();
                    fragmentTransaction.add(android.R.id.content, playerFragment, tag);
                    fragmentTransaction.commit();
                }
                // Initialization runs for both a new and a reused fragment; the listener below
                // receives the player once it is ready.
                playerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer youTubePlayer, boolean wasRestored) {
                        youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                            @Override public void onAdStarted() {
                            }

                            @Override public void onError(YouTubePlayer.ErrorReason arg0) {
                                finish();
                            }

                            // cueVideo loads the video without starting it, so playback is started
                            // here once loading completes.
                            @Override public void onLoaded(String arg0) {
                                Log.e("@YOU","--onLoaded");
                                if (youTubePlayer != null && !youTubePlayer.isPlaying()) {
                                    youTubePlayer.play();
                                }
                            }

                            @Override public void onLoading() {
                            }

                            @Override public void onVideoEnded() {
                                Log.e("@YOU", "--onVideoEnded");

                                finish();
                            }

                            @Override public void onVideoStarted() {
                            }
                        });
                        // Cueing happens only after the state listener is set, so onLoaded is in
                        // place when the video loads.
                        youTubePlayer.cueVideo(VIDEO_ID);
                        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                        // An initialization failure shows a short toast and closes the activity.
                        Toast.makeText(YouTubePlayerActivity.this, "Error while initializing YouTubePlayer.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }catch (IllegalStateException e){
                // An IllegalStateException from the fragment work closes the activity instead of
                // crashing it.
                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
