/*
 * Entry screen offering sign in, sign up and guest access. While it is in the foreground it keeps
 * asking AppLocationService for a position each second until a non-zero latitude comes back. Sign
 * up opens registration, or resumes OTP verification when a pending "otp" flag is stored. Guest
 * entry needs READ_PHONE_STATE, either already granted or granted through
 * onRequestPermissionsResult. Only after that grant does gotoHomeScreen store the device phone
 * number with user type "Guest" and open HomeActivity.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.service.AppLocationService;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

public class LoginBoardScreen extends AppCompatActivity implements View.OnClickListener {
    Button signin;
    Button signup;
    public static String TAG="LoginSelection";
    Button guest;
    TextView _mobile;
    private SharedPreferences sharedPreferences;
    private int PHONE_STATE_PERMISSION_CODE = 23;
    private boolean location_status=false;
    AppLocationService locationService;
    /**
     * The Handler is created with the activity on the main thread, so retries run on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * A single Runnable instance is reused so that removeCallbacks in onPause can cancel whichever
     * retry is pending.
     */
    private final Runnable retryLocation = new Runnable() {
        @Override
        public void run() {
            getLocation();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginboardscreen);
        sharedPreferences = getApplicationContext().getSharedPreferences("INCOISDATA", MODE_PRIVATE);
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        signin = (Button) findViewById(R.id.signin_btn);
        signup = (Button) findViewById(R.id.signup_btn);
        guest = (Button) findViewById(R.id.guest_btn);
        signin.setOnClickListener(this);
        signup.setOnClickListener(this);
        guest.setOnClickListener(this);
        _mobile=new TextView(this);
    }
    @Override
    public void onResume() {
        getLocation();
        super.onResume();
        Log.v(TAG,"resume");
    }
    @Override
    public void onPause() {
        // The retries stop while the screen is away; onResume starts them again.
        handler.removeCallbacks(retryLocation);
        super.onPause();
    }
    // Tries again a second later until a location fix with a non-zero latitude is available
    private void getLocation() {
        // The service is created once and reused by every retry.
        if (locationService == null)
            locationService = new AppLocationService(
                    LoginBoardScreen.this);
        locationService.getLocation();
        // When location is switched off, only the settings prompt appears and no retry is queued.
        // The next attempt happens on the next onResume.
        if (!locationService.isLocationEnabled(LoginBoardScreen.this)) {
            locationService.showSettingsAlert();
        } else if (locationService.canGetLocation()) {
            // A latitude of exactly 0 is treated as no fix yet.
            if (locationService.getLatitude() == 0)
                handler.postDelayed(retryLocation, 1000);
        } else {
            handler.postDelayed(retryLocation, 1000);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signin_btn: {
                Intent intent = new Intent(getApplicationContext(), LoginScreen.class);
                startActivity(intent);
                break;
            }
            case R.id.signup_btn: {
                Intent intent=null;
                // A true "otp" preference resumes verification for the stored "otp_mobile" number
                // instead of starting registration again.
                if(!sharedPreferences.getBoolean("otp",false)) {
                    intent = new Intent(getApplicationContext(), RegistrationActivity.class);
                }else{
                    intent=new Intent(getApplicationContext(), OTPVerification.class);
                    intent.putExtra("mobile",sharedPreferences.getString("otp_mobile",""));
                    intent.putExtra("activity","otp");
                }
                startActivity(intent);
                break;
            }
            case R.id.guest_btn: {
                int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    gotoHomeScreen(UtilDeclarartions.getPhoneNumber(this),"Guest");
                }else {
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_PERMISSION_CODE);

                }
                break;
            }
        }

    }
    public void gotoHomeScreen(String mobile,String module){
        // Each value gets its own editor and synchronous commit, so both are written before
        // HomeActivity starts.
        sharedPreferences.edit().putString("mobile",mobile).commit();
        sharedPreferences.edit().putString("usertype",module).commit();
        Intent home=new Intent(getApplicationContext(),HomeActivity.class);
        startActivity(home);
        // Finishing keeps back from the home screen from returning here.
        finish();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // 23 only tags this request. A denial leaves the screen as it is; tapping Guest asks
        // again, so guest entry happens only after a grant.
        if (requestCode == PHONE_STATE_PERMISSION_CODE) {
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                gotoHomeScreen(UtilDeclarartions.getPhoneNumber(this),"Guest");
            }
        }
    }

}
