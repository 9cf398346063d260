/*
 * Checks that the compass screen turns raw accelerometer and magnetometer readings into a heading
 * text and a rotation of the rose. Shadow sensors of both types are registered before HomeActivity
 * launches, so the compass opened from the drawer can find them. Readings are then pushed to its
 * listeners, and the displayed values are read right after each one.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J38: the compass from the drawer shows the heading as the device, lying flat, turns. */
@RunWith(RobolectricTestRunner.class)
public class CompassFragmentTest {

    @Test
    public void headingFollowsTheDevice() {
        Device device = new Device().grantAll();
        // The device's accelerometer and magnetometer.
        ShadowSensorManager sensors = shadowOf((SensorManager) device.app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are added before the screen opens so the compass can register for them.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE).edit()
                .putString("usertype", "FISHERMAN").putString("mobile", "9876543210").putString("SECTORSEL", "VSP").commit();
        HomeActivity home = device.launch(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_compass, 0);
        CompassFragment compass = device.waitFor(CompassFragment.class);
        TextView heading = compass.findViewById(R.id.compass_heading);

        // Flat, top edge to magnetic north: the field runs forward and down.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
        // A horizontal field along +y, the top edge, gives a heading of 0 degrees, shown as "0°
        // N".
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{0f, 22f, -40f}).build());
        assertEquals("0\u00b0 N", heading.getText().toString());

        // Turned a quarter to the right, top edge east: north is now to the device's left.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-22f, 0f, -40f}).build());
        assertEquals("90\u00b0 E", heading.getText().toString());
        // The rose turns opposite to the heading, here to -90 degrees, within half a degree.
        assertEquals(-90f, compass.findViewById(R.id.compass_rose).getRotation(), 0.5f);
    }
}
