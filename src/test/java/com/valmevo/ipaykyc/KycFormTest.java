/*
 * Robolectric tests of the KYC form screen. They cover filling from the refreshed profile,
 * validation labels while typing and on submit, date picking and convertDate. They also cover the
 * location permission and settings flow that keeps the device location in the session, the submit
 * that saves the form and opens eKYC, and onStatus replies. Location is granted per test through
 * grantLocation before open; without it the form opens on a permission prompt. fancyTitle and
 * fancyMessage read the app's fancy dialog and are shared with EkycTest.
 */
package com.valmevo.ipaykyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.valmevo.AppHost;
import com.valmevo.R;
import com.valmevo.appsession.SessionManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KycFormTest {
    @Rule
    public final AppHost host = new AppHost();
    private Application app;
    private SessionManager session;
    private KYCIPayActivity form;

    @Before
    public void logIn() {
        // Location is not granted here; each test grants it or, like
        // deniedLocationOffersTheAppSettings, leaves it denied.
        app = AppHost.loggedInApp();
        session = new SessionManager(app);
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void open() throws Exception {
        form = Robolectric.buildActivity(KYCIPayActivity.class).setup().get();
        // The fields are filled when the profile reply arrives; a non-empty name marks that.
        assertTrue(AppHost.idleUntil(() -> form.inputName.length() > 0));
    }

    static String fancyTitle(Dialog dialog) {
        // findViewById gives null on a dialog without fancy_title, so this then throws; callers
        // wait for that view first.
        return ((TextView) dialog.findViewById(R.id.fancy_title)).getText().toString();
    }

    static String fancyMessage(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.fancy_message)).getText().toString();
    }

    private static boolean shown(TextView label) {
        return label.getVisibility() == View.VISIBLE;
    }

    @Test
    public void openFillsTheFormFromTheRefreshedProfile() throws Exception {
        grantLocation();
        open();
        // The values come from the profile the backend returns for the logged-in user.
        assertEquals("9876543210", form.inputNumber.getText().toString());
        // The mobile number is shown but cannot be edited.
        assertFalse(form.inputNumber.isEnabled());
        assertEquals("ABCDE1234F", form.inputpancard.getText().toString());
        assertEquals("234567890123", form.inputaadhaar.getText().toString());
        assertEquals("asha.verma@example.com", form.inputEmail.getText().toString());
        assertEquals("123456789012", form.inputAcount.getText().toString());
        assertEquals("SBIN0000123", form.inputIFSC.getText().toString());
        assertEquals("Asha Verma", form.inputName.getText().toString());
        assertEquals(R.id.female, form.radioGender.getCheckedRadioButtonId());
        assertEquals("12 MG Road", form.inputAddress.getText().toString());
        assertEquals("Pune", form.inputCity.getText().toString());
        assertEquals("411001", form.inputPincode.getText().toString());
        // The profile keeps dd-MM-yyyy and the field shows yyyy-MM-dd, as
        // convertDate("07-05-1990") gives "1990-05-07".
        assertEquals("1990-05-07", form.inputDOB.getText().toString());
    }

    @Test
    public void withoutNetworkBothScreensSaySo() {
        grantLocation();
        // With no active network, each screen shows a SweetAlertDialog with R.string.network_conn
        // as soon as it is set up, and no request is awaited.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : new Class[]{KYCIPayActivity.class, DoEkycIPayActivity.class}) {
            Robolectric.buildActivity(screen).setup();
            cn.pedant.SweetAlert.SweetAlertDialog alert = (cn.pedant.SweetAlert.SweetAlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.network_conn), alert.getContentText());
        }
    }

    @Test
    public void typingShowsAndHidesTheErrorLabels() throws Exception {
        grantLocation();
        open();
        // ABC12 is flagged with R.string.err_msg_v_pan, while ABCDE1234F clears the label.
        form.inputpancard.setText("ABC12");
        assertEquals(app.getString(R.string.err_msg_v_pan), form.errorinputpancard.getText().toString());
        assertTrue(shown(form.errorinputpancard));
        form.inputpancard.setText("ABCDE1234F");
        assertFalse(shown(form.errorinputpancard));

        // Twelve digits alone do not pass: this number is flagged while the profile's 234567890123
        // is accepted. An empty field hides the label again.
        form.inputaadhaar.setText("123456789012");
        assertTrue(shown(form.errorinputaadhaar));
        form.inputaadhaar.setText("");
        assertFalse(shown(form.errorinputaadhaar));

        // The label follows each edit: "asha@" shows it and a complete address hides it.
        form.inputEmail.setText("asha@");
        assertTrue(shown(form.errorinputEmail));
        form.inputEmail.setText("asha@example.com");
        assertFalse(shown(form.errorinputEmail));

        // Five digits show R.string.err_v_msg_numberp.
        form.inputNumber.setText("98765");
        assertEquals(app.getString(R.string.err_v_msg_numberp), form.errorinputNumber.getText().toString());
        assertTrue(shown(form.errorinputNumber));
    }

    @Test
    public void pickedDateLandsAsYearMonthDay() throws Exception {
        grantLocation();
        open();
        form.findViewById(R.id.dbo).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 is December and the field reads 1985-12-24.
        picker.updateDate(1985, 11, 24);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> form.inputDOB.getText().toString().equals("1985-12-24")));

        assertEquals("1990-05-07", KYCIPayActivity.convertDate("07-05-1990"));
        // The date is parsed leniently: 31 February 1990 runs three days past the 28th, into 3
        // March.
        assertEquals("1990-03-03", KYCIPayActivity.convertDate("31-02-1990"));
        // Empty input, or input not in dd-MM-yyyy, gives an empty string rather than an exception.
        assertEquals("", KYCIPayActivity.convertDate(""));
        assertEquals("", KYCIPayActivity.convertDate("1990/05/07"));
    }

    @Test
    public void deniedLocationOffersTheAppSettings() throws Exception {
        // Without a grant, opening shows the location_permission fancy dialog; its positive button
        // asks for the permission with REQUEST_PERMISSIONS_REQUEST_CODE.
        open();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.location_permission), fancyTitle(prompt));
        prompt.findViewById(R.id.fancy_positive).performClick();
        assertEquals(KYCIPayActivity.REQUEST_PERMISSIONS_REQUEST_CODE, shadowOf(form).getLastRequestedPermission().requestCode);

        // The denial is delivered by calling the callback directly. It leads to a snackbar whose
        // action opens the app's details page in the system settings.
        form.onRequestPermissionsResult(KYCIPayActivity.REQUEST_PERMISSIONS_REQUEST_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.idleUntil(() -> form.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        form.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(form).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.valmevo", settings.getDataString());
    }

    @Test
    public void grantedLocationKeepsTheDeviceLocationInTheSession() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location is off when the form opens, so no fix can reach it before the settings check.
        shadowOf(locations).setLocationEnabled(false);
        open();
        // Granted only after open, so the grant reaches the form through
        // onRequestPermissionsResult.
        grantLocation();
        form.onRequestPermissionsResult(KYCIPayActivity.REQUEST_PERMISSIONS_REQUEST_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The settings check's system dialog turns location on and answers OK.
        shadowOf(locations).setLocationEnabled(true);
        // The fix is simulated only after the settings check is answered OK; the session then
        // keeps it as "latitude,longitude".
        form.onActivityResult(KYCIPayActivity.REQUEST_CHECK_SETTINGS, Activity.RESULT_OK, null);
        shadowOf(locations).simulateLocation(fix(18.52, 73.85));
        assertTrue(AppHost.idleUntil(() -> session.getDeviceLOC().equals("18.52,73.85")));
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void submitSendsTheFormAndOpensEkyc() throws Exception {
        grantLocation();
        // A fix is simulated before the form opens so that the submit carries it as latlong.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(18.52, 73.85));
        open();
        form.findViewById(R.id.btn_reg).performClick();
        assertTrue(AppHost.idleUntil(form::isFinishing));
        assertEquals(DoEkycIPayActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // The backend keeps the submitted latlong in the user's profile.
        assertEquals("18.52,73.85", host.backend.profile(AppHost.USER_NAME).get("latlong").getAsString());
        // 10001 is the first outlet id the backend gives a profile that has none.
        assertEquals("10001", session.getIpayoutletid());
        assertEquals("234567890123", session.getKycAadhaarnumber());
    }

    @Test
    public void submitStopsAtTheFirstFailingField() throws Exception {
        grantLocation();
        open();
        // Three fields fail at once: an empty name, a blank pincode and a PAN ending in a digit.
        // Each submit labels only the first failing field, in the order PAN, name, pincode.
        form.inputName.setText("");
        form.inputPincode.setText(" ");
        form.inputpancard.setText("ABCDE12345");
        form.findViewById(R.id.btn_reg).performClick();
        assertTrue(shown(form.errorinputpancard));
        assertFalse(shown(form.errorinputName));

        form.inputpancard.setText("ABCDE1234F");
        form.findViewById(R.id.btn_reg).performClick();
        // An empty name is labelled with R.string.hint_user.
        assertEquals(app.getString(R.string.hint_user), form.errorinputName.getText().toString());
        assertTrue(shown(form.errorinputName));
        assertFalse(shown(form.errorinputPincode));

        form.inputName.setText("Asha Verma");
        form.findViewById(R.id.btn_reg).performClick();
        assertFalse(shown(form.errorinputName));
        // A pincode of one space fails too.
        assertTrue(shown(form.errorinputPincode));
        // A submit stopped by validation never shows the progress dialog.
        assertFalse(form.pDialog.isShowing());
    }

    @Test
    public void kycRepliesOtherThanTxnWithDataShowTheirDialog() throws Exception {
        grantLocation();
        open();
        // The backend knows no user with this token, so it answers ERR "Unknown user or token".
        session.setUserLogin(AppHost.USER_NAME, "not-a-token");
        form.findViewById(R.id.btn_reg).performClick();
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.fancy_title) != null));
        assertEquals("ERR", fancyTitle(ShadowDialog.getLatestDialog()));
        assertEquals("Unknown user or token", fancyMessage(ShadowDialog.getLatestDialog()));

        // onStatus is called directly: a FAILED type becomes the title, while ERROR uses
        // R.string.oops as the title and the message as text.
        form.onStatus("FAILED", "Server busy");
        assertEquals("FAILED", fancyTitle(ShadowDialog.getLatestDialog()));
        form.onStatus("ERROR", "Timeout");
        assertEquals(app.getString(R.string.oops), fancyTitle(ShadowDialog.getLatestDialog()));
        assertEquals("Timeout", fancyMessage(ShadowDialog.getLatestDialog()));

        Dialog last = ShadowDialog.getLatestDialog();
        // A TXN reply without data shows no new dialog and leaves the form open. By contrast, the
        // reply with data in submitSendsTheFormAndOpensEkyc finishes the form.
        form.onStatus("UPDATE", "{\"statuscode\":\"TXN\",\"status\":\"saved\"}");
        assertTrue(last == ShadowDialog.getLatestDialog());
        assertFalse(form.isFinishing());
    }
}
