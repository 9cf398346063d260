/*
 * Collects a user registration form, fills location details from the device position, validates
 * the form and sends it to the registration endpoint through Retrofit. onCreate finds the views
 * and sets up the spinners and listeners. onResume reads the position again each time the screen
 * returns to the front. onClick runs the checks and makes the network call. State is shared
 * between these through fields: the spinner listeners store spinnerUser and spinnerGender,
 * onResume stores the place names and coordinates, and onClick reads all of them. When the server
 * answers with errorCode 0, the form hands off to OTP verification and closes.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.adapter.CustomSpinnerAdapter;
import com.welbelix.gaian.welbelix.controller.InternetStatus;
import com.welbelix.gaian.welbelix.controller.Validation;
import com.welbelix.gaian.welbelix.model.Latlon;
import com.welbelix.gaian.welbelix.model.Registration;
import com.welbelix.gaian.welbelix.service.AppLocationService;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements InternetStatus, but its one callback here only logs the new connection state, so a
 * change in connectivity never affects the form.
 */
public class RegistrationActivity extends Activity implements View.OnClickListener, InternetStatus {
    public static String TAG = "RegistrationActivity";
    private ImageView iv_reg_back;
    private EditText edt_user_name, edt_password, edt_reenterpwd, edt_age, edt_location, edt_phone_number, edt_email,edtBoatType,edtBoatSize;
    private Button btn_verify;
    private TextView tv_regTitle;
    private AppLocationService gps;
    /**
     * Backing lists for the two spinner adapters. They are empty when the adapters are built in
     * onCreate, and initCustomSpinner fills them before attaching those adapters.
     */
    ArrayList<String> gender = new ArrayList<String>();
    ArrayList<String> userTypes = new ArrayList<String>();
    private CustomSpinnerAdapter userTypeSpinnerAdapter,genderSpinnerAdapter;
    private Spinner spinner_gender_type, spinner_user_type;
    TransparentProgressDialog progressBarHandler;
    /**
     * Kept current by the country picker listener and sent as its own request field, separate from
     * the code read from the picker at submit time.
     */
    String countryCode;
    /**
     * Set in onResume from the reverse lookup. countryName, stateName and address start empty,
     * while distrcitName and cityName stay null until a lookup returns a non-empty value.
     */
    private String countryName="",stateName="",Address,distrcitName,State,address="",cityName;
    CountryCodePicker ccp;
    String ROOT_URL;
    Registration registration;
    /**
     * Both stay 0.0 until onResume gets a fix. They are sent as text, so 0.0 becomes "0.0" in the
     * request.
     */
    double latitude;
    double longitude;
    /**
     * Results of the last phone and password checks, overwritten on each Verify press.
     */
    private boolean validationPhoneNumber,validationPassword,validationReenterPwd;
    /**
     * Current spinner texts, set by the item-selected listeners and compared with the placeholder
     * strings in onClick.
     */
    private String spinnerGender,spinnerUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        progressBarHandler=new TransparentProgressDialog(RegistrationActivity.this );
        // Only logged in this file, since the Retrofit instance is fetched separately at submit
        // time.
        ROOT_URL=UtilDeclarartions.GetRootPath(RegistrationActivity.this);
        // The adapters are created before initCustomSpinner adds any items. The spinners get them
        // only at the end of that method.
        userTypeSpinnerAdapter=new CustomSpinnerAdapter(RegistrationActivity.this, userTypes, 0);
        genderSpinnerAdapter=new CustomSpinnerAdapter(RegistrationActivity.this, gender, 0);

        Log.v(TAG,"URL"+ROOT_URL);

        ccp=(CountryCodePicker)findViewById(R.id.ccp_reg);
        // Starts from the picker's default country, so countryCode has a value even if the user
        // never changes it.
        countryCode=ccp.getSelectedCountryCode().toString();

        //Back Press
        iv_reg_back = (ImageView) findViewById(R.id.iv_reg_back);

        //Initialize View
        spinner_gender_type = (Spinner) findViewById(R.id.reg_spinner_gender);
        spinner_user_type=(Spinner)findViewById(R.id.reg_spinner_usertype);
        edt_user_name = (EditText) findViewById(R.id.edt_reg_name);
        edt_password = (EditText) findViewById(R.id.edt_reg_password);
        edt_reenterpwd = (EditText) findViewById(R.id.edt_reg_reenterpassword);
        edt_age = (EditText) findViewById(R.id.edt_reg_age);
        edt_location = (EditText) findViewById(R.id.edt_reg_location);
        edt_phone_number = (EditText) findViewById(R.id.edt_reg_phonenumber);
        edt_email = (EditText) findViewById(R.id.edt_reg_email);
        tv_regTitle = (TextView) findViewById(R.id.tv_reg_title);
        edtBoatType=(EditText)findViewById(R.id.edt_reg_boattype);
        edtBoatSize=(EditText)findViewById(R.id.edt_reg_boatsize);

