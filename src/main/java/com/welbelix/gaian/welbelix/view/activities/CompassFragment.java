/*
 * Turns a compass rose image and updates a heading text from the latest accelerometer and magnetic
 * field readings. onResume registers this activity for both sensors and onPause unregisters it, so
 * readings arrive only while it is in the foreground. Each event overwrites its sensor's vector in
 * shared buffers. Whenever the two stored vectors yield a rotation matrix, the azimuth is
 * recomputed and shown.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.R;

/**
 * A compass (an Activity, whatever its name says). The rose turns with the device's accelerometer
 * and magnetic field sensors, and the heading is shown in degrees with its direction.
 */
public class CompassFragment extends AppCompatActivity implements SensorEventListener {
    /**
     * Eight points 45 degrees apart, starting at north and going clockwise, indexed by the heading
     * divided by 45 and rounded.
     */
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private SensorManager sensorManager;
    private ImageView img_compass;
    private TextView tv_heading;
    /**
     * Kept between events so that an accelerometer reading can pair with a later magnetic reading,
     * and the other way round.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * A 3x3 rotation matrix filled by getRotationMatrix and then read by getOrientation, whose
     * first output is the azimuth in radians.
     */
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);
        setSupportActionBar((Toolbar) findViewById(R.id.screens_toolbar));
        setTitle("Compass");
        img_compass = (ImageView) findViewById(R.id.compass_rose);
        tv_heading = (TextView) findViewById(R.id.compass_heading);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One listener serves both sensors, and onSensorChanged tells them apart by sensor type.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering with no sensor argument drops both registrations in one call.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
        }
        // Runs after either sensor updates, using the other sensor's last stored vector. A false
        // return skips the display update.
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            SensorManager.getOrientation(rotation, orientation);
            // The azimuth comes in the range -180 to 180 degrees, and adding 360 before the modulo
            // maps it into 0 to 360, so -90 becomes 270.
            float azimuth = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
            img_compass.setRotation(-azimuth);
            // Both parts take a modulo because rounding can reach 360 or index 8. For example, 350
            // gives 350° and round(7.78)=8, %8=0, N, while 100 gives round(2.22)=2, E.
            tv_heading.setText(Math.round(azimuth) % 360 + "\u00b0 " + DIRECTIONS[Math.round(azimuth / 45f) % 8]);
        }
    }

    /**
     * Accuracy changes are ignored, so headings are drawn whatever the reported accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
