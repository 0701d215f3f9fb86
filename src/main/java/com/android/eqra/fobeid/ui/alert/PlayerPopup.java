/*
 * Shows a small popup dialog near a touch point with three buttons: play the user's recorded WAV,
 * play a reciter's MP3 for a given surah and ayah index, and share the WAV file. show() builds and
 * displays the dialog, then a task posted to its layout finds the buttons, loads both players on a
 * background thread and wires the click handlers. The players report back through the WavPlayer
 * and MP3Player listener callbacks below, which swap button icons and set the two playing flags.
 * The click handlers read those flags so the two players never run at once, and sharing is refused
 * while either plays.
 */
package com.android.eqra.fobeid.ui.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.WavPlayer;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.SysConstants;

import java.io.File;
import java.lang.reflect.Method;

public class PlayerPopup implements WavPlayer.WavPlayerListener, MP3Player.MP3PlayerListener {

    /**
     * Created anew by each buildPopup call; hide() and the dismiss listener act on whichever
     * dialog was built last.
     */
    private Dialog dialog;
    private RelativeLayout mainLayout;

    private AppCompatImageView playerBtn;
    private AppCompatImageView reciterBtn;
    private AppCompatImageView sharAudioBtn;

    private WavPlayer wPlayer;
    private MP3Player mPlayer;

    /**
     * Set true only by the start callbacks and false by end or error callbacks or a fresh
     * initialAudio; the click handlers read them to lock out the other player.
     */
    private boolean isWavPlainig;
    private boolean isMp3Plying;

    /**
     * Static, so it is shared by every PlayerPopup and holds the Resources from the most recent
     * show() call.
     */
    private static Resources resources;
    private Activity activity;
    private Context context;

    private int surahIndex;
    private int ayahIndex;

    /**
     * Lets the anonymous Thread in initialAudio pass this popup as the players' listener, since
     * "this" there is the Thread.
     */
    private PlayerPopup playerPopup;

