// Stand-in for outside code: com.clareinfotech.scandata, the fingerprint device's capture screen.
// Written from its callers in this app; no device is driven.
package com.clareinfotech.scandata;

/** The request code and the result extras of the capture screen. */
public class Constants {
    public static final int CAPTURE_DATA_REQUEST = 7001;

    public static class INTENTS {
        public static final String CAPTURE_DATA_STATUS = "CAPTURE_DATA_STATUS";
        public static final String CAPTURE_DATA = "CAPTURE_DATA";
        public static final String CAPTURE_TYPE = "CAPTURE_TYPE";
    }
}
