package com.welbelix.gaian.welbelix.view.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J4 entry screen (sign in, sign up; sign up with a verification pending is in OTPVerificationTest) and J5 guest access. */
@RunWith(RobolectricTestRunner.class)
public class LoginBoardScreenTest {

    @Test
    public void signInAndSignUpOpenTheirScreens() {
        Device device = new Device().grantAll();
        device.launch(LoginBoardScreen.class).findViewById(R.id.signin_btn).performClick();
        device.waitFor(LoginScreen.class).onBackPressed();
        device.waitFor(LoginBoardScreen.class).findViewById(R.id.signup_btn).performClick();
        device.waitFor(RegistrationActivity.class);
    }

    @Test
    public void guestEntersHomeWithTheSimNumber() {
        Device device = new Device().grantAll();
        shadowOf((TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("9876500000");
        device.launch(LoginBoardScreen.class).findViewById(R.id.guest_btn).performClick();
        device.waitFor(HomeActivity.class);
        SharedPreferences prefs = LoginScreenTest.prefs(device);
        assertEquals("Guest", prefs.getString("usertype", ""));
        assertEquals("9876500000", prefs.getString("mobile", ""));
    }
}
