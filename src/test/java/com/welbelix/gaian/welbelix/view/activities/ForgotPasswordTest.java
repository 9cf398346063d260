/*
 * Walks the forgot password path from LoginScreen's link to ForgotPassword, then to
 * OTPVerification in "forgot" mode, then back to LoginScreen. The OTP that the backend recorded
 * for the number is entered with a new password, and the next sign in must refuse the old password
 * and accept the new one. Input checks are tested on the way: a short mobile number and a confirm
 * field that does not match.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.widget.EditText;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static com.welbelix.gaian.welbelix.view.activities.LoginScreenTest.signIn;
import static com.welbelix.gaian.welbelix.view.activities.LoginScreenTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9 forgot password, through J8 in mode "forgot": the new password works at the next sign in, the old one no longer. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void aNewPasswordSetWithTheOtpSignsIn() {
        Device device = new Device().grantAll();
        device.launch(LoginScreen.class).findViewById(R.id.forgot_password).performClick();
        ForgotPassword forgot = device.waitFor(ForgotPassword.class);
        // Eight digits fail the mobile check, which puts the error on the field and keeps the
        // screen open.
        type(forgot, R.id.edt_forgot_mobile, "98765432");
        forgot.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter valid mobile number",
                String.valueOf(((EditText) forgot.findViewById(R.id.edt_forgot_mobile)).getError()));
        type(forgot, R.id.edt_forgot_mobile, "9876543210");
        forgot.findViewById(R.id.btn_submit).performClick();

        OTPVerification otp = device.waitFor(OTPVerification.class);
        assertEquals("forgot", otp.getIntent().getStringExtra("activity"));
        // The test polls until the backend has an OTP for this number and asserts that one came in
        // time; that value is then typed.
        assertTrue(device.runUntil(() -> Backend.lastOtp("9876543210") != null, 10000));
        type(otp, R.id.edt_otp, Backend.lastOtp("9876543210"));
        type(otp, R.id.edt_password, "seaview9");
        // The confirm value differs by its last digit, so verify must refuse and put the mismatch
        // error on the password field.
        type(otp, R.id.edt_cp, "seaview8");
        otp.findViewById(R.id.btn_verify).performClick();
        assertEquals("Password does not match", String.valueOf(((EditText) otp.findViewById(R.id.edt_password)).getError()));
        type(otp, R.id.edt_cp, "seaview9");
        otp.findViewById(R.id.btn_verify).performClick();

        LoginScreen login = device.waitFor(LoginScreen.class);
        TextView error = (TextView) login.findViewById(R.id.error_msg);
        // The old password must now fail; the error is awaited because the sign-in answer arrives
        // asynchronously.
        signIn(login, "9876543210", "ravi1234");
        assertTrue(device.runUntil(() -> error.getText().length() > 0, 10000));
        assertEquals("Invalid mobile number or password", error.getText().toString());
        signIn(login, "9876543210", "seaview9");
        // Signing in with the password set through the OTP must reach HomeActivity.
        device.waitFor(HomeActivity.class);
    }
}
