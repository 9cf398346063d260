/*
 * Seeds a signed-in user's preferences, launches the home screen, then polls the backend's
 * in-memory record for that user. The test passes once a location stamped no earlier than the
 * launch arrives and matches the device's fixed GPS coordinates.
 */
package com.welbelix.gaian.welbelix.service;

import android.content.Context;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.view.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J40: the home screen has CLUService upload the user's position. */
@RunWith(RobolectricTestRunner.class)
public class CLUServiceTest {

    @Test
    public void homeUploadsTheUsersLocation() {
        Device device = new Device().grantAll();
        device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE).edit().putString("accessToken", "token")
                .putString("name", "Anita Rao").putString("mobile", "9000000002").putString("usertype", "GOVT_OFFICIAL")
                .putString("inforamtionSourceService", "PFZ").putString("SECTORSEL", "VSP").commit();
        // This is taken before the launch so that a location stored earlier cannot satisfy the
        // wait; only an upload made after the screen starts counts.
        long before = System.currentTimeMillis();
        device.launch(HomeActivity.class);

        State.User anita = Backend.state().user("9000000002");
        assertTrue(device.runUntil(() -> anita.lastLocation != null && anita.lastLocation.updatedOn >= before, 10000));
        assertEquals(Device.latitude, anita.lastLocation.lat, 1e-9);
        assertEquals(Device.longitude, anita.lastLocation.lng, 1e-9);
    }
}
