package com.valmevo.model.login;

/**
 * The token check's reply, the user's profile, as Gson reads it. A field the reply leaves out
 * stays "".
 */
public class LoginResponse {
    private String ipayoutletid = "";
    private String bankAccountNumber = "";
    private String ifscode = "";
    private String address = "";
    private String pincode = "";

    public String getIpayoutletid() {
        return ipayoutletid;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public String getIFSCODE() {
        return ifscode;
    }

    public String getAddress() {
        return address;
    }

    public String getPincode() {
        return pincode;
    }
}
