package com.valmevo.config;

import android.content.Context;
import android.location.LocationManager;

/**
 * Device checks for the screens.
 */
public class Common {
    public final Context context;

    public Common(Context context) {
        this.context = context;
    }

    /** Whether location is on: the GPS or the network provider is enabled. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
