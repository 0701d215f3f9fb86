package com.android.eqra.fobeid.gps.tmp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.utility.AppAnalytics;

/**
 * Reads last-known locations from the network and GPS providers. The location fields and activity
 * are static, so every instance shares them.
 */
public class GPSTracker implements LocationListener {

    private static Activity activity;

    // flag for GPS status
    private boolean isGPSEnabled = false;

    // flag for network status
    private boolean isNetworkEnabled = false;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; // 0 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 1; // 1 second

    // Declaring a Location Manager
    private static LocationManager locationManager;

    private static Location locationNetwork;
    private static Location locationGPS;

    private static final LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {}
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {}
        @Override
        public void onProviderEnabled(String s) {}
        @Override
        public void onProviderDisabled(String s) {}
    };

    private static final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {}
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {}
        @Override
        public void onProviderEnabled(String s) {}
        @Override
        public void onProviderDisabled(String s) {}
    };

    private double latitude;
    private double longitude;

    public GPSTracker(Activity activity) {
        GPSTracker.activity = activity;

        pingLocation();
    }

    /**
     * Prefers GPS whenever it has a fix and falls back to network. Returns null when neither has a
     * location.
     */
    public synchronized Location getLatestLocation() {
        Location returnLocation = null;

        if(locationGPS == null && locationNetwork != null) {
            returnLocation = locationNetwork;
        } else if(locationNetwork == null && locationGPS != null) {
            returnLocation = locationGPS;
        } else if(locationGPS != null) {
            returnLocation = locationGPS;
        }

        return returnLocation;
    }

    /**
     * Each call registers the shared listeners for updates every 1 second with no distance
     * limit, replacing their earlier requests. They keep the providers active so that
     * getLastKnownLocation has fresh data; the listeners are never removed.
     */
    private synchronized void pingLocation() {
        try {
            locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Each location field is reset to null only when its provider is enabled. A disabled
            // provider keeps its last stored value.
            if (isNetworkEnabled) {
                locationNetwork = null;
                if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // TODO: Consider calling
                    //    ActivityCompat#requestPermissions
                    // here to request the missing permissions, and then overriding
                    //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                    //                                          int[] grantResults)
                    // to handle the case where the user grants the permission. See the documentation
                    // for ActivityCompat#requestPermissions for more details.
                }
                // Runs whether or not the permission check above passes. Without permission it
                // throws SecurityException, which the outer catch swallows.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, networkListener);
                Log.e("@@#GPSTracker", "Network Enabled");
                if (locationManager != null) {
                    Log.e("@@#GPSTracker", "Network !!! locationManager != null");
                    locationNetwork = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (locationNetwork != null) {
                        Log.e("@@#GPSTracker", "Network !!! locationNetwork != null");
                        // Both latitude and longitude are overwritten by GPS further down when a
                        // GPS fix exists, so GPS wins.
                        latitude = locationNetwork.getLatitude();
                        longitude = locationNetwork.getLongitude();

                        Log.e("@@#GPSTracker", "Network !!! latitude: " + latitude + " , longitude: " + longitude);
                    }
                }
            }

            // if GPS Enabled get lat/long using GPS Services
            if (isGPSEnabled) {
                locationGPS = null;
                    if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // TODO: Consider calling
                        //    ActivityCompat#requestPermissions
                        // here to request the missing permissions, and then overriding
                        //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                        //                                          int[] grantResults)
                        // to handle the case where the user grants the permission. See the documentation
                        // for ActivityCompat#requestPermissions for more details.
                    }
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, gpsListener);
                    Log.e("@@#GPSTracker", "GPS Enabled");
                    if (locationManager != null) {
                        Log.e("@@#GPSTracker", "GPS !!! locationManager != null");
                        locationGPS = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (locationGPS != null) {
                            Log.e("@@#GPSTracker", "GPS !!! locationGPS != null");
                            latitude = locationGPS.getLatitude();
                            longitude = locationGPS.getLongitude();

                            Log.e("@@#GPSTracker", "GPS !!! latitude: " + latitude + " , longitude: " + longitude);
                        }
                    }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the location and checks whether a usable latitude/longitude is available
     * @return true if no usable location is available
     * */
    public boolean isOff() {
        // isGPSEnabled and isNetworkEnabled are the flags from the last ping. If both are on, the
        // location is pinged twice. If both were off, it pings once to pick up a provider that
        // has been turned on since.
        if(isGPSEnabled || !isNetworkEnabled)
            pingLocation();

        if(isNetworkEnabled)
            pingLocation();

        Log.e("@@#GPSTracker", "isGPSEnabled: " + isGPSEnabled);
        Log.e("@@#GPSTracker", "isNetworkEnabled: " + isNetworkEnabled);

        Location location = getLatestLocation();
        if (location == null) {
            Log.e("@@#GPSTracker", "--isOff true");
            return true;
        } else {
            double tmpLatitude = location.getLatitude();
            double tmpLongitude = location.getLongitude();

            // A coordinate of exactly 0 is treated as no fix. For example, a real location on the
            // equator (latitude 0) still reports off.
            if(tmpLatitude != 0 && tmpLongitude != 0) {
                Log.e("@@#GPSTracker", "--isOff false");
                return false;
            } else {
                Log.e("@@#GPSTracker", "--isOff true");
                return true;
            }
        }
    }

    /**
     * Function to show settings alert dialog
     * On pressing the Settings button it will launch Settings Options
     * @param type: screen id used as the analytics category
     * */
    public void showSettingsAlert(int type) {
        // Any type other than 18 or 19 sends an empty analytics category.
        String fragment = "";
        switch(type) {
            case 18:
                fragment = "PrayerTime";
                break;
            case 19:
                fragment = "Qibla";
                break;
        }

        Resources resources =  activity.getApplicationContext().getResources();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        // Setting Dialog Title
        alertDialog.setTitle(resources.getString(R.string.GPS_settings));

        // Setting Dialog Message
        alertDialog.setMessage(resources.getString(R.string.GPS_is_not_enabled));

        // Copied into a final local so the click listeners below can capture it.
        final String copyFragment = fragment;

        // On pressing Settings button
        alertDialog.setPositiveButton(resources.getString(R.string.settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings screen. Nothing here re-checks location when
                // the user returns.
                activity.startActivity(intent);

                new AppAnalytics().sendCurrentAction(activity, activity.getApplicationContext(), copyFragment, "Alert 'GPS Settings'", "Go to Settings");
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton(resources.getString(R.string.skip), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                new AppAnalytics().sendCurrentAction(activity, activity.getApplicationContext(), copyFragment, "Alert 'GPS Settings'", "Skip");
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e("@@#GPSTracker", "--onLocationChanged");

        // Logs the stored fields rather than the new location. This listener is not registered in
        // pingLocation.
        Log.e("@@#GPSTracker", "onLocationChanged !!! latitude: " + latitude + " , longitude: " + longitude);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.e("@@#GPSTracker", "--onProviderDisabled provider: " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.e("@@#GPSTracker", "--onProviderEnabled provider: " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.e("@@#GPSTracker", "--onStatusChanged provider: " + provider + " , status: " + status);
    }
}
