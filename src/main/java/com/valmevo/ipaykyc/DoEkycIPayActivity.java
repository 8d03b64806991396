/*
 * Runs a biometric eKYC step for an outlet. On open it asks the server for the device list and for
 * the KYC status, and the status reply, delivered to onStatus tagged "BIO", decides whether a scan
 * is needed. When that reply says ACTION-REQUIRED, the WADH option and reference key go into the
 * session and the hidden scan button is shown. Tapping the button checks the stored Aadhaar number
 * and opens the fingerprint scan screen. onActivityResult posts the captured data with the outlet
 * id and reference key, and calls verify on SUCCESS. SessionManager carries values between these
 * steps, and one progress dialog covers the status check and the submission.
 */
package com.valmevo.ipaykyc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmevo.R;
import com.valmevo.appsession.SessionManager;
import com.valmevo.config.AppConfig;
import com.valmevo.config.CommonsObjects;
import com.valmevo.fancydialog.Animation;
import com.valmevo.fancydialog.FancyAlertDialogListener;
import com.valmevo.fancydialog.FancyAlertDialogs;
import com.valmevo.fancydialog.Icon;
import com.valmevo.listener.RequestListener;
import com.valmevo.requestmanager.LoginRequest;
import com.valmevo.utilities.ValidationUtils;
import com.valmevo.utils.OkhttpUtil;
import com.clareinfotech.scandata.Constants;
import com.clareinfotech.scandata.ScanFingerprintDataActivity;
import com.clareinfotech.scandata.SettingResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Serves as its own RequestListener, so replies from the request singletons come back into
 * onStatus.
 */
public class DoEkycIPayActivity extends AppCompatActivity implements View.OnClickListener, RequestListener {
    public static final String TAG = DoEkycIPayActivity.class.getSimpleName();


    /**
     * Holds this activity. It is passed to both request singletons as the callback target.
     */
    public RequestListener requestListener;
    public SessionManager session;

    /**
     * The activity itself, used as the context for network checks and for every dialog it builds.
     */
    public Context CONTEXT;

    public EditText inputaadhaar;
    public TextView errorinputaadhaar;
    /**
     * A single non-cancellable dialog shared by the status check and the capture submission.
     * showDialog and hideDialog guard it so that repeated calls do nothing.
     */
    public ProgressDialog pDialog;

