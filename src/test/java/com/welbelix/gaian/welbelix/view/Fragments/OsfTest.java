/*
 * Robolectric tests drive the ocean state forecast and high wave alert screens on a simulated
 * Device backed by a scripted Backend, then read pins, pin icons and info panel texts off the map.
 * Each test builds a fresh Device, opens the home screen with a product key (OSF_FLC or OSF_HW)
 * and waits in forecastMap until the pins are drawn before asserting. Backend seed values and
 * one-shot answers are set before the request they should shape. The offline cases first wait for
 * the forecast to reach its cache file, then cut the network and reopen the screen from the
 * drawer.
 */
package com.welbelix.gaian.welbelix.view.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.controller.LandingInfoUpdater;
import com.welbelix.gaian.welbelix.view.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

import static com.welbelix.gaian.welbelix.SignedInHome.content;
import static com.welbelix.gaian.welbelix.SignedInHome.drawer;
import static com.welbelix.gaian.welbelix.SignedInHome.iconOf;
import static com.welbelix.gaian.welbelix.SignedInHome.offline;
import static com.welbelix.gaian.welbelix.SignedInHome.open;
import static com.welbelix.gaian.welbelix.SignedInHome.pinAt;
import static com.welbelix.gaian.welbelix.SignedInHome.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: the ocean state forecast and the high wave alert (OSFFragment through OSFService). */
@RunWith(RobolectricTestRunner.class)
public class OsfTest {
    /** Seed landing centres of the Visakhapatnam sector. */
    static final double[] BHEEMUNIPATNAM = {17.8896, 83.4526}, FISHING_HARBOUR = {17.6949, 83.2999},
            PUDIMADAKA = {17.4920, 83.0075}, CHINTAPALLI = {18.0660, 83.6400};

    /**
     * Shows OSFFragment and waits up to 10 s for the Chintapalli pin, which the tests take as the
     * sign that the pins are drawn. A failed wait fails the test with its message, so later pinAt
     * calls never run against an empty map.
     */
    private static MapView forecastMap(Device device, HomeActivity home) {
        content(device, home, OSFFragment.class);
        MapView map = home.findViewById(R.id.osf_mapView);
        assertTrue("forecast pins drawn", device.runUntil(() -> pinAt(map, CHINTAPALLI[0], CHINTAPALLI[1]) != null, 10000));
        return map;
    }

    /**
     * Opens the high wave alert once under limits of 1.5 and 1.9 m, in an app process that holds
     * no limits yet.
     */
    private static HomeActivity highWaveAlert(Device device) {
        Backend.state().products.minWaveHeight = 1.5;
        Backend.state().products.maxWaveHeight = 1.9;
        // The updater is reached through getInstance and lives for the whole process, so a test
        // that ran earlier could leave limits in it. Clearing both values makes the alert depend
        // on the 1.5 and 1.9 m just placed on the backend.
        LandingInfoUpdater.getInstance().setMinValue(null);
        LandingInfoUpdater.getInstance().setMaxValue(null);
        return open(device, "OSF_HW");
    }

