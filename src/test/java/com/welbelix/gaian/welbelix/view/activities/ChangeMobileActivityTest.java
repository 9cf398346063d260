/*
 * Tests changing the signed-in mobile number end to end. The profile opens the change screen, and
 * the new number and password are submitted. The OTP screen then opens in ChangeMobile mode, is
 * verified with the code the backend recorded, and leads back to login. The first test checks the
 * stored preferences, the backend's users, and that only the new number signs in. The second
 * checks that a server refusal appears as a toast and keeps the screen open.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.welbelix.gaian.welbelix.view.activities.LoginScreenTest.signIn;
import static com.welbelix.gaian.welbelix.view.activities.LoginScreenTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J10 change of mobile number from the profile, through J8 in mode "ChangeMobile". */
@RunWith(RobolectricTestRunner.class)
public class ChangeMobileActivityTest {

    @Test
    public void theNewNumberSignsInAndTheOldOneNoLonger() {
        Device device = new Device().grantAll();
        // Only the user type and mobile are written, which is enough for the profile to act as the
        // signed-in user.
        LoginScreenTest.prefs(device).edit().putString("usertype", "FISHERMAN").putString("mobile", "9876543210").commit();
        device.launch(ProfileActivity.class).findViewById(R.id.profile_change_mobile).performClick();
        ChangeMobileActivity change = device.waitFor(ChangeMobileActivity.class);
        type(change, R.id.edt_cm_new_mobile, "9012345678");
        type(change, R.id.edt_cm_password, "ravi1234");
        change.findViewById(R.id.btn_cm_submit).performClick();

        OTPVerification otp = device.waitFor(OTPVerification.class);
        assertEquals("ChangeMobile", otp.getIntent().getStringExtra("activity"));
        // The OTP sent to the new number is polled from the backend, then typed in as a user
        // would.
        assertTrue(device.runUntil(() -> Backend.lastOtp("9012345678") != null, 10000));
        type(otp, R.id.edt_otp, Backend.lastOtp("9012345678"));
        otp.findViewById(R.id.btn_verify).performClick();

        LoginScreen login = device.waitFor(LoginScreen.class);
        SharedPreferences prefs = LoginScreenTest.prefs(device);
        assertEquals("9012345678", prefs.getString("mobile", ""));
        // The default here is null, so reading "" proves usertype was set to an empty string
        // rather than removed.
        assertEquals("", prefs.getString("usertype", null));
        // The same user id now belongs to the new number, and the old number has no user.
        assertEquals("u1", Backend.state().user("9012345678").id);
        assertNull(Backend.state().user("9876543210"));

        TextView error = (TextView) login.findViewById(R.id.error_msg);
        signIn(login, "9876543210", "ravi1234");
        // Signing in with the old number must fail with the error shown in the login screen's text
        // view.
        assertTrue(device.runUntil(() -> error.getText().length() > 0, 10000));
        assertEquals("Invalid mobile number or password", error.getText().toString());
        signIn(login, "9012345678", "ravi1234");
        device.waitFor(HomeActivity.class);
    }

    @Test
    public void refusedChangeShowsTheServersMessage() {
        Device device = new Device().grantAll();
        LoginScreenTest.prefs(device).edit().putString("usertype", "FISHERMAN").putString("mobile", "9876543210").commit();
        // The next request to this path returns error code 401 with a message, and the screen must
        // show that msg text.
        Backend.answerOnce("ws/user/changeMobile/otp", "{\"errCode\":401,\"msg\":\"Incorrect password\"}");
        ChangeMobileActivity change = device.launch(ChangeMobileActivity.class);
        type(change, R.id.edt_cm_new_mobile, "9012345678");
        type(change, R.id.edt_cm_password, "ravi4321");
        change.findViewById(R.id.btn_cm_submit).performClick();
        // Any toast ends the wait, since this test shows none before the submit.
        device.runUntil(() -> ShadowToast.shownToastCount() > 0, 10000);
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }
}
