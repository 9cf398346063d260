/*
 * Tests the alert subscription screens on a device signed in through preferences. The path runs
 * from the hub, through a service's subscription form and its list pickers, to the record saved on
 * the backend. signedIn prepares the device and open taps a hub row and waits for
 * SubscriptionList. pick, ticked and row work the SubscriptionState picker, while settle waits out
 * the progress dialog between steps so each read sees loaded data. Tests cover filtering, a first
 * subscription, reading back and updating a saved one, resending other services, each validation
 * refusal, and a failed load.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.adapter.SubscriptionAdapter;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29: the alert subscription of one service, from the subscription hub against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AlertSubscriptionTest {

    /** A device where the user has signed in: the prefs that sign-in leaves. */
    static Device signedIn(String mobile, String name, String email) {
        // A fresh Device without grantAll. The preferences are written before any activity
        // launches, so the first screen reads them.
        Device device = new Device();
        device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE).edit()
                .putString("usertype", "FISHERMAN").putString("mobile", mobile).putString("name", name)
                .putString("email", email).putString("language", "en").commit();
        return device;
    }

    /** Runs until no request of the screen is pending (its progress dialog is down). */
    static void settle(Device device) {
        // Holds only when no TransparentProgressDialog is showing; other dialogs are ignored.
        // runUntil's result is dropped, so settle returns after 10 seconds even if a dialog is
        // still up.
        device.runUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof TransparentProgressDialog && d.isShowing()) return false;
            }
            return true;
        }, 10000);
    }

    /** Taps a row of the hub and waits for the screen that it opens to load. */
    static SubscriptionList open(Device device, int row) {
        // The hub must be the top screen. row is a view id in it, not a list position.
        device.waitFor(AdminSubscriptionActivity.class).findViewById(row).performClick();
        SubscriptionList list = device.waitFor(SubscriptionList.class);
        settle(device);
        return list;
    }

    /** Taps the named rows in the picker on top, then goes back with the choice. */
    static void pick(Device device, String... names) {
        SubscriptionState picker = device.waitFor(SubscriptionState.class);
        settle(device);
        RecyclerView rows = picker.findViewById(R.id.recyclerView);
        for (String name : names) {
            // Rows may appear only after loading, so each name is polled for up to 5 seconds
            // before it is clicked.
            device.runUntil(() -> row(rows, name) != null, 5000);
            View row = row(rows, name);
            // The failure lists the screen's texts, which shows which rows were there instead.
            if (row == null) throw new AssertionError("no row " + name + " in " + device.texts());
            row.performClick();
            device.idle();
        }
        // Back, not a confirm button, carries the choice to the form. Calling pick with no names
        // just returns the existing choice.
        picker.onBackPressed();
        device.idle();
        settle(device);
    }

    /**
     * Scans only the RecyclerView's attached children, so a row outside the laid-out ones is not
     * found. Returns null when no name matches exactly.
     */
    static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvName)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    /** The names of the rows the picker on top shows ticked. */
    static String ticked(Device device) {
        RecyclerView rows = device.waitFor(SubscriptionState.class).findViewById(R.id.recyclerView);
        settle(device);
        // Rows are polled because the picker fills its list after settle may already have
        // returned.
        device.runUntil(() -> rows.getChildCount() > 0, 5000);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // A row counts as ticked when its imgselection view is VISIBLE. Names are joined in
            // row order with commas, e.g. ticked rows A and B give "A,B".
            if (row.findViewById(R.id.imgselection).getVisibility() == View.VISIBLE) {
                out.append(out.length() > 0 ? "," : "").append(((TextView) row.findViewById(R.id.tvName)).getText());
            }
        }
        return out.toString();
    }

    /** A finger tap on the view, as the touchscreen delivers it. */
    static void tap(Device device, View view) {
        // Down and up share the view's centre and are 50 ms apart in event time. Dispatching real
        // MotionEvents instead of calling performClick lets any touch listener on the view see the
        // gesture.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        device.idle();
    }

    /** The toolbar's Up arrow. */
    static void up(Device device, android.app.Activity screen) {
        // Clicking android.R.id.home through the shadow reaches the activity's options handling as
        // the Up arrow would.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        device.idle();
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean on(android.app.Activity screen, int id) {
        return ((SwitchCompat) screen.findViewById(id)).isChecked();
    }

    static void toast(Device device, String text) {
        // Waits for the latest toast to equal the text, then asserts it, so a timeout fails
        // showing the actual text.
        device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static String section(String mobile, String key) {
        // Returns a service's stored section as JSON, or null when it has none. A subscription
        // must already exist for the mobile, because sections is read from it directly.
        JsonObject s = Backend.state().subscription(mobile).sections.get(key);
        return s == null ? null : s.toString();
    }

    @Test
    public void aClearedFilterBringsBackEveryState() {
        Device device = signedIn("9876543210", "Ravi Kumar", "ravi@example.com");
        device.launch(AdminSubscriptionActivity.class);
        open(device, R.id.rtlayoutone2).findViewById(R.id.rtpfzone).performClick();
        SubscriptionState picker = device.waitFor(SubscriptionState.class);
        settle(device);
        RecyclerView rows = picker.findViewById(R.id.recyclerView);
        // Waiting for more than one row means the full list is shown before its count is taken as
        // the unfiltered size.
        assertTrue(device.runUntil(() -> rows.getChildCount() > 1, 5000));
        SubscriptionAdapter adapter = (SubscriptionAdapter) rows.getAdapter();
        int all = adapter.getItemCount();
        // Filtering runs asynchronously, so the count is polled; "visakha" must leave exactly one
        // row.
        adapter.getFilter().filter("visakha");
        assertTrue(device.runUntil(() -> adapter.getItemCount() == 1, 5000));
        // An empty query must restore every row counted before filtering.
        adapter.getFilter().filter("");
        assertTrue(device.runUntil(() -> adapter.getItemCount() == all, 5000));
    }

    @Test
    public void newSubscriberPicksPlaceAndChannelAndSeesThemOnReopening() {
        Device device = signedIn("9876543210", "Ravi Kumar", "ravi@example.com");
        device.launch(AdminSubscriptionActivity.class);
        SubscriptionList list = open(device, R.id.rtlayoutone2);
        // The hub's second row opens the Potential Fishing Zone form.
        assertEquals("Potential Fishing Zone", text(list, R.id.toolbar_title));

        list.findViewById(R.id.rtpfzone).performClick();
        pick(device, "Visakhapatnam");
        list.findViewById(R.id.rtpfztwo).performClick();
        pick(device, "Visakhapatnam");
        list.findViewById(R.id.rtpfzthree).performClick();
        // the landing centre found through the picker's search
        SubscriptionState picker = device.waitFor(SubscriptionState.class);
        settle(device);
        RecyclerView rows = picker.findViewById(R.id.recyclerView);
        // Before searching, the chosen district must list two landing centres.
        assertTrue(device.runUntil(() -> rows.getChildCount() == 2, 5000));
        MenuItem search = ((Toolbar) picker.findViewById(R.id.toolbar1)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("bheem", false);
        assertTrue(device.runUntil(() -> rows.getChildCount() == 1 && row(rows, "Bheemunipatnam") != null, 5000));
        pick(device, "Bheemunipatnam");
        assertEquals("Bheemunipatnam", text(list, R.id.tvlandingcenters));
        // The main switch is the only channel turned on here, matching channels ["SMS"] in the
        // saved section.
        list.findViewById(R.id.switchcompact).performClick();
        list.findViewById(R.id.btnsubmit).performClick();
        toast(device, "Subscribed successfully");
        State.Subscription saved = Backend.state().subscription("9876543210");
        assertEquals("Ravi Kumar|ravi@example.com|en", saved.name + "|" + saved.email + "|" + saved.language);
        // The section stores codes, not the names the pickers showed: state VSP and landing centre
        // VSP01.
        assertEquals("{\"service\":\"PFZ\",\"type\":\"FLC\",\"state\":[\"VSP\"],\"district\":[\"Visakhapatnam\"],"
                + "\"values\":[\"VSP01\"],\"channels\":[\"SMS\"]}", section("9876543210", "pfz"));

        // Going up and reopening reloads the form, so the values below show the saved record is
        // read back.
        up(device, list);
        list = open(device, R.id.rtlayoutone2);
        assertEquals("Visakhapatnam|Visakhapatnam|Bheemunipatnam", text(list, R.id.tvStateName) + "|"
                + text(list, R.id.tvDistrictName) + "|" + text(list, R.id.tvlandingcenters));
        assertTrue(on(list, R.id.switchcompact));
        assertFalse(on(list, R.id.switchcompactemail));
    }

    @Test
    public void savedSubscriptionIsReadBackIntoThePickersAndUpdated() {
        Device device = signedIn("9000000001", "Lakshmi", "lakshmi@example.com");
        device.launch(AdminSubscriptionActivity.class);
        SubscriptionList list = open(device, R.id.rtlayoutone2);
        list.findViewById(R.id.rtpfzone).performClick();
        // An existing subscription preselects its saved choices in each picker.
        assertEquals("Visakhapatnam", ticked(device));
        pick(device);
        list.findViewById(R.id.rtpfztwo).performClick();
        assertEquals("Visakhapatnam", ticked(device));
        pick(device);
        list.findViewById(R.id.rtpfzthree).performClick();
        assertEquals("Visakhapatnam Fishing Harbour", ticked(device));
        // Adding one centre to the already ticked one; the form then lists both names.
        pick(device, "Bheemunipatnam");
        assertEquals("Bheemunipatnam,Visakhapatnam Fishing Harbour", text(list, R.id.tvlandingcenters));
        list.findViewById(R.id.btnsubmit).performClick();
        toast(device, "Subscription updated");
        // Updating keeps the subscription's existing id instead of creating another.
        assertEquals("s1", Backend.state().subscription("9000000001").id);
        assertEquals("{\"service\":\"PFZ\",\"type\":\"FLC\",\"state\":[\"VSP\"],\"district\":[\"Visakhapatnam\"],"
                + "\"values\":[\"VSP01\",\"VSP02\"],\"channels\":[\"SMS\"]}", section("9000000001", "pfz"));
    }

    @Test
    public void savingOneServiceSendsEveryServiceTheUserHas() {
        Device device = signedIn("9000000001", "Lakshmi", "lakshmi@example.com");
        device.launch(AdminSubscriptionActivity.class);
        SubscriptionList list = open(device, R.id.rtlayoutone6);
        // With no state chosen yet, the state field shows its label "State".
        assertEquals("Tsunami Early Warning|State", text(list, R.id.toolbar_title) + "|" + text(list, R.id.tvStateName));
        assertFalse(on(list, R.id.switchcompact));
        list.findViewById(R.id.rtpfzone).performClick();
        pick(device, "Andhra Pradesh");
        list.findViewById(R.id.rtpfztwo).performClick();
        // Both districts picked in one visit must end up in the saved section.
        pick(device, "Srikakulam", "Visakhapatnam");
        // This service has no third picker, so its values are sent as an empty list.
        assertEquals(View.GONE, list.findViewById(R.id.rtpfzthree).getVisibility());
        list.findViewById(R.id.switchcompact).performClick();
        list.findViewById(R.id.switchcompactOBD).performClick();
        list.findViewById(R.id.btnsubmit).performClick();
        toast(device, "Subscription updated");
        assertEquals("{\"service\":\"TEW\",\"type\":\"DISTRICT\",\"state\":[\"Andhra Pradesh\"],"
                + "\"district\":[\"Srikakulam\",\"Visakhapatnam\"],\"values\":[],\"channels\":[\"SMS\",\"OBD\"]}",
                section("9000000001", "tew"));
        // the PFZ section goes out again as it was, with its own channels
        assertEquals("{\"service\":\"PFZ\",\"type\":\"FLC\",\"state\":[\"VSP\"],\"district\":[\"Visakhapatnam\"],"
                + "\"values\":[\"VSP02\"],\"channels\":[\"SMS\"]}", section("9000000001", "pfz"));
    }

    @Test
    public void eachRefusalShowsWhenItsFieldIsLeftEmpty() {
        // registered without an e-mail and without a fax
        Device device = signedIn("9876543210", "Ravi Kumar", "");
        device.launch(AdminSubscriptionActivity.class);
        SubscriptionList list = open(device, R.id.rtlayoutone2);
        // Opening the district picker before any state is chosen is refused with a toast.
        list.findViewById(R.id.rtpfztwo).performClick();
        toast(device, "please select your location");
        list.findViewById(R.id.rtpfzthree).performClick();
        toast(device, "Please select State");
        // With no e-mail or fax on record, tapping these switches is refused, and each must stay
        // off.
        tap(device, list.findViewById(R.id.switchcompactemail));
        toast(device, "Please enter email in My details");
        assertFalse(on(list, R.id.switchcompactemail));
        tap(device, list.findViewById(R.id.switchcompactfax));
        toast(device, "Please enter fax in My details");
        assertFalse(on(list, R.id.switchcompactfax));
        // SMS is switched on so that submit gets past the channel check and fails on location.
        list.findViewById(R.id.switchcompact).performClick();
        list.findViewById(R.id.btnsubmit).performClick();
        toast(device, "Please select your location");

        list.findViewById(R.id.rtpfzone).performClick();
        pick(device, "Kakinada");
        list.findViewById(R.id.rtpfzthree).performClick();
        toast(device, "Please select District");
        // This second click turns SMS off again. With a place now chosen, submit fails on the
        // channel check.
        list.findViewById(R.id.switchcompact).performClick();
        list.findViewById(R.id.btnsubmit).performClick();
        toast(device, "Please select atleast one channel");
        // No refusal reached the backend: the user still has no subscription.
        assertNull(Backend.state().subscription("9876543210"));
    }

    @Test
    public void pageWhoseSubscriptionCouldNotBeLoadedNeitherSubmitsNorOpensThePicker() {
        Device device = signedIn("9000000001", "Lakshmi", "lakshmi@example.com");
        device.launch(AdminSubscriptionActivity.class);
        // The hub's own requests finish first, so the one-time answer below hits the form's load.
        settle(device);
        // The next call to this path returns an HTML page instead of JSON, so loading the saved
        // subscription fails.
        Backend.answerOnce("ws/groups/subscriptions", "<html>Service Unavailable</html>");
        SubscriptionList list = open(device, R.id.rtlayoutone2);
        list.findViewById(R.id.btnsubmit).performClick();
        list.findViewById(R.id.rtpfzone).performClick();
        device.runUntil(() -> false, 500);
        // Neither submit nor the picker row leaves the form: it is still the current screen.
        assertTrue(device.current() == list);
        assertEquals("Unable to process request now, please try later", ShadowToast.getTextOfLatestToast());
        // The stored PFZ section stays in place.
        assertTrue(section("9000000001", "pfz") != null);
    }
}
