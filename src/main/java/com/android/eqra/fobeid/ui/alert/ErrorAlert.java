/*
 * Builds modal message dialogs. The first show builds an appcompat dialog with one button and
 * displays it itself, guarding against a null or finishing activity. The other two overloads build
 * a framework android.app.AlertDialog with two buttons or one and return it without showing it, so
 * the caller must call show. Each of their buttons cancels and dismisses the dialog and then runs
 * its Executable when one was given.
 */
package com.android.eqra.fobeid.ui.alert;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.utility.Executable;

public class ErrorAlert {

    public ErrorAlert() {
    }

    public void show(final Activity activity, final Resources resources, String message) {
        if (activity == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so back presses and outside taps do not close it. Only the done button
        // closes it, through the dialog's own dismissal after its empty listener runs.
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(resources.getString(R.string.done_value), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        if (activity != null && !activity.isFinishing()) {
            // The dialog is created and shown on the UI thread, so this method may be called from
            // a background thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = builder.create();
                    // The activity may start finishing between posting and running, so the check
                    // is repeated. A BadTokenException from a window that is already gone is
                    // swallowed, and then no dialog appears.
                    if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
                        try {
                            dialog.show();
                        } catch (WindowManager.BadTokenException e) {
                        }
                    }
                }
            });
        }
    }


    @Nullable
    public android.app.AlertDialog show(Context context, String title, String message, String positiveText, String negativeText, final Executable positiveAction, final Executable negativeAction) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel runs before dismiss so that a cancel listener set by the caller
                        // on the returned dialog fires; the action runs only after the dialog is
                        // closed.
                        dialog.cancel();
                        dialog.dismiss();
                        if (positiveAction != null) {
                            positiveAction.execute();
                        }
                    }
                }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(@NonNull DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
                if (negativeAction != null) {
                    negativeAction.execute();
                }
            }
        });
        return builder.create();
    }

    @Nullable
    public android.app.AlertDialog show(Context context, String title, String message, String positiveText, final Executable positiveAction) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                        if (positiveAction != null) {
                            positiveAction.execute();
                        }
                    }
                });
        return builder.create();
    }

}