        //Set Font
        btn_verify = (Button) findViewById(R.id.btn_reg_verify);
        UtilDeclarartions.setFont(edt_user_name, 2);
        UtilDeclarartions.setFont(edt_password, 2);
        UtilDeclarartions.setFont(edt_reenterpwd, 2);
        UtilDeclarartions.setFont(edt_age, 2);
        UtilDeclarartions.setFont(edt_location, 2);
        UtilDeclarartions.setFont(edt_phone_number, 2);
        UtilDeclarartions.setFont(edt_email, 2);
        UtilDeclarartions.setFont(tv_regTitle, 3);
        UtilDeclarartions.setFont(spinner_gender_type, 2);
        UtilDeclarartions.setFont(btn_verify, 3);
        UtilDeclarartions.setFont(spinner_user_type, 2);
        UtilDeclarartions.setFont(edtBoatType, 2);
        UtilDeclarartions.setFont(edtBoatSize, 2);

        //spinner gender and usertype
        initCustomSpinner();

        // Tapping the name field turns its cursor on.
        edt_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_user_name.setCursorVisible(true);
            }
        });

        //Create Object
        registration = new Registration();

        //create location obj
        gps= new AppLocationService(RegistrationActivity.this);

        //onclick listners
        btn_verify.setOnClickListener(this);
        iv_reg_back.setOnClickListener(this);

        Log.d(TAG,"location"+AppLocationService.canGetLocation);

        // Refreshes countryCode on every country change, so the value sent reflects the last
        // selection.
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {

                countryCode=ccp.getSelectedCountryCode().toString();
            }
        });

        // The boat type and size fields are visible only while the fisherman entry is selected.
        // Any other entry, the placeholder included, hides them, although their text is still sent
        // with the request.
        spinner_user_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spinnerUser=adapterView.getItemAtPosition(i).toString();
                // An exact string match against the fisherman resource, so a fully equal entry is
                // required.
                if (!spinnerUser.equals(getResources().getString(R.string.fisherman))){
                    edtBoatSize.setVisibility(View.GONE);
                    edtBoatType.setVisibility(View.GONE);
                }
                else{
                    edtBoatSize.setVisibility(View.VISIBLE);
                    edtBoatType.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner_gender_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spinnerGender=adapterView.getItemAtPosition(i).toString();

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

    }

    @Override
    public void onResume() {

        //Find out gps or Network
        gps.getLocation();
        // Without a position the settings prompt is shown instead, and the location fields keep
        // whatever they held before.
        if (gps.canGetLocation()) {
            try {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                Log.v(TAG, "" + latitude);
                // The city name goes into the location box only when it is non-empty, so a blank
                // lookup leaves typed or earlier text in place.
                cityName = UtilDeclarartions.getLocationName(getBaseContext(), latitude, longitude);
                Latlon latlon = UtilDeclarartions.getLocationDetails(getApplicationContext(), latitude, longitude);
                if (cityName != null && cityName.length() != 0) {
                    Log.d(TAG, "city" + cityName);
                    edt_location.setText(cityName);
                }
                // Each part overwrites its field only when non-empty. A blank result keeps the
                // value from an earlier resume or the initial default.
                if (latlon.getMandal() != null && latlon.getMandal().length() != 0) {
                    address = latlon.getMandal();
                }
                if (latlon.getDistrict() != null && latlon.getDistrict().length() != 0) {
                    distrcitName = latlon.getDistrict();
                }
                if (latlon.getCountry() != null && latlon.getCountry().length() != 0) {
                    countryName = latlon.getCountry();
                }
                if (latlon.getState() != null && latlon.getState().length() != 0) {
                    stateName = latlon.getState();
                }
            } catch (Exception e) {
                // Any lookup error is caught and its message discarded. Fields set before the
                // failing step keep their new values.
                e.getMessage();
            }
        } else {
            gps.showSettingsAlert();
        }
        // The superclass call comes after the location work rather than first.
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_reg_back:
                finish();
                break;

            case R.id.btn_reg_verify:

                // Checks run in a fixed order: user type, name length, gender, email, then phone
                // and passwords. The first failure shows its message and stops. contains is used
                // here, so any selection whose text includes the placeholder string is treated as
                // not chosen.
                if (spinnerUser.contains(getResources().getString(R.string.selectUserType))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.plsusertype), Toast.LENGTH_LONG).show();
                } else if (edt_user_name.getText().toString().length() < 6 || edt_user_name.getText().toString().length() > 16) {
                    // The name must be 6 to 16 characters inclusive. For example, 5 characters is
                    // rejected and 16 is accepted.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.usernamevalidation), Toast.LENGTH_LONG).show();
                    edt_user_name.setError(getResources().getString(R.string.usernamevalidation));
                }
                else if (spinnerGender.contains(getResources().getString(R.string.gender))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.plsgender), Toast.LENGTH_LONG).show();
                } else if (!Validation.isEmailAddress(edt_email, false)) {
                    // An invalid email also writes to standard output before the toast is shown.
                    System.out.println("invalid email");
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Email Address", Toast.LENGTH_LONG).show();
                } else {
                    // The three checks are separate statements, so each one runs even if an
                    // earlier one fails. Each field can then flag its own problem in a single
                    // press.
                    validationPhoneNumber = Validation.isPhoneNumber(edt_phone_number, true);
                    validationPassword = Validation.isPassword(edt_password, true);
                    validationReenterPwd = Validation.isPassword(edt_reenterpwd, true);
                    if (validationPhoneNumber && validationPassword && validationReenterPwd) {
                        // The two passwords must match exactly, letter case included.
                        if (edt_password.getText().toString().equals(edt_reenterpwd.getText().toString())) {
                            // Connectivity is checked before any request object is built. When
                            // offline, only a toast appears.
                            if (UtilDeclarartions.isOnline(RegistrationActivity.this)) {
                                Retrofit retrofit = UtilDeclarartions.getRetrofit(RegistrationActivity.this);
                                RestfulService service = retrofit.create(RestfulService.class);
                                // Arguments are positional and must follow the order of
                                // RestfulService.registration. The location box text appears
                                // twice. The picker code is read fresh here, while countryCode
                                // comes from the listener. Coordinates are passed as strings.
                                Call<Registration> call_resgister = service.registration(UtilDeclarartions.GetAPPID(RegistrationActivity.this), spinnerUser, edt_user_name.getText().toString(), edt_age.getText().toString(), spinnerGender, edt_phone_number.getText().toString(), ccp.getSelectedCountryCode().toString(), edt_email.getText().toString(), edt_password.getText().toString(), latitude+"", longitude+"", edt_location.getText().toString(), countryCode, edt_location.getText().toString(), distrcitName, "", cityName, edtBoatType.getText().toString(), edtBoatSize.getText().toString());
                                // The dialog is shown before the request is queued, and both
                                // callbacks dismiss it before doing anything else.
                                progressBarHandler.show();
                                call_resgister.enqueue(new Callback<Registration>() {
                                    @Override
                                    public void onResponse(Call<Registration> call, Response<Registration> response) {
                                        progressBarHandler.dismiss();
                                        Log.v(TAG, "body" + response);
                                    // A non-2xx status or an empty body takes the else path, where
                                    // the message comes from getErrorMsgFromResp.
                                    if(response.isSuccessful() && (response.body() != null)) {
                                        // Only errorCode 0 moves on to OTP. Any other code on a
                                        // successful response leaves the form open with the
                                        // server's message.
                                        if (response.body().geterrorCode() == 0) {
                                            // Passes the entered phone number and the
                                            // "registration" tag to the OTP screen. finish then
                                            // removes this form, so going back does not return
                                            // here.
                                            Intent intent_otp = new Intent(getApplicationContext(), OTPVerification.class);
                                            intent_otp.putExtra("mobile", edt_phone_number.getText().toString());
                                            intent_otp.putExtra("activity", "registration");
                                            startActivity(intent_otp);
                                            finish();
                                        } else {
                                            Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }else {
                                        Toast.makeText(getApplicationContext(), UtilDeclarartions.getErrorMsgFromResp(response, RegistrationActivity.this), Toast.LENGTH_LONG).show();}
                                }
                                @Override
                                public void onFailure(Call<Registration> call, Throwable t) {
                                    // Called on transport-level failures. The dialog is dismissed
                                    // and a generic retry message is shown.
                                    progressBarHandler.dismiss();
                                    Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                                    Log.e(TAG, t.toString());
                                }
                            });
                            } else {
                                Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A mismatch is flagged only on the re-enter field, and no request is
                            // made.
                            edt_reenterpwd.setError("pwd and repwd should be equal");
                        }
                    }
                }
            default:
                break;
        }
    }

    /**
     * The order of the adds sets the spinner positions. The first entry of each list is the
     * placeholder that onClick rejects. Fisherman sits in the second position, which is the entry
     * the user-type listener checks for.
     */
    private void initCustomSpinner() {

        gender.add(getResources().getString(R.string.gender));
        gender.add(getResources().getString(R.string.male));
        gender.add(getResources().getString(R.string.female));
        gender.add(getResources().getString(R.string.Others));


        userTypes.add(getResources().getString(R.string.selectUserType));
        userTypes.add(getResources().getString(R.string.fisherman));
        userTypes.add(getResources().getString(R.string.navy));
        userTypes.add(getResources().getString(R.string.coastgaurd));
        userTypes.add(getResources().getString(R.string.publicc));
        userTypes.add(getResources().getString(R.string.ngo));
        userTypes.add(getResources().getString(R.string.govtoff));


        spinner_user_type.setAdapter(userTypeSpinnerAdapter);
        spinner_gender_type.setAdapter(genderSpinnerAdapter);
    }

    /**
     * Only logs connectivity changes. Submission still does its own online check.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
       Log.v(TAG, "Connected:-" + isConnected);
    }
}
