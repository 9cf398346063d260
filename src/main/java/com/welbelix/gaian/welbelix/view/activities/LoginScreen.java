/*
 * Login form that checks the phone number and password locally and sends them to the Login
 * endpoint. On success it stores the user's profile and first-run map preferences, then registers
 * the device's Firebase token. HomeActivity opens only after that second call returns 200. Server
 * errors appear in tv_errormsg, and error status 101 sends the user on to OTP verification. The
 * social icon and the forgot-password link each open their own screens.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.Validation;
import com.welbelix.gaian.welbelix.model.API.APIError;
import com.welbelix.gaian.welbelix.model.User.UserModel;
import com.welbelix.gaian.welbelix.service.RestfulService;
import com.welbelix.gaian.welbelix.utils.ErrorUtils;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginScreen extends AppCompatActivity implements View.OnClickListener{
    EditText _mobile, _password;
    TextView tv_forgot_password,tv_errormsg;
    Button _loginButton;
    private TransparentProgressDialog progressDialog;
    ImageView fb_icon;
    Retrofit retrofit;
    RestfulService restfulService;
    CountryCodePicker ccp;
    String fullphonenumber;
    private SharedPreferences sharedPreferences;
    public static String TAG="Login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        sharedPreferences=getApplicationContext().getSharedPreferences("INCOISDATA",MODE_PRIVATE);
        setContentView(R.layout.login);
        progressDialog=new TransparentProgressDialog(this);
        ccp = (CountryCodePicker) findViewById(R.id.ccp_login);
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.statusbarcolor));
        }
        Log.v(TAG,"shared"+sharedPreferences.getAll().size());
        retrofit= UtilDeclarartions.getRetrofit(this);
        restfulService=retrofit.create(RestfulService.class);


        tv_forgot_password=(TextView)findViewById(R.id.forgot_password);
        _loginButton = (Button) findViewById(R.id.login);
        fb_icon=(ImageView)findViewById(R.id.fb);
        _mobile = (EditText) findViewById(R.id.mobile);
        _mobile.setTextColor(Color.BLACK);
        _password = (EditText) findViewById(R.id.password);
        _password.setTextColor(Color.BLACK);
        tv_errormsg=(TextView)findViewById(R.id.error_msg);

        UtilDeclarartions.setFont(tv_forgot_password,2);
        UtilDeclarartions.setFont( _mobile,2);
        UtilDeclarartions.setFont( _password,2);
        UtilDeclarartions.setFont( _loginButton,2);
        UtilDeclarartions.setFont(tv_errormsg,2);

        _loginButton.setOnClickListener(this);
        tv_forgot_password.setOnClickListener(this);
        fb_icon.setOnClickListener(this);

    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Every click clears the previous error text first.
        tv_errormsg.setText("");
        if (v == _loginButton) {
            // Both checks must pass before anything is sent; a failed check returns without a
            // request.
            if (Validation.isPhoneNumber(_mobile,true) && Validation.isPassword(_password,true)){
                fullphonenumber=ccp.getSelectedCountryCode().toString()+_mobile.getText();
                // When offline, the message is shown and no request is made.
                if (UtilDeclarartions.isOnline(this)) {
                    Log.v(TAG,UtilDeclarartions.GetAPPID(this));
                    // The login call sends the app ID, the number as typed without the country
                    // code, and the password.
                    Call<UserModel> call = restfulService.Login(UtilDeclarartions.GetAPPID(this), _mobile.getText().toString(),_password.getText().toString());
                    Log.v(TAG,"request..."+call.request().toString());
                    progressDialog.show();
                    call.enqueue(new Callback<UserModel>() {
                        @Override
                        public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                            progressDialog.dismiss();
                            try{
                                Log.v(TAG,"errorCode"+response.code());
                                Log.d(TAG,"response"+response.body());
                                // Unsuccessful responses are parsed into an APIError from the
                                // error body; a successful response with no body takes the same
                                // branch.
                                if(response.isSuccessful()&&response.body()!=null){

                                    final UserModel userModel = response.body();
                                    Log.d(TAG,"response"+userModel.toString());

                                    // errCode 0 is a successful login and 100 an expired account.
                                    // Any other code dismisses the dialog and shows nothing.
                                    if (userModel.getErrCode() == 0) {
                                        Log.d(TAG, "userType:-" + userModel.getRegModel().getUserType());
                                        SharedPreferences.Editor editor=sharedPreferences.edit();
                                        editor.putString("accessToken",userModel.getAccessToken());
                                        editor.putString("name",userModel.getRegModel().getName());
                                        editor.putString("accessToken",userModel.getAccessToken());
                                        editor.putString("name",userModel.getRegModel().getName());
                                        editor.putString("mobile",userModel.getRegModel().getNumber());
                                        // This commit writes the values put so far. The later puts
                                        // are written by the commit after the defaults block, and
                                        // the repeated puts of accessToken and name just overwrite
                                        // the same keys.
                                        editor.putString("useid",userModel.getRegModel().getId()).commit();
                                        editor.putString("email",userModel.getRegModel().getEmail() );
                                        editor.putString("profile_url", userModel.getRegModel().getProfileImage());
                                        editor.putString("usertype",userModel.getRegModel().getUserType());
                                        // Defaults are set only when no information source is
                                        // stored yet, so a later login keeps earlier choices. Navy
                                        // and coast guard user types get "OSF", every other type
                                        // "PFZ", and the six layer toggles start on.
                                        if(sharedPreferences.getString("inforamtionSourceService","").isEmpty()) {
                                            if (userModel.getRegModel().getUserType().equals(getResources().getString(R.string.navy)) || userModel.getRegModel().getUserType().equals(getResources().getString(R.string.coastgaurd))) {
                                                editor.putString("inforamtionSourceService", "OSF");
                                            }else{
                                                editor.putString("inforamtionSourceService", "PFZ");
                                            }
                                            editor.putBoolean("eez", true).commit();
                                            editor.putBoolean("sector", true).commit();
                                            editor.putBoolean("landingcenter", true).commit();
                                            editor.putBoolean("nbh", true).commit();
                                            editor.putBoolean("nba", true).commit();
                                            editor.putBoolean("nbv", true).commit();
                                        }
                                        editor.commit();

                                        // Navigation waits for the token update, so a successful
                                        // login alone does not open the home screen.
                                        deviceTokenUpdate();
                                    }else if (userModel.getErrCode() == 100) {
                                        Toast.makeText(getApplicationContext(), "Your account has been expired.\n Please contact administrator"
                                                , Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    APIError error = ErrorUtils.parseError(response,LoginScreen.this);
                                    Log.d(TAG, "error message" + error.message());
                                    Log.d(TAG, "error status" + error.status());
                                    tv_errormsg.setText(error.message());
                                    // Status 101 opens OTP verification for the typed number in
                                    // "registration" mode and closes this screen.
                                    if((error.status()==101)) {
                                        Intent intent = new Intent(getApplicationContext(), OTPVerification.class);
                                        intent.putExtra("mobile",_mobile.getText().toString());
                                        intent.putExtra("activity","registration");
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }catch(NullPointerException e){
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailure(Call<UserModel> call, Throwable t) {
                            progressDialog.dismiss();
                            tv_errormsg.setText("Unable to process request now, please try later");
                            Log.e(TAG,t.toString());
                        }
                    });

                } else {
                    tv_errormsg.setText("Network not available");
                }
            }

        }else if (v==fb_icon){ startActivity(new Intent(getApplicationContext(),Social_DetailsScreen.class));
        }else if (v==tv_forgot_password){
            Intent fp=new Intent(getApplicationContext(),ForgotPassword.class);
            fp.putExtra("Title","Forgot Password");
            startActivity(fp);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private void deviceTokenUpdate() {
        // FirebaseInstanceId.getToken can return null before a token has been generated, so only
        // its presence is logged.
        String tkn= FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG,"Firebase-"+(tkn != null));
        // ANDROID_ID identifies this device in the token registration.
        String m_androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d(TAG,"Firebase-"+sharedPreferences.getString("mobile","")+UtilDeclarartions.GetAPPID(this)+m_androidId+"Android");
        // The mobile number is read back from preferences, which the login handler has just
        // committed.
        Call<JsonObject> call=restfulService.updateDeviceToken(UtilDeclarartions.GetAPPID(this),sharedPreferences.getString("mobile",""),m_androidId,tkn, "Android");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The outer test passes for any failed response and for any non-null body. A
                // successful response with an empty body does nothing.
                if (response.body() != null || !response.isSuccessful()) {
                    Log.v(TAG,"Firebase response:-"+response.body());
                    if (response.isSuccessful() && response.code() == 200) {
                        Log.d(TAG,"response"+response.message());
                        // FBToken records that the token was registered before the home screen
                        // opens in "Home" mode.
                        sharedPreferences.edit().putBoolean("FBToken",true).commit();
                        Intent home=new Intent(getApplicationContext(),HomeActivity.class);
                        home.putExtra("com.welbelix.gaian.welbelix.service.push_type","Home");
                        startActivity(home);
                        finish();
                    }else
                        tv_errormsg.setText(UtilDeclarartions.getErrorMsgFromResp(response,LoginScreen.this));
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure the user stays on the login screen, though the profile from the login
                // step is already stored.
                Toast.makeText(getApplicationContext(),"Unable to process request now, please try later",Toast.LENGTH_LONG).show();
            }
        });
    }

}
