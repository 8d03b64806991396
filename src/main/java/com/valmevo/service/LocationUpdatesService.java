package com.valmevo.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.valmevo.appsession.SessionManager;

/**
 * A bound service that follows the device's location with the framework's LocationManager and
 * keeps each fix in the session as "latitude,longitude" (SessionManager.getDeviceLOC()).
 */
public class LocationUpdatesService extends Service {
    private static final long UPDATE_INTERVAL_MS = 10000;

    private final IBinder mBinder = new LocalBinder();
    private final LocationListener listener = this::onNewLocation;

    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Starts updates from the GPS provider; the last fix it knows is kept at once. The caller holds
     * ACCESS_FINE_LOCATION.
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            onNewLocation(last);
        }
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MS, 0, listener, Looper.getMainLooper());
    }

    private void onNewLocation(Location location) {
        new SessionManager(this).setDeviceLOC(location.getLatitude() + "," + location.getLongitude());
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(listener);
        super.onDestroy();
    }
}
