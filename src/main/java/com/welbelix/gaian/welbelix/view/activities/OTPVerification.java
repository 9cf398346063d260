/*
 * Runs a single OTP check whose purpose comes from the "activity" intent extra: "forgot" resets
 * the password, "ChangeMobile" confirms a new number, "otp" verifies a code already sent, and any
 * other value sends an OTP first. onCreate reads the extras, stores the number awaiting
 * confirmation as "otp_mobile", adjusts which fields are visible and may request an OTP through
 * OTPGeneration. The verify button validates the input and calls OTPverification, which picks the
 * matching Retrofit endpoint; on errorCode 0 it clears the pending OTP state and restarts at
 * LoginScreen. The lifecycle hooks record this screen and an "otp" flag in the shared preferences.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.Validation;
import com.welbelix.gaian.welbelix.model.Registration;
import com.welbelix.gaian.welbelix.service.AppLocationService;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OTPVerification extends AppCompatActivity {

    public static String  TAG = "OTPVerification";
    EditText edt_OTP, edt_password, edt_confirm_password;
    Button btn_verify_OTP;
    /**
     * Set only in ChangeMobile mode, from the "newMobile" extra; it stays null in every other
     * mode.
     */
    String New_mobile;
    TransparentProgressDialog progressBarHandler;
    AppLocationService locationService;
    /**
     * The number from the "mobile" extra; after a confirmed change it is replaced by New_mobile.
     */
    String mobile_number;
    TextView tv_time, tv_resend,tv_registration,tv_otpmsg;
    Dialog dialog;
    RestfulService restfulService;
    Retrofit retrofit;
    private SharedPreferences sharedPreferences;
    /**
     * The mode string from the "activity" extra; the starting intent must supply it, because
     * equalsIgnoreCase is called on it directly.
     */
    String activity_type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_otp_verify);
        progressBarHandler = new TransparentProgressDialog(this);
        sharedPreferences = getApplicationContext().getSharedPreferences("INCOISDATA", MODE_PRIVATE);
        locationService = new AppLocationService(this);
        btn_verify_OTP = (Button)findViewById(R.id.btn_verify);
        edt_OTP =(EditText)findViewById(R.id.edt_otp);
        edt_password =(EditText)findViewById(R.id.edt_password);
        edt_confirm_password =(EditText)findViewById(R.id.edt_cp);
        tv_time =(TextView) findViewById(R.id.tv_time);
        tv_resend =(TextView) findViewById(R.id.tv_resend);
        tv_registration = (TextView)findViewById(R.id.tv_registration);
        tv_otpmsg =(TextView)findViewById(R.id.tv_otpmsg);
        // The password fields start hidden and are shown only in forgot mode.
        edt_confirm_password.setVisibility(View.GONE);
        edt_password.setVisibility(View.GONE);
        UtilDeclarartions.setFont(btn_verify_OTP,2);
        UtilDeclarartions.setFont(tv_time,3);
        UtilDeclarartions.setFont(edt_password,2);
        UtilDeclarartions.setFont(edt_confirm_password,2);
        UtilDeclarartions.setFont(edt_OTP,2);
        UtilDeclarartions.setFont(tv_registration,2);
        UtilDeclarartions.setFont(tv_resend,2);
        UtilDeclarartions.setFont(tv_otpmsg,2);

        // Stays hidden until OTPGeneration gets errorCode 0 back.
        tv_time.setVisibility(View.GONE);
        retrofit = UtilDeclarartions.getRetrofit(this); // initialize retrofit
        restfulService = retrofit.create(RestfulService.class); // create instance for restful service interface
         Intent mobile_intent = getIntent();
         mobile_number =mobile_intent.getStringExtra("mobile");
         activity_type =mobile_intent.getStringExtra("activity");
        Log.v(TAG,"mobile_number"+mobile_number);
        // Written before the mode check; ChangeMobile mode overwrites it with the new number.
        sharedPreferences.edit().putString("otp_mobile", mobile_number).commit();
         if (activity_type.equalsIgnoreCase("forgot"))
         {
            edt_confirm_password.setVisibility(View.VISIBLE);
            edt_password.setVisibility(View.VISIBLE);
             tv_registration.setVisibility(View.GONE);
            // Forgot mode requests a code at once, for the existing number.
            OTPGeneration(mobile_number);
        }
        else if(activity_type.equalsIgnoreCase("ChangeMobile")){
             New_mobile =  getIntent().getStringExtra("newMobile");
             tv_registration.setVisibility(View.GONE);
             tv_resend.setVisibility(View.GONE);
             sharedPreferences.edit().putString("otp_mobile", New_mobile).commit();
         }
         else {
             // "otp" mode skips generation; any other unmatched mode requests a code for
             // mobile_number.
             if(!activity_type.equalsIgnoreCase("otp")){
                OTPGeneration(mobile_number);}
         }

        btn_verify_OTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Validation.hasOTP(edt_OTP)){
                    edt_OTP.setError("Please enter valid OTP");
                }else {
                    if (activity_type.equalsIgnoreCase("forgot")){
                        if(Validation.hasPassword(edt_password)){
                            // Forgot mode also needs a password that passes hasPassword and equals
                            // its confirmation; for example, "abc123" against "abc124" has equal
                            // length but fails equals, so the mismatch error shows and no request
                            // is sent.
                            if(edt_password.getText().length()==edt_confirm_password.getText().length()&&
                                    edt_password.getText().toString().equals(edt_confirm_password.getText().toString()))
                            {
                                OTPverification();
                            }else
                            {
                                edt_password.setError("Password does not match");
                            }

                        }
                      }else {
                        OTPverification();}
                }
            }
        });
        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend targets the new number in ChangeMobile mode and the original number
                // otherwise.
                if (activity_type.equalsIgnoreCase("ChangeMobile")){
                    OTPGeneration(New_mobile);
                }else {
                OTPGeneration(mobile_number);
            }}
        });
        tv_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Going to registration clears the pending flag and stored number first, and
                // finish() removes this screen from the back stack.
                sharedPreferences.edit().putBoolean("otp", false).commit();
                sharedPreferences.edit().remove("otp_mobile").commit();
                Intent signup = new Intent(getApplicationContext(),RegistrationActivity.class);
                startActivity(signup);
                finish();


            }
        });
    }
    public void OTPverification() {
        // Offline, only a toast appears; online, the endpoint follows the mode: forgot sends the
        // number, new password and OTP; ChangeMobile adds the stored access token plus the old and
        // new numbers; the rest send the number and OTP.
        if(UtilDeclarartions.isOnline(this)) {
        Call <Registration> call ;
        if (activity_type.equalsIgnoreCase("forgot")){
         call  = restfulService.FPOTPVerification(UtilDeclarartions.GetAPPID(this), mobile_number, edt_password.getText().toString(), edt_OTP.getText().toString());
      }else
      {
        if (activity_type.equalsIgnoreCase("ChangeMobile")){
            call  = restfulService.changemobileOTPVerify(UtilDeclarartions.GetAPPID(this),sharedPreferences.getString("accessToken",""), mobile_number,New_mobile , edt_OTP.getText().toString());
        }else{
            call = restfulService.OTPVerification(UtilDeclarartions.GetAPPID(this), mobile_number, edt_OTP.getText().toString());
        }}
        // Shown only once a call exists, and dismissed in both callbacks.
        progressBarHandler.show();
       call.enqueue(new Callback<Registration>() {
            @Override
            public void onResponse(Call<Registration> call, Response<Registration> response) {
                progressBarHandler.dismiss();
                Log.v(TAG, "body" + String.valueOf(response.body()));
                // A successful reply with a body but a non-zero errorCode falls through with no
                // message; only unsuccessful or bodyless replies show the server's error text.
                if(response.isSuccessful()&& response.body()!=null)
                {
                if(response.body().geterrorCode()==0)
                  {
                      // A confirmed change stores the new number as "mobile" and blanks
                      // "usertype".
                      if(activity_type.equalsIgnoreCase("ChangeMobile")){
                          mobile_number = New_mobile;
                          sharedPreferences.edit().putString("mobile",mobile_number).commit();
                          sharedPreferences.edit().putString("usertype","").commit();
                      }
                      // Success clears the same pending state that the registration link clears.
                      sharedPreferences.edit().putBoolean("otp", false).commit();
                      sharedPreferences.edit().remove("otp_mobile").commit();
                      Intent otpIntent = new Intent(getApplicationContext(),LoginScreen.class);
                    // NEW_TASK together with CLEAR_TASK empties the current task, so Back from
                    // LoginScreen cannot return here or to earlier screens.
                    otpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(otpIntent);
                    finish();
                }}else{
                    Toast.makeText(getApplicationContext(),UtilDeclarartions.getErrorMsgFromResp(response,OTPVerification.this),Toast.LENGTH_LONG).show();
                       }
                }

            @Override
            public void onFailure(Call<Registration> call, Throwable t) {
                progressBarHandler.dismiss();
                Toast.makeText(getApplicationContext(),"Unable to process request now, please try later",Toast.LENGTH_LONG).show();
                Log.e(TAG,t.toString());

            }
        });
        }else
        {
            Toast.makeText(getApplicationContext(),"Network not available",Toast.LENGTH_LONG).show();
        }
    }
    public void OTPGeneration(String mobile_number)
        {
            // The dialog opens before the connectivity check, so the offline branch has to dismiss
            // it as well.
            progressBarHandler.show();
            if (UtilDeclarartions.isOnline(this)) {
                Log.v(TAG, UtilDeclarartions.GetAPPID(this) + "/" + mobile_number);
                Call<Registration> call = restfulService.GenerateOTP(UtilDeclarartions.GetAPPID(this), mobile_number);
                call.enqueue(new Callback<Registration>() {
                    @Override
                    public void onResponse(Call<Registration> call, Response<Registration> response) {
                        progressBarHandler. dismiss();
                        Log.v(TAG, "body" + String.valueOf(response.body()));
                        if (response.isSuccessful() && response.body() != null) {
                            // On errorCode 0 the message changes and the timer view appears; a
                            // non-zero code on a successful reply shows nothing.
                            if (response.body().geterrorCode() == 0) {
                                tv_otpmsg.setText("OTP has sent to mobile number.");
                                tv_time.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), UtilDeclarartions.getErrorMsgFromResp(response,OTPVerification.this), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Registration> call, Throwable t) {
                        progressBarHandler. dismiss();
                        Toast.makeText(getApplicationContext(), "Unable to process request now, please try later", Toast.LENGTH_LONG).show();
                        Log.e(TAG, t.toString());

                    }
                });
            } else {
                progressBarHandler.dismiss();
                Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
            }
        }
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG,"onpause");
        // Runs on every pause, including when another activity covers this one, and stores this
        // screen's name under "activity".
        sharedPreferences.edit().putString("activity","OTPVerification").commit();

    }
    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out stores "otp" as true, the opposite of the value that the success and
        // registration paths store.
        sharedPreferences.edit().putBoolean("otp", true).commit();

    }
}
