package com.valmevo.ipaykyc;

import static com.valmevo.ipaykyc.KycFormTest.fancyMessage;
import static com.valmevo.ipaykyc.KycFormTest.fancyTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.valmevo.AppHost;
import com.valmevo.R;
import com.valmevo.appsession.SessionManager;
import com.clareinfotech.scandata.Constants;
import com.clareinfotech.scandata.ScanFingerprintDataActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EkycTest {
    @Rule
    public final AppHost host = new AppHost();
    private Application app;
    private SessionManager session;
    private DoEkycIPayActivity ekyc;

    @Before
    public void logIn() {
        app = AppHost.loggedInApp();
        session = new SessionManager(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Submits the KYC form as it is filled from the profile; returns the intent that opens eKYC. */
    private Intent submitKyc() throws Exception {
        KYCIPayActivity form = Robolectric.buildActivity(KYCIPayActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> form.inputName.length() > 0));
        form.findViewById(R.id.btn_reg).performClick();
        assertTrue(AppHost.idleUntil(form::isFinishing));
        return shadowOf(form).getNextStartedActivity();
    }

    private void openEkyc(Intent intent) throws Exception {
        ekyc = Robolectric.buildActivity(DoEkycIPayActivity.class, intent).setup().get();
        AppHost.idleUntil(() -> !ekyc.pDialog.isShowing());
    }

    private Intent scan() throws Exception {
        assertTrue(AppHost.idleUntil(() -> !session.DeviceList().isEmpty()));
        ekyc.findViewById(R.id.btn_scan).performClick();
        return shadowOf(ekyc).getNextStartedActivity();
    }

    /** Runs the capture stand-in for a scan intent and hands its answer back to eKYC. */
    private void capture(Intent scan) {
        ScanFingerprintDataActivity device = Robolectric.buildActivity(ScanFingerprintDataActivity.class, scan).setup().get();
        if (!device.isFinishing()) {
            ((ViewGroup) device.findViewById(android.R.id.content)).getChildAt(0).performClick();
        }
        shadowOf(ekyc).receiveResult(scan, shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
    }

    private static SweetAlertDialog sweetAlert() throws Exception {
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void openShowsTheMaskedAadhaarAndTheScanButton() throws Exception {
        openEkyc(submitKyc());
        assertEquals("XXXX-XXXX-0123", ekyc.inputaadhaar.getText().toString());
        assertEquals(View.VISIBLE, ekyc.findViewById(R.id.btn_scan).getVisibility());
        assertTrue(AppHost.idleUntil(() -> session.DeviceList().contains("MANTRA")));
        assertFalse(session.pidOptionWadh().isEmpty());
        assertFalse(session.getReferenceKey().isEmpty());
    }

    @Test
    public void scanStartsTheCaptureWithTheStoredDevicesAndWadh() throws Exception {
        openEkyc(submitKyc());
        Intent scan = scan();
        assertEquals(ScanFingerprintDataActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(Arrays.asList("MANTRA", "MORPHO"), scan.getStringArrayListExtra("devices"));
        assertEquals(session.pidOptionWadh(), scan.getStringExtra("wadh"));
    }

    @Test
    public void aStoredAadhaarThatIsNotTwelveValidDigitsIsNeitherShownNorScanned() throws Exception {
        session.setAadhaarNumber("12345678901");
        openEkyc(null);
        assertEquals("", ekyc.inputaadhaar.getText().toString());
        ekyc.findViewById(R.id.btn_scan).performClick();
        assertEquals(View.VISIBLE, ekyc.errorinputaadhaar.getVisibility());
        assertNull(shadowOf(ekyc).getNextStartedActivity());
    }

    @Test
    public void capturedDataCompletesTheEkycAndItIsThenNotNeededAgain() throws Exception {
        Intent open = submitKyc();
        openEkyc(open);
        capture(scan());
        SweetAlertDialog done = sweetAlert();
        assertEquals("SUCCESS", done.getTitleText());
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, done.getAlertType());

        openEkyc(open);
        SweetAlertDialog again = sweetAlert();
        assertEquals("NO-ACTION-REQUIRED", again.getTitleText());
        assertEquals(View.GONE, ekyc.findViewById(R.id.btn_scan).getVisibility());
    }

    @Test
    public void failedCancelledAndRefusedCapturesAreReported() throws Exception {
        openEkyc(submitKyc());
        Intent scan = scan();
        capture(new Intent(scan).putStringArrayListExtra("devices", new ArrayList<>()));
        assertEquals("CAPTURE_DATA_STATUS == FAILED", ShadowToast.getTextOfLatestToast());

        shadowOf(ekyc).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("CAPTURE_DATA_STATUS == USER CANCELLED", ShadowToast.getTextOfLatestToast());

        session.setpidOptionWadh("not-the-issued-wadh");
        capture(scan());
        SweetAlertDialog refused = sweetAlert();
        assertEquals("ERR", refused.getTitleText());
        assertEquals("Capture data does not carry the WADH", refused.getContentText());
    }

    @Test
    public void statusRepliesOtherThanActionRequiredShowTheirDialog() throws Exception {
        openEkyc(null);
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.fancy_title) != null));
        assertEquals("ERR", fancyTitle(ShadowDialog.getLatestDialog()));
        assertEquals("Unknown outlet", fancyMessage(ShadowDialog.getLatestDialog()));

        ekyc.onStatus("BIO", "{\"statuscode\":\"TXN\",\"status\":\"Pending\",\"data\":{\"action\":\"WAIT\"}}");
        assertEquals("WAIT", sweetAlert().getTitleText());
        ekyc.onStatus("BIO", "{\"statuscode\":\"TXN\",\"status\":\"No data\"}");
        assertEquals("TXN", sweetAlert().getTitleText());
        assertEquals(View.GONE, ekyc.findViewById(R.id.btn_scan).getVisibility());
    }

    @Test
    public void networkErrorShowsItsDialogAndTheScreenStays() throws Exception {
        host.backend.stop();
        openEkyc(null);
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(
                d -> d.findViewById(R.id.fancy_title) != null && fancyMessage(d).contains("Error"))));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.oops), fancyTitle(error));
        assertFalse(ekyc.isFinishing());
    }

    @Test
    public void theToolbarBackArrowClosesEachScreen() throws Exception {
        KYCIPayActivity form = Robolectric.buildActivity(KYCIPayActivity.class).setup().get();
        openEkyc(null);
        for (Activity screen : new Activity[]{form, ekyc}) {
            ViewGroup toolbar = screen.findViewById(R.id.toolbar);
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
            assertTrue(screen.isFinishing());
        }
    }
}
