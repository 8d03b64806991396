/*
 * Singleton that posts the eKYC status check on a shared Volley queue and hands the raw reply to a
 * RequestListener, tagged "BIO" for a response and "ERROR" for a failure. serverRequest builds and
 * queues the request and records its URL and params, minus the API token, for crash reports. The
 * Volley callbacks set the listener field before calling onResponse or onErrorResponse.
 */
package com.valmevo.ipaykyc;

import android.content.Context;
import android.util.Log;

import com.valmevo.appsession.SessionManager;
import com.valmevo.config.AppConfig;
import com.valmevo.listener.RequestListener;
import com.valmevo.network.CustomStringVolleyRequest;
import com.valmevo.network.CustomVolleyRequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class EkycStatusCheckRequest implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = EkycStatusCheckRequest.class.getSimpleName();
    /**
     * Created on the first getInstance call with that caller's context. Later calls return it
     * unchanged, whatever context they pass.
     */
    public static EkycStatusCheckRequest mInstance;
    //Context
    public Context mContext;
    public RequestQueue mRequestQueue;

    public RequestListener requestListener;
    public static SessionManager session;
    /**
     * Holds the URL and token-free params of the latest serverRequest call. Crash reports from
     * either callback attach it.
     */
    public String paramsval="blank";


    public EkycStatusCheckRequest(Context mContext) {
        this.mContext = mContext;
        mRequestQueue = CustomVolleyRequestQueue.getInstance(this.mContext).getRequestQueue();

    }

    public static EkycStatusCheckRequest getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EkycStatusCheckRequest(context);
            session=new SessionManager(context);
        }
        return mInstance;
    }

    public void serverRequest(RequestListener requestListener, String url, Map<String, String> params) {

        // Each reply sets the field to its own request's listener before it is handled, so replies
        // to earlier requests still pending reach theirs.
        Request<String> request = new CustomStringVolleyRequest(url, params,
                response -> { this.requestListener = requestListener; onResponse(response); },
                error -> { this.requestListener = requestListener; onErrorResponse(error); });
        // the API token is kept out of logs and crash reports
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove(AppConfig.API_TOKEN);
        if (AppConfig.LOG) Log.e(TAG, url.toString() + loggedParams.toString());
        paramsval=url.toString() + loggedParams.toString();
        // Uses a 30000 ms initial timeout, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        try {
            // Failures reach the listener as "ERROR" with the Volley error text. If the listener
            // throws, the exception is only printed, and the failure is still recorded in
            // Crashlytics.
            requestListener.onStatus("ERROR", volleyError.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval+" "+volleyError.toString()));
    }

    @Override
    public void onResponse(String response) {

        try {

                // Passes the raw string unparsed. The listener decides what it means.
                requestListener.onStatus("BIO", response);

        } catch (Exception ex) {
            // A listener that throws while handling the reply is called again with "ERROR", and
            // the raw response goes to the crash report. Should it throw again, that is printed.
            try {
                requestListener.onStatus("ERROR", ex.toString());
            } catch (Exception again) {
                again.printStackTrace();
            }
            if (AppConfig.LOG) Log.e(TAG, ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval+" "+response));
        }
        if (AppConfig.LOG) Log.e(TAG, "Response  :: " + response);

    }

}
