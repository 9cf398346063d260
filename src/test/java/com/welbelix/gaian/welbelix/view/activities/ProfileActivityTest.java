/*
 * Seeds a signed-in user straight into the app's preferences instead of signing in. The test then
 * opens the profile from the drawer and checks round trips with the replacement server.
 * openProfile reuses the current HomeActivity or launches one, and waits until the name field is
 * filled, which marks the profile as loaded. The first test saves an edit, reopens the profile to
 * see it read back from the server, and reaches Change mobile. The second checks that a bad e-mail
 * and an empty name are each refused without changing the server's record.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;

/** J38: the profile from the drawer, read from and saved to the replacement server, and its way to Change mobile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /** Ravi, signed in, opens "Profile" in the drawer and waits for his profile to arrive. */
    private static ProfileActivity openProfile(Device device) {
        // After profile.finish() the home is current again, so it is reused rather than launching
        // a second one.
        HomeActivity home = device.current() instanceof HomeActivity ? (HomeActivity) device.current() : device.launch(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        ProfileActivity profile = device.waitFor(ProfileActivity.class);
        EditText name = profile.findViewById(R.id.profile_name);
        // The result is not asserted; a profile that never loads shows up as a failed field
        // comparison afterwards.
        device.runUntil(() -> name.getText().length() > 0, 10000);
        return profile;
    }

    private static String text(ProfileActivity profile, int id) {
        return ((EditText) profile.findViewById(id)).getText().toString();
    }

    /**
     * Writes the keys the signed-in screens read, with no sign-in request. commit() writes
     * synchronously, so the values are there when HomeActivity launches.
     */
    private static SharedPreferences signIn(Device device) {
        SharedPreferences prefs = device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        prefs.edit().putString("usertype", "FISHERMAN").putString("mobile", "9876543210")
                .putString("name", "Ravi Kumar").putString("SECTORSEL", "VSP").commit();
        return prefs;
    }

    @Test
    public void editIsSavedAndShownAtTheNextOpeningAndChangeMobileIsReached() {
        Device device = new Device().grantAll();
        SharedPreferences prefs = signIn(device);
        ProfileActivity profile = openProfile(device);
        assertEquals("Ravi Kumar", text(profile, R.id.profile_name));
        assertEquals("ravi@example.com", text(profile, R.id.profile_email));

        ((EditText) profile.findViewById(R.id.profile_name)).setText("Ravi Kumar Naidu");
        ((EditText) profile.findViewById(R.id.profile_email)).setText("ravi.naidu@example.com");
        profile.findViewById(R.id.profile_save).performClick();
        // Waits for the success toast; the server and the "name" preference are then checked
        // directly.
        device.runUntil(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("Ravi Kumar Naidu", Backend.state().user("9876543210").name);
        assertEquals("ravi.naidu@example.com", Backend.state().user("9876543210").email);
        assertEquals("Ravi Kumar Naidu", prefs.getString("name", ""));

        // The profile is closed and reopened so the edited values are read back from the server,
        // not left in the old fields.
        profile.finish();
        device.waitFor(HomeActivity.class);
        profile = openProfile(device);
        assertEquals("Ravi Kumar Naidu", text(profile, R.id.profile_name));
        assertEquals("ravi.naidu@example.com", text(profile, R.id.profile_email));

        profile.findViewById(R.id.profile_change_mobile).performClick();
        device.waitFor(ChangeMobileActivity.class);
    }

    @Test
    public void emptyNameOrBadEmailIsNotSaved() {
        Device device = new Device().grantAll();
        signIn(device);
        ProfileActivity profile = openProfile(device);

        ((EditText) profile.findViewById(R.id.profile_email)).setText("ravi.example.com");
        // An address without '@' is refused on the field before anything is sent.
        profile.findViewById(R.id.profile_save).performClick();
        assertEquals("Please enter valid email", ((EditText) profile.findViewById(R.id.profile_email)).getError().toString());
        // A condition that is never true just runs the loop for the full limit, giving any request
        // time to land before the server is checked.
        device.runUntil(() -> false, 500);
        assertEquals("ravi@example.com", Backend.state().user("9876543210").email);

        ((EditText) profile.findViewById(R.id.profile_email)).setText("ravi@example.com");
        ((EditText) profile.findViewById(R.id.profile_name)).setText("");
        // The toast count is taken before saving so the wait is for a new toast, not one left from
        // earlier.
        int toasts = ShadowToast.shownToastCount();
        profile.findViewById(R.id.profile_save).performClick();
        device.runUntil(() -> ShadowToast.shownToastCount() > toasts, 10000);
        // An empty name is refused with a toast rather than a field error, and the server keeps
        // the old name.
        assertEquals("Name is required", ShadowToast.getTextOfLatestToast());
        assertEquals("Ravi Kumar", Backend.state().user("9876543210").name);
    }
}
