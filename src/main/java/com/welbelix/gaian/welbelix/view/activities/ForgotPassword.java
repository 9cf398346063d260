/*
 * Collects a mobile number for password recovery and hands it to OTPVerification. The caller
 * supplies a "Title" extra that becomes the heading. An empty title hides the back icon. On submit
 * the number is checked with Validation.isPhoneNumber. Only if it passes is OTPVerification
 * started with the number and an "activity" extra of "forgot", after which this screen finishes so
 * Back does not return to it.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.Validation;
import com.welbelix.gaian.welbelix.utils.UtilDeclarartions;

public class ForgotPassword extends AppCompatActivity {
    public static String TAG = "ForgotPassword";
    EditText edt_mobile_forgot;
    Button btn_submit;
    TextView  tv_fp_title;
    ImageView tv_back_login;
    boolean forgot_mobile_validate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        edt_mobile_forgot = (EditText) findViewById(R.id.edt_forgot_mobile);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_back_login = (ImageView) findViewById(R.id.tv_forgot_back_pwd);
        tv_fp_title=(TextView) findViewById(R.id.tv_fp_title);
        // The same "Title" extra drives both the heading text and, just below, whether the back
        // icon is shown.
        tv_fp_title.setText(getIntent().getStringExtra("Title"));
        if (getIntent().getStringExtra("Title").equals("")){
            tv_back_login.setVisibility(View.GONE);
        }
        UtilDeclarartions.setFont(edt_mobile_forgot, 2);
        UtilDeclarartions.setFont(btn_submit, 2);
        UtilDeclarartions.setFont(tv_back_login, 2);
        UtilDeclarartions.setFont(tv_fp_title,2);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is kept in a field. When validation fails, this listener does nothing
                // more, and any feedback is left to Validation.
                forgot_mobile_validate = Validation.isPhoneNumber(edt_mobile_forgot, true);
                if (forgot_mobile_validate) {
                    Intent otpIntent = new Intent(getApplicationContext(), OTPVerification.class);
                    otpIntent.putExtra("mobile", edt_mobile_forgot.getText().toString());
                    // The "forgot" marker lets OTPVerification tell this flow apart from other
                    // callers that pass the same "mobile" extra.
                    otpIntent.putExtra("activity", "forgot");
                    startActivity(otpIntent);
                    // Replaces the default transition with a fade between the two screens.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }


            }
        });

        tv_back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon just closes this screen; nothing is sent or stored.
                finish();
            }
        });


    }


}
