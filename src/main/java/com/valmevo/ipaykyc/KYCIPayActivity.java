/*
 * Collects a user's KYC details, checks them, makes sure fine location permission is granted and
 * device location is on, then submits the form and moves on to DoEkycIPayActivity when the reply's
 * statuscode is TXN. onCreate sends a LoginRequest to AppConfig.VERIFYTOKE_URL and fills the form
 * straight away from the session and its stored LoginResponse. The login reply fills the form a
 * second time. Form state lives in the EditText widgets and in the Gender string, which the radio
 * group keeps in step. Location goes through a bound LocationUpdatesService: mServiceConnection
 * sets mService, showSettingDialog and onActivityResult push the user to turn location on, and
 * onStop unbinds. The reply to update arrives in onStatus because the activity registers itself as
 * the RequestListener.
 */
package com.valmevo.ipaykyc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valmevo.R;
import com.valmevo.appsession.SessionManager;
import com.valmevo.config.AppConfig;
import com.valmevo.config.Common;
import com.valmevo.config.CommonsObjects;
import com.valmevo.fancydialog.Animation;
import com.valmevo.fancydialog.FancyAlertDialogListener;
import com.valmevo.fancydialog.FancyAlertDialogs;
import com.valmevo.fancydialog.Icon;
import com.valmevo.listener.BalUpdateListener;
import com.valmevo.listener.RequestListener;
import com.valmevo.model.login.LoginResponse;
import com.valmevo.requestmanager.LoginRequest;
import com.valmevo.service.LocationUpdatesService;
import com.valmevo.utilities.ValidationUtils;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The activity is the click handler for the date field and the submit button, and also the
 * RequestListener for the KYC update reply. After setup, onClick and onStatus are therefore the
 * entry points for user actions and server results.
 */
public class KYCIPayActivity extends AppCompatActivity implements View.OnClickListener, RequestListener {

