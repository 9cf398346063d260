/*
 * Uses AlertSubscriptionTest's helpers to sign in a user without an e-mail, open screens and wait
 * for toasts. The first half edits My details and checks what reaches the "email", "fax" and
 * "sublan" preferences, including a refused address and a refused empty language choice. The
 * second half subscribes to a state zone with e-mail and fax switched on. It then checks that the
 * stored subscription carries the same three values. Those preferences are the link between the
 * halves, so the details must be saved before the subscription is sent.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.State;

import static com.welbelix.gaian.welbelix.view.activities.AlertSubscriptionTest.open;
import static com.welbelix.gaian.welbelix.view.activities.AlertSubscriptionTest.pick;
import static com.welbelix.gaian.welbelix.view.activities.AlertSubscriptionTest.section;
import static com.welbelix.gaian.welbelix.view.activities.AlertSubscriptionTest.signedIn;
import static com.welbelix.gaian.welbelix.view.activities.AlertSubscriptionTest.tap;
import static com.welbelix.gaian.welbelix.view.activities.AlertSubscriptionTest.toast;
import static com.welbelix.gaian.welbelix.view.activities.AlertSubscriptionTest.up;
import static org.junit.Assert.assertEquals;

/** J28: My details keeps the e-mail, fax and language that the subscriptions go out with. */
@RunWith(RobolectricTestRunner.class)
public class MyDetailsTest {

    @Test
    public void checkedContactAndLanguageAreKeptForTheSubscription() {
        // registered without an e-mail
        Device device = signedIn("9876543210", "Ravi Kumar", "");
        // The app's own preferences, read to see what My details has saved.
        SharedPreferences prefs = device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        // The rtlayoutone row of the subscription admin screen opens My details.
        device.launch(AdminSubscriptionActivity.class).findViewById(R.id.rtlayoutone).performClick();
        MyDetailsActivity details = device.waitFor(MyDetailsActivity.class);
        details.findViewById(R.id.tvmyemail1).performClick();
        EditText email = details.findViewById(R.id.edtmail);
        email.setText("ravi.kumar@");
        details.findViewById(R.id.btnsubmitdetails).performClick();
        // An address with nothing after '@' is refused on the field. The preference keeps the
        // empty e-mail given at sign-in.
        assertEquals("please enter valid email", String.valueOf(email.getError()));
        assertEquals("", prefs.getString("email", null));

        email.setText("ravi.kumar@example.com");
        details.findViewById(R.id.tvfax).performClick();
        ((EditText) details.findViewById(R.id.edtfax)).setText("08912345678");
        details.findViewById(R.id.rtmylayout5).performClick();
        // The language choice is a dialog, taken as the latest one shown.
        Dialog languages = ShadowDialog.getLatestDialog();
        languages.findViewById(R.id.tv_lang_submit).performClick();
        // Submitting with no language picked is refused with a toast.
        toast(device, "Please select the language");
        ((RadioGroup) languages.findViewById(R.id.languages_group)).getChildAt(2).performClick();
        languages.findViewById(R.id.tv_lang_submit).performClick();
        toast(device, "language updated sucessfullty");
        details.findViewById(R.id.btnsubmitdetails).performClick();
        toast(device, "Updated sucessfully");
        // All three values are joined with '|' so one assertion covers them.
        assertEquals("ravi.kumar@example.com|08912345678|te",
                prefs.getString("email", null) + "|" + prefs.getString("fax", null) + "|" + prefs.getString("sublan", null));

        // up() returns to the admin screen, from which rtlayoutone7 opens the subscription list.
        up(device, details);
        SubscriptionList list = open(device, R.id.rtlayoutone7);
        list.findViewById(R.id.rtpfzone).performClick();
        pick(device, "Odisha");
        // E-mail and fax are switched on through the tap helper, and they appear in that order in
        // the channels below.
        tap(device, list.findViewById(R.id.switchcompactemail));
        tap(device, list.findViewById(R.id.switchcompactfax));
        list.findViewById(R.id.btnsubmit).performClick();
        toast(device, "Subscribed successfully");
        State.Subscription saved = Backend.state().subscription("9876543210");
        assertEquals("ravi.kumar@example.com|08912345678|te", saved.email + "|" + saved.fax + "|" + saved.language);
        // The "ss" section as sent: a state-level subscription for Odisha with empty district and
        // value lists and the two channels.
        assertEquals("{\"service\":\"OSF_SS\",\"type\":\"STATE\",\"state\":[\"Odisha\"],\"district\":[],\"values\":[],"
                + "\"channels\":[\"EMAIL\",\"FAX\"]}", section("9876543210", "ss"));
    }
}
