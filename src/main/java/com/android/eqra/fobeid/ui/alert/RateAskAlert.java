package com.android.eqra.fobeid.ui.alert;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.android.eqra.fobeid.R;

/**
 * Yes or no dialog with a title; each answer goes to the listener after the dialog is dismissed.
 */
public class RateAskAlert {

    private RateAskAlertListener listener;

    public void LoaderListener(RateAskAlertListener listener) {
        this.listener = listener;
    }

    public interface RateAskAlertListener {
        void onConfirmRateAskAlert();
        void onSkipRateAskAlert();
    }

    public RateAskAlert(RateAskAlertListener listener) {
        LoaderListener(listener);
    }

    public void show(Activity a, Resources resources, String title, String msg) {

        a.getApplicationContext();

        // Initialize a new instance of alert dialog builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(a);

        // Set a title for alert dialog
        builder.setTitle(title);

        // Ask the final question
        builder.setMessage(msg);

        // Back press and outside taps cannot dismiss it, so one of the two callbacks is always
        // reached.
        builder.setCancelable(false);

        // Set the alert dialog positive/yes button
        builder.setPositiveButton(resources.getString(R.string.yes),new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    // Dismisses before calling back, so the listener may open other UI without
                    // this dialog still on screen.
                    dialog.dismiss();
                    listener.onConfirmRateAskAlert();
                }
        });

        // Set the alert dialog negative/no button
        builder.setNegativeButton(resources.getString(R.string.no),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onSkipRateAskAlert();
            }
        });

        // Finally, make the alert dialog using builder
        AlertDialog alertDialog = builder.create();

        // Display the alert dialog on interface
        if (!a.isFinishing()) {
            try {
                alertDialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }
}
