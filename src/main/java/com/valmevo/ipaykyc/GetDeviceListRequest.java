package com.valmevo.ipaykyc;

import android.content.Context;

import com.valmevo.appsession.SessionManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

/**
 * Fetches the capture devices, sent like the status check. An accepted reply (statuscode TXN) is
 * kept in the session for the scan, which reads it with DeviceList(); any other reply goes to the
 * listener tagged "DEVICE" with its status text, and a network error tagged "ERROR".
 */
public class GetDeviceListRequest extends EkycStatusCheckRequest {
    public static GetDeviceListRequest mInstance;
    public final SessionManager sessionManager;

    public GetDeviceListRequest(Context mContext) {
        super(mContext);
        sessionManager = new SessionManager(mContext);
    }

    public static GetDeviceListRequest getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GetDeviceListRequest(context);
        }
        return mInstance;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject reply = new JSONObject(response);
            if (reply.optString("statuscode").equals("TXN")) {
                sessionManager.setDeviceList(response);
            } else {
                requestListener.onStatus("DEVICE", reply.optString("status"));
            }
        } catch (Exception ex) {
            try {
                requestListener.onStatus("ERROR", ex.toString());
            } catch (Exception again) {
                again.printStackTrace();
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception(paramsval + " " + response));
        }
    }
}
