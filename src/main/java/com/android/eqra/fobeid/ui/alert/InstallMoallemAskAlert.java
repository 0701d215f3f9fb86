/*
 * Asks the user whether to download, optionally offering a "do not show" checkbox, and reports the
 * choice through InstallMoallemAskAlertListener. The constructor sets the listener, and
 * LoaderListener can replace it before a later show. show builds a non-cancelable appcompat
 * dialog. With the checkbox it also adds a title, an icon and the checkbox view laid out for the
 * stored locale's direction. The download button calls the confirm callback, and the skip button
 * calls the skip callback with the checkbox state.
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

public class InstallMoallemAskAlert {
    private InstallMoallemAskAlertListener listener;

    public interface InstallMoallemAskAlertListener {
        void onConfirmInstallMoallemAskAlert();

        /**
         * dontAskAgain is true only when the checkbox was shown and was ticked at the moment skip
         * was pressed.
         */
        void onSkipInstallMoallemAskAlert(boolean dontAskAgain);
    }

    public InstallMoallemAskAlert(InstallMoallemAskAlertListener listener) {
        LoaderListener(listener);
    }

    public void LoaderListener(InstallMoallemAskAlertListener listener) {
        this.listener = listener;
    }


    public void show(Activity activity, final Resources resources, boolean isShowDontShowCheckBox) {

        // The application context inflates the checkbox view; the dialog itself is built on the
        // activity.
        Context context = activity.getApplicationContext();

        View checkBoxView = null;
        final CheckBox checkbox;
        final AlertDialog.Builder alertDialogBuilder;

        if (isShowDontShowCheckBox) {
            checkBoxView = View.inflate(context, R.layout.custom_alert_dialog_checkbox_dont_show, null);
            FrameLayout checkboxLayout = checkBoxView.findViewById(R.id.checkboxLayout);
            checkbox = checkBoxView.findViewById(R.id.checkbox);
            checkbox.setChecked(false);
            // For a locale that SysConstants.isRTLLocat accepts, the container runs right to left
            // and the box text aligns right; otherwise it runs left to right and aligns left.
            // Layout direction needs API 17 (JELLY_BEAN_MR1), so older devices get only the
            // gravity change.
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
            // Null marks that no checkbox exists; the skip listener tests for it and then reports
            // false.
            checkbox = null;
        }

        alertDialogBuilder = new AlertDialog.Builder(activity);
        if (isShowDontShowCheckBox) {
            alertDialogBuilder.setTitle(resources.getString(R.string.quran_tutor));
            alertDialogBuilder.setIcon(resources.getDrawable(R.drawable.ic_launcher_moallem));
        }
        alertDialogBuilder.setMessage(resources.getString(R.string.share_description_msg));
        if (isShowDontShowCheckBox) {
            alertDialogBuilder.setView(checkBoxView);
        }
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(resources.getString(R.string.download_value),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The listener must be non-null when a button is pressed, because
                                // both callbacks call it without a check.
                                listener.onConfirmInstallMoallemAskAlert();
                                dialog.dismiss();
                            }
                        });
        alertDialogBuilder.setNegativeButton(resources.getString(R.string.skip),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (checkbox == null) {
                            listener.onSkipInstallMoallemAskAlert(false);
                        } else {
                            listener.onSkipInstallMoallemAskAlert(checkbox.isChecked());
                        }

                        dialog.dismiss();
                    }
                });
        AlertDialog deleteAlertDialog = alertDialogBuilder.create();
        // The dialog is shown only while the activity is not finishing. A BadTokenException from a
        // window that is already gone is swallowed, and in that case no callback ever fires.
        if (!activity.isFinishing()) {
            try {
                deleteAlertDialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }
}
