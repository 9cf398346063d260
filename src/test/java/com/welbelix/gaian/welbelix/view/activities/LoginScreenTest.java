/*
 * Signs in through LoginScreen against the replacement server, and checks what lands in the app's
 * "INCOISDATA" preferences and in the server's state. It also drives the screen's refusals in
 * order: empty number, short number, wrong password, then an expired account. The static helpers
 * type, signIn and prefs are shared by other tests in this package. signIn only fills the fields
 * and clicks, so each caller waits for the outcome itself.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J6 sign in, from the entry screen against the replacement server, and the checks LoginScreen makes (an unverified account: OTPVerificationTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /**
     * Sets the text directly on the EditText; an id that is not an EditText fails with a
     * ClassCastException.
     */
    static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void signIn(LoginScreen login, String mobile, String password) {
        type(login, R.id.mobile, mobile);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
    }

    /**
     * The preferences file that the app keeps its account data in, opened under the same name as
     * the app uses.
     */
    static SharedPreferences prefs(Device device) {
        return device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
    }

    @Test
    public void signInStoresTheAccountSendsTheDeviceAndOpensHome() {
        Device device = new Device().grantAll();
        device.launch(LoginBoardScreen.class).findViewById(R.id.signin_btn).performClick();
        signIn(device.waitFor(LoginScreen.class), "9876543210", "ravi1234");
        device.waitFor(HomeActivity.class);

        SharedPreferences prefs = prefs(device);
        assertEquals("9876543210", prefs.getString("mobile", ""));
        assertEquals("FISHERMAN", prefs.getString("usertype", ""));
        assertEquals("Ravi Kumar", prefs.getString("name", ""));
        // The stored access token is a key in the server's token map, and it must map to user
        // "u1".
        assertEquals("u1", Backend.state().tokens.get(prefs.getString("accessToken", "")));
        assertTrue(prefs.getBoolean("FBToken", false));
        // Signing in also registers the device with the server; the record must exist and carry
        // type "Android".
        State.Device sent = Backend.state().user("9876543210").device;
        assertNotNull(sent);
        assertEquals("Android", sent.deviceType);
    }

    @Test
    public void signInRefusesABadNumberWrongPasswordAndAnExpiredAccount() {
        Device device = new Device().grantAll();
        LoginScreen login = device.launch(LoginScreen.class);
        EditText mobile = (EditText) login.findViewById(R.id.mobile);
        TextView error = (TextView) login.findViewById(R.id.error_msg);

        // Empty and short numbers are caught on the screen and shown at once, so there is no wait.
        // String.valueOf turns a missing error into "null", which still gives a readable mismatch.
        signIn(login, "", "ravi1234");
        assertEquals("required", String.valueOf(mobile.getError()));
        signIn(login, "98765", "ravi1234");
        assertEquals("Please enter valid mobile number", String.valueOf(mobile.getError()));

        signIn(login, "9876543210", "wrong-password");
        // The wrong-password answer arrives from the server, so the test polls until the error
        // label has text.
        assertTrue(device.runUntil(() -> error.getText().length() > 0, 10000));
        assertEquals("Invalid mobile number or password", error.getText().toString());

        // The server answers 9999900000 as expired, as the toast shows. The screen stays open and
        // no accessToken is written.
        signIn(login, "9999900000", "expired123");
        assertTrue(device.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("Your account has been expired.\n Please contact administrator", ShadowToast.getTextOfLatestToast());
        assertTrue(device.current() instanceof LoginScreen);
        assertFalse(prefs(device).contains("accessToken"));
    }
}
