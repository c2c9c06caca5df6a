/*
 * Adapts the platform LocationListener callbacks for a CellStateMonitor. Only single-location
 * updates do any work: each one is passed, along with the owner, to the monitor's static handler.
 * Every other callback defers to the interface's default behaviour.
 */
package com.quavatix.usagemonitor.android.monitors.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.List;

/***
 * Forwards location updates to the owning monitor.
 */
public final class LocationListenerAdapter implements LocationListener {
    /**
     * Set once in the constructor and passed along with every single-location update.
     */
    public final CellStateMonitor owner;


    public LocationListenerAdapter(CellStateMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onFlushComplete(int requestCode) {
        LocationListener.super.onFlushComplete(requestCode);
    }

    @Override
    public void onProviderDisabled(String provider) {
        LocationListener.super.onProviderDisabled(provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        LocationListener.super.onProviderEnabled(provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        LocationListener.super.onStatusChanged(provider, status, extras);
    }

    @Override
    public void onLocationChanged(List list) {
        LocationListener.super.onLocationChanged(list);
    }

    @Override
    public final void onLocationChanged(Location location) {
        // The owner is passed explicitly because handleLocation is static. Batched updates go to
        // the interface default, which forwards each location in the list to this method.
        CellStateMonitor.handleLocation(owner, location);
    }
}
