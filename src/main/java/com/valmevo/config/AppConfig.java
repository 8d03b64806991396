package com.valmevo.config;

import com.valmevo.listener.BalUpdateListener;

/**
 * The app's constants: the backend's URLs, the names of the parameters it takes, and the colours
 * of the dialogs.
 */
public class AppConfig {
    public static final boolean LOG = false;

    /**
     * The backend's base URL. It is set with the system property com.valmevo.baseUrl and points at
     * this machine, where the backend stand-in in stubs/backend listens, unless told otherwise.
     */
    public static final String BASE_URL = System.getProperty("com.valmevo.baseUrl", "http://localhost:8089/");
    public static final String VERIFYTOKE_URL = BASE_URL + "api/verifytoken";
    public static final String IPAYKYC_V2 = BASE_URL + "api/ipaykyc/v2";
    public static final String GET_DEVICE_LIST_PAY_SPRINT = BASE_URL + "api/devicelist";
    public static final String EKYC_BIO_STATUS_CHECK = BASE_URL + "api/ekyc/status";
    public static final String EKYC_BIOMETRICKYC = BASE_URL + "api/ekyc/biometric";

    public static final String USER_NAME = "username";
    public static final String LOGIN_TYPE = "logintype";
    public static final String API_TOKEN = "token";
    public static final String FORMAT = "format";
    public static final String JSON = "json";
    public static final String OUTLETID = "outletid";
    public static final String KYCTYPE = "kyctype";
    public static final String AADHAAR_NUMBER = "aadhaar";
    public static final String PANCARD_NO = "pancard";
    public static final String LATLONG = "latlong";
    public static final String BANKACCOUNT_NO = "bankaccount";
    public static final String BANKIFSC = "ifsc";
    public static final String EMAIL = "email";
    public static final String MOBILE = "mobile";
    public static final String NAME = "name";
    public static final String Gender = "gender";
    public static final String AddressFull = "address";
    public static final String City = "city";
    public static final String Pincode = "pincode";
    public static final String DateOfBirth = "dob";
    public static final String CAPTUREDATA = "captureData";
    public static final String CAPTURETYPE = "captureType";
    public static final String REFERENCEKEY = "referenceKey";

    public static final String WARNING = "#FF8F00";
    public static final String CANCEL = "#757575";
    public static final String WHITE = "#FFFFFF";
    public static final String SUCCESS = "#2E7D32";
    public static final String FAILED = "#D32F2F";

    public static final String PLEASEWAIT = "Please wait...";
    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    /** Set by the screen that shows the balance; null while none does. */
    public static BalUpdateListener BALUPDATELISTENER;
}
