/*
 * Lets the user ask to change their registered mobile number. onCreate wires the toolbar, the two
 * input fields, the submit and cancel buttons and a toolbar done icon, and builds the Retrofit
 * service. Submit and the done icon both call changeMobileOTPGenerationRequest, which validates
 * the fields, checks connectivity, then sends the app id, the stored access token and current
 * mobile, the new number and the password. On error code 0 it opens OTPVerification with the old
 * and new numbers and closes itself; any other outcome shows a toast and keeps the user here.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.Validation;
import com.welbelix.gaian.welbelix.model.Registration;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChangeMobileActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "ChangeMobileActivity";
    private SharedPreferences sharedPreferences;
    private Retrofit retrofit;
    private RestfulService restfulService;
    /**
     * Shown just before the request is queued and hidden in both onResponse and onFailure, so
     * every finished call clears it.
     */
    private TransparentProgressDialog progressBarHandler;

    private EditText edt_new_mobile, edt_password;

    private TextView tv_toolbar_cm_title;
    private ImageView iv_add_family_toolbar;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home case only works because onCreate enables the up arrow on the action bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.myfamily_toolbar);
        //Custom toolbar
        setSupportActionBar(toolbar);
        // Non-null only because setSupportActionBar was called on the line before; reversing the
        // two calls would make the next line throw.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        edt_new_mobile = (EditText) findViewById(R.id.edt_cm_new_mobile);
        edt_password = (EditText) findViewById(R.id.edt_cm_password);

        findViewById(R.id.btn_cm_submit).setOnClickListener(this);
        findViewById(R.id.btn_cm_cancel).setOnClickListener(this);

        tv_toolbar_cm_title = (TextView) toolbar.findViewById(R.id.tv_add_family_toolbar_title);
        iv_add_family_toolbar = (ImageView) findViewById(R.id.iv_add_family_toolbar);
        // The toolbar image is reused as a "done" button and gets the same click handler as the
        // submit button.
        iv_add_family_toolbar.setBackground(ContextCompat.getDrawable(ChangeMobileActivity.this, R.drawable.actionbar_done));
        iv_add_family_toolbar.setVisibility(View.VISIBLE);
        tv_toolbar_cm_title.setText("Change Mobile");
        iv_add_family_toolbar.setOnClickListener(this);

        // To show dialogue while logging in
        progressBarHandler = new TransparentProgressDialog(this);
        // Holds the "accessToken" and "mobile" values read at submit time; a missing key becomes
        // an empty string rather than null.
        sharedPreferences = getApplicationContext().getSharedPreferences("INCOISDATA", MODE_PRIVATE);

        //Retrofit
        retrofit = UtilDeclarartions.getRetrofit(ChangeMobileActivity.this);
        // Created once here, so it must exist before any click can reach
        // changeMobileOTPGenerationRequest.
        restfulService = retrofit.create(RestfulService.class);

        //Custom Fonts
        UtilDeclarartions.setFont(edt_new_mobile, 2);
        UtilDeclarartions.setFont(edt_password, 2);

        UtilDeclarartions.setFont(tv_toolbar_cm_title, 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cm_cancel: {
                finish();
            }
            break;

            case R.id.btn_cm_submit:
            // Both the submit button and the toolbar done icon fall through to the same request.
            case R.id.iv_add_family_toolbar: {
                changeMobileOTPGenerationRequest();
            }
            break;

            default:
                break;
        }
    }

    /**
     * Displays error if any the pass it to the server
     */
    private void changeMobileOTPGenerationRequest() {
        Log.v(TAG, "changeMobile");
        // Because of the short-circuit &&, the password is checked only after the phone number
        // passes. If either check fails, nothing is sent and no dialog appears.
        if (Validation.isPhoneNumber(edt_new_mobile, true) && Validation.isPassword(edt_password, true)) {
            if (UtilDeclarartions.isOnline(ChangeMobileActivity.this)) {
                progressBarHandler.show();
                // Arguments in order: app id, access token, current mobile from preferences, new
                // mobile typed in, password typed in.
                Call<Registration> call = restfulService.changemobileOTPGeneration(UtilDeclarartions.GetAPPID(ChangeMobileActivity.this), sharedPreferences.getString("accessToken", ""), sharedPreferences.getString("mobile", ""), edt_new_mobile.getText().toString(), edt_password.getText().toString());
                call.enqueue(new Callback<Registration>() {

                    @Override
                    public void onResponse(Call<Registration> call, Response<Registration> response) {
                        // Hidden before any branching, so the dialog closes whether the server
                        // accepts or rejects the request.
                        progressBarHandler.hide();
                        // A non-2xx status or an empty body goes to the else branch, where the
                        // message comes from getErrorMsgFromResp instead of the body.
                        if (response.isSuccessful() && response.body() != null) {

                            Log.v(TAG, "Error code" + response.body().geterrorCode());
                            // Only error code 0 moves on. Any other code leaves the user on this
                            // screen with the server's message.
                            if (response.body().geterrorCode() == 0) {
                                Intent otpIntent = new Intent(getApplicationContext(), OTPVerification.class);
                                // The old number comes from preferences under "mobile", and the
                                // typed number goes under "newMobile". "activity" labels this
                                // caller as "ChangeMobile".
                                otpIntent.putExtra("mobile", sharedPreferences.getString("mobile", ""));
                                otpIntent.putExtra("activity", "ChangeMobile");
                                otpIntent.putExtra("newMobile", edt_new_mobile.getText().toString());
                                startActivity(otpIntent);
                                // Finishing here means Back from the OTP screen does not return to
                                // this form.
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            //Toast is displayed here
                            Toast.makeText(getApplicationContext(), UtilDeclarartions.getErrorMsgFromResp(response, ChangeMobileActivity.this), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Registration> call, Throwable t) {
                        // Reached when the call could not complete at all, for example on a
                        // connection error, as opposed to the server answering with an error.
                        progressBarHandler.hide();
                        Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                        Log.e(TAG, t.toString());
                    }
                });
            } else {
                // When offline, no request is made and the progress dialog is never shown.
                Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
            }
        }
    }
}
