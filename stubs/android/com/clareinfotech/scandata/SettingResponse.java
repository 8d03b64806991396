// Stand-in for outside code: com.clareinfotech.scandata, the fingerprint device's capture screen.
// Written from its callers in this app; no device is driven.
package com.clareinfotech.scandata;

import java.util.ArrayList;
import java.util.List;

/** The device list reply as Gson reads it: the names of the capture devices the user may use. */
public class SettingResponse {
    private List<String> aepsdevicelist = new ArrayList<>();

    public List<String> getAepsdevicelist() {
        return aepsdevicelist;
    }
}
