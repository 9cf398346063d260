/*
 * Drives the add-family screen on a simulated device and checks what it leaves in the backend's
 * in-memory state. Each test reaches the screen through openAddFamily, which signs in as one
 * mobile, opens the family list and taps its toolbar add icon. fill then types the name, mobile
 * and relation. The first test follows a request from submission, through the invitee's
 * acceptance, to each user appearing on the other's map. The second checks that an empty mobile is
 * flagged on the field and an unknown mobile is refused, and that neither adds a family record.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.widget.EditText;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

import static com.welbelix.gaian.welbelix.view.activities.FamilyListActivityTest.answer;
import static com.welbelix.gaian.welbelix.view.activities.FamilyListActivityTest.openFamilyRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J35: adding a family member from the family list's add icon; the member answers it in their own list. */
@RunWith(RobolectricTestRunner.class)
public class AddFamilyActivityTest {

    /**
     * Uses the family list test's helper to sign in as 9876543210 and open the list. The add icon
     * must then start AddFamilyActivity, which waitFor returns once it is on top.
     */
    private static AddFamilyActivity openAddFamily(Device device) {
        FamilyListActivity list = openFamilyRequests(device, "9876543210", "Ravi Kumar");
        list.findViewById(R.id.iv_add_family_toolbar).performClick();
        return device.waitFor(AddFamilyActivity.class);
    }

    /**
     * Sets all three fields at once. Passing an empty string clears a field, which the refusal
     * test uses to leave the mobile blank.
     */
    private static void fill(AddFamilyActivity screen, String name, String mobile, String relation) {
        ((EditText) screen.findViewById(R.id.edt_add_family_name)).setText(name);
        ((EditText) screen.findViewById(R.id.edt_add_family_mobile_family)).setText(mobile);
        ((EditText) screen.findViewById(R.id.edt_add_family_relation)).setText(relation);
    }

    @Test
    public void requestReachesTheMemberWhoAcceptsItAndEachIsOnTheOthersMap() throws Exception {
        Device device = new Device().grantAll();
        AddFamilyActivity screen = openAddFamily(device);
        fill(screen, "Anita", "9000000002", "Sister");
        screen.findViewById(R.id.iv_submit_add_family).performClick();

        device.waitFor(FamilyListActivity.class);
        assertEquals("Family request sent", ShadowToast.getTextOfLatestToast());
        // The new request is read as the last entry of the backend's families list, so the
        // submission must have appended exactly one record at the end.
        State.Family sent = Backend.state().families.get(Backend.state().families.size() - 1);
        assertEquals("9876543210", sent.requester);
        assertEquals("9000000002", sent.invitee);
        assertEquals("Sister", sent.relation);
        assertEquals("PENDING", sent.status);

        // Anita, signed in on her phone, gets the push and finds Ravi's request in her list.
        FamilyListActivity hers = openFamilyRequests(device, "9000000002", "Anita Rao");
        // The requester's row shows name and mobile on two lines. device.texts() is the failure
        // message, so a mismatch prints what the screen showed.
        assertTrue(device.texts(), device.texts().contains("Ravi Kumar\n9876543210"));
        // Acceptance must change the very record captured in sent rather than add a new one,
        // because its status is read directly below.
        answer(device, hers, "9876543210", R.id.tv_family_accept);

        assertEquals("ACCEPTED", sent.status);
        // Both directions are checked: each mobile must find the other among its family on the
        // map.
        assertTrue(NearbyOnMap.family(device, "9876543210").contains("9000000002"));
        assertTrue(NearbyOnMap.family(device, "9000000002").contains("9876543210"));
    }

    @Test
    public void emptyMobileIsRefusedAndAnUnregisteredOneKeepsTheScreen() {
        Device device = new Device().grantAll();
        AddFamilyActivity screen = openAddFamily(device);
        // The record count before any submission; both refusals must leave it unchanged.
        int families = Backend.state().families.size();
        EditText mobile = screen.findViewById(R.id.edt_add_family_mobile_family);

        fill(screen, "Anita", "", "Sister");
        screen.findViewById(R.id.iv_submit_add_family).performClick();
        // An empty mobile is refused with an error on the EditText itself, not with a toast.
        assertEquals("required", mobile.getError().toString());
        // A condition that never holds just lets the device run for 500 ms. This gives any wrongly
        // started request time to reach the backend before the count is compared.
        device.runUntil(() -> false, 500);
        assertEquals(families, Backend.state().families.size());

        fill(screen, "Nobody", "9000009999", "Friend");
        // The toast count is taken before the click, so the wait below ends on the new toast and
        // not on one already shown.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.iv_submit_add_family).performClick();
        device.runUntil(() -> ShadowToast.shownToastCount() > toasts, 10000);
        assertEquals("Member not registered", ShadowToast.getTextOfLatestToast());
        // After the server refuses an unregistered mobile the screen stays open, so the entry can
        // be corrected.
        assertFalse(screen.isFinishing());
        assertEquals(families, Backend.state().families.size());
    }
}
