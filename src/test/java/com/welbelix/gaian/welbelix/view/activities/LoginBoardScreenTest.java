/*
 * Covers the entry screen's sign-in, sign-up and guest buttons, plus two edge cases: no last known
 * location, and a denied phone permission. Each test builds its own Device with every permission
 * granted. Before launching LoginBoardScreen, the test narrows what it needs through Robolectric
 * shadows, so those settings are in place when the screen runs. Guest access is checked through
 * the same preferences that LoginScreenTest.prefs reads.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** J4 entry screen (sign in, sign up; sign up with a verification pending is in OTPVerificationTest) and J5 guest access. */
@RunWith(RobolectricTestRunner.class)
public class LoginBoardScreenTest {

    @Test
    public void signInAndSignUpOpenTheirScreens() {
        Device device = new Device().grantAll();
        device.launch(LoginBoardScreen.class).findViewById(R.id.signin_btn).performClick();
        // Back on LoginScreen must return to the board, where waitFor finds it again for the
        // sign-up click.
        device.waitFor(LoginScreen.class).onBackPressed();
        device.waitFor(LoginBoardScreen.class).findViewById(R.id.signup_btn).performClick();
        device.waitFor(RegistrationActivity.class);
    }

    @Test
    public void guestEntersHomeWithTheSimNumber() {
        Device device = new Device().grantAll();
        // The SIM line number that the guest path is expected to store as the user's mobile.
        shadowOf((TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("9876500000");
        device.launch(LoginBoardScreen.class).findViewById(R.id.guest_btn).performClick();
        device.waitFor(HomeActivity.class);
        SharedPreferences prefs = LoginScreenTest.prefs(device);
        // A guest is stored with usertype "Guest" and the SIM number as the mobile, with no
        // sign-in request.
        assertEquals("Guest", prefs.getString("usertype", ""));
        assertEquals("9876500000", prefs.getString("mobile", ""));
    }

    @Test
    public void screenWithoutALocationFixYetStaysUsable() {
        Device device = new Device().grantAll();
        LocationManager lm = (LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are set to have no last fix; the test passes only if sign in still opens
        // LoginScreen.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        device.launch(LoginBoardScreen.class).findViewById(R.id.signin_btn).performClick();
        device.waitFor(LoginScreen.class);
    }

    @Test
    public void deniedPhonePermissionIsNotAskedForAgainAtOnce() {
        Device device = new Device().grantAll();
        // After grantAll, only READ_PHONE_STATE is denied, so the guest click leads to a
        // permission request.
        shadowOf(device.app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        LoginBoardScreen board = device.launch(LoginBoardScreen.class);
        board.findViewById(R.id.guest_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(board).getLastRequestedPermission();
        // A denial is fed back for the recorded request. assertSame then checks that no newer
        // request was recorded in response.
        board.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(board).getLastRequestedPermission());
    }
}
