/*
 * Registers a signed-in user as a volunteer from the home drawer and checks the server's user
 * record and nearby-volunteer list. openVolunteer stores the signed-in preferences, launches home
 * and picks the drawer item. The tests then cover a full save, a save with no assistance type, and
 * a save with every location provider off.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Context;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32: registering as a volunteer from the drawer, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class VolunteerActivityTest {

    /** Lakshmi, signed in on the device, opens "Volunteer" in the drawer. */
    static VolunteerActivity openVolunteer(Device device) {
        // The preferences are committed before home launches, so home opens signed in with sector
        // VSP.
        device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE).edit()
                .putString("usertype", "FISHERMAN").putString("mobile", "9000000001")
                .putString("name", "Lakshmi").putString("SECTORSEL", "VSP").commit();
        HomeActivity home = device.launch(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_valunteer, 0);
        return device.waitFor(VolunteerActivity.class);
    }

    @Test
    public void volunteerIsRegisteredWithTypeMessageAndPlace() {
        Device device = new Device().grantAll();
        VolunteerActivity screen = openVolunteer(device);
        ((Spinner) screen.findViewById(R.id.spinner_affiliate_type)).setSelection(1);
        ((EditText) screen.findViewById(R.id.edtmessage)).setText("Doctor, can help at the harbour");
        // Spinner reports a new selection through a posted callback, so the looper runs before
        // save; selection 1 is expected to be stored as "Medical".
        device.idle();
        screen.findViewById(R.id.img_pro_save).performClick();

        // The screen finishing marks the end of the save; the assertions read the server's record
        // afterwards.
        device.runUntil(screen::isFinishing, 10000);
        assertEquals("Volunteer Registered Sucessfully", ShadowToast.getTextOfLatestToast());
        State.User lakshmi = Backend.state().user("9000000001");
        assertTrue(lakshmi.volunteer);
        assertEquals("Medical", lakshmi.requestedVolunteerType);
        assertEquals("Doctor, can help at the harbour", lakshmi.volunteerMessage);
        // The user's last location must be the device's fixed latitude, so the save sends the
        // current position.
        assertEquals(Device.latitude, lakshmi.lastLocation.lat, 1e-6);
        // The saved volunteer must also appear in the nearby-volunteers list.
        assertTrue(NearbyOnMap.volunteers(device).contains("Lakshmi"));
    }

    @Test
    public void noAssistanceTypeIsRefused() {
        Device device = new Device().grantAll();
        VolunteerActivity screen = openVolunteer(device);
        ((EditText) screen.findViewById(R.id.edtmessage)).setText("Anything");
        screen.findViewById(R.id.img_pro_save).performClick();
        // No assistance type is chosen; the never-true condition runs out the bound so any send
        // would have time to happen.
        device.runUntil(() -> false, 500);

        assertEquals("please select Assistance Type", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // No assist request and no volunteer flag means nothing reached the server.
        assertTrue(Backend.state().assistRequests.isEmpty());
        assertFalse(Backend.state().user("9000000001").volunteer);
    }

    @Test
    public void savingWithLocationOffDoesNotSend() {
        Device device = new Device().grantAll();
        LocationManager lm = (LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network providers off, no position can be had.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE).edit()
                .putString("usertype", "FISHERMAN").putString("mobile", "9000000001").commit();
        // Launched directly with only user type and mobile stored, without going through home.
        VolunteerActivity screen = device.launch(VolunteerActivity.class);
        ((Spinner) screen.findViewById(R.id.spinner_affiliate_type)).setSelection(1);
        device.idle();
        screen.findViewById(R.id.img_pro_save).performClick();
        device.runUntil(() -> false, 500);
        // The screen must stay open and the user must not be marked as a volunteer, so saving
        // without a location sends nothing.
        assertFalse(screen.isFinishing());
        assertFalse(Backend.state().user("9000000001").volunteer);
    }
}
