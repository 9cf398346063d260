/*
 * Collects a mobile number and password, validates them, and posts a registration request that
 * also carries an email-derived username, the device coordinates and a city name. The onResume
 * method fills the latitude, longitude and cityName fields from AppLocationService.
 * RegisterSocialUser reads those fields later, when the submit button is tapped, so a request sent
 * without a location fix carries null for them. A response with error code zero opens
 * OTPVerification with the mobile number and closes this screen; other outcomes show a toast.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.InternetStatus;
import com.welbelix.gaian.welbelix.controller.ProgressBarHandler;
import com.welbelix.gaian.welbelix.controller.Validation;
import com.welbelix.gaian.welbelix.model.Registration;
import com.welbelix.gaian.welbelix.service.AppLocationService;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Social_DetailsScreen extends AppCompatActivity implements InternetStatus {
    String TAG = "Social_DetailsScreen";
    // REST declarations
    Retrofit retrofit;
    RestfulService restfulService;
    ProgressBarHandler progressBarHandler;
    SharedPreferences sharedPreferences;
    AppLocationService locationService;
    /**
     * These are set in onResume and stay null when location is unavailable or the lookup throws;
     * cityName is reset to null when geocoding gives no name.
     */
    String latitude, longitude, cityName;
    EditText mobile,password;
    Button submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBarHandler = new ProgressBarHandler(this);
        sharedPreferences = getApplicationContext().getSharedPreferences("INCOISDATA", MODE_PRIVATE);
        locationService = new AppLocationService(this);
        setContentView(R.layout.social_details_screen);

        mobile = (EditText) findViewById(R.id.mobile);
        password  = (EditText) findViewById(R.id.password);
        submit = (Button) findViewById(R.id.login);

        UtilDeclarartions.setFont(mobile, 2);
        UtilDeclarartions.setFont(password, 2);
        UtilDeclarartions.setFont(submit, 2);

        // The restfulService proxy is built here, before the click listener exists, because
        // RegisterSocialUser relies on it.
        retrofit = UtilDeclarartions.getRetrofit(this);
        restfulService = retrofit.create(RestfulService.class);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && short-circuits, so the password is only checked once the phone number
                // passes; nothing is sent unless both pass.
                if (Validation.isPhoneNumber(mobile, true) && Validation.isPassword(password, true)) {
                    RegisterSocialUser(mobile.getText().toString(), password.getText().toString());
                }
            }
        });
    }

    /**
     * The connectivity callback only logs; the online check that matters happens in
     * RegisterSocialUser.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.v(TAG, "Connected:-" + isConnected);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the coordinates and city are read again each time the
        // activity returns to the foreground.
        if (locationService.canGetLocation()) {
            try {
                latitude = String.valueOf(locationService.getLatitude());
                longitude = String.valueOf(locationService.getLongitude());
                Log.d(TAG, "latitude  " + latitude);
                Log.d(TAG, "longitude  "
                        + longitude);
                String city = UtilDeclarartions.getLocationName(this,
                        locationService.getLatitude(), locationService
                                .getLongitude());
                // A null or empty city is stored as null, so the request never sends an empty city
                // string.
                if (city != null && city.length() != 0) {
                    cityName = city;
                    Log.d(TAG, "city" + cityName);
                } else {
                    cityName = null;
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        } else {
            locationService.showSettingsAlert();
        }
    }

    /**
     * The mobile parameter is final because the anonymous callback captures it to pass on to the
     * OTP screen.
     */
    public void RegisterSocialUser(final String mobile, String password) {

        // When offline, no call is built and only a toast is shown.
        if (UtilDeclarartions.isOnline(this)) {
            // Arguments map to the interface parameters by position. The type is fixed to
            // "PUBLIC", the username is derived from the device email address, and unused fields
            // are sent as empty strings.
            Call<Registration> call = restfulService.registration(UtilDeclarartions.GetAPPID(this),
                    "PUBLIC",
                    UtilDeclarartions.getUsername(UtilDeclarartions.getEmailAddress(this)),
                    "",
                    "",
                    mobile,
                    "",
                    UtilDeclarartions.getEmailAddress(this),
                    password,
                    latitude,
                    longitude,
                    "",
                    "",
                    "",
                    "",
                    "",
                    cityName,
                    "",
                    "");
            call.enqueue(new Callback<Registration>() {
                @Override
                public void onResponse(Call<Registration> call, Response<Registration> response) {
                    Log.v(TAG, "body" + String.valueOf(response.body()));
                    // Retrofit gives a null body for non-success HTTP statuses, and that case
                    // shows the user nothing.
                    if (response.body() != null) {
                        Log.v(TAG, "message" + response.body().getMessage());
                        Log.v(TAG, "errorcode" + response.body().geterrorCode());
                        // The "activity" extra tells OTPVerification that it was reached from
                        // registration.
                        if (response.body().geterrorCode() == 0) {
                            Intent OTPScreen = new Intent(getApplicationContext(), OTPVerification.class);
                            OTPScreen.putExtra("activity", "registration");
                            OTPScreen.putExtra("mobile", mobile);
                            startActivity(OTPScreen);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }

                @Override
                public void onFailure(Call<Registration> call, Throwable t) {
                    // This path is reached on network or response-conversion failures; server-side
                    // errors arrive in onResponse instead.
                    Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();

                    Log.e(TAG, t.toString());

                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

}
