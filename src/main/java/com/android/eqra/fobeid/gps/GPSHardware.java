/*
 * Checks that the app may and can read location and, when it cannot, starts the system prompt that
 * would fix it. forceActivationGPS is the entry point: it checks the fine-location permission
 * first, then whether the GPS or network provider is on, and starts at most one prompt per call,
 * with permission taking priority. Both prompts are asynchronous, and their answers reach the held
 * activity with request codes 1 and 99. The boolean result therefore reflects only the state at
 * the moment of the call. The activity is kept in a static field, so every instance uses the one
 * most recently passed to the constructor.
 */
package com.android.eqra.fobeid.gps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class GPSHardware {
    /**
     * Request code the activity receives in onRequestPermissionsResult after requestGPSPermission
     * runs.
     */
    private static final int REQUEST_PERMISSIONS_GPS_CODE = 1;
    private String MANIFEST_GPS = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Static, so constructing another GPSHardware replaces the activity for all instances,
     * including the settings callback already queued by requestGPSEnable.
     */
    private static Activity cActivity;

    public GPSHardware(Activity cActivity) {
        GPSHardware.cActivity = cActivity;
    }

    /**
     * Returns true only when permission is granted and a provider is on. A false result means a
     * prompt was started, or cActivity is null and nothing was done.
     */
    public boolean forceActivationGPS() {
        if(cActivity == null)
            return false;

        boolean gpsActive = true;
        if(!isAllowedGPSPermission()) {
            gpsActive = false;
            requestGPSPermission();
        } else if(!isEnabledGPS()) {
            gpsActive = false;
            requestGPSEnable();
        }
        return gpsActive;
    }

    /*// ************************************************
    DEFINING PERMISSION
    // ************************************************        */
    private boolean isAllowedGPSPermission() {
        if(cActivity == null)
            return false;

        // Before API 23 permissions are granted at install time, so no runtime check applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check Permissions Now
            if (ActivityCompat.checkSelfPermission(cActivity, MANIFEST_GPS) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            // permission has been granted, continue as usual
            return true;
        }
    }

    private void requestGPSPermission() {
        if(cActivity == null)
            return;

        // Below API 23 nothing is requested, which matches isAllowedGPSPermission returning true
        // there. forceActivationGPS therefore never needs this branch on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(cActivity, new String[]{MANIFEST_GPS}, REQUEST_PERMISSIONS_GPS_CODE);
        }
    }

    /**
     * Precondition: cActivity is non-null. forceActivationGPS only calls this after
     * isAllowedGPSPermission returned true, and that requires a non-null activity.
     */
    private boolean isEnabledGPS() {
        LocationManager locationManager = (LocationManager) cActivity.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Either provider is enough. For example, with GPS off and network on this returns true,
        // and forceActivationGPS returns true without any prompt.
        if(gpsEnabled)
            return true;
        if(networkEnabled)
            return true;

        return false;
    }

    /**
     * Each call disconnects and discards the previous client before building a new one, so
     * repeated calls do not pile up connected clients for this instance.
     */
    private void requestGPSEnable() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
            googleApiClient = null;
        }
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(cActivity)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            Log.e("@googleApiClient", "onConnected");
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            Log.e("@googleApiClient", "onConnectionSuspended");
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult conResult) {
                            Log.e("@googleApiClient", "onConnectionFailed  " + conResult.getErrorCode());
                        }
                    })
                    .build();
            googleApiClient.connect();

            // This request only describes the wanted accuracy and rate for the settings check, and
            // no updates are requested from it here. It asks for an interval of 30,000 ms and a
            // fastest interval of 5,000 ms.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            builder.setAlwaysShow(true);

            // The answer arrives later on the callback below, after this method has returned.
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    Log.e("@setResultCallback", "status  " + status.getStatusCode());
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can initialize location
                            // requests here.
                            break;
                        // The outcome of the dialog comes back to cActivity's onActivityResult
                        // with REQUEST_LOCATION (99). If the intent cannot be sent, settings stay
                        // unchanged and nothing is reported.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                Log.e("@setResultCallback", "RESOLUTION_REQUIRED...");
                                // Ask to turn on GPS automatically
                                status.startResolutionForResult(cActivity, REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            break;
                    }
                }
            });
        }
    }

    private GoogleApiClient googleApiClient;
    /**
     * Request code for the settings dialog; it is an instance field, unlike
     * REQUEST_PERMISSIONS_GPS_CODE.
     */
    private final int REQUEST_LOCATION = 99;
}
