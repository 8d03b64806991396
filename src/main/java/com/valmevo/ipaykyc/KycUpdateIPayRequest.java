package com.valmevo.ipaykyc;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The KYC details update: sent like the status check, but its reply reaches the listener tagged
 * "UPDATE". A network error reaches it tagged "ERROR".
 */
public class KycUpdateIPayRequest extends EkycStatusCheckRequest {
    public static KycUpdateIPayRequest mInstance;

    public KycUpdateIPayRequest(Context mContext) {
        super(mContext);
    }

    public static KycUpdateIPayRequest getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new KycUpdateIPayRequest(context);
        }
        return mInstance;
    }

    @Override
    public void onResponse(String response) {
        try {
            requestListener.onStatus("UPDATE", response);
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
