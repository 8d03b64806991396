/*
 * Robolectric tests that drive the biometric eKYC screen through a logged-in app. The KYC form is
 * submitted to get the intent that opens eKYC, and the screen then loads the device list and a
 * status check over HTTP. ScanFingerprintDataActivity runs in-process, and its result is fed back
 * with receiveResult. The helpers must run in order: openEkyc sets the ekyc field that scan and
 * capture use, and the intent scan returns is what capture runs. Replies arrive on other threads,
 * so each step that depends on one waits with AppHost.idleUntil before asserting.
 */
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
import com.valmevo.config.AppConfig;
import com.clareinfotech.scandata.Constants;
import com.clareinfotech.scandata.ScanFingerprintDataActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EkycTest {
    /**
     * Exposes host.backend, which two tests stop so that the screen's requests fail.
     */
    @Rule
    public final AppHost host = new AppHost();
    private Application app;
    private SessionManager session;
    /**
     * Set by each openEkyc call; a test that opens the screen twice works on the second instance
     * from then on.
     */
    private DoEkycIPayActivity ekyc;

    @Before
    public void logIn() {
        app = AppHost.loggedInApp();
        session = new SessionManager(app);
        // Granted before any screen is built, so the KYC form does not open on the location
        // permission prompt that KycFormTest.deniedLocationOffersTheAppSettings gets without it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Submits the KYC form as it is filled from the profile; returns the intent that opens eKYC. */
    private Intent submitKyc() throws Exception {
        KYCIPayActivity form = Robolectric.buildActivity(KYCIPayActivity.class).setup().get();
        // The form fills its fields when the profile reply arrives; clicking earlier would submit
        // empty fields, and submit stops at the first failing field.
        assertTrue(AppHost.idleUntil(() -> form.inputName.length() > 0));
        form.findViewById(R.id.btn_reg).performClick();
        // The form finishes only after a successful submit; the eKYC intent it started is then the
        // next started activity.
        assertTrue(AppHost.idleUntil(form::isFinishing));
        return shadowOf(form).getNextStartedActivity();
    }

    private void openEkyc(Intent intent) throws Exception {
        ekyc = Robolectric.buildActivity(DoEkycIPayActivity.class, intent).setup().get();
        // The wait's result is not asserted, so a progress dialog that never closes still lets the
        // test go on; later assertions decide.
        AppHost.idleUntil(() -> !ekyc.pDialog.isShowing());
    }

    private Intent scan() throws Exception {
        // The scan intent carries the session's device list (MANTRA and MORPHO here), so the click
        // waits until that list has arrived.
        assertTrue(AppHost.idleUntil(() -> !session.DeviceList().isEmpty()));
        ekyc.findViewById(R.id.btn_scan).performClick();
        // Robolectric gives null here when the click started no activity.
        return shadowOf(ekyc).getNextStartedActivity();
    }

    /** Runs the capture stand-in for a scan intent and hands its answer back to eKYC. */
    private void capture(Intent scan) {
        ScanFingerprintDataActivity device = Robolectric.buildActivity(ScanFingerprintDataActivity.class, scan).setup().get();
        // With a missing or empty device list the capture screen sets FAILED and finishes inside
        // onCreate, leaving no button. Otherwise its one button, the first child of the content
        // view, captures with the first device. It answers SUCCESS with a PID block that carries
        // the WADH it was given.
        if (!device.isFinishing()) {
            ((ViewGroup) device.findViewById(android.R.id.content)).getChildAt(0).performClick();
        }
        // Hands the capture screen's result code and intent to eKYC as the answer to the scan
        // request.
        shadowOf(ekyc).receiveResult(scan, shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
    }

    private static SweetAlertDialog sweetAlert() throws Exception {
        // The wait's result is ignored; if the latest dialog is then not a SweetAlertDialog, the
        // cast fails the test.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** True once no OkHttp thread is still running a capture submit's callback. */
    private static boolean submitCallbackReleased() {
        // OkHttp renames a thread to "OkHttp " plus the request URL while it runs an asynchronous
        // call, so a thread with this prefix is still inside a callback.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http"));
    }

    @Test
    public void openShowsTheMaskedAadhaarAndTheScanButton() throws Exception {
        openEkyc(submitKyc());
        // Only the last four digits of the profile's 234567890123 are shown: 0123.
        assertEquals("XXXX-XXXX-0123", ekyc.inputaadhaar.getText().toString());
        assertEquals(View.VISIBLE, ekyc.findViewById(R.id.btn_scan).getVisibility());
        // The WADH and the reference key come from the status check, which issues new ones while
        // the outlet's eKYC is not done.
        assertTrue(AppHost.idleUntil(() -> session.DeviceList().contains("MANTRA")));
        assertFalse(session.pidOptionWadh().isEmpty());
        assertFalse(session.getReferenceKey().isEmpty());
    }

    @Test
    public void scanStartsTheCaptureWithTheStoredDevicesAndWadh() throws Exception {
        openEkyc(submitKyc());
        Intent scan = scan();
        assertEquals(ScanFingerprintDataActivity.class.getName(), scan.getComponent().getClassName());
        // The devices extra keeps the order of the stored list.
        assertEquals(Arrays.asList("MANTRA", "MORPHO"), scan.getStringArrayListExtra("devices"));
        assertEquals(session.pidOptionWadh(), scan.getStringExtra("wadh"));
    }

    @Test
    public void aStoredAadhaarThatIsNotTwelveValidDigitsIsNeitherShownNorScanned() throws Exception {
        // Eleven digits, one short of an Aadhaar number.
        session.setAadhaarNumber("12345678901");
        openEkyc(null);
        assertEquals("", ekyc.inputaadhaar.getText().toString());
        ekyc.findViewById(R.id.btn_scan).performClick();
        assertEquals(View.VISIBLE, ekyc.errorinputaadhaar.getVisibility());
        // Besides showing the error label, the click must start no capture.
        assertNull(shadowOf(ekyc).getNextStartedActivity());
    }

    @Test
    public void capturedDataCompletesTheEkycAndItIsThenNotNeededAgain() throws Exception {
        // Kept so that the screen can be opened a second time with the same extras.
        Intent open = submitKyc();
        openEkyc(open);
        capture(scan());
        SweetAlertDialog done = sweetAlert();
        assertEquals("SUCCESS", done.getTitleText());
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, done.getAlertType());
        // The submit's callback must have returned before reopening. The backend has by then
        // recorded the eKYC, so its status check answers NO-ACTION-REQUIRED and the scan button is
        // hidden.
        assertTrue(AppHost.idleUntil(EkycTest::submitCallbackReleased));

        openEkyc(open);
        SweetAlertDialog again = sweetAlert();
        assertEquals("NO-ACTION-REQUIRED", again.getTitleText());
        assertEquals(View.GONE, ekyc.findViewById(R.id.btn_scan).getVisibility());
    }

    @Test
    public void failedCancelledAndRefusedCapturesAreReported() throws Exception {
        openEkyc(submitKyc());
        Intent scan = scan();
        // A copy of the scan intent with an empty device list makes the capture screen answer
        // FAILED at once, which eKYC reports in a toast.
        capture(new Intent(scan).putStringArrayListExtra("devices", new ArrayList<>()));
        assertEquals("CAPTURE_DATA_STATUS == FAILED", ShadowToast.getTextOfLatestToast());

        // A cancelled result carries no intent at all, yet it must still give its own toast.
        shadowOf(ekyc).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("CAPTURE_DATA_STATUS == USER CANCELLED", ShadowToast.getTextOfLatestToast());

        // The next scan passes this value as the WADH, so the PID block carries it instead of the
        // issued one. The backend's contains check on the issued WADH then refuses the submit.
        session.setpidOptionWadh("not-the-issued-wadh");
        capture(scan());
        SweetAlertDialog refused = sweetAlert();
        assertEquals("ERR", refused.getTitleText());
        assertEquals("Capture data does not carry the WADH", refused.getContentText());
    }

    @Test
    public void aSubmitAnsweredByAnErrorPageOrNotAtAllHidesTheProgressAndFreesItsThread() throws Exception {
        openEkyc(submitKyc());
        Intent scan = scan();
        host.backend.stop();
        // Binds a server to the port in AppConfig.BASE_URL once the backend has released it. Every
        // path answers 502 with an HTML page, which is not the JSON the app parses.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("localhost", URI.create(AppConfig.BASE_URL).getPort()), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        try {
            capture(scan);
            assertTrue(AppHost.idleUntil(() -> !ekyc.pDialog.isShowing()));
            // The parse failure is reported in a toast that names JSONException, after the
            // progress dialog has closed.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("JSONException"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails, and leaves nothing
            // listening for the next capture.
            gateway.stop(0);
        }

        // The same scan intent is replayed; with no server on the port the request cannot connect
        // and takes the failure path.
        capture(scan);
        // String.valueOf turns a missing toast into "null", so the check cannot throw while it
        // waits.
        assertTrue(AppHost.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("onFailure.")));
        assertFalse(ekyc.pDialog.isShowing());
        // The failure callback's thread must be freed too, as on success.
        assertTrue(AppHost.idleUntil(EkycTest::submitCallbackReleased));
    }

    @Test
    public void twoStatusChecksPendingAtOnceEachAnswerTheirOwnCaller() throws Exception {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put(AppConfig.API_TOKEN, AppHost.API_TOKEN);
        // Both requests go through the one object from getInstance and are pending together; each
        // listener must get exactly one reply, and never the other's.
        EkycStatusCheckRequest checks = EkycStatusCheckRequest.getInstance(app);
        checks.serverRequest((type, message) -> first.add(message), AppConfig.EKYC_BIO_STATUS_CHECK, params);
        checks.serverRequest((type, message) -> second.add(message), AppConfig.EKYC_BIO_STATUS_CHECK, params);
        // Waiting for the total first and then checking each list separates a reply delivered
        // twice to one listener from a lost one.
        assertTrue(AppHost.idleUntil(() -> first.size() + second.size() == 2));
        assertEquals(1, first.size());
        assertEquals(1, second.size());
    }

    @Test
    public void statusRepliesOtherThanActionRequiredShowTheirDialog() throws Exception {
        openEkyc(null);
        // The backend answers ERR "Unknown outlet"; such replies show the status code as the fancy
        // dialog's title and the status as its message.
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.fancy_title) != null));
        assertEquals("ERR", fancyTitle(ShadowDialog.getLatestDialog()));
        assertEquals("Unknown outlet", fancyMessage(ShadowDialog.getLatestDialog()));

        // onStatus is called directly with crafted replies; an action other than ACTION-REQUIRED
        // becomes the SweetAlert title.
        ekyc.onStatus("BIO", "{\"statuscode\":\"TXN\",\"status\":\"Pending\",\"data\":{\"action\":\"WAIT\"}}");
        assertEquals("WAIT", sweetAlert().getTitleText());
        // Without a data object the status code becomes the title, and the scan button stays
        // hidden.
        ekyc.onStatus("BIO", "{\"statuscode\":\"TXN\",\"status\":\"No data\"}");
        assertEquals("TXN", sweetAlert().getTitleText());
        assertEquals(View.GONE, ekyc.findViewById(R.id.btn_scan).getVisibility());
    }

    @Test
    public void networkErrorShowsItsDialogAndTheScreenStays() throws Exception {
        // Stopped before opening, so the opening requests cannot connect.
        host.backend.stop();
        openEkyc(null);
        // Waits for any shown fancy dialog whose message contains "Error".
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(
                d -> d.findViewById(R.id.fancy_title) != null && fancyMessage(d).contains("Error"))));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.oops), fancyTitle(error));
        // The error leaves the screen open.
        assertFalse(ekyc.isFinishing());
    }

    @Test
    public void theToolbarBackArrowClosesEachScreen() throws Exception {
        KYCIPayActivity form = Robolectric.buildActivity(KYCIPayActivity.class).setup().get();
        openEkyc(null);
        // Both screens are open at once. The toolbar's navigation arrow is an ImageButton child,
        // so clicking every such child presses it.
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
