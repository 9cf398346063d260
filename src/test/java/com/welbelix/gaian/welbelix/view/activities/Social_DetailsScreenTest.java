/*
 * Runs quick registration from the login screen's icon to the OTP screen and checks the user
 * record the server keeps. The device account added first supplies the name and email of the new
 * PUBLIC user, and the device's fixed latitude becomes the stored location.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.State;

import static com.welbelix.gaian.welbelix.view.activities.LoginScreenTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 quick registration: the login screen's icon opens it; it registers a PUBLIC user named from the device account. */
@RunWith(RobolectricTestRunner.class)
public class Social_DetailsScreenTest {

    @Test
    public void quickRegistrationFromTheLoginScreenGoesOnToTheOtp() {
        Device device = new Device().grantAll();
        // The part of this account's name before "@" must become the user's name, and the whole
        // name becomes the email.
        shadowOf(AccountManager.get(device.app)).addAccount(new Account("meena.k@example.com", "com.google"));
        device.launch(LoginScreen.class).findViewById(R.id.fb).performClick();
        Social_DetailsScreen quick = device.waitFor(Social_DetailsScreen.class);
        type(quick, R.id.mobile, "9012345678");
        type(quick, R.id.password, "meena123");
        quick.findViewById(R.id.login).performClick();

        OTPVerification otp = device.waitFor(OTPVerification.class);
        // The "activity" extra tells the OTP screen that it was reached from registration.
        assertEquals("registration", otp.getIntent().getStringExtra("activity"));
        State.User user = Backend.state().user("9012345678");
        assertEquals("PUBLIC", user.userType);
        assertEquals("meena.k", user.name);
        assertEquals("meena.k@example.com", user.email);
        assertEquals(Device.latitude, user.location.lat, 1e-6);
        // The user stays unverified until an OTP is checked, yet one must be issued for the number
        // within the wait.
        assertFalse(user.verified);
        assertTrue(device.runUntil(() -> Backend.lastOtp("9012345678") != null, 10000));
    }
}
