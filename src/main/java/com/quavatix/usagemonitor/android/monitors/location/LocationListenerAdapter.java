package com.quavatix.usagemonitor.android.monitors.location;

import android.location.Location;
import android.os.Bundle;

import java.util.List;

/***
 * Forwards location updates to the owning monitor.
 */
public final class LocationListenerAdapter implements u.b_2 {
    public final CellStateMonitor owner;


    public LocationListenerAdapter(CellStateMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onFlushComplete(int requestCode) {
        u.a_2.a(this, requestCode);
    }

    @Override
    public void onProviderDisabled(String provider) {
        u.a_2.c(this, provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        u.a_2.d(this, provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        u.a_2.e(this, provider, status, extras);
    }

    @Override
    public void onLocationChanged(List list) {
        u.a_2.b(this, list);
    }

    @Override
    public final void onLocationChanged(Location location) {
        CellStateMonitor.handleLocation(owner, location);
    }
}
