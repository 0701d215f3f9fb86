/*
 * Plays one stored audio clip, chosen by id, through a MediaPlayer and reports each stage to a
 * WavPlayerListener. initPlayer must run before play: it releases any earlier player, prepares a
 * new one synchronously and signals either prepared or error. Playback completion and stop both
 * call initPlayer again with the stored id, so the same clip is ready to replay. kill drops the
 * player, and after that play reports an error until initPlayer runs again.
 */
package com.android.eqra.fobeid.recognition.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.android.eqra.fobeid.io.IO_Environment;

import java.io.IOException;

public class WavPlayer {

    private MediaPlayer player;
    private WavPlayerListener listener;
    private String audioId;



    /**
     * Replaces the listener; every method here calls it without a null check, so it must be set
     * before any other call.
     */
    public void LoaderRecognitionStatus(final WavPlayerListener NewWavPlayerListener) {
        listener = NewWavPlayerListener;
    }

    public WavPlayer(final WavPlayerListener NewWavPlayerListener) {
        LoaderRecognitionStatus(NewWavPlayerListener);
    }

    public void initPlayer(final Context context, String audioId) {
        this.audioId = audioId;
        // The path is the app directory plus a fixed subfolder and "<audioId>.flac"; a missing
        // file surfaces as an IOException from setDataSource or prepare and is reported through
        // onWavErrorPlayer.
        String audioPath = IO_Environment.getAppDirectory(context)
                .concat("/Android/data/com.melvilix.android/data/audio/me")
                .concat("/" + audioId + ".flac");

        // Releasing the previous instance frees its native resources before it is replaced.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        Log.e("@initPlayer WAV: ", "" + audioPath);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(audioPath);
            player.prepare();
            listener.onWavPreparedPlayer();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            listener.onWavErrorPlayer(e.toString());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            listener.onWavErrorPlayer(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            listener.onWavErrorPlayer(e.toString());
        }

    }

    public void play(final Context context) {
        try {
            if (player != null) {
                player.start();
                listener.onWavStartPlayer();
                // The completion listener calls initPlayer, which builds and prepares a new
                // player, so each finished playback leaves a player ready for the next play.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        listener.onWavEndPlayer();
                        initPlayer(context, audioId);
                    }
                });
            } else {
                listener.onWavErrorPlayer("Unable start player for null value");
            }
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
            listener.onWavErrorPlayer(e1.toString());
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
            listener.onWavErrorPlayer(e1.toString());
        }
    }

    public void stop(final Context context) {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
            }
            // Runs even when nothing was playing, so the listener gets onWavEndPlayer and the
            // player is rebuilt for the stored audioId.
            listener.onWavEndPlayer();
            initPlayer(context, audioId);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
            listener.onWavErrorPlayer(e1.toString());
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
            listener.onWavErrorPlayer(e1.toString());
        }
    }

    public void kill() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
            }
            player = null;
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
            listener.onWavErrorPlayer(e1.toString());
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
            listener.onWavErrorPlayer(e1.toString());
        }
    }


    public boolean isPlaying(){
        if (player == null){
            return false;
        } else {
            return player.isPlaying();
        }
    }

    public interface WavPlayerListener {
        public void onWavErrorPlayer(final String Exception);

        public void onWavPreparedPlayer();

        public void onWavStartPlayer();

        public void onWavEndPlayer();
    }
}
