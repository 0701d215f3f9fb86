/*
 * Asks the user to like, using a caller-supplied message, optionally with a "do not show"
 * checkbox, and reports the answer through LikeAskAlertListener. The listener comes from the
 * constructor and can be swapped with LoaderListener. show builds a non-cancelable appcompat
 * dialog; with the checkbox it adds the are_you_sure title and the checkbox view aligned to the
 * stored locale's direction. The like button calls onConfirmLikeAskAlert and skip calls
 * onSkipLikeAskAlert with the checkbox state, and each then dismisses the dialog.
 */
package com.android.eqra.fobeid.ui.alert;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;

public class LikeAskAlert {
    private LikeAskAlertListener listener;

    public interface LikeAskAlertListener {
        void onConfirmLikeAskAlert();

        /**
         * dontAskAgain is false whenever no checkbox was shown; otherwise it mirrors the box's
         * ticked state at the moment skip is pressed.
         */
        void onSkipLikeAskAlert(boolean dontAskAgain);
    }

    public LikeAskAlert(LikeAskAlertListener listener) {
        LoaderListener(listener);
    }

    public void LoaderListener(LikeAskAlertListener listener) {
        this.listener = listener;
    }


    public void show(Activity activity, final Resources resources, String message, boolean isShowDontShowCheckBox) {

        Context context = activity.getApplicationContext();

        View checkBoxView = null;
        final CheckBox checkbox;
        final AlertDialog.Builder alertDialogBuilder;

        if (isShowDontShowCheckBox) {
            checkBoxView = View.inflate(context, R.layout.custom_alert_dialog_checkbox_dont_show, null);
            FrameLayout checkboxLayout = checkBoxView.findViewById(R.id.checkboxLayout);
            checkbox = checkBoxView.findViewById(R.id.checkbox);
            // The box starts unticked on every show, so a skip without touching it reports false.
            checkbox.setChecked(false);
            // A locale that SysConstants.isRTLLocat accepts on the saved value lays the box out
            // right to left and aligns its text right. Below API 17 the layout direction call is
            // skipped, leaving only the gravity change.
            if (SysConstants.isRTLLocat(new SharedPreferencesIO(activity).getLatestLocale())) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    checkboxLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

                }
                checkbox.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    checkboxLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                checkbox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

            checkbox.setText(resources.getString(R.string.do_not_show_this_msg));
            checkbox.setContentDescription(resources.getString(R.string.do_not_show_this_msg));
        } else {
            checkbox = null;
        }

        alertDialogBuilder = new AlertDialog.Builder(activity);
        if (isShowDontShowCheckBox) {
            alertDialogBuilder.setTitle(resources.getString(R.string.are_you_sure));
        }
        alertDialogBuilder.setMessage(message);
        if (isShowDontShowCheckBox) {
            alertDialogBuilder.setView(checkBoxView);
        }
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(resources.getString(R.string.like),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The listener is called without a null check, so one must be set
                                // before either button is pressed.
                                listener.onConfirmLikeAskAlert();
                                dialog.dismiss();
                            }
                        });
        alertDialogBuilder.setNegativeButton(resources.getString(R.string.skip),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (checkbox == null) {
                            listener.onSkipLikeAskAlert(false);
                        } else {
                            listener.onSkipLikeAskAlert(checkbox.isChecked());
                        }

                        dialog.dismiss();
                    }
                });
        AlertDialog deleteAlertDialog = alertDialogBuilder.create();
        // Nothing is shown once the activity is finishing, and a BadTokenException is swallowed,
        // so neither callback fires in those cases.
        if (!activity.isFinishing()) {
            try {
                deleteAlertDialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }
}
