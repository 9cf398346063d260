/*
 * Runs one case per row of a parameter table, where each row gives a service type, the screen a
 * tap should end on and the title expected there. Two data messages go straight into a freshly
 * created FCMService, and the posted notifications are read back from Robolectric's
 * NotificationManager shadow. The test then fires the tapped notification's PendingIntent and
 * waits for the target activity, or for HomeActivity to host the target fragment under the
 * expected title.
 */
package com.welbelix.gaian.welbelix.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.view.Fragments.HomeFragment;
import com.welbelix.gaian.welbelix.view.Fragments.ListofEvents;
import com.welbelix.gaian.welbelix.view.Fragments.OSFFragment;
import com.welbelix.gaian.welbelix.view.Fragments.PFZfragment;
import com.welbelix.gaian.welbelix.view.Fragments.StormSurgeFragment;
import com.welbelix.gaian.welbelix.view.Fragments.TWAFragment;
import com.welbelix.gaian.welbelix.view.activities.FamilyListActivity;
import com.welbelix.gaian.welbelix.view.activities.HomeActivity;
import com.welbelix.gaian.welbelix.view.activities.Splashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J39 push notifications: the push service hands FCMService a data message; tapping the notification
 * it posts starts the app, which opens the screen of the message's service type (no type: home).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FCMServiceTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> types() {
        // The ADD_FAMILY row's null title is never read, because activity targets skip the title
        // check. The empty type makes receive leave the serviceType key out, which is the no-type
        // case.
        return Arrays.asList(new Object[][]{
                {"PFZ", PFZfragment.class, "PFZ"},
                {"TUNA", PFZfragment.class, "Tuna PFZ"},
                {"OSF_FLC", OSFFragment.class, "Ocean State Forecast"},
                {"OSF_HW", OSFFragment.class, "High Wave Alert"},
                {"TEW", TWAFragment.class, "Tsunami Early Warning"},
                {"OSF_SS", StormSurgeFragment.class, "Storm Surge"},
                {"EVENT", ListofEvents.class, "Events"},
                {"ADD_FAMILY", FamilyListActivity.class, null},
                {"", HomeFragment.class, "Sagar Vani -PFZ"},
        });
    }

    /**
     * The runner fills these through the constructor, in the order of the table's columns.
     */
    private final String type;
    private final Class<?> screen;
    private final String title;

    public FCMServiceTest(String type, Class<?> screen, String title) {
        this.type = type;
        this.screen = screen;
        this.title = title;
    }

    @Test
    public void tappedNotificationOpensTheScreenOfItsType() throws Exception {
        Device device = new Device();
        device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE).edit()
                .putString("usertype", "FISHERMAN").putString("mobile", "9876543210").putString("name", "Ravi Kumar")
                .putString("inforamtionSourceService", "PFZ").putString("SECTORSEL", "VSP").commit();

        // an alert of another type is still in the tray when this one comes
        receive(type.equals("EVENT") ? "PFZ" : "EVENT", "Earlier alert", "Not tapped");
        // The earlier alert always has a different type (PFZ when this case is EVENT). A tap
        // routed by the earlier alert's type would therefore reach another screen and fail the
        // check.
        receive(type, "Alert", "New advisory for your sector");

        NotificationManager manager = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // If the second message replaced the first instead of posting beside it, the count would
        // be 1.
        assertEquals(2, posted.size());
        Notification notification = null;
        // The match is by title, so the order of getAllNotifications does not matter. If no title
        // matches, notification stays null and the next line throws.
        for (Notification n : posted) {
            if ("Alert".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                notification = n;
            }
        }
        assertEquals("New advisory for your sector", notification.extras.getString(Notification.EXTRA_TEXT));
        // a device drops a notification without a channel from an app that targets Android 8 or later
        if (device.app.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            String channel = notification.getChannelId();
            assertTrue(channel != null && manager.getNotificationChannel(channel) != null);
        }

        PendingIntent tap = notification.contentIntent;
        // The tap must start Splashscreen rather than the target itself; the routing by type
        // happens after it.
        assertEquals(Splashscreen.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
        tap.send();
        // Activity targets are awaited directly. Fragment targets live in HomeActivity, so the
        // test waits for it and polls its content container for up to 15 seconds.
        if (Activity.class.isAssignableFrom(screen)) {
            device.waitFor(screen.asSubclass(Activity.class));
        } else {
            HomeActivity home = device.waitFor(HomeActivity.class);
            assertTrue(device.runUntil(() -> screen.isInstance(
                    home.getFragmentManager().findFragmentById(R.id.activity_main_content_fragment)), 15000));
            assertEquals(title, ((TextView) home.findViewById(R.id.logo_title)).getText().toString());
        }
    }

    /** The push service hands the app a data message. */
    private static void receive(String serviceType, String title, String text) {
        // Only data keys are set. Robolectric builds and creates the service, and
        // onMessageReceived is called on it directly; an empty type adds no serviceType key at
        // all.
        RemoteMessage.Builder message = new RemoteMessage.Builder("welbelix@fcm.googleapis.com")
                .addData("title", title).addData("message", text);
        if (!serviceType.isEmpty()) {
            message.addData("serviceType", serviceType);
        }
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(message.build());
    }
}
