/*
 * Drives the pending family requests screen from end to end. openFamilyRequests writes the prefs
 * of a signed-in user and starts Splashscreen with the ADD_FAMILY push type, then waits for
 * FamilyListActivity to have its list. answer taps a button on one row and waits for the toast it
 * causes, and request reads the matching family record from the backend state. The tests check the
 * toast, the list, the stored status and each user's family set on the map for accept and reject.
 * They also cover a server that refuses the list and a request that is no longer pending. answer
 * needs the activity that openFamilyRequests returns, so it is called after it.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J34: the pending family requests, opened from an ADD_FAMILY push, accepted or rejected. */
@RunWith(RobolectricTestRunner.class)
public class FamilyListActivityTest {

    /** The user signed in on the device taps the ADD_FAMILY notification; the app starts at Splashscreen with its push type. */
    static FamilyListActivity openFamilyRequests(Device device, String mobile, String name) {
        // The prefs are committed before the launch, so start-up reads a FISHERMAN with a sector
        // already chosen; commit writes synchronously, which apply does not.
        device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE).edit()
                .putString("usertype", "FISHERMAN").putString("mobile", mobile)
                .putString("name", name).putString("SECTORSEL", "VSP").commit();
        // This extra key is the same one HomeActivityTest keeps as PUSH_TYPE, and its ADD_FAMILY
        // value is what leads start-up to the request list.
        device.launch(new Intent(device.app, Splashscreen.class)
                .putExtra("com.welbelix.gaian.welbelix.service.push_type", "ADD_FAMILY"));
        FamilyListActivity list = device.waitFor(FamilyListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_family_list);
        // The test treats a non-null adapter as the point where the list has loaded, so later
        // calls to device.texts() see the rows.
        device.runUntil(() -> rows.getAdapter() != null, 10000);
        return list;
    }

    /** Taps Accept or Reject on the row that shows the mobile number. */
    static void answer(Device device, FamilyListActivity list, String mobile, int button) {
        RecyclerView rows = list.findViewById(R.id.recycler_family_list);
        // Only rows laid out as children are searched, so a request that is not laid out is not
        // found and the method throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // The name view holds both the name and the number, as the first test's check on
            // device.texts() shows, so the number is matched as a substring.
            if (((TextView) row.findViewById(R.id.tv_family_member_name)).getText().toString().contains(mobile)) {
                // The toast count is taken before the click, so the wait below ends only on a
                // toast that this tap caused and not on an earlier one.
                int toasts = ShadowToast.shownToastCount();
                row.findViewById(button).performClick();
                device.runUntil(() -> ShadowToast.shownToastCount() > toasts, 10000);
                return;
            }
        }
        // No laid-out row matched, and the message carries the visible texts.
        throw new AssertionError("no request from " + mobile + " in " + device.texts());
    }

    /**
     * Scans the backend families for the exact requester and invitee pair and returns the first
     * match, or null when there is none; the callers read .status directly, so a missing record
     * ends the test with a NullPointerException.
     */
    private static State.Family request(String from, String to) {
        for (State.Family f : Backend.state().families) {
            if (f.requester.equals(from) && f.invitee.equals(to)) return f;
        }
        return null;
    }

    /**
     * Accepting removes the row and stores ACCEPTED, and the map's family check is made from both
     * users' side, so each must list the other.
     */
    @Test
    public void acceptedRequestLeavesTheListAndPutsEachOnTheOthersMap() throws Exception {
        Device device = new Device().grantAll();
        FamilyListActivity list = openFamilyRequests(device, "9876543210", "Ravi Kumar");
        assertTrue(device.texts(), device.texts().contains("Kiran Reddy\n9000000003"));

        answer(device, list, "9000000003", R.id.tv_family_accept);

        assertEquals("Request accepted", ShadowToast.getTextOfLatestToast());
        assertFalse(device.texts().contains("9000000003"));
        assertEquals("ACCEPTED", request("9000000003", "9876543210").status);
        assertTrue(NearbyOnMap.family(device, "9876543210").contains("9000000003"));
        assertTrue(NearbyOnMap.family(device, "9000000003").contains("9876543210"));
    }

    /**
     * Rejecting stores REJECTED with the message "Rejected" and links neither user; reopening the
     * screen then shows that the server no longer returns the request, not only that the adapter
     * dropped the row.
     */
    @Test
    public void rejectedRequestIsGoneFromTheListAndAbsentFromTheMap() throws Exception {
        Device device = new Device().grantAll();
        FamilyListActivity list = openFamilyRequests(device, "9876543210", "Ravi Kumar");

        answer(device, list, "9000000003", R.id.tv_family_reject);

        assertEquals("Request rejected", ShadowToast.getTextOfLatestToast());
        assertFalse(device.texts().contains("9000000003"));
        State.Family f = request("9000000003", "9876543210");
        assertEquals("REJECTED", f.status);
        assertEquals("Rejected", f.rejMessage);
        assertFalse(NearbyOnMap.family(device, "9876543210").contains("9000000003"));
        assertFalse(NearbyOnMap.family(device, "9000000003").contains("9876543210"));
        // Opened again, the list no longer offers it.
        list.finish();
        // Pending work runs here so the finished list is gone before the second openFamilyRequests
        // waits for a FamilyListActivity.
        device.idle();
        openFamilyRequests(device, "9876543210", "Ravi Kumar");
        assertFalse(device.texts().contains("9000000003"));
    }

    @Test
    public void refusedListShowsTheErrorInsteadOfTheSpinner() {
        Device device = new Device().grantAll();
        device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE).edit().putString("mobile", "9876543210").commit();
        // Only the next call to this user's families path gets errCode 1; the screen must show its
        // own fixed text, not the server's "Try later".
        Backend.answerOnce("ws/user/families/9876543210", "{\"errCode\":1,\"msg\":\"Try later\"}");
        FamilyListActivity list = device.launch(FamilyListActivity.class);
        TextView error = list.findViewById(R.id.tv_family_error_msg);
        device.runUntil(() -> error.getVisibility() == View.VISIBLE, 10000);
        assertEquals("Unable to process request now, please try later", error.getText().toString());
        // The latest dialog is the loading spinner, which must be dismissed once the error text
        // shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The request was answered elsewhere meanwhile: the server says so and the spinner goes. */
    @Test
    public void answerToARequestNoLongerPendingPutsTheSpinnerAway() throws Exception {
        Device device = new Device().grantAll();
        FamilyListActivity list = openFamilyRequests(device, "9876543210", "Ravi Kumar");
        // The record is changed under the open screen, so the row is stale: the tap still reaches
        // the server, which answers that nothing is pending.
        request("9000000003", "9876543210").status = "ACCEPTED";

        answer(device, list, "9000000003", R.id.tv_family_accept);

        assertEquals("No pending request", ShadowToast.getTextOfLatestToast());
        // Even on this answer the spinner must be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
