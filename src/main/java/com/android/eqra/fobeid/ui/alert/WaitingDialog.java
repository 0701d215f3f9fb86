/*
 * Shows and hides one "just a moment" progress dialog over an activity. loading raises isLoading
 * and posts the dialog's creation to the UI thread, where the message text is replaced and the
 * flag is cleared. hide posts its work to the UI thread too. While isLoading is set, hide keeps
 * rescheduling itself, so a hide issued right after loading acts on the dialog that loading
 * created. The dialog field and the flag are shared by both paths.
 */
package com.android.eqra.fobeid.ui.alert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.eqra.fobeid.R;

public class WaitingDialog {

    /**
     * Replaced by loading only when no dialog is currently showing; hide dismisses whichever one
     * this field holds.
     */
    private ProgressDialog dialog;
    /**
     * Static, so constructing another WaitingDialog changes the Resources that every instance uses
     * for the message text.
     */
    private static Resources resources;
    /**
     * Set when loading starts and cleared once its UI-thread work ends or fails; hide waits while
     * it is true.
     */
    private boolean isLoading = false;
    private Activity activity;

    public WaitingDialog(Activity activity, Resources rs) {
        this.activity = activity;
        resources = rs;
    }

    private void message(String msg) {
        if (activity == null) {
        } else {
        }
    }

     public void loading() {

         Log.e("###WaitingDialog","--- show try dialog isLoading: "+isLoading);

         // Returns before raising the flag, so a later hide is not left polling.
         if (activity == null) {
             return;
         }

         // Raised before the UI work is posted, so a hide queued meanwhile sees it and defers.
         isLoading = true;

         if (activity != null && !activity.isFinishing()) {

             activity.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {

                     // Keeps the dialog that is already showing and clears the flag so that
                     // pending hide calls can dismiss it.
                     if (dialog != null && dialog.isShowing()) {

                         isLoading = false;

                         return;
                     }
                     try {
                         // Title and message start empty; the message view is filled in below.
                         dialog = ProgressDialog.show(activity, "", "");
                         dialog.getWindow().setGravity(Gravity.CENTER);

                         Context dcontext = dialog.getContext();

                         // Looks up the platform message view by name; if it cannot be found,
                         // textView is null and the text setup is skipped.
                         int message_resource_id = dcontext.getResources().getIdentifier("android:id/message", null, null);

                         TextView textView = dialog.findViewById(message_resource_id);

                         if (textView != null) {

                             Log.e("###WaitingDialog","--- TextView: != nul");

                             if (Build.VERSION.SDK_INT >= 16 ) {
                                 // The API guard covers setImportantForAccessibility, which needs
                                 // level 16; the view is also given an empty content description
                                 // below.
                                 textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                             }

                             textView.setText(resources.getString(R.string.Just_a_moment));

                             textView.setContentDescription("");
                         }

                         if (activity.isFinishing()) {
                         } else {
                             try {
                                 dialog.show();
                             } catch (WindowManager.BadTokenException e) {
                             }
                         }

                         // Cleared after the show attempt, which lets a waiting hide go on to
                         // dismiss the dialog.
                         isLoading = false;

                         Log.e("###WaitingDialog","--- show dialog isLoading: "+isLoading);

                     } catch (RuntimeException e) {
                         // A runtime failure while building the dialog also clears the flag, so
                         // hide stops rescheduling itself.
                         isLoading = false;
                     }
                 }
             });
         }
    }

    public void hide() {

        Log.e("###WaitingDialog","--- hide try dialog isLoading: "+isLoading);

        if (activity == null) {
            isLoading = false;
            return;
        }

        if (activity != null && !activity.isFinishing()) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // wait until a pending loading() has finished showing the dialog
                    if (isLoading) {

                        // Re-checks the flag every 350 ms.
                        new Handler(Looper.getMainLooper()).postDelayed(this, 350);
                        return;
                    }

                    // Nothing to close if no dialog exists, it is already hidden, or the activity
                    // is finishing.
                    if (dialog == null || ! dialog.isShowing() || activity.isFinishing()) {
                        return;
                    }

                    try {

                        dialog.cancel(); dialog.dismiss();

                        Log.e("###WaitingDialog","--- hide dialog isLoading: "+isLoading);

                        if (dialog.isShowing()) {

                            Log.e("###WaitingDialog","---hide recall dialog isLoading: "+isLoading);

                            // runOnUiThread runs immediately when already on the UI thread, so
                            // this repeats the dismissal at once while the dialog still reports
                            // showing.
                            hide();
                        }

                    } catch (IllegalArgumentException e) {
                    }
                }
            });
        }
    }
}
