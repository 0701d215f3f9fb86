package com.melvilix.android.eqrabook.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

import com.melvilix.android.tasmee.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission checks of the eqrabook composers (camera and storage), and the dialog that sends the
 * user to the app's settings once a permission was refused for good.
 */
public class PermissionUtils_TMP {

    public PermissionUtils_TMP() {
    }

    /**
     * Returns the permissions not granted, or null when all are granted.
     */
    public String[] hasPermissions(Context context, String... permissions) {
        // An empty permission list also returns null, the same as all granted. Denied permissions
        // keep the order they were given in.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                denied.add(permission);
        }
        return denied.isEmpty() ? null : denied.toArray(new String[0]);
    }

    /**
     * Shows a dialog that cannot be cancelled: its positive button opens this app's settings page,
     * its negative button closes it. Returns null when the given dialog is still showing.
     */
    public static AlertDialog goToSettings(final Activity activity, AlertDialog dialog, String permission) {
        if (activity == null) return null;
        // Callers keep the dialog this returns and pass it back; that is what stops a second
        // dialog from stacking on a showing one.
        if (dialog != null && dialog.isShowing()) return null;
        Resources resources = activity.getResources();

        String title;
        String message;
        // Only CAMERA gets the camera texts. Any other permission gets the storage texts. Spaces
        // around the name are ignored, and a null permission throws.
        if (permission.trim().equals(Manifest.permission.CAMERA)) {
            title = resources.getString(R.string.allow_use_camera_ask);
            message = resources.getString(R.string.desc_camera) + "\n\n" + resources.getString(R.string.enable_camera);
        } else {
            title = resources.getString(R.string.allow_use_storage_ask);
            message = resources.getString(R.string.desc_storage) + "\n\n" + resources.getString(R.string.enable_storage);
        }

        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(resources.getString(R.string.app_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        // The package: URI opens this app's own details page, where the user
                        // grants the permission by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(resources.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        // cancel still closes the dialog, because setCancelable(false) only blocks
                        // the back key and touches outside it.
                        d.cancel();
                    }
                })
                .create();
        // show throws when the activity window is gone. The dialog is still returned, not showing,
        // so the next call builds a new one.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ex) {
            // the activity window is no longer valid
        }
        return dialog;
    }
}
