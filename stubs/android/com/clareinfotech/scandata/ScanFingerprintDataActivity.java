// Stand-in for outside code: com.clareinfotech.scandata, the fingerprint device's capture screen.
// Written from its callers in this app; no device is driven: a button stands in for the finger.
package com.clareinfotech.scandata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * The capture screen. Given no device it answers FAILED at once; otherwise its button captures
 * with the first device and answers SUCCESS with a PID block that carries the device and the WADH
 * it was given. Backing out answers nothing.
 */
public class ScanFingerprintDataActivity extends Activity {
    public static final Companion Companion = new Companion();
    private static final String EXTRA_DEVICES = "devices";
    private static final String EXTRA_WADH = "wadh";

    public static final class Companion {
        /**
         * Starts the screen for a CAPTURE_DATA_REQUEST result. The four options of the device's
         * screen have no use here.
         */
        public void startWithResult(Activity activity, List<String> devices, boolean option1, boolean option2,
                                    boolean option3, boolean option4, String wadh) {
            Intent intent = new Intent(activity, ScanFingerprintDataActivity.class)
                    .putStringArrayListExtra(EXTRA_DEVICES, new ArrayList<>(devices))
                    .putExtra(EXTRA_WADH, wadh);
            activity.startActivityForResult(intent, Constants.CAPTURE_DATA_REQUEST);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> devices = getIntent().getStringArrayListExtra(EXTRA_DEVICES);
        if (devices == null || devices.isEmpty()) {
            setResult(RESULT_OK, new Intent().putExtra(Constants.INTENTS.CAPTURE_DATA_STATUS, "FAILED"));
            finish();
            return;
        }
        String device = devices.get(0);
        Button capture = new Button(this);
        capture.setText("Capture with " + device);
        capture.setOnClickListener(v -> {
            String pid = "<PidData><DeviceInfo dpId=\"" + device + "\"/><Wadh>"
                    + getIntent().getStringExtra(EXTRA_WADH) + "</Wadh></PidData>";
            setResult(RESULT_OK, new Intent()
                    .putExtra(Constants.INTENTS.CAPTURE_DATA_STATUS, "SUCCESS")
                    .putExtra(Constants.INTENTS.CAPTURE_DATA, pid)
                    .putExtra(Constants.INTENTS.CAPTURE_TYPE, "FINGER"));
            finish();
        });
        setContentView(capture);
    }
}
