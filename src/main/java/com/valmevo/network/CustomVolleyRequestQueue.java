/*
 * Gives every caller the same RequestQueue, made once from the application context so that it
 * holds on to no activity.
 */
package com.valmevo.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue, made from the application context on first use.
 */
public class CustomVolleyRequestQueue {
    public static CustomVolleyRequestQueue mInstance;
    private final RequestQueue mRequestQueue;

    private CustomVolleyRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized, so two first calls cannot make two queues; later calls ignore their context.
     * mInstance is public so the tests can stop the queue and clear it.
     */
    public static synchronized CustomVolleyRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CustomVolleyRequestQueue(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
