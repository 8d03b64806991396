package com.valmevo.appsession;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valmevo.model.login.LoginResponse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's session, kept in SharedPreferences: the logged-in user, the profile that the token
 * check returned, and what the KYC screens hand on to each other. A getter gives "" where nothing
 * is stored.
 */
public class SessionManager {
    private static final String PREF_NAME = "valmevo_session";
    private static final String USER_NAME = "user_name";
    private static final String API_TOKEN = "api_token";
    private static final String LOGIN_RESPONSE = "login_response";
    private static final String KYC_AADHAAR = "kyc_aadhaar";
    private static final String OUTLET_ID = "ipay_outlet_id";
    private static final String WADH = "pid_option_wadh";
    private static final String REFERENCE_KEY = "reference_key";
    private static final String DEVICE_LIST = "device_list";
    private static final String DEVICE_LOC = "device_loc";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return pref.getString(key, "");
    }

    private void set(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    /** Keeps the logged-in user's name (the mobile number) and API token. */
    public void setUserLogin(String userName, String apiToken) {
        pref.edit().putString(USER_NAME, userName).putString(API_TOKEN, apiToken).apply();
    }

    public String getUSER_NAME() {
        return get(USER_NAME);
    }

    public String getUSER_API_TOKEN() {
        return get(API_TOKEN);
    }

    /** Keeps the token check's reply, the JSON of the user's profile. */
    public void setLoginResponse(String json) {
        set(LOGIN_RESPONSE, json);
    }

    public LoginResponse LOGIN_RESPONSE() {
        LoginResponse response = new Gson().fromJson(get(LOGIN_RESPONSE), LoginResponse.class);
        return response == null ? new LoginResponse() : response;
    }

    /** A field of the stored profile, or "" when it has none. */
    private String profile(String key) {
        try {
            return new JSONObject(get(LOGIN_RESPONSE)).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getUSER_FIRST() {
        return profile("firstName");
    }

    public String getUSER_EMAIL() {
        return profile("email");
    }

    public String getPrefPanCard() {
        return profile("panCard");
    }

    public String getPrefAadhaarNumber() {
        return profile("aadhaarNumber");
    }

    /** "M", "F" or "T". */
    public String gender() {
        return profile("gender");
    }

    public String city() {
        return profile("city");
    }

    /** The date of birth as dd-MM-yyyy. */
    public String getUSER_DBO() {
        return profile("dob");
    }

    public String kyctype() {
        return profile("kycType");
    }

    /** The Aadhaar number that the KYC form sent, which eKYC verifies. */
    public void setAadhaarNumber(String aadhaar) {
        set(KYC_AADHAAR, aadhaar);
    }

    public String getKycAadhaarnumber() {
        return get(KYC_AADHAAR);
    }

    public void setipayoutletid(String outletId) {
        set(OUTLET_ID, outletId);
    }

    public String getIpayoutletid() {
        return get(OUTLET_ID);
    }

    public void setpidOptionWadh(String wadh) {
        set(WADH, wadh);
    }

    public String pidOptionWadh() {
        return get(WADH);
    }

    public void setReferenceKey(String referenceKey) {
        set(REFERENCE_KEY, referenceKey);
    }

    public String getReferenceKey() {
        return get(REFERENCE_KEY);
    }

    /** Keeps the device list reply, JSON that SettingResponse reads. */
    public void setDeviceList(String json) {
        set(DEVICE_LIST, json);
    }

    public String DeviceList() {
        return get(DEVICE_LIST);
    }

    /** Keeps the device's last location as "latitude,longitude". */
    public void setDeviceLOC(String latLong) {
        set(DEVICE_LOC, latLong);
    }

    public String getDeviceLOC() {
        return get(DEVICE_LOC);
    }

    /**
     * Keeps the window's content out of the display cutout and clear of the system bars, and asks
     * for the insets to be applied again to view.
     */
    public void ApplyDisplayCutouts(Window window, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            window.setAttributes(params);
        }
        view.requestApplyInsets();
    }
}
