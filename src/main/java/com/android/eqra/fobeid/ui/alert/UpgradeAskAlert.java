/*
 * Shows a one-button dialog that cannot be cancelled and calls the listener when the user confirms
 * with the done button. The listener is set by the constructor or LoaderListener. show prepares
 * the builder on the calling thread. It then creates and displays the dialog on the UI thread.
 */
package com.android.eqra.fobeid.ui.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.utility.SysConstants;

public class UpgradeAskAlert {

    public UpgradeAskAlert(UpgradeAskAlertListener listener) {

        LoaderListener(listener);
    }

    /**
     * Dereferenced at click time, so it must be non-null by then, and the value current at that
     * moment receives the callback.
     */
    private UpgradeAskAlertListener listener;

    public void LoaderListener(UpgradeAskAlertListener  listener) {
        this.listener = listener;
    }

    public void show(Activity activity, Resources resources, String h, String m) {

        final Context context = activity.getApplicationContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // With cancelling disabled and only a positive button, the done button is the user's only
        // way to close the dialog.
        builder.setCancelable(false);
        builder.setTitle(h);
        builder.setMessage(m);
        builder.setIcon(ContextCompat.getDrawable(context, SysConstants.getAppIcon(context)));

        builder.setPositiveButton(resources.getString(R.string.done_value), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.onDoneUpgradeAskAlert();
            }
        });

        final AlertDialog.Builder builder2 = builder;

        // A finishing activity or a rejected window token leaves the dialog unshown, and
        // onDoneUpgradeAskAlert is then not called.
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
     * Called once per tap of the done button, on the UI thread.
     */
    public interface UpgradeAskAlertListener {
        public void onDoneUpgradeAskAlert();
    }
}
