/*
 * Asks the user through a dialog that cannot be cancelled whether to take an update, and reports
 * the answer to a listener. The listener is set through the constructor or LoaderListener. show
 * configures a builder on the calling thread, then creates and displays the dialog on the UI
 * thread. The Yes and Skip buttons each call one listener method.
 */
package com.android.eqra.fobeid.ui.alert;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.utility.SysConstants;

public class UpdateAskAlert {

    public UpdateAskAlert(UpdateAskAlertListener listener) {

        LoaderListener(listener);
    }

    /**
     * Read when a button is tapped, not when show runs, so a later LoaderListener call redirects
     * the clicks of a dialog already on screen.
     */
    private UpdateAskAlertListener listener;

    public void LoaderListener(UpdateAskAlertListener  listener) {
        this.listener = listener;
    }

    public void show(Activity activity, Resources resources, String h, String m) {

        // The icon is loaded through the application context, while the builder receives the
        // activity itself, whose window the dialog attaches to.
        final Context context = activity.getApplicationContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Back presses and outside taps do not dismiss the dialog, so the user leaves it only
        // through Yes or Skip.
        builder.setCancelable(false);
        builder.setTitle(h);
        builder.setMessage(m);
        builder.setIcon(ContextCompat.getDrawable(context, SysConstants.getAppIcon(context)));

        builder.setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.onAcceptUpdateAskAlert();
            }
        });

        builder.setNegativeButton(resources.getString(R.string.skip), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.onSkipUpdateAskAlert();
            }
        });

        final AlertDialog.Builder builder2 = builder;

        // If the activity is finishing by the time this runs, or its window token is rejected,
        // nothing is shown and no listener method is called.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alert = builder2.create();

                if (alert == null || activity.isFinishing()) {
                } else {
                    try {
                        alert.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            }
        });
    }

    /**
     * Each method runs on the UI thread when its button is tapped.
     */
    public interface UpdateAskAlertListener {
        public void onAcceptUpdateAskAlert();
        public void onSkipUpdateAskAlert();
    }
}