    /**
     * The id must name a TextView in the activity's current layout, or the cast fails.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void forecastOfATappedCentreByTimeSlotAndDistance_alsoOfflineFromItsCache() throws Exception {
        Device device = new Device();
        HomeActivity home = open(device, "OSF_FLC");
        MapView map = forecastMap(device, home);
        // The label is a fixed heading, a line break and a date of two, two and four digits. It is
        // matched by pattern because the date changes with the day the test runs.
        assertTrue(text(home, R.id.tv_forcastDate).matches("Forecast For\n\\d\\d/\\d\\d/\\d{4}"));
        assertEquals(R.drawable.green, iconOf(pinAt(map, BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1])));

        tap(device, map, pinAt(map, BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1]));
        assertEquals(View.VISIBLE, home.findViewById(R.id.info_layout).getVisibility());
        // These are the values under the default distance and time selection, before any radio
        // button is clicked.
        assertEquals("14km/h ( SW)", text(home, R.id.wind_value));
        assertEquals("0.6m ( S)", text(home, R.id.wave_value));
        assertEquals("0.40m/s (NE)", text(home, R.id.current_value));
        assertEquals("28.5C", text(home, R.id.sst_value));
        // Distance and time are separate selectors and combine. At 50 km the wave reads 0.9 m,
        // then the 11:30 slot at 50 km gives 1.0 m, then 100 km in that slot gives 1.3 m.
        home.findViewById(R.id.fiftykms).performClick();
        assertEquals("0.9m ( S)", text(home, R.id.wave_value));
        home.findViewById(R.id.rb_time_1130).performClick();
        assertEquals("1.0m ( S)", text(home, R.id.wave_value));
        home.findViewById(R.id.hundredkms).performClick();
        assertEquals("1.3m ( S)", text(home, R.id.wave_value));

        // The wait for a non-empty file makes sure the cache exists before the network goes away.
        File cache = new File(Environment.getExternalStorageDirectory(), ".welbelix_conf/osf.txt");
        assertTrue(device.runUntil(() -> cache.length() > 0, 10000));
        // Offline, the screen is reopened from the drawer. The same pin must show the default
        // selection's 0.6 m again, and it can only come from osf.txt.
        offline(device);
        drawer(device, home, R.id.nav_osf);
        MapView cached = forecastMap(device, home);
        tap(device, cached, pinAt(cached, BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1]));
        assertEquals("0.6m ( S)", text(home, R.id.wave_value));
    }

    @Test
    public void highWaveAlertColoursEachCentreByItsLastWaveHeightAgainstTheLimits() throws Exception {
        Device device = new Device();
        // The last slot's 100 km wave heights of the seed: Bheemunipatnam 1.5, Fishing Harbour 1.9,
        // Pudimadaka 2.9, Chintapalli 1.7 m.
        HomeActivity home = highWaveAlert(device);
        MapView map = forecastMap(device, home);
        TextView advisory = home.findViewById(R.id.tvhwa_msg);

        // Worked against limits 1.5 and 1.9 m: Bheemunipatnam's 1.5 m is green with no advisory,
        // Fishing Harbour's 1.9 m and Pudimadaka's 2.9 m are red, and Chintapalli's 1.7 m lies
        // between and is orange. So a height equal to the lower limit counts as safe, and one
        // equal to the upper limit counts as danger.
        assertEquals(R.drawable.green, iconOf(pinAt(map, BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1])));
        tap(device, map, pinAt(map, BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1]));
        assertEquals(View.GONE, advisory.getVisibility());

        assertEquals(R.drawable.redpin, iconOf(pinAt(map, FISHING_HARBOUR[0], FISHING_HARBOUR[1])));
        tap(device, map, pinAt(map, FISHING_HARBOUR[0], FISHING_HARBOUR[1]));
        // A red pin carries the do-not-venture text. The orange pin below makes the advisory
        // visible with the caution text instead.
        assertEquals("Advisory - DO NOT VENTURE INTO THE SEA", advisory.getText().toString());

        assertEquals(R.drawable.redpin, iconOf(pinAt(map, PUDIMADAKA[0], PUDIMADAKA[1])));

        assertEquals(R.drawable.orangepin, iconOf(pinAt(map, CHINTAPALLI[0], CHINTAPALLI[1])));
        tap(device, map, pinAt(map, CHINTAPALLI[0], CHINTAPALLI[1]));
        assertEquals(View.VISIBLE, advisory.getVisibility());
        assertEquals("Advisory - Be cautious while venturing into Sea", advisory.getText().toString());
    }

    @Test
    public void aMalformedForecastAnswerShowsDataNotAvailable() {
        Device device = new Device();
        // The answer is cut off inside the data object, so it cannot be parsed. The screen must
        // show the note and draw no pins.
        Backend.answerOnce("ws/OSF/FLC", "{\"errCode\":0,\"msg\":\"ok\",\"data\":{\"expires\":");
        HomeActivity home = open(device, "OSF_FLC");
        OSFFragment osf = content(device, home, OSFFragment.class);
        TextView note = osf.getView().findViewById(R.id.date_txt);
        assertTrue(device.runUntil(() -> note.getVisibility() == View.VISIBLE, 10000));
        assertEquals("Data not available", note.getText().toString());
        assertNull(pinAt(home.findViewById(R.id.osf_mapView), BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1]));
    }

    @Test
    public void anEmptyCacheOfflineShowsDataNotAvailable() throws Exception {
        Device device = new Device();
        HomeActivity home = open(device, "OSF_FLC");
        forecastMap(device, home);
        File cache = new File(Environment.getExternalStorageDirectory(), ".welbelix_conf/osf.txt");
        assertTrue(device.runUntil(() -> cache.length() > 0, 10000));
        // The condition never becomes true, so the device runs for the full 500 ms. Any work still
        // writing the cache can finish before the file is emptied and cannot refill it afterwards.
        device.runUntil(() -> false, 500);
        // A FileOutputStream opened without append truncates the file to zero bytes, which leaves
        // an empty cache for the offline read.
        new FileOutputStream(cache).close();
        offline(device);
        // Reopening from the drawer while offline makes the fragment read the emptied cache
        // instead of the network.
        drawer(device, home, R.id.nav_osf);
        TextView note = content(device, home, OSFFragment.class).getView().findViewById(R.id.date_txt);
        // the last status the service sends decides the note
        device.runUntil(() -> false, 2000);
        assertEquals(View.VISIBLE, note.getVisibility());
    }

    @Test
    public void aRefusedWaveLimitsAnswerKeepsTheSavedLimits() {
        Device device = new Device();
        // The limits are stored as strings in the INCOISDATA preferences under the keys min and
        // mac. commit writes them synchronously, so they are in place before the screen opens.
        SharedPreferences prefs = device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        prefs.edit().putString("min", "1.5").putString("mac", "1.9").commit();
        // errCode 1 marks the answer as refused, with no limits in it.
        Backend.answerOnce("ws/bootstrap/hwaSettings", "{\"errCode\":1,\"msg\":\"Not available\"}");
        open(device, "OSF_HW");
        // The returned boolean is ignored, so this is a 5 s window in which a wrongful removal of
        // mac would show up. The check below then requires both saved values to be unchanged.
        device.runUntil(() -> prefs.getString("mac", null) == null, 5000);
        assertEquals("1.5|1.9", prefs.getString("min", null) + "|" + prefs.getString("mac", null));
    }

    /** The alert's view made again (detached and attached) listens once and advises by the newest pins' colours. */
    @Test
    public void aHighWaveViewMadeAgainListensOnceAndAdvisesByItsNewPins() throws Exception {
        Device device = new Device();
        HomeActivity home = highWaveAlert(device);
        SharedPreferences prefs = device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        forecastMap(device, home);
        // Limits under which Fishing Harbour (last wave height 1.9 m) turns from red to green.
        Backend.state().products.minWaveHeight = 2.0;
        Backend.state().products.maxWaveHeight = 3.0;
        OSFFragment osf = content(device, home, OSFFragment.class);
        // Each round detaches and reattaches the fragment, which makes its view again. It then
        // waits for the pins and for the new upper limit 3.0 to reach the saved preferences, which
        // shows a fetch under the new limits happened.
        for (int i = 0; i < 2; i++) {
            home.getFragmentManager().beginTransaction().detach(osf).commitNow();
            home.getFragmentManager().beginTransaction().attach(osf).commitNow();
            forecastMap(device, home);
            assertTrue(device.runUntil(() -> "3.0".equals(prefs.getString("mac", null)), 10000));
        }
        // After two remakes of the view there must be exactly one receiver for OSF_UPDATE. A
        // receiver left behind by an earlier view would raise this count.
        assertEquals(1, shadowOf(device.app).getReceiversForIntent(new Intent("com.gaian.welbelix.OSF_UPDATE")).size());
        MapView map = home.findViewById(R.id.osf_mapView);
        // Under 2.0 and 3.0 m, Fishing Harbour's 1.9 m is below the lower limit, so its newest pin
        // is green and tapping it keeps the advisory hidden.
        assertEquals(R.drawable.green, iconOf(pinAt(map, FISHING_HARBOUR[0], FISHING_HARBOUR[1])));
        tap(device, map, pinAt(map, FISHING_HARBOUR[0], FISHING_HARBOUR[1]));
        assertEquals(View.GONE, home.findViewById(R.id.tvhwa_msg).getVisibility());
    }
}
