/*
 * Opens the subscription hub for a signed-in user, using the helpers from AlertSubscriptionTest,
 * and checks the contact details it stores and the screens each row opens. The first test walks My
 * details and then six service rows in order, going back after each one. It records each list's
 * "type" extra and toolbar title. The second test answers the subscriptions call with a null fax
 * and checks it is stored as empty.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static com.welbelix.gaian.welbelix.view.activities.AlertSubscriptionTest.open;
import static com.welbelix.gaian.welbelix.view.activities.AlertSubscriptionTest.settle;
import static com.welbelix.gaian.welbelix.view.activities.AlertSubscriptionTest.signedIn;
import static com.welbelix.gaian.welbelix.view.activities.AlertSubscriptionTest.text;
import static com.welbelix.gaian.welbelix.view.activities.AlertSubscriptionTest.up;
import static org.junit.Assert.assertEquals;

/** J27: the subscription hub reads the user's subscription and opens My details or one service. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionHubTest {

    @Test
    public void hubKeepsTheSubscriptionContactAndOpensEachService() {
        Device device = signedIn("9000000001", "Lakshmi", "");
        SharedPreferences prefs = device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        device.launch(AdminSubscriptionActivity.class);
        settle(device);
        // Reading fax with a null default and joining with "|" puts both values in one check: "…|"
        // needs fax stored as an empty string, since a missing key would print "null".
        assertEquals("lakshmi@example.com|", prefs.getString("email", null) + "|" + prefs.getString("fax", null));

        // The first row opens My details; up returns to the hub before the service rows are tried.
        device.current().findViewById(R.id.rtlayoutone).performClick();
        up(device, device.waitFor(MyDetailsActivity.class));
        int[] rows = {R.id.rtlayoutone2, R.id.rtlayoutone3, R.id.rtlayoutone4, R.id.rtlayoutone5, R.id.rtlayoutone6, R.id.rtlayoutone7};
        StringBuilder opened = new StringBuilder();
        for (int row : rows) {
            SubscriptionList list = open(device, row);
            // Each line pairs the list's type extra with its title, so the expected string checks
            // the order of the rows and what each one opens.
            opened.append(list.getIntent().getStringExtra("type")).append('=').append(text(list, R.id.toolbar_title)).append('\n');
            up(device, list);
        }
        assertEquals("PFZ=Potential Fishing Zone\nTUNA=Tuna PFZ\nOSF_FLC=Ocean State Forecast\nOSF_HW=High Wave Alert\n"
                + "TEW=Tsunami Early Warning\nOSF_SS=Storm Surge\n", opened.toString());
    }

    @Test
    public void recordWithoutFaxIsKeptAsEmpty() {
        Device device = signedIn("9000000001", "Lakshmi", "");
        // A JSON null fax must be stored as an empty string, the same as a record with no fax
        // value.
        Backend.answerOnce("ws/groups/subscriptions", "{\"errCode\":0,\"data\":[{\"email\":\"lakshmi@example.com\",\"fax\":null}]}");
        device.launch(AdminSubscriptionActivity.class);
        settle(device);
        SharedPreferences prefs = device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        assertEquals("lakshmi@example.com|", prefs.getString("email", null) + "|" + prefs.getString("fax", null));
    }
}
