/*
 * Checks runtime permissions and, for denied ones, builds a dialog that cannot be dismissed and
 * either opens this app's system settings page or ends the process. hasPermissions narrows a list
 * down to the denied permissions. The public goToSettings picks title and message resources for
 * storage, microphone or location, wires the settings intent in as an Executable, and builds the
 * dialog through the private overload. The caller keeps the returned dialog and passes it back on
 * the next call, so a dialog that is still showing is not replaced.
 */
package com.android.eqra.fobeid.utility;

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
import android.util.Log;
import android.view.WindowManager;

import com.android.eqra.fobeid.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * checkCallingOrSelfPermission checks the calling process during an IPC and this app
     * otherwise. Every result is logged at error level under tag "@".
     */
    private boolean hasPermission(Context context, String permission){
        int res = context.checkCallingOrSelfPermission(permission);

        Log.e("@", "permission: " + permission + " = \t\t" + ((res == PackageManager.PERMISSION_GRANTED) ?  "GRANTED" : "DENIED"));

        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the denied permissions in argument order, duplicates included, or null when all are
     * granted or none are passed. Callers must test for null rather than an empty array.
     */
    public String[] hasPermissions(Context context, String ... permissions){
        List<String> di = new ArrayList<>();

        for (String permission : permissions){
            if (!hasPermission(context, permission)) di.add(permission);
        }

        if (di.size() > 0){
            String[] permissionsDi = new String[di.size()];
            for (int i=0; i<di.size(); i++) permissionsDi[i] = di.get(i);
            return permissionsDi;
        }
        else return null;
    }

    /**
     * Builds but does not show the dialog, and setCancelable(false) blocks back-press and
     * outside-touch dismissal. The positive button runs onPositiveAction only when it is non-null.
     * The negative button cancels the dialog and ends the process with System.exit(0).
     */
    private static AlertDialog goToSettings(Context aActivity, String title, String message, String positiveBtn, String negativeBtn, final Executable onPositiveAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (onPositiveAction!=null) onPositiveAction.execute();
                    }
                })
                .setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        System.exit(0);
                    }
                });
        return builder.create();
    }

    /**
     * Returns null without showing anything when activity is null or the given dialog is already
     * showing. Storage read and write share the same texts, as do coarse and fine location.
     */
    public static AlertDialog goToSettings(Activity activity, AlertDialog dialog, String permission){
        Log.e("###PermissionUtils", "-----goToSettings");
        if (activity == null) return null;
        final Resources resources = activity.getResources();
        final Activity _activity = activity;
        // The positive action opens the system app-details screen for this package, where the
        // permission can be granted by hand.
        Executable onGoSettings = new Executable() {
            @Override
            public void execute() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", _activity.getPackageName(), null);
                intent.setData(uri);
                _activity.startActivity(intent);
            }
        };

        if (dialog != null && dialog.isShowing()) return null;

        // Matching trims the permission string first; a null permission throws here.
        if (permission.trim().equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            dialog = new PermissionUtils().goToSettings(
                    activity,
                    resources.getString(R.string.allow_use_storage_ask),
                    resources.getString(R.string.desc_storage) + "\n\n" + resources.getString(R.string.enable_storage),
                    resources.getString(R.string.app_settings),
                    resources.getString(R.string.exit_app),
                    onGoSettings
            );
        }
        else if (permission.trim().equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
            dialog = new PermissionUtils().goToSettings(
                    activity,
                    resources.getString(R.string.allow_use_storage_ask),
                    resources.getString(R.string.desc_storage) + "\n\n" + resources.getString(R.string.enable_storage),
                    resources.getString(R.string.app_settings),
                    resources.getString(R.string.exit_app),
                    onGoSettings
            );
        }
        else if (permission.trim().equals(Manifest.permission.RECORD_AUDIO)){
            dialog = new PermissionUtils().goToSettings(
                    activity,
                    resources.getString(R.string.allow_use_mic_ask),
                    resources.getString(R.string.desc_mic) + "\n\n" + resources.getString(R.string.enable_mic),
                    resources.getString(R.string.app_settings),
                    resources.getString(R.string.exit_app),
                    onGoSettings
            );
        }
        else if (permission.trim().equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
            dialog = new PermissionUtils().goToSettings(
                    activity,
                    resources.getString(R.string.allow_use_gps_ask),
                    resources.getString(R.string.desc_gps) + "\n\n" + resources.getString(R.string.enable_gps),
                    resources.getString(R.string.app_settings),
                    resources.getString(R.string.exit_app),
                    onGoSettings
            );
        }
        else if (permission.trim().equals(Manifest.permission.ACCESS_FINE_LOCATION)){
            dialog = new PermissionUtils().goToSettings(
                    activity,
                    resources.getString(R.string.allow_use_gps_ask),
                    resources.getString(R.string.desc_gps) + "\n\n" + resources.getString(R.string.enable_gps),
                    resources.getString(R.string.app_settings),
                    resources.getString(R.string.exit_app),
                    onGoSettings
            );
        }

        // For a permission not among the five listed, no new dialog is built and the dialog passed
        // in is shown and returned as is. The swallowed exception means a dialog is returned even
        // when it could not be shown.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ex){
            // the activity window is no longer valid
        }
        Log.e("###PermissionUtils", "Force Go ask again::: " + permission);
        return dialog;
    }
}
