package com.valmevo.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helpers shared by the screens.
 */
public class CommonsObjects {
    public static final NetworkCheck networkCheck = new NetworkCheck();

    public static class NetworkCheck {
        /** Whether the device has a connected network now. */
        public boolean checkNow(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }
}
