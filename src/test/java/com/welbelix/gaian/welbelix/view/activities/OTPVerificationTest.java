/*
 * Walks one unverified account through an OTP flow that spans two entries. Sign in sends it to the
 * OTP screen, back leaves it, and Sign up resumes the verification. A resend follows, then a
 * refused empty code, a refused stale code, and finally a correct one. Backend.lastOtp reads the
 * latest code the replacement server issued for a number. The test keeps the first code so it can
 * check that a resend replaced it and use it as the wrong code. The "otp" preference carries the
 * pending verification between the screens and must be cleared once it succeeds.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.welbelix.gaian.welbelix.view.activities.LoginScreenTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J8 in mode "otp": an unverified user whom sign in sends to the OTP screen (status 101) backs out,
 * later resumes the verification from Sign up (J4 with pref otp), has the code sent again and verifies
 * it; an empty and a wrong code are refused first.
 */
@RunWith(RobolectricTestRunner.class)
public class OTPVerificationTest {

    @Test
    public void aVerificationLeftWithBackIsResumedFromSignUp() {
        Device device = new Device().grantAll();
        device.launch(LoginBoardScreen.class).findViewById(R.id.signin_btn).performClick();
        LoginScreenTest.signIn(device.waitFor(LoginScreen.class), "9000000005", "pending123");
        OTPVerification sent = device.waitFor(OTPVerification.class);
        // Sign in opens the OTP screen in "registration" mode for this unverified account.
        assertEquals("registration", sent.getIntent().getStringExtra("activity"));
        // Waits for the first code before backing out, so that first is never null when it is read
        // later.
        assertTrue(device.runUntil(() -> Backend.lastOtp("9000000005") != null, 10000));
        sent.onBackPressed();
        // Leaving with back must leave the "otp" flag set, which is what lets Sign up resume the
        // verification.
        assertTrue(LoginScreenTest.prefs(device).getBoolean("otp", false));

        // With the flag set, Sign up opens OTPVerification in "otp" mode for the stored number
        // instead of the registration form.
        device.waitFor(LoginBoardScreen.class).findViewById(R.id.signup_btn).performClick();
        OTPVerification otp = device.waitFor(OTPVerification.class);
        assertEquals("otp", otp.getIntent().getStringExtra("activity"));
        assertEquals("9000000005", otp.getIntent().getStringExtra("mobile"));
        String first = Backend.lastOtp("9000000005");
        otp.findViewById(R.id.tv_resend).performClick();
        // Polls until the server holds a code other than the first one.
        assertTrue(device.runUntil(() -> !Backend.lastOtp("9000000005").equals(first), 10000));

        EditText code = (EditText) otp.findViewById(R.id.edt_otp);
        // An empty code is refused on the field, with no request.
        otp.findViewById(R.id.btn_verify).performClick();
        assertEquals("Please enter valid OTP", String.valueOf(code.getError()));
        // After the resend the first code is stale, so the server answers "Invalid OTP" and the
        // user stays unverified.
        code.setText(first);
        otp.findViewById(R.id.btn_verify).performClick();
        assertTrue(device.runUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(Backend.state().user("9000000005").verified);

        // The latest code verifies the account, and the screen moves on to LoginScreen.
        type(otp, R.id.edt_otp, Backend.lastOtp("9000000005"));
        otp.findViewById(R.id.btn_verify).performClick();
        device.waitFor(LoginScreen.class);
        assertTrue(Backend.state().user("9000000005").verified);
        SharedPreferences prefs = LoginScreenTest.prefs(device);
        // The default is true, so a missing key would also fail; the flag must be present and
        // false.
        assertFalse(prefs.getBoolean("otp", true));
        assertNull(prefs.getString("otp_mobile", null));
    }
}
