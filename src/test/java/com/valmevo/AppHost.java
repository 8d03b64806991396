package com.valmevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.valmevo.appsession.SessionManager;
import com.valmevo.ipaykyc.EkycStatusCheckRequest;
import com.valmevo.ipaykyc.GetDeviceListRequest;
import com.valmevo.ipaykyc.KycUpdateIPayRequest;
import com.valmevo.network.CustomVolleyRequestQueue;
import com.valmevo.requestmanager.LoginRequest;
import com.valmevo.service.LocationUpdatesService;
import com.google.firebase.FirebaseApp;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import backend.KycBackend;

/**
 * The host's part, for the start and the tests: the backend stand-in on this machine while a test
 * runs, the session that the app's login leaves behind, the location service for bindService, and
 * the main looper.
 */
public class AppHost extends ExternalResource {
    public static final String USER_NAME = "9876543210";
    public static final String API_TOKEN = "b6f1c2d4e8a94f0c";
    public KycBackend backend;

    @Override
    protected void before() throws Exception {
        backend = KycBackend.start(Path.of("stubs/backend/users.json"));
    }

    @Override
    protected void after() {
        backend.stop();
        reset();
    }

    /** The application, logged in as the stand-in's user, with the location service to bind. */
    public static Application loggedInApp() {
        Application app = RuntimeEnvironment.getApplication();
        new SessionManager(app).setUserLogin(USER_NAME, API_TOKEN);
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationUpdatesService.class), service.onBind(null));
        return app;
    }

    /** Runs the main looper until condition holds, for at most five seconds. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Forgets the app's singletons and the Firebase app, which outlive the test's application. */
    private static void reset() {
        LoginRequest.mInstance = null;
        EkycStatusCheckRequest.mInstance = null;
        KycUpdateIPayRequest.mInstance = null;
        GetDeviceListRequest.mInstance = null;
        if (CustomVolleyRequestQueue.mInstance != null) {
            CustomVolleyRequestQueue.mInstance.getRequestQueue().stop();
            CustomVolleyRequestQueue.mInstance = null;
        }
        FirebaseApp.clearInstancesForTest();
    }
}