    public static final String TAG = KYCIPayActivity.class.getSimpleName();
    static {
        // Runs once when the class loads, before any instance exists. It lets AppCompat inflate
        // vector drawables from resources, which the toolbar icon and the dialog icons use, on
        // older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    public EditText inputAddress,inputCity,inputPincode,inputDOB,inputName;
    public RadioGroup radioGender;
    /**
     * Request code passed to startResolutionForResult in showSettingDialog. onActivityResult
     * matches it to pick out the location-settings dialog's result.
     */
    public static final int REQUEST_CHECK_SETTINGS = 100;
    public LocationSettingsRequest mLocationSettingsRequest;
    public SettingsClient mSettingsClient;
    public Calendar calendar;
    public DatePickerDialog datepickerdialog;
    public Context CONTEXT;
    public TextView errorinputAddress,errorinputCity,errorinputPincode,errorinputDOB,errorinputGender,errorinputName;
    public SessionManager session;
    public ProgressDialog pDialog;
    public RequestListener requestListener;
    public Toolbar toolbar;
    public Intent intent;
    public Snackbar snackbar;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Request code for the fine-location permission prompt. onRequestPermissionsResult ignores any
     * result that carries a different code.
     */
    public static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    public Common common;
    public BalUpdateListener balUpdateListener;
    /**
     * Holds "M", "F" or "T", taken from the session or from the radio group. It stays null when
     * neither sets it, which validateGender rejects. update sends it unchanged.
     */
    public String Gender;
    public RadioButton male;
    public RadioButton female;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the form opens. requestFocus switches this to always
        // visible once a validator fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_kycipay);
        new SessionManager(this).ApplyDisplayCutouts(getWindow(),getWindow().getDecorView());
        CONTEXT = this;
        // update hands requestListener to KycUpdateIPayRequest, so the server reply lands in this
        // activity's onStatus.
        requestListener = this;
        balUpdateListener= AppConfig.BALUPDATELISTENER;
        session = new SessionManager(getApplicationContext());
        common = new Common(getApplicationContext());
        pDialog = new ProgressDialog(this);
        // The wait dialog cannot be dismissed by the user. It closes only when onStatus calls
        // hideDialog, which onStatus does first.
        pDialog.setCancelable(false);
        coordinatorLayout = findViewById(R.id.coordinatorabout);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_nav_kyc));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KYCIPayActivity.this.onBackPressed();
            }
        });
        // The form is filled here from cached session values. userLogin's reply then calls
        // detailsUpdate again, so it is filled a second time when the login request reports back.
        userLogin();
        detailsUpdate();

    }
    public EditText inputNumber;
    public EditText inputaadhaar;
    public EditText inputpancard;
    public EditText inputEmail;
    public EditText inputAcount;
    public EditText inputIFSC;
    public TextView errorinputNumber;
    public TextView errorinputpancard;
    public TextView errorinputaadhaar;
    public TextView errorinputEmail;
    public TextView errorinputAcount;
    public TextView errorinputIfsc;

    /**
     * Looks up every field and error label and fills the fields. It then attaches watchers and
     * click listeners, binds LocationUpdatesService, and checks location permission and settings.
     * It can run twice, once from onCreate and once from the login reply, and each run attaches
     * the listeners and requests the binding again. An exception ends the method with no log
     * entry, and any field not yet reached stays unset.
     */
    public void detailsUpdate(){
        try {

            // Account number, IFSC, address and pincode come from this response. Every other field
            // comes from a separate session getter.
            LoginResponse response = session.LOGIN_RESPONSE();

            errorinputNumber = findViewById(R.id.errorinputNumber);
            errorinputpancard = findViewById(R.id.errorinputpancard);
            errorinputaadhaar = findViewById(R.id.errorinputaadhaar);
            errorinputEmail = findViewById(R.id.errorinputEmail);
            errorinputAcount = findViewById(R.id.errorinputacnumber);
            errorinputIfsc = findViewById(R.id.errorinputifsccode);
            errorinputName = findViewById(R.id.errorinputname);
            errorinputGender = findViewById(R.id.errorinputGender);
            errorinputAddress = findViewById(R.id.errorinputAddress);
            errorinputCity = findViewById(R.id.errorinputCity);
            errorinputPincode = findViewById(R.id.errorinputPincode);
            errorinputDOB = findViewById(R.id.errorinputdob);

            inputNumber = findViewById(R.id.input_number);
            // The mobile field shows the stored user name and cannot be edited. update still sends
            // its text as the mobile value.
            inputNumber.setCursorVisible(false);
            inputNumber.setEnabled(false);
            inputNumber.setText(session.getUSER_NAME());

            inputpancard = findViewById(R.id.input_pancard);
            inputpancard.setText(session.getPrefPanCard());

            inputaadhaar = findViewById(R.id.input_aadhaar);
            inputaadhaar.setText(session.getPrefAadhaarNumber());

            inputEmail = findViewById(R.id.input_email);
            inputEmail.setText(session.getUSER_EMAIL());

            inputAcount = findViewById(R.id.input_acnumber);
            inputAcount.setText(response.getBankAccountNumber());

            inputIFSC = findViewById(R.id.input_ifsc);
            inputIFSC.setText(response.getIFSCODE());


            inputName = findViewById(R.id.input_name);
            inputName.setText(session.getUSER_FIRST());

            radioGender = findViewById(R.id.radio_gender);
            // The saved gender is applied before the change listener is attached, so Gender is set
            // here directly. Any value other than M, F or T leaves no button checked and Gender
            // unchanged.
            if (session.gender().equals("M")){
                radioGender.check(R.id.male);
                Gender = "M";
            }else if (session.gender().equals("F")){
                radioGender.check(R.id.female);
                Gender = "F";
            }else if (session.gender().equals("T")){
                radioGender.check(R.id.other);
                Gender = "T";
            }

            // Keeps Gender in step with the user's choice. A checked id outside the three known
            // buttons leaves the previous value in place.
            radioGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(@NonNull RadioGroup bg, int checkedId) {
                    if (checkedId == R.id.male){
                        Gender = "M";
                    }else if (checkedId == R.id.female){
                        Gender = "F";
                    }else if (checkedId == R.id.other){
                        Gender = "T";
                    }
                }
            });

            inputAddress = findViewById(R.id.input_address);
            inputAddress.setText(response.getAddress());
            inputCity = findViewById(R.id.input_city);
            inputCity.setText(session.city());
            inputPincode = findViewById(R.id.input_pincode);
            inputPincode.setText(response.getPincode());
            inputDOB = findViewById(R.id.input_dob);
            // convertDate reads the session's birth date as dd-MM-yyyy and shows it as yyyy-MM-dd.
            // Empty or unparsable input leaves the field blank.
            inputDOB.setText(convertDate(session.getUSER_DBO()));



            // Only these six fields validate while the user types. Name, gender, address, city,
            // pincode and birth date are checked only when the form is submitted.
            inputNumber.addTextChangedListener(new MyTextWatcher(inputNumber));
            inputpancard.addTextChangedListener(new MyTextWatcher(inputpancard));
            inputaadhaar.addTextChangedListener(new MyTextWatcher(inputaadhaar));
            inputEmail.addTextChangedListener(new MyTextWatcher(inputEmail));
            inputAcount.addTextChangedListener(new MyTextWatcher(inputAcount));
            inputIFSC.addTextChangedListener(new MyTextWatcher(inputIFSC));

            // Both the dbo view, which opens the date picker, and btn_reg, which submits, are
            // routed to this activity's onClick.
            findViewById(R.id.dbo).setOnClickListener(this);
            findViewById(R.id.btn_reg).setOnClickListener(this);

            // BIND_AUTO_CREATE starts the service if it is not running. mService becomes usable
            // only after mServiceConnection.onServiceConnected runs, which happens later, not
            // during this call.
            bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection,
                    Context.BIND_AUTO_CREATE);

            // Without fine location permission, the user first sees an explanatory dialog rather
            // than the system prompt. With permission, only the device location switch is checked.
            if (!checkPermissions()) {
                new FancyAlertDialogs.Builder(CONTEXT)
                        .setBackgroundColor(Color.parseColor(AppConfig.WHITE))
                        .setTitle(getString(R.string.location_permission))
                        .setMessage(getString(R.string.location_des))
                        .setNegativeBtnText(getResources().getString(R.string.cancel))
                        .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))
                        .setPositiveBtnText(getResources().getString(R.string.grant_permission))
                        .setPositiveBtnBackground(Color.parseColor(AppConfig.SUCCESS))
                        .setAnimation(Animation.POP)
                        .isCancellable(false)
                        .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.location), Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                // Permission is checked again on click, since it may have been
                                // granted in the meantime. If it is held, the settings dialog
                                // appears only when device location is off.
                                if (!checkPermissions()) {
                                    requestPermissions();
                                }else {
                                    if (!Common.isLocationEnabled(CONTEXT)) {
                                        showSettingDialog();
                                    }
                                }
                            }
                        })
                        .OnNegativeClicked(new FancyAlertDialogListener() {
                            // Cancel only closes the dialog. The form stays usable, and the submit
                            // button shows the same dialog again.
                            @Override
                            public void OnClick() {
                            }
                        })
                        .build();

            } else {
                // Permission is already held, so only the device location switch needs checking.
                if (!Common.isLocationEnabled(CONTEXT)) {
                    showSettingDialog();
                }
            }

        } catch (Exception e) {

        }
    }


    /**
     * Handles the date field and the submit button. Submit requires location permission first,
     * then the field validators, then device location being on; only then does it start location
     * updates and send update. Exceptions are printed and recorded to Crashlytics.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_reg) {
                if (!checkPermissions()) {
                    new FancyAlertDialogs.Builder(CONTEXT)
                            .setBackgroundColor(Color.parseColor(AppConfig.WHITE))
                            .setTitle(getString(R.string.location_permission))
                            .setMessage(getString(R.string.location_des))
                            .setNegativeBtnText(getResources().getString(R.string.cancel))
                            .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))
                            .setPositiveBtnText(getResources().getString(R.string.grant_permission))
                            .setPositiveBtnBackground(Color.parseColor(AppConfig.SUCCESS))
                            .setAnimation(Animation.POP)
                            .isCancellable(false)
                            .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.location), Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {
                                    if (!checkPermissions()) {
                                        requestPermissions();
                                    }else {
                                        if (!Common.isLocationEnabled(CONTEXT)) {
                                            showSettingDialog();
                                        }
                                    }
                                }
                            }).OnNegativeClicked(new FancyAlertDialogListener() {
                        @Override
                        public void OnClick() {
                        }
                    })
                            .build();

                }else {


                    // The && chain stops at the first invalid field, so only that field shows its
                    // error and takes focus. The order is PAN, Aadhaar, email, name, gender,
                    // address, city, pincode, birth date. Mobile, account and IFSC are not part of
                    // this check.
                    if (validatePanCard() && validateAadhaar() && validateEmail() && validateName() && validateGender() && validateAddress() && validateCity() && validatePincode() && validateDOB() ) {
                        if (Common.isLocationEnabled(CONTEXT)) {
                            // Location updates start just before sending. update reads the
                            // location from the session through getDeviceLOC, not from mService.
                            // mService is non-null only once the binding has connected.
                            mService.requestLocationUpdates();

                            update();
                        }else {
                            if (!Common.isLocationEnabled(CONTEXT)) {
                                showSettingDialog();
                            }
                        }

                    }else {
                        // Even when a field fails, the location-settings dialog still appears if
                        // device location is off.
                        if (!Common.isLocationEnabled(CONTEXT)) {
                            showSettingDialog();
                        }
                    }

                }
            }  else if (v.getId() == R.id.dbo) {
                setDateOne();
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Shows a date picker that starts at YYYY1/MM1/DD1 and is capped at today. The chosen date is
     * written to inputDOB and remembered, so the next opening starts on it.
     */
    private void setDateOne() {
        try {
            datepickerdialog = new DatePickerDialog(KYCIPayActivity.this, new DatePickerDialog.OnDateSetListener() {
                @SuppressLint("SimpleDateFormat")
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months are zero-based. Picking the third month gives 2, and 2 + 1
                    // = 3 goes into the month/day/year text that the Date(String) constructor
                    // parses.
                    Date date = new Date((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                    // The date is formatted with the pattern in AppConfig.YYYY_MM_DD using the
                    // English locale, so the output does not follow the device language.
                    DateFormat destDf = new SimpleDateFormat(AppConfig.YYYY_MM_DD,Locale.ENGLISH);
                    String newDateStr = destDf.format(date);
                    inputDOB.setText(newDateStr);

                    YYYY1 = year;
                    MM1 = monthOfYear;
                    DD1 = dayOfMonth;
                }
            }, YYYY1, MM1, DD1);
            // Capping at the current time stops a future birth date from being chosen.
            datepickerdialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datepickerdialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Initial picker position. MM1 is zero-based like DatePicker's month, so 1 means the second
     * month. All three values are overwritten on each pick.
     */
    public int YYYY1 = 2026, MM1 = 1, DD1 = 1;


    /**
     * Called only from the mobile field's text watcher. An empty value gets one message. Otherwise
     * at least ten trimmed characters are needed: 9 characters fail, 10 pass. Any exception is
     * recorded and the method returns false.
     */
    private boolean validateMobileNumber() {
        try {
            if (inputNumber.getText().toString().trim().isEmpty()) {
                errorinputNumber.setText(getString(R.string.err_msg_numberp));
                errorinputNumber.setVisibility(View.VISIBLE);
                requestFocus(inputNumber);
                return false;
            }else if (inputNumber.getText().toString().trim().length()<= 9 ) {
                errorinputNumber.setText(getString(R.string.err_v_msg_numberp));
                errorinputNumber.setVisibility(View.VISIBLE);
                requestFocus(inputNumber);
                return false;
            }else {
                errorinputNumber.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * An empty value fails with one message. Otherwise ValidationUtils.validatePanNumber decides
     * the format and shows a second message on failure. Either failure moves focus to the PAN
     * field.
     */
    private boolean validatePanCard() {
        if (inputpancard.getText().toString().trim().isEmpty()) {
            errorinputpancard.setText(getString(R.string.err_msg_pan));
            errorinputpancard.setVisibility(View.VISIBLE);
            requestFocus(inputpancard);
            return false;
        } else if (!ValidationUtils.validatePanNumber(inputpancard.getText().toString().trim())) {
            errorinputpancard.setText(getString(R.string.err_msg_v_pan));
            errorinputpancard.setVisibility(View.VISIBLE);
            requestFocus(inputpancard);
            return false;
        } else  {
            errorinputpancard.setVisibility(View.GONE);
        }
        return true;
    }


    /**
     * Rejects only an empty field, and the hint string doubles as the error text. It runs from the
     * account field's watcher, never from submit.
     */
    public final boolean validateAccount() {
        if (inputAcount.getText().toString().trim().isEmpty()) {
            errorinputAcount.setText(getString(R.string.hint_bene_ac_no));
            errorinputAcount.setVisibility(View.VISIBLE);
            requestFocus(inputAcount);
            return false;
        } else  {
            errorinputAcount.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Same rule as validateAccount, for the IFSC field: only empty text fails, and only the text
     * watcher calls this.
     */
    private boolean validateifsc() {
        if (inputIFSC.getText().toString().trim().isEmpty()) {
            errorinputIfsc.setText(getString(R.string.hint_bene_ifsc));
            errorinputIfsc.setVisibility(View.VISIBLE);
            requestFocus(inputIFSC);
            return false;
        } else  {
            errorinputIfsc.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Rejects a name that is blank after trimming. Part of the submit check.
     */
    private boolean validateName() {
        if (inputName.getText().toString().trim().isEmpty()) {
            errorinputName.setText(getString(R.string.hint_user));
            errorinputName.setVisibility(View.VISIBLE);
            requestFocus(inputName);
            return false;
        } else  {
            errorinputName.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Focus does not move here, since the radio group is not a text field. Null and empty both
     * count as no choice.
     */
    public final boolean validateGender() {
        if (Gender == null || Gender.isEmpty()) {
            errorinputGender.setText(getString(R.string.hint_gender));
            errorinputGender.setVisibility(View.VISIBLE);
            return false;
        } else  {
            errorinputGender.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Blank text after trimming fails, and any other text passes.
     */
    private boolean validateAddress() {
        if (inputAddress.getText().toString().trim().isEmpty()) {
            errorinputAddress.setText(getString(R.string.hint_address));
            errorinputAddress.setVisibility(View.VISIBLE);
            requestFocus(inputAddress);
            return false;
        } else  {
            errorinputAddress.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Same blank-only rule as the address check.
     */
    private boolean validateCity() {
        if (inputCity.getText().toString().trim().isEmpty()) {
            errorinputCity.setText(getString(R.string.hint_city));
            errorinputCity.setVisibility(View.VISIBLE);
            requestFocus(inputCity);
            return false;
        } else  {
            errorinputCity.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Checks only that the text is not blank. Its length and characters are not examined.
     */
    private boolean validatePincode() {
        if (inputPincode.getText().toString().trim().isEmpty()) {
            errorinputPincode.setText(getString(R.string.hint_pincode));
            errorinputPincode.setVisibility(View.VISIBLE);
            requestFocus(inputPincode);
            return false;
        } else  {
            errorinputPincode.setVisibility(View.GONE);
        }
        return true;
    }


    /**
     * Requires only non-blank text. The picker or convertDate sets its format when it is filled
     * automatically.
     */
    public final boolean validateDOB() {
        if (inputDOB.getText().toString().trim().isEmpty()) {
            errorinputDOB.setText(getString(R.string.hint_dbo));
            errorinputDOB.setVisibility(View.VISIBLE);
            requestFocus(inputDOB);
            return false;
        } else  {
            errorinputDOB.setVisibility(View.GONE);
        }
        return true;
    }


    /**
     * Three checks run in order: empty, ValidationUtils.validateAadharNumber, then a minimum of 12
     * trimmed characters. An 11-character value that passes the utility still fails the third
     * check. Only the first two failures move focus.
     */
    private boolean validateAadhaar() {
        if (inputaadhaar.getText().toString().trim().isEmpty()) {
            errorinputaadhaar.setText(getString(R.string.err_msg_aadhaar));
            errorinputaadhaar.setVisibility(View.VISIBLE);
            requestFocus(inputaadhaar);
            return false;
        } else  if (!ValidationUtils.validateAadharNumber(inputaadhaar.getText().toString().trim())) {
            errorinputaadhaar.setText(getString(R.string.err_msg_v_aadhaar));
            errorinputaadhaar.setVisibility(View.VISIBLE);
            requestFocus(inputaadhaar);
            return false;
        } else if (inputaadhaar.getText().toString().trim().length()<12) {
            errorinputaadhaar.setText(getString(R.string.err_msg_v_aadhaar));
            errorinputaadhaar.setVisibility(View.VISIBLE);
            return false;
        } else {
            errorinputaadhaar.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * One message covers both an empty and a malformed address. An exception is recorded and the
     * method returns false.
     */
    private boolean validateEmail() {
        try {
            String email = inputEmail.getText().toString().trim();
            if (email.isEmpty()  || !isValidEmail(email)) {
                errorinputEmail.setText(getString(R.string.err_v_msg_email));
                errorinputEmail.setVisibility(View.VISIBLE);
                requestFocus(inputEmail);
                return false;
            } else {
                errorinputEmail.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;

    }

    /**
     * Requires a non-empty string that fully matches Patterns.EMAIL_ADDRESS. Extra text around a
     * valid address makes matches() fail.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * The keyboard mode switches to always visible only when the view actually takes focus. This
     * is how a failed validator opens the keyboard on the offending field.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the stored user name to AppConfig.VERIFYTOKE_URL through LoginRequest with an empty
     * params map. Any reply simply runs detailsUpdate again. Without a network connection it shows
     * an error alert, and the form keeps the values already filled from the session.
     */
    private void userLogin() {

        try {
            if (CommonsObjects.networkCheck.checkNow(CONTEXT)) {

                HashMap<String, String> params = new HashMap<>();
                LoginRequest.getInstance(getApplicationContext()).serverRequest(new RequestListener() {
                    @Override
                    public void onStatus(String status, String message) {
                        detailsUpdate();
                    }
                }, session.getUSER_NAME(), "1", true, AppConfig.VERIFYTOKE_URL, params);
            } else {
                new SweetAlertDialog(CONTEXT, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

/**
 * Shows the wait dialog and sends every form value to AppConfig.IPAYKYC_V2, together with the API
 * token, the session's stored location and a JSON format flag. The reply arrives in onStatus,
 * which hides the dialog. Without a network connection only a warning appears and nothing is sent.
 */
private void update() {


    try {
        if (CommonsObjects.networkCheck.checkNow(getApplicationContext())) {
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            showDialog();
            Map<String, String> params = new HashMap<String, String>();
            params.put(AppConfig.API_TOKEN, session.getUSER_API_TOKEN());
            params.put(AppConfig.AADHAAR_NUMBER, inputaadhaar.getText().toString().trim());
            params.put(AppConfig.PANCARD_NO, inputpancard.getText().toString().trim());
            params.put(AppConfig.LATLONG, session.getDeviceLOC());
            params.put(AppConfig.BANKACCOUNT_NO, inputAcount.getText().toString().trim());
            params.put(AppConfig.BANKIFSC, inputIFSC.getText().toString().trim());
            params.put(AppConfig.EMAIL, inputEmail.getText().toString().trim());
            params.put(AppConfig.MOBILE, inputNumber.getText().toString().trim());
            params.put(AppConfig.NAME, inputName.getText().toString().trim());
            // validateGender has already ensured on the submit path that Gender is non-empty.
            params.put(AppConfig.Gender, Gender);
            params.put(AppConfig.AddressFull, inputAddress.getText().toString().trim());
            params.put(AppConfig.City, inputCity.getText().toString().trim());
            params.put(AppConfig.Pincode, inputPincode.getText().toString().trim());
            // The birth date is sent exactly as the field shows it, with no conversion.
            params.put(AppConfig.DateOfBirth, inputDOB.getText().toString().trim());
            params.put(AppConfig.FORMAT, AppConfig.JSON);
            KycUpdateIPayRequest.getInstance(getApplicationContext()).serverRequest(requestListener, AppConfig.IPAYKYC_V2, params);
        } else {
            new SweetAlertDialog(KYCIPayActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
        }
    } catch (Exception e) {
        FirebaseCrashlytics.getInstance().log(TAG);
        FirebaseCrashlytics.getInstance().recordException(e);
        if (AppConfig.LOG) {
            Log.e(TAG, e.toString());
        }
    }
}


    /**
     * Handles the reply to update. UPDATE carries a JSON body. FAILED, ERROR and any other status
     * show the raw message in an alert: FAILED uses the status itself as the title, the others use
     * a generic one.
     */
    @Override
    public void onStatus(String status, String message) {
        try {
            hideDialog();
            // A null status would throw here, and the catch would record it.
            if (status.equals("UPDATE")) {
                JSONObject jsonObj = new JSONObject(message);
                String msg="";
                String statuscode = "";
                // The JSON key status carries the readable message and statuscode carries the
                // outcome code. A missing key leaves an empty string, so a reply without
                // statuscode falls into the warning branch with an empty title.
                if (jsonObj.has("status")){
                    msg = jsonObj.getString("status");
                }
                if (jsonObj.has("statuscode")){
                    statuscode = jsonObj.getString("statuscode");
                }

                // Only TXN continues the flow. A TXN reply without data does nothing except hide
                // the wait dialog.
                if (statuscode.equals("TXN")) {
                    if (jsonObj.has("data")) {
                        JSONObject object = jsonObj.getJSONObject("data");
                        String outletId = "";
                        if (object.has("outletId")) {
                            outletId = object.getString("outletId");
                        }

                        // outletId is saved even when the reply lacks it, as an empty string.
                        session.setipayoutletid(outletId);
                        // The typed Aadhaar number is stored with setAadhaarNumber only when
                        // getKycAadhaarnumber returns an empty string, so an existing value is
                        // kept.
                        if (session.getKycAadhaarnumber().isEmpty()) {
                            session.setAadhaarNumber(inputaadhaar.getText().toString().trim());
                        }
                        // The activity finishes so that going back from DoEkycIPayActivity does
                        // not return to this form.
                        Intent intent = new Intent(CONTEXT, DoEkycIPayActivity.class);
                        startActivity(intent);
                        finish();
                        // Applies the slide transition to the launch of DoEkycIPayActivity. The
                        // call must follow startActivity or finish to take effect.
                        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                }else {

                    // Any other statuscode is shown with that code as the title and the status
                    // text as the message. Both buttons only close the dialog.
                    new FancyAlertDialogs.Builder(CONTEXT)
                            .setBackgroundColor(Color.parseColor(AppConfig.WARNING))
                            .setTitle(statuscode)
                            .setMessage(msg)
                            .setNegativeBtnText(getResources().getString(R.string.cancel))
                            .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))
                            .setPositiveBtnText(getResources().getString(R.string.ok))
                            .setPositiveBtnBackground(Color.parseColor(AppConfig.WARNING))
                            .setAnimation(Animation.POP)
                            .isCancellable(false)
                            .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.ic_warning_black_24dp), Icon.Visible).OnPositiveClicked(new FancyAlertDialogListener() {
                        @Override
                        public void OnClick() {
                        }
                    }).OnNegativeClicked(new FancyAlertDialogListener() {
                        @Override
                        public void OnClick() {
                        }
                    })
                            .build();
                }
            }else if (status.equals("FAILED")){
                // Here message is shown as plain text and not parsed as JSON.
                new FancyAlertDialogs.Builder(CONTEXT)
                        .setBackgroundColor(Color.parseColor(AppConfig.FAILED))
                        .setTitle(status)
                        .setMessage(message)
                        .setNegativeBtnText(getResources().getString(R.string.cancel))
                        .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))
                        .setPositiveBtnText(getResources().getString(R.string.ok))
                        .setPositiveBtnBackground(Color.parseColor(AppConfig.FAILED))
                        .setAnimation(Animation.POP)
                        .isCancellable(false)
                        .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.ic_failed), Icon.Visible).OnPositiveClicked(new FancyAlertDialogListener() {
                    @Override
                    public void OnClick() {
                    }
                }).OnNegativeClicked(new FancyAlertDialogListener() {
                    @Override
                    public void OnClick() {
                    }
                })
                        .build();
            }else if (status.equals("ERROR")){
                // ERROR uses the generic title with the request's message. Both buttons only close
                // the dialog, and the form keeps its values for another attempt.
                new FancyAlertDialogs.Builder(CONTEXT)
                        .setBackgroundColor(Color.parseColor(AppConfig.WARNING))
                        .setTitle(getString(R.string.oops))
                        .setMessage(message)
                        .setNegativeBtnText(getResources().getString(R.string.cancel))
                        .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))
                        .setPositiveBtnText(getResources().getString(R.string.ok))
                        .setPositiveBtnBackground(Color.parseColor(AppConfig.WARNING))
                        .setAnimation(Animation.POP)
                        .isCancellable(false)
                        .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.ic_warning_black_24dp), Icon.Visible).OnPositiveClicked(new FancyAlertDialogListener() {
                    @Override
                    public void OnClick() {
                    }
                }).OnNegativeClicked(new FancyAlertDialogListener() {
                    @Override
                    public void OnClick() {
                    }
                })
                        .build();
            }else {
                // Any status not matched above falls through to the same warning as ERROR.
                new FancyAlertDialogs.Builder(CONTEXT)
                        .setBackgroundColor(Color.parseColor(AppConfig.WARNING))
                        .setTitle(getString(R.string.oops))
                        .setMessage(message)
                        .setNegativeBtnText(getResources().getString(R.string.cancel))
                        .setNegativeBtnBackground(Color.parseColor(AppConfig.CANCEL))
                        .setPositiveBtnText(getResources().getString(R.string.ok))
                        .setPositiveBtnBackground(Color.parseColor(AppConfig.WARNING))
                        .setAnimation(Animation.POP)
                        .isCancellable(false)
                        .setIcon(ContextCompat.getDrawable(CONTEXT, R.drawable.ic_warning_black_24dp), Icon.Visible).OnPositiveClicked(new FancyAlertDialogListener() {
                    @Override
                    public void OnClick() {
                    }
                }).OnNegativeClicked(new FancyAlertDialogListener() {
                    @Override
                    public void OnClick() {
                    }
                })
                        .build();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }


    /**
     * Skips show when the dialog is already up, so repeated submits do not stack it.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Skips dismiss when nothing is showing, since onStatus calls this on every reply.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Validates one field again after each edit, using the id of the view it was built with. Each
     * watched field gets its own instance.
     */
    public class MyTextWatcher implements TextWatcher {
        public View view;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * An emptied field hides its error rather than showing the required message, so a cleared
         * field is flagged only on submit. Ids without a case are ignored.
         */
        public void afterTextChanged(Editable editable) {
            try {
                switch (view.getId()) {
                    case R.id.input_email:
                        if (!inputEmail.getText().toString().trim().isEmpty()) {
                            validateEmail();
                        } else {
                            errorinputEmail.setVisibility(View.GONE);
                        }
                        break;



                    // The mobile field is disabled, so this branch runs mainly when detailsUpdate
                    // sets its text.
                    case R.id.input_number:
                        if (!inputNumber.getText().toString().trim().isEmpty()) {
                            validateMobileNumber();
                        } else {
                            errorinputNumber.setVisibility(View.GONE);
                        }
                        break;
                    // The account and IFSC fields are validated only here, not on submit.
                    case R.id.input_acnumber:
                        if (!inputAcount.getText().toString().trim().isEmpty()) {
                            validateAccount();
                        } else {
                            errorinputAcount.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_ifsc:
                        if (!inputIFSC.getText().toString().trim().isEmpty()) {
                            validateifsc();
                        } else {
                            errorinputIfsc.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_pancard:
                        if (!inputpancard.getText().toString().trim().isEmpty()) {
                            validatePanCard();
                        } else {
                            errorinputpancard.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_aadhaar:
                        if (!inputaadhaar.getText().toString().trim().isEmpty()) {
                            validateAadhaar();
                        } else {
                            errorinputaadhaar.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }


    /**
     * Only fine location counts. Holding coarse location alone returns false.
     */
    private boolean checkPermissions() {
        int permissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether or not a rationale is due, the same system prompt is requested with
     * REQUEST_PERMISSIONS_REQUEST_CODE, and its result comes back in onRequestPermissionsResult.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {
            ActivityCompat.requestPermissions(KYCIPayActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(KYCIPayActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Only grantResults[0] is read, because exactly one permission is requested. Empty results are
     * only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (AppConfig.LOG)
            Log.e(TAG, "onRequestPermissionResult");

        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                if (AppConfig.LOG)
                    Log.e(TAG, "User interaction was cancelled.");

            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Granted: go straight to the settings check if device location is off.
                if (!Common.isLocationEnabled(CONTEXT)) {
                    showSettingDialog();
                }
            } else {
                // Denied: an indefinite Snackbar offers a Settings action that opens the app
                // details screen for the package named in the URI, where permission can be granted
                // by hand.
                Snackbar.make(findViewById(R.id.coordinator2), R.string.permission_denied_explanation,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        "com.valmevo", null);
                                intent.setData(uri);
                                // The system settings screen is started with
                                // FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }
    }


    /**
     * Set and cleared by mServiceConnection. It stays null until the binding requested in
     * detailsUpdate connects.
     */
    public LocationUpdatesService mService = null;
    /**
     * Tells onStop whether an unbind is due.
     */
    public boolean mBound = false;

    /**
     * Asks Play services whether device settings satisfy a high-accuracy location request. If they
     * do, it starts updates through mService. If the user can fix them, it shows the system
     * dialog, whose answer arrives in onActivityResult.
     */
    private void showSettingDialog() {
        mSettingsClient = LocationServices.getSettingsClient(CONTEXT);
        LocationRequest locationRequest = new LocationRequest();
        // 10000 ms preferred and 5000 ms fastest at high accuracy. This request is used only to
        // build the settings check here.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

        builder.addLocationRequest(locationRequest);
        mLocationSettingsRequest = builder.build();

        try {
            mSettingsClient
                    .checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(KYCIPayActivity.this, new OnSuccessListener<LocationSettingsResponse>() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            // Settings already satisfy the request, so updates start right away
                            // through the bound service.
                            mService.requestLocationUpdates();
                        }
                    })
                    .addOnFailureListener(KYCIPayActivity.this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The failure is cast to ApiException. Only RESOLUTION_REQUIRED is
                            // acted on, and any other status code is dropped.
                            int statusCode = ((ApiException) e).getStatusCode();
                            if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(KYCIPayActivity.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException e1) {
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * RESULT_OK starts location updates. RESULT_CANCELED reopens the settings dialog while
     * location is still off, so declining keeps prompting until location is on or the screen is
     * left.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    try {
                        mService.requestLocationUpdates();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(TAG);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    try {
                        if (!Common.isLocationEnabled(CONTEXT)) {
                            showSettingDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(TAG);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    break;
            }
        }
    }


    /**
     * The binder is cast to LocationUpdatesService.LocalBinder, so the connection expects the
     * in-process service bound in detailsUpdate.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The framework calls this when the service's connection is lost, not on
            // unbindService. onStop therefore clears mBound itself.
            mService = null;
            mBound = false;
        }
    };


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Pairs with the bind in detailsUpdate. mBound is reset so a later onStop does not unbind a
     * second time.
     */
    @Override
    public void onStop() {
        // Unbind from the location service.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onStop();
    }




    /**
     * Reorders a dd-MM-yyyy string into yyyy-MM-dd: the day and year swap ends and the month stays
     * in the middle. Empty input returns an empty string. Null or unparsable input also returns an
     * empty string, because the exception is caught. Both formatters use the default locale.
     */
    public static String convertDate(String date1){
        String date2 ="";
        try {
            if (!date1.isEmpty()) {
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                java.util.Date dt1 = sdf1.parse(date1);
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                if (dt1 != null) {
                    date2 = sdf2.format(dt1);
                }
            }
        }catch (Exception e){

        }
        return date2;
    }


    public static long BACK_PRESS;
}
