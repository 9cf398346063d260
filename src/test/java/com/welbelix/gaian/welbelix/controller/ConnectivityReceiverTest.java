package com.welbelix.gaian.welbelix.controller;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.view.activities.LoginBoardScreen;
import com.welbelix.gaian.welbelix.view.activities.Splashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J41: the app's receiver tells Splashscreen when the network comes back, and start-up runs again. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    @Test
    public void startUpResumesWhenTheNetworkComesBack() {
        Device device = new Device();
        ConnectivityManager cm = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        device.launch(Splashscreen.class);
        assertTrue(device.runUntil(() -> device.texts().contains("Network not available"), 10000));
        assertTrue(device.current() instanceof Splashscreen);

        shadowOf(cm).setActiveNetworkInfo(wifi);
        device.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Start-up runs once more, not once a receiver: Back on the entry screen leaves the app.
        device.waitFor(LoginBoardScreen.class).onBackPressed();
        device.runUntil(() -> false, 1000);
        assertNull(device.current());
    }
}
