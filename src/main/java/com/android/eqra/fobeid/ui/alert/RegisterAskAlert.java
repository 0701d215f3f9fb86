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

/**
 * Register or skip prompt; the buttons call the listener, and the dialog itself closes on any
 * button press.
 */
public class RegisterAskAlert {

    private RegisterAskAlertListener listener;

    public void LoaderListener(RegisterAskAlertListener listener) {
        this.listener = listener;
    }

    public interface RegisterAskAlertListener {
        void onConfirmRegisterAskAlert();
        void onSkipRegisterAskAlert();
    }

    public RegisterAskAlert(RegisterAskAlertListener listener) {
        LoaderListener(listener);
    }

    /**
     * The activity is used to build the dialog so it gets a window token; the application context
     * is used only to load the icon.
     */
    public void show(Activity a, Resources res) {

        Context context = a.getApplicationContext();

        // Initialize a new instance of alert dialog builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(a);

        // Not cancelable, so the user must pick register or skip and one callback always runs.
        builder.setCancelable(false);

        // Set a title for alert dialog
        builder.setTitle(res.getString(R.string.registration_value));

        // Ask the final question
        builder.setMessage(res.getString(R.string.must_register_msg));

        // Set the alert dialog positive/yes button
        builder.setPositiveButton(res.getString(R.string.register_value),new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirmRegisterAskAlert();
            }
        });

        // Set the alert dialog negative/no button
        builder.setNegativeButton(res.getString(R.string.skip),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onSkipRegisterAskAlert();
            }
        });

        // Set the alert dialog icon
        builder.setIcon(ContextCompat.getDrawable(context, SysConstants.getAppIcon(context)));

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
