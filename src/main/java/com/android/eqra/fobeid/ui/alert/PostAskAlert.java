/*
 * Shows a non-cancelable yes/no dialog with a given message and, when asked, a "do not show this
 * again" checkbox laid out for the saved locale's text direction. Each button reports to the
 * listener whether the checkbox was ticked, and reports false when no checkbox was shown, then
 * closes the dialog.
 */
package com.android.eqra.fobeid.ui.alert;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;

public class PostAskAlert {

    private PostAskAlertListener listener;

    /**
     * Replaces the listener; the button handlers call it without a null check, so it must be set
     * before a button is pressed.
     */
    public void LoaderListener(PostAskAlertListener listener) {
        this.listener = listener;
    }

    public interface PostAskAlertListener {
        void onConfirmPostAskAlert(boolean doNotShowsAgain);
        void onSkipPostAskAlert(boolean doNotShowsAgain);
    }

    public PostAskAlert(PostAskAlertListener listener) {
        LoaderListener(listener);
    }

    /**
     * The Resources passed in supply every string shown; the application context is used only to
     * inflate the checkbox layout.
     */
    public void show(Activity a, Resources resources, String msg, boolean show_cb) {

        Context context = a.getApplicationContext();

        View checkBoxView = null;
        CheckBox checkBox = null;

        // The checkbox view is inflated only here and added to the builder only when show_cb is
        // true.
        if (show_cb) {
            checkBoxView = View.inflate(context, R.layout.custom_alert_dialog_checkbox_dont_show, null);
            FrameLayout checkboxLayout = (FrameLayout) checkBoxView.findViewById(R.id.checkboxLayout);
            checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
            checkBox.setChecked(false);
            // The direction comes from the locale saved in preferences rather than the device
            // setting; RTL locales place the checkbox text on the right.
            if (SysConstants.isRTLLocat(new SharedPreferencesIO(a).getLatestLocale())) {
                // setLayoutDirection exists from API 17, so older devices keep only the gravity
                // change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    checkboxLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                checkBox.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    checkboxLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                checkBox.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            }
            checkBox.setText(resources.getString(R.string.do_not_show_this_msg));
            checkBox.setContentDescription(resources.getString(R.string.do_not_show_this_msg));
        }

        // Initialize a new instance of alert dialog builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(a);

        // Ask the final question
        builder.setMessage(msg);
        if (show_cb)
            builder.setView(checkBoxView);

        // Without cancel, the dialog closes only through a button, so exactly one listener
        // callback fires each time.
        builder.setCancelable(false);

        // A final copy is needed because checkBox is reassigned above and so cannot be captured by
        // the anonymous handlers.
        final CheckBox copyCheckBox = checkBox;
        // Set the alert dialog positive/yes button
        builder.setPositiveButton(resources.getString(R.string.share), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A null copy means no checkbox was shown, so "do not show again" is reported as
                // false.
                if (copyCheckBox == null)
                    listener.onConfirmPostAskAlert(false);
                else
                    listener.onConfirmPostAskAlert(copyCheckBox.isChecked());
                dialog.dismiss();
            }
        });

        // Set the alert dialog negative/no button
        builder.setNegativeButton(resources.getString(R.string.skip), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (copyCheckBox == null)
                    listener.onSkipPostAskAlert(false);
                else
                    listener.onSkipPostAskAlert(copyCheckBox.isChecked());
                dialog.dismiss();
            }
        });

        // Finally, make the alert dialog using builder
        AlertDialog alertDialog = builder.create();

        // Display the alert dialog on interface
        if (!a.isFinishing()) {
            // Skips showing when the activity is finishing and ignores BadTokenException, so no
            // callback fires in that case.
            try {
                alertDialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }
}
