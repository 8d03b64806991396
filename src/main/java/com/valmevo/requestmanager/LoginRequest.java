package com.valmevo.requestmanager;

import android.content.Context;
import android.util.Log;

import com.valmevo.appsession.SessionManager;
import com.valmevo.config.AppConfig;
import com.valmevo.listener.RequestListener;
import com.valmevo.network.CustomStringVolleyRequest;
import com.valmevo.network.CustomVolleyRequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

import java.util.Map;

/**
 * The token check: sends the user's name and the session's API token, and keeps the reply, the
 * user's profile, in the session when the server accepts them (statuscode TXN). The listener then
 * gets the reply tagged "LOGIN", or a network error tagged "ERROR".
 */
public class LoginRequest implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = LoginRequest.class.getSimpleName();
    public static LoginRequest mInstance;
    public RequestQueue mRequestQueue;
    public SessionManager session;
    public RequestListener requestListener;
    public boolean keepProfile;

    public LoginRequest(Context context) {
        mRequestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        session = new SessionManager(context);
    }

    public static LoginRequest getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LoginRequest(context);
        }
        return mInstance;
    }

    /**
     * Posts params with the user's name, loginType and the API token to url. keepProfile says
     * whether an accepted reply replaces the profile kept in the session.
     */
    public void serverRequest(RequestListener requestListener, String userName, String loginType, boolean keepProfile,
                              String url, Map<String, String> params) {
        this.requestListener = requestListener;
        this.keepProfile = keepProfile;
        params.put(AppConfig.USER_NAME, userName);
        params.put(AppConfig.LOGIN_TYPE, loginType);
        params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
        params.put(AppConfig.FORMAT, AppConfig.JSON);
        CustomStringVolleyRequest request = new CustomStringVolleyRequest(url, params, this, this);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            if (keepProfile && new JSONObject(response).optString("statuscode").equals("TXN")) {
                session.setLoginResponse(response);
            }
        } catch (Exception ex) {
            if (AppConfig.LOG) Log.e(TAG, ex.toString());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        requestListener.onStatus("LOGIN", response);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        requestListener.onStatus("ERROR", volleyError.toString());
        FirebaseCrashlytics.getInstance().recordException(volleyError);
    }
}
