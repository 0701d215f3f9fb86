/*
 * Combines the platform location listener and GPS status listener into one interface, so a single
 * object can receive location fixes, provider changes and satellite-status events.
 */
package com.android.eqra.fobeid.gps.tmp;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public interface GPSListener extends LocationListener, GpsStatus.Listener {
    @Override
    void onLocationChanged(Location location);

    @Override
    void onStatusChanged(String provider, int status, Bundle extras);

    @Override
    void onProviderEnabled(String provider);

    @Override
    void onProviderDisabled(String provider);

    @Override
    void onGpsStatusChanged(int event);
}
