/*
 * Covers registration through the form reached from Sign up, and verification of the OTP sent when
 * the OTP screen opens. fill() walks from the entry screen to the form, sets both spinners and
 * every field, and submits. The tests vary only the two passwords and, in one case, the server's
 * answer to the register request. Whether a user record exists for 9012345678 in the server's
 * state shows whether the registration was sent at all.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.widget.EditText;
import android.widget.Spinner;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

import static com.welbelix.gaian.welbelix.view.activities.LoginScreenTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J7 register, and J8 in mode "registration": the OTP sent on opening verifies the new account. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    /**
     * Returns the form so that tests can read its field errors once it has been submitted.
     */
    private static RegistrationActivity fill(Device device, String password, String again) {
        device.launch(LoginBoardScreen.class).findViewById(R.id.signup_btn).performClick();
        RegistrationActivity form = device.waitFor(RegistrationActivity.class);
        ((Spinner) form.findViewById(R.id.reg_spinner_usertype)).setSelection(1);
        ((Spinner) form.findViewById(R.id.reg_spinner_gender)).setSelection(2);
        // Lets queued work, such as the spinners' selection callbacks, run before the text fields
        // are filled.
        device.idle();
        type(form, R.id.edt_reg_name, "Meena Kumari");
        type(form, R.id.edt_reg_email, "meena@example.com");
        type(form, R.id.edt_reg_phonenumber, "9012345678");
        type(form, R.id.edt_reg_password, password);
        type(form, R.id.edt_reg_reenterpassword, again);
        type(form, R.id.edt_reg_age, "30");
        type(form, R.id.edt_reg_boattype, "Motorised");
        form.findViewById(R.id.btn_reg_verify).performClick();
        return form;
    }

    @Test
    public void registerThenVerifyTheOtpSentToTheNumber() {
        Device device = new Device().grantAll();
        fill(device, "meena123", "meena123");
        OTPVerification otp = device.waitFor(OTPVerification.class);
        assertEquals("registration", otp.getIntent().getStringExtra("activity"));
        State.User user = Backend.state().user("9012345678");
        // Spinner positions 1 and 2 arrive at the server as "FISHERMAN" and "Female".
        assertEquals("FISHERMAN", user.userType);
        assertEquals("Meena Kumari", user.name);
        assertEquals("Female", user.gender);
        assertFalse(user.verified);

        // The code is sent once the OTP screen opens, so the test waits for it before typing it.
        assertTrue(device.runUntil(() -> Backend.lastOtp("9012345678") != null, 10000));
        type(otp, R.id.edt_otp, Backend.lastOtp("9012345678"));
        otp.findViewById(R.id.btn_verify).performClick();
        device.waitFor(LoginScreen.class);
        // The record fetched before verifying is read again here, so the server is expected to
        // update that record in place.
        assertTrue(user.verified);
    }

    @Test
    public void passwordsThatDifferAreNotSent() {
        Device device = new Device().grantAll();
        RegistrationActivity form = fill(device, "meena123", "meena999");
        // Runs the loop for the full 500 limit so that a registration sent by mistake would have
        // time to reach the server.
        device.runUntil(() -> false, 500);
        assertEquals("pwd and repwd should be equal",
                String.valueOf(((EditText) form.findViewById(R.id.edt_reg_reenterpassword)).getError()));
        assertNull(Backend.state().user("9012345678"));
    }

    @Test
    public void passwordsThatDifferOnlyInCaseAreNotSent() {
        Device device = new Device().grantAll();
        // Passwords that differ only in letter case are refused too, so the comparison is
        // case-sensitive.
        RegistrationActivity form = fill(device, "Meena123", "meena123");
        device.runUntil(() -> false, 500);
        assertEquals("pwd and repwd should be equal",
                String.valueOf(((EditText) form.findViewById(R.id.edt_reg_reenterpassword)).getError()));
        assertNull(Backend.state().user("9012345678"));
    }

    @Test
    public void registrationRefusedInTheAnswerShowsTheServersMessage() {
        Device device = new Device().grantAll();
        // The server's answer to the register request carries errCode 409 and a message. The app
        // must show that message and keep the form open.
        Backend.answerOnce("ws/user/register", "{\"errCode\":409,\"msg\":\"Mobile number already registered\"}");
        RegistrationActivity form = fill(device, "meena123", "meena123");
        assertTrue(device.runUntil(() -> "Mobile number already registered".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertSame(form, device.current());
    }
}
