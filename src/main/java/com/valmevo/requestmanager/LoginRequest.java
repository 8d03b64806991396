package com.valmevo.requestmanager;

import android.content.Context;
import android.util.Log;

import com.valmevo.appsession.SessionManager;
import com.valmevo.config.AppConfig;
import com.valmevo.ipaykyc.EkycStatusCheckRequest;
import com.valmevo.listener.RequestListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

import java.util.Map;

/**
 * The token check, sent like the status check: it adds the user's name and the session's API
 * token, and keeps the reply, the user's profile, in the session when the server accepts them
 * (statuscode TXN). The listener then gets the reply tagged "LOGIN", or a network error tagged
 * "ERROR".
 */
public class LoginRequest extends EkycStatusCheckRequest {
    public static LoginRequest mInstance;
    public final SessionManager sessionManager;
    public boolean keepProfile;

    public LoginRequest(Context mContext) {
        super(mContext);
        sessionManager = new SessionManager(mContext);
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
        this.keepProfile = keepProfile;
        params.put(AppConfig.USER_NAME, userName);
        params.put(AppConfig.LOGIN_TYPE, loginType);
        params.put(AppConfig.API_TOKEN, sessionManager.getUSER_API_TOKEN());
        params.put(AppConfig.FORMAT, AppConfig.JSON);
        serverRequest(requestListener, url, params);
    }

    @Override
    public void onResponse(String response) {
        try {
            if (keepProfile && new JSONObject(response).optString("statuscode").equals("TXN")) {
                sessionManager.setLoginResponse(response);
            }
        } catch (Exception ex) {
            if (AppConfig.LOG) Log.e(TAG, ex.toString());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        try {
            requestListener.onStatus("LOGIN", response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