    /**
     * Order matters: buildPopup creates and shows the dialog first, because the posted task below
     * looks up buttons inside that dialog.
     */
    public void show(final Activity a, float x, float y, final String randomId, String wavUrl, final int sIndex, final int aIndex, Resources res) {
        this.playerPopup = this;
        this.activity = a;
        this.context = a.getApplicationContext();
        resources = res;

        isWavPlainig = false;
        isMp3Plying = false;

        this.surahIndex = sIndex;
        this.ayahIndex = aIndex;

        buildPopup(x, y);

        // Queued after the positioning task that buildPopup posts on the same view, so it runs
        // once the layout is attached, after the popup has been placed.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {

                    initialComponents(context);
                    initialAudio(randomId, wavUrl, sIndex, aIndex, resources);
                    setActions(randomId, wavUrl, sIndex, aIndex);
                }
            }
        });
    }

    /**
     * Each handler toggles one player: a click starts it if it is idle and stops it if it is
     * playing.
     */
    private void setActions(final String randomId, final String wavUrl, final int sIndex, final int aIndex) {

        playerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While the reciter MP3 is playing, the user-audio button is ignored.
                if (isMp3Plying)
                    return;

                if (wPlayer != null && !wPlayer.isPlaying()) {
                    wPlayer.play(context);
                } else {
                    if (wPlayer != null && wPlayer.isPlaying()) {
                        wPlayer.stop(context);
                    }
                }
            }
        });

        reciterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While the user's WAV is playing, the reciter button is ignored.
                if (isWavPlainig)
                    return;

                if (mPlayer != null && !mPlayer.isPlaying()) {
                    mPlayer.play();
                } else {
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) mPlayer.stop();
                    }
                }
            }
        });

        sharAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMp3Plying || isWavPlainig)
                    return;

                // Dismissing also fires the dismiss listener, which stops any playing player
                // before the share chooser opens.
                hide();

                if (wPlayer != null && wPlayer.isPlaying())
                    wPlayer.stop(context);
                if (mPlayer != null && mPlayer.isPlaying())
                    mPlayer.stop();

                shareWav(activity, randomId);
            }
        });
    }

    /**
     * Shares text only: the localized description, a blank line, then appName, with the app name
     * from SysConstants as subject.
     */
    public void shareAudio(Activity activity, String appName) {

        Resources res = activity.getApplicationContext().getResources();

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = res.getString(R.string.share_audio_description_msg) + "\n\n" + appName;
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, SysConstants.getAppName(activity));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        activity.startActivity(Intent.createChooser(sharingIntent, res.getString(R.string.share_with)));
    }

    /**
     * Builds a file Uri for the recording named randomId and opens a chooser to send it as
     * audio/wav. Any exception while preparing or launching is swallowed, so a failure shows
     * nothing to the user.
     */
    public void shareWav(Activity activity, String randomId) {

        // The path is the app directory, a fixed subfolder, then randomId plus ".wav"; for example
        // randomId "abc" ends in "/abc.wav".
        String dir = IO_Environment.getAppDirectory(context).concat("/Android/data/com.melvilix.android/data/audio/me").concat("/" + randomId + ".wav");
        File audiofile = new File(dir);
        Uri uri;

        if (Build.VERSION.SDK_INT < 24)
            uri = Uri.fromFile(audiofile);
        else
            uri = Uri.parse("file://" + audiofile.getPath());

        Log.e("###", " PlayerPopup >> randomId: " + dir);

        try {
            if (Build.VERSION.SDK_INT >= 24) {
                // Allow sharing a file:// uri on newer platforms
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                }
            }

            Resources res = activity.getApplicationContext().getResources();
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sharingIntent.setType("audio/wav");

            String shareBody = res.getString(R.string.share_audio_description_msg);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, SysConstants.getAppName(activity));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            activity.startActivity(Intent.createChooser(sharingIntent, res.getString(R.string.share_with)));

        } catch (Exception e) { }
    }

    /**
     * Shows a waiting dialog, then on a new thread releases any earlier players and prepares fresh
     * ones: the WAV from randomId and the MP3 from the surah and ayah indexes. The flags are reset
     * with each new player.
     */
    private void initialAudio(String randomId, String wavUrl, int sIndex, int aIndex, Resources res) {

        WaitingDialog wDialog = new WaitingDialog(activity, res);
        wDialog.loading();

        new Thread() {

            public void run() {

                if (wPlayer != null) { wPlayer.kill(); }
                wPlayer = new WavPlayer(playerPopup); isWavPlainig = false;
                if (wPlayer != null) { wPlayer.initPlayer(context, randomId); }

                if (mPlayer != null) { mPlayer.kill(); }
                mPlayer = new MP3Player(playerPopup); isMp3Plying = false;
                if (mPlayer != null) { mPlayer.initPlayerVerse(context, sIndex, aIndex); }

                // Hidden only after both players have been prepared, so the waiting dialog covers
                // the whole loading time.
                if (wDialog != null) { wDialog.hide(); }
            }
        }.start();
    }

    /**
     * Creates the dialog, registers the dismiss handler, clears the title divider and background,
     * then shows it. Positioning is deferred to a posted task because the layout's height is only
     * known after layout.
     */
    private void buildPopup(final float x, final float y) {

        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.custom_alert_dialog_plyer);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        mainLayout = (RelativeLayout) dialog.findViewById(R.id.mainLayoutCustomAlertPlayer);

        mainLayout.post(new Runnable() {
            @Override
            public void run() {


                dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
                wlmp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;

                int h = mainLayout.getHeight();
                int w = mainLayout.getWidth();

                int dHeight = h;
                int dWidth = new AppScreen().dpToPx(activity, w);

                Log.e("###", " DisplayMetrics >> width: " + width + " height: " + height);
                Log.e("###", " xy >> x: " + x + " y: " + y);
                Log.e("###", " dialog >> dWidth: " + dWidth + " dHeight: " + dHeight);

                // With gravity TOP|CENTER_HORIZONTAL, x is an offset from the screen center; for a
                // 1080 px wide screen and touch x 700, the offset is 700 - 540 = 160.
                wlmp.x = (int) x - width / 2;
                wlmp.y = (int) y;
                // Raises the popup by its own height so it sits above the touch point; for y 900
                // and layout height 300, the top is placed at 600.
                wlmp.y = wlmp.y - dHeight;
                dialog.getWindow().setAttributes(wlmp);

                mainLayout.invalidate();
            }
        });

        // Stops whichever player is still running on every dismissal, whether from hide(), a back
        // press or a touch outside.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (wPlayer != null && wPlayer.isPlaying())
                    wPlayer.stop(context);
                if (mPlayer != null && mPlayer.isPlaying())
                    mPlayer.stop();
            }
        });

        // Looks up the platform's title divider by resource name; on layouts without it the lookup
        // finds no view and nothing changes.
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }

        // A ColorDrawable of 0 is fully transparent, so only the custom layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Skips showing for a finishing activity and ignores BadTokenException, so the popup can
        // silently fail to appear.
        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) { }
        }
    }

    /**
     * Sets accessibility descriptions from the static resources, so it must run after show() has
     * assigned them.
     */
    private void initialComponents(Context context) {

        playerBtn = (AppCompatImageView) dialog.findViewById(R.id.userCustomAlertPlayer);
        reciterBtn = (AppCompatImageView) dialog.findViewById(R.id.reciterCustomAlertPlayer);
        sharAudioBtn = (AppCompatImageView) dialog.findViewById(R.id.shareCustomAlertPlayer);

        playerBtn.setContentDescription(resources.getString(R.string.play_my_audio_dialog));
        reciterBtn.setContentDescription(resources.getString(R.string.listen_reciter));
        sharAudioBtn.setContentDescription(resources.getString(R.string.share_with_friends));
    }

    /**
     * Dismisses only a showing dialog; a null or already closed dialog is left alone.
     */
    public void hide() {
        if (dialog != null)
            if (dialog.isShowing())
                dialog.dismiss();
    }

    @Override
    public void onWavPreparedPlayer() { }

    /**
     * Switches the user button to a stop icon; the flag set here is what blocks the reciter and
     * share buttons.
     */
    @Override
    public void onWavStartPlayer() {
        playerBtn.setImageResource(R.drawable.ic_stop_white);
        playerBtn.setContentDescription(resources.getString(R.string.tts_stop));
        isWavPlainig = true;
    }

    @Override
    public void onWavEndPlayer() {
        playerBtn.setImageResource(R.drawable.ic_listen_to_my_audio_white);
        playerBtn.setContentDescription(resources.getString(R.string.play_my_audio_dialog));
        isWavPlainig = false;
    }

    /**
     * Restores the play description but leaves the icon as it was.
     */
    @Override
    public void onWavErrorPlayer(String error) {
        playerBtn.setContentDescription(resources.getString(R.string.play_my_audio_dialog));
        isWavPlainig = false;
    }

    @Override
    public void onMp3StartPlayer() {
        reciterBtn.setImageResource(R.drawable.ic_stop_white);
        reciterBtn.setContentDescription(resources.getString(R.string.tts_stop));
        isMp3Plying = true;
    }

    @Override
    public void onMp3PausePlayer() { }

    @Override
    public void onMp3ResumePlayer() { }

    /**
     * Builds a new MP3Player for the same verse after playback ends, so the reciter button can
     * play it again.
     */
    @Override
    public void onMp3EndPlayer() {
        reciterBtn.setImageResource(R.drawable.ic_listen_to_reciter_white);
        reciterBtn.setContentDescription(resources.getString(R.string.listen_reciter));
        isMp3Plying = false;

        mPlayer = new MP3Player(playerPopup);
        mPlayer.initPlayerVerse(context, surahIndex, ayahIndex);
    }

    /**
     * Nulling the player makes later reciter clicks do nothing until show() loads the audio again.
     */
    @Override
    public void onMp3ErrorPlayer(String error) {
        Log.e("@onMp3ErrorPlayer", " error: " + error);
        reciterBtn.setImageResource(R.drawable.ic_listen_to_reciter_white);
        reciterBtn.setContentDescription(resources.getString(R.string.listen_reciter));
        mPlayer = null;
        isMp3Plying = false;
    }

    @Override
    public void onMp3CurrentPosition(int percentage) {

    }

    @Override
    public void onMp3Duration(int duration) {

    }
}