    static {
        // Lets AppCompat inflate vector drawables from resources, such as the toolbar back icon.
        // It runs once, when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, since the Aadhaar field cannot be
        // edited.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_doekyc);

        new SessionManager(this).ApplyDisplayCutouts(getWindow(),getWindow().getDecorView());

        CONTEXT = this;
        requestListener = this;

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        session = new SessionManager(getApplicationContext());


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Ekyc");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Both requests run asynchronously. The status reply reaches onStatus, which is the only
        // place the scan button can become visible.
        Device_List();
        biometric_KycStatus();


        inputaadhaar = findViewById(R.id.input_adhaarnumnber);

        // Only a stored value of exactly 12 characters is shown, masked to its last four. For
        // example, "123456789012" becomes "XXXX-XXXX-9012". Any other value leaves the field
        // empty.
        if(!session.getKycAadhaarnumber().isEmpty() && session.getKycAadhaarnumber().length() == 12){
            String maskedAadhaarNumber = "XXXX-XXXX-" +session.getKycAadhaarnumber().substring(8);
            inputaadhaar.setText(maskedAadhaarNumber);
        }
        // The field is display-only: not focusable, disabled, with no cursor and no key listener,
        // so the number is always taken from the session.
        inputaadhaar.setFocusable(false);
        inputaadhaar.setEnabled(false);
        inputaadhaar.setCursorVisible(false);
        inputaadhaar.setKeyListener(null);
        inputaadhaar.setBackgroundColor(Color.TRANSPARENT);

        errorinputaadhaar = findViewById(R.id.error_adhaarnumber);


        findViewById(R.id.btn_scan).setOnClickListener(this);
        // Hidden until onStatus gets a TXN reply with action ACTION-REQUIRED, which also stores
        // the WADH and reference key that the scan needs.
        findViewById(R.id.btn_scan).setVisibility(View.GONE);

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {


        try {
            switch (view.getId()) {
                case R.id.btn_scan: {
                    // Validates the number held in the session, not the masked text shown in the
                    // field.
                    if (!validateAadhaar(session.getKycAadhaarnumber())) {
                        return;
                    }

                    // The device list is read from JSON held in the session, and the WADH value
                    // comes from the status reply. Any parsing failure lands in the catch below,
                    // which logs it and toasts it.
                    ScanFingerprintDataActivity.Companion.startWithResult(this, new Gson().fromJson(session.DeviceList(), SettingResponse.class).getAepsdevicelist(),
                            false, false, true, true,
                            session.pidOptionWadh());

                }
                break;
            }
        } catch (Exception ex) {
            // Any failure here, including a bad device-list JSON or a failed launch, is logged,
            // shown to the user as a toast with the exception text, and sent to Crashlytics.
            Log.e("Exception", " == " + ex);
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Checks the number in three steps and writes the outcome into the error label below the
     * field. An empty value gets err_msg_aadhaar. A value that ValidationUtils rejects gets
     * err_msg_v_aadhaar. Both of these also call requestFocus. Only when every check passes is the
     * label hidden and true returned.
     */
    public final boolean validateAadhaar(String aadhaar) {

        if (aadhaar.isEmpty()) {
            errorinputaadhaar.setText(getString(R.string.err_msg_aadhaar));
            errorinputaadhaar.setVisibility(View.VISIBLE);
            requestFocus(inputaadhaar);
            return false;
        } else if (!ValidationUtils.validateAadharNumber(aadhaar)) {
            errorinputaadhaar.setText(getString(R.string.err_msg_v_aadhaar));
            errorinputaadhaar.setVisibility(View.VISIBLE);
            requestFocus(inputaadhaar);
            return false;
        }else if (aadhaar.length() < 12) {
            {
                // A value shorter than 12 characters gets the same message as an invalid one, but
                // focus is not requested.
                errorinputaadhaar.setText(getString(R.string.err_msg_v_aadhaar));
                errorinputaadhaar.setVisibility(View.VISIBLE);
                return false;
            }

        } else {
            errorinputaadhaar.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Switches the keyboard mode to always visible, but only when the view actually accepted
     * focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Asks GET_DEVICE_LIST_PAY_SPRINT for the device list, sending the user's API token and the
     * JSON format, with this activity as the listener. No progress dialog is shown for it. When
     * there is no network, only a warning alert appears.
     */
    public final void Device_List() {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
                params.put(AppConfig.FORMAT, AppConfig.JSON);
                GetDeviceListRequest.getInstance(getApplicationContext()).serverRequest(requestListener, AppConfig.GET_DEVICE_LIST_PAY_SPRINT, params);
            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            if (AppConfig.LOG) Log.e(TAG, ex.toString());
        }

    }

    /**
     * Asks EKYC_BIO_STATUS_CHECK for the biometric KYC state and shows the progress dialog, which
     * onStatus hides. The parameters are the API token, outlet id, KYC type and format.
     */
    public final void biometric_KycStatus() {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                pDialog.setMessage(AppConfig.PLEASEWAIT);
                showDialog();

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());

                // Prefers the outlet id from the login response. When that is empty, it falls back
                // to the one stored in the session, which an earlier status reply may have set,
                // possibly to "0".
                if(!session.LOGIN_RESPONSE().getIpayoutletid().isEmpty()) {
                    params.put(AppConfig.OUTLETID, session.LOGIN_RESPONSE().getIpayoutletid());
                }else{
                    params.put(AppConfig.OUTLETID,session.getIpayoutletid());
                }
                params.put(AppConfig.KYCTYPE, session.kyctype());
                params.put(AppConfig.FORMAT, AppConfig.JSON);

                EkycStatusCheckRequest.getInstance(getApplicationContext()).serverRequest(requestListener, AppConfig.EKYC_BIO_STATUS_CHECK, params);
            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            if (AppConfig.LOG) Log.e(TAG, ex.toString());
        }

    }
    /**
     * Sends the user name with "1", true and empty params to VERIFYTOKE_URL through LoginRequest.
     * The listener passed in ignores the reply. It is called after the status says no action is
     * needed, or after a capture is accepted.
     */
    public final void verify() {
        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                HashMap<String, String> parms = new HashMap<>();
                LoginRequest.getInstance(CONTEXT).serverRequest(new RequestListener() {
                    @Override
                    public void onStatus(String status, String message) {
                    }
                }, session.getUSER_NAME(), "1", true, AppConfig.VERIFYTOKE_URL, parms);
            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
    /**
     * Handles replies from the request singletons. A "BIO" reply is parsed as the KYC status. Any
     * other type, such as "ERROR", is shown as is in a warning dialog.
     */
    @Override
    public void onStatus(String requestType, String message) {
        try {
            // Every reply, good or bad, ends the wait started by biometric_KycStatus.
            hideDialog();

            if (requestType.equals("BIO")) {
                JSONObject jsonObj = new JSONObject(message);

                // A missing key becomes "". A reply without statuscode therefore falls into the
                // non-TXN branch below, showing an empty title.
                String status = jsonObj.has("status")?jsonObj.getString("status"):"";
                String statuscode =  jsonObj.has("statuscode")?jsonObj.getString("statuscode"):"";

                // TXN means the status call itself succeeded. The "data.action" field then picks
                // the next step, for example
                // {"statuscode":"TXN","data":{"action":"ACTION-REQUIRED",...}}.
                if(statuscode.equals("TXN")){
                    if(jsonObj.has("data")){
                        JSONObject  jsonData = jsonObj.getJSONObject("data");
                        // The outlet id is stored for every TXN reply that carries data, whatever
                        // the action, with "0" when the key is missing. Later calls fall back to
                        // it when the login response has none.
                        String outletId =  jsonData.has("outletId") ? jsonData.getString("outletId") : "0";
                        session.setipayoutletid(outletId);
                        String action= jsonData.has("action")?jsonData.getString("action"):"";
                        if(action.equals("ACTION-REQUIRED")){

                            // These feed the later steps. The WADH value goes to the scan screen,
                            // and the reference key goes into the capture submission.
                            String pidOptionWadh=  jsonData.has("pidOptionWadh")?jsonData.getString("pidOptionWadh"):"";
                            String referenceKey=  jsonData.has("referenceKey")?jsonData.getString("referenceKey"):"";


                            session.setpidOptionWadh(pidOptionWadh);
                            session.setReferenceKey(referenceKey);
                            findViewById(R.id.btn_scan).setVisibility(View.VISIBLE);

                        }else if(action.equals("NO-ACTION-REQUIRED")){
                            // KYC is already complete. A success alert shows the action and
                            // status, then verify runs.
                            new SweetAlertDialog(CONTEXT, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(action)
                                    .setContentText(status)
                                    .show();
                            verify();
                        }
                        else{
                            // An action that is neither known value is shown as a warning, and the
                            // scan button stays hidden.
                            new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(action)
                                    .setContentText(status)
                                    .show();
                        }
                    }else{
                        // A TXN reply without "data" only shows the status code and message.
                        new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(statuscode)
                                .setContentText(status)
                                .show();
                    }
                }else{
                    // Any non-TXN status code is shown in a non-cancellable warning dialog whose
                    // buttons only close it.
                    new FancyAlertDialogs.Builder(CONTEXT)
                            .setBackgroundColor(Color.parseColor(AppConfig.WARNING))
                            .setTitle(statuscode)
                            .setMessage(status)
                            .setNegativeBtnText(getResources().getString(R.string.cancel))
                            .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))
                            .setPositiveBtnText(getResources().getString(R.string.ok))
                            .setPositiveBtnBackground(Color.parseColor(AppConfig.WARNING))
                            .setAnimation(Animation.POP).isCancellable(false)
                            .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.ic_warning_black_24dp), Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {

                                }
                            })
                            .OnNegativeClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {
                                }
                            })
                            .build();
                }

            } else {
                // Reached for non-"BIO" reply types. The message is shown unparsed, for example
                // the Volley error text that comes with "ERROR".
                new FancyAlertDialogs.Builder(CONTEXT)
                        .setBackgroundColor(Color.parseColor(AppConfig.WARNING))
                        .setTitle(getResources().getString(R.string.oops))
                        .setMessage(message)
                        .setNegativeBtnText(getResources().getString(R.string.cancel))
                        .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))
                        .setPositiveBtnText(getResources().getString(R.string.ok))
                        .setPositiveBtnBackground(Color.parseColor(AppConfig.WARNING))
                        .setAnimation(Animation.POP).isCancellable(false)
                        .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.ic_warning_black_24dp), Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {

                            }
                        })
                        .OnNegativeClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {

                            }
                        })
                        .build();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }

    /**
     * Handles only the result of the scan screen, matched by CAPTURE_DATA_REQUEST. Other request
     * codes are passed to super and otherwise ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {


            if(Constants.CAPTURE_DATA_REQUEST == requestCode){

                // Starts from "USER CANCELLED", so a null result intent or a missing status extra
                // ends in the final toast "CAPTURE_DATA_STATUS == USER CANCELLED".
                String captureDataStatus = "USER CANCELLED";
                String captureData = "";
                String captureType = "";

                if(null != data) {

                    if(null != data.getStringExtra(Constants.INTENTS.CAPTURE_DATA_STATUS)){
                        captureDataStatus = data.getStringExtra(Constants.INTENTS.CAPTURE_DATA_STATUS);
                    }


                    if(null != data.getStringExtra(Constants.INTENTS.CAPTURE_DATA)){
                        captureData = data.getStringExtra(Constants.INTENTS.CAPTURE_DATA);
                    }


                    if(null != data.getStringExtra(Constants.INTENTS.CAPTURE_TYPE)){
                        captureType = data.getStringExtra(Constants.INTENTS.CAPTURE_TYPE);
                    }


                }


                if(null != captureDataStatus) {
                    if (captureDataStatus.equals("SUCCESS")) {

                        if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {
                            pDialog.setMessage(AppConfig.PLEASEWAIT);
                            showDialog();

                            // The body combines the scan output with session values. The reference
                            // key comes from the status reply, and the number, location and outlet
                            // id come from the session.
                            final JSONObject jsonBody = new JSONObject();
                            try {

                                jsonBody.put(AppConfig.CAPTUREDATA, captureData);
                                jsonBody.put(AppConfig.CAPTURETYPE, captureType);
                                // Same outlet choice as in biometric_KycStatus: the login response
                                // value first, the session value when that is empty.
                                jsonBody.put(AppConfig.OUTLETID, session.LOGIN_RESPONSE().getIpayoutletid().isEmpty()
                                        ? session.getIpayoutletid() : session.LOGIN_RESPONSE().getIpayoutletid());
                                jsonBody.put(AppConfig.REFERENCEKEY, session.getReferenceKey());
                                jsonBody.put(AppConfig.AADHAAR_NUMBER, session.getKycAadhaarnumber());
                                jsonBody.put(AppConfig.LATLONG, session.getDeviceLOC());


                            } catch (JSONException ex) {
                                // A put that fails is only swallowed here, so the request is still
                                // sent with whatever keys were already added.
                                ex.fillInStackTrace();
                            }

                            // The thread only enqueues the call. OkHttp runs the callbacks off the
                            // main thread, which is why every UI step below goes through
                            // runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The API token and format travel in the query string, for
                                    // example EKYC_BIOMETRICKYC?<token key>=<token>&<format
                                    // key>=<json>, while the JSON capture body is posted raw.
                                    OkhttpUtil.getInstance().RawRequest(AppConfig.EKYC_BIOMETRICKYC +"?"+AppConfig.API_TOKEN+"="+session.getUSER_API_TOKEN()+"&"+AppConfig.FORMAT+"="+AppConfig.JSON, jsonBody.toString()).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(@NonNull Call call, @NonNull IOException e) {

                                            // A network failure hides the dialog and shows the
                                            // exception text in a short toast. The user can then
                                            // scan again.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideDialog();
                                                    Toast.makeText(DoEkycIPayActivity.this, "onFailure." + e.toString(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                                            String responseStr = "";
                                            if (response.body() != null) {
                                                // The body can be read only once, so it is kept in
                                                // responseStr for both logging and parsing.
                                                responseStr = response.body().string();
                                            }
                                            if (AppConfig.LOG)
                                                Log.e("success........", "success" + responseStr);

                                            // A body that is empty, "null" or "[]" is neither
                                            // parsed nor shown, but the progress dialog is hidden
                                            // for every reply.
                                            runOnUiThread(DoEkycIPayActivity.this::hideDialog);
                                            if (!responseStr.equals("null") && !responseStr.isEmpty() && !responseStr.equals("[]")) {
                                                try {
                                                    JSONObject jsonOBJ = new JSONObject(responseStr);

                                                    String statuscode = jsonOBJ.has("statuscode") ? jsonOBJ.getString("statuscode") : "";
                                                    String status = jsonOBJ.has("status") ? jsonOBJ.getString("status") : "";

                                                    // This endpoint signals success with statuscode
                                                    // "SUCCESS", unlike the status check, which uses
                                                    // "TXN". Only on success does verify run.
                                                    if (statuscode.equals("SUCCESS")) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                hideDialog();
                                                                new SweetAlertDialog(CONTEXT, SweetAlertDialog.SUCCESS_TYPE)
                                                                        .setTitleText(statuscode)
                                                                        .setContentText(status)
                                                                        .show();
                                                                verify();

                                                            }
                                                        });
                                                    } else {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                hideDialog();
                                                                new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                                                                        .setTitleText(statuscode)
                                                                        .setContentText(status)
                                                                        .show();
                                                            }
                                                        });
                                                    }
                                                } catch (JSONException ex) {
                                                    ex.fillInStackTrace();
                                                    // Unparseable JSON is reported as a toast on the
                                                    // main thread. The dialog was already hidden above.
                                                    runOnUiThread(() -> Toast.makeText(DoEkycIPayActivity.this, ex.toString(), Toast.LENGTH_SHORT).show());
                                                }
                                            }
                                        }
                                    });
                                }
                            }).start();

                        } else {
                            new SweetAlertDialog(CONTEXT, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(getString(R.string.oops))
                                    .setContentText(getString(R.string.network_conn))
                                    .show();
                        }
                    } else if (captureDataStatus.equals("FAILED")) {
                        // A capture the scan screen reports as FAILED only shows its status. No
                        // request is sent.
                        Toast.makeText(this, "CAPTURE_DATA_STATUS == " + captureDataStatus, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "CAPTURE_DATA_STATUS == " + captureDataStatus, Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(this, "USER CANCELLED", Toast.LENGTH_LONG).show();
                }
            }
            } catch(Exception ex){
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.fillInStackTrace();

            }
        }
    /**
     * Shows the dialog only when it is not already visible, so the status check and the capture
     * submission can both call it without stacking.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }
    /**
     * Dismisses only a visible dialog, so it can be called for every reply, including the repeated
     * calls in the success path.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }



}
