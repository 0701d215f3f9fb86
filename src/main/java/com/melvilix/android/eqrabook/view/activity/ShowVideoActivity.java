/*
 * Plays one video from a URL passed in the launching intent, using ExoPlayer inside a PlayerView
 * under a toolbar whose up arrow closes the screen. onCreate reads the URL into a static field,
 * then init_player builds the player, initialComponents binds the views and attaches and prepares
 * a media source for that URL, and setActions installs the click and player listeners. init_player
 * has to run before the other two because both dereference mExoPlayer. onStop releases and nulls
 * the player, and onStart repeats the same three steps, so returning to the screen gets a fresh
 * player that starts the video over.
 */
package com.melvilix.android.eqrabook.view.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.melvilix.android.tasmee.R;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class ShowVideoActivity extends AppCompatActivity {

    /**
     * Static, so it outlives any single instance; initialComponents reads it both on first
     * creation and on each rebuild from onStart.
     */
    private static String cVideoUrl = "";

    /**
     * Null from onStop until the next onStart rebuild; every method that uses it assumes it is
     * non-null.
     */
    private SimpleExoPlayer mExoPlayer;

    private static MediaSessionCompat mMediaSession;
    private PlaybackStateCompat.Builder mStateBuilder;

    private PlayerView videoOne;

    private Toolbar toolbar;
    private DrawerLayout MainLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eqrabook_show_video);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            cVideoUrl = bundle.getString(".EXTRA_VIDEO_URL");
            Log.e("###", "-cVideoUrl :: "+cVideoUrl);
        }else{
            Log.e("###","-bundle null");
            // finish only schedules the close, so the player and views below are still built
            // before the activity goes away.
            finish();
        }

        // The application context is passed, not the activity.
        init_player(getApplicationContext());

        initialComponents();
        setActions();

    }

    private void initialComponents() {

        MainLayout = (DrawerLayout) findViewById(R.id.MainLayoutShowVideo);
        toolbar = (Toolbar) findViewById(R.id.toolbarShowVideo);
        // Clears the title so the toolbar shows no title text.
        setTitle(null);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the previous line is what makes this return the toolbar rather
        // than null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


         // View control of the player
        videoOne = (PlayerView) findViewById(R.id.cPlayerViewShowVideo);
        videoOne.setUseController(true);
        videoOne.setUseArtwork(true);
        videoOne.setControllerAutoShow(true);
        videoOne.setActivated(true);
        videoOne.setClickable(true);
        videoOne.setEnabled(true);
        videoOne.setPressed(true);




        // --------- Video part : Play from URL
        videoOne.setPlayer(mExoPlayer);

        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), getApplicationContext().getPackageName());
        // Produces Extractor instances for parsing the media data.
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // This is the MediaSource representing the media to be played.
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .setExtractorsFactory(extractorsFactory)
                .createMediaSource(Uri.parse(cVideoUrl));
        // Prepare the player with the source.
        mExoPlayer.prepare(videoSource,true,true);
        // The player starts from position zero with no leftover state, because resetPosition and
        // resetState are both true. For example, after the user leaves and comes back, playback
        // begins at 0:00 again rather than where it stopped.
        videoOne.setResizeMode(1);
        // Playback starts on its own once enough media is buffered, with no tap on the play
        // control.
        mExoPlayer.setPlayWhenReady(true);





    }

    private void setActions() {

        // Closing here leads to onStop, which releases the player.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("XXX","videoOne onClick");
            }
        });


        // Each callback only logs its event name, so playback errors reach the log but not the
        // screen. The listener is added to the current player, and a rebuild adds a fresh one to
        // the new player.
        mExoPlayer.addListener(new Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.e("mExo","onTimelineChanged");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.e("mExo","onTracksChanged");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.e("mExo","onLoadingChanged");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.e("mExo","onPlayerStateChanged");
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.e("mExo","onRepeatModeChanged");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.e("mExo","onShuffleModeEnabledChanged");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e("mExo","onPlayerError");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.e("mExo","onPositionDiscontinuity");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.e("mExo","onPlaybackParametersChanged");
            }

            @Override
            public void onSeekProcessed() {
                Log.e("mExo","onSeekProcessed");
            }
        });


    }




    /**
     * Suppresses the deprecation warnings raised by these player-building calls.
     */
    @SuppressWarnings("deprecation")
    private void init_player(Context context1){
        // Default Parameters
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(); // Bandwidth meter used by the adaptive track selection.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter); // Factory for track selections for Exoplayer.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory); // A Track Selector to be used to create tracks and track selections.
        DefaultLoadControl Loadcontroller = new DefaultLoadControl(); // A Load Controller to be used to control buffering of media.

        // Builds the player with default renderers, the adaptive track selector and default
        // buffering. It has no media yet; initialComponents prepares the source.
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context1), trackSelector, Loadcontroller);

    }




    /**
     * Rebuilds the player when the screen returns after onStop released it.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The field is null only after onStop has released the player, so the first onStart after
        // onCreate skips the rebuild and keeps the player just made.
        if (mExoPlayer == null) {
            init_player(getApplicationContext());
            initialComponents();
            setActions();
        }
    }

    /**
     * The player is released here and rebuilt in onStart when the screen returns.
     */
    @Override
    public void onStop() {
        Log.e("@V","--onStop");
        super.onStop();
        // Runs after super.onStop, so the player is gone whenever the screen is no longer visible.
        releasePlayer();
    }

    /**
     * After release the player must not be reused. The field is nulled, so a second call does
     * nothing.
     */
    private void releasePlayer() {
        if (mExoPlayer != null) {
            // Playback is stopped before release frees the player's resources.
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

}
