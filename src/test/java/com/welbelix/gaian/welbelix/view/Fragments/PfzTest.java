package com.welbelix.gaian.welbelix.view.Fragments;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.view.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.Backend;

import static com.welbelix.gaian.welbelix.SignedInHome.content;
import static com.welbelix.gaian.welbelix.SignedInHome.drawer;
import static com.welbelix.gaian.welbelix.SignedInHome.iconOf;
import static com.welbelix.gaian.welbelix.SignedInHome.layer;
import static com.welbelix.gaian.welbelix.SignedInHome.offline;
import static com.welbelix.gaian.welbelix.SignedInHome.open;
import static com.welbelix.gaian.welbelix.SignedInHome.pinAt;
import static com.welbelix.gaian.welbelix.SignedInHome.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J17: the PFZ and Tuna advisories (PFZfragment through PFZServices and DownloadKMLService), online and offline. */
@RunWith(RobolectricTestRunner.class)
public class PfzTest {
    /** Seed landing centres of the Visakhapatnam sector: within and beyond an advisory zone's reach. */
    static final double[] BHEEMUNIPATNAM = {17.8896, 83.4526}, PUDIMADAKA = {17.4920, 83.0075};

    private static File cache(String name) {
        return new File(Environment.getExternalStorageDirectory(), ".welbelix_conf/" + name);
    }

    private static MapView advisoryMap(Device device, HomeActivity home) {
        content(device, home, PFZfragment.class);
        MapView map = home.findViewById(R.id.fisher_mapView);
        assertTrue("advisory pins drawn", device.runUntil(() -> pinAt(map, BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1]) != null, 10000));
        return map;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void pfzAndTunaAdvisoriesShowTheZoneOfATappedLandingCentre() throws Exception {
        Device device = new Device();
        HomeActivity home = open(device, "PFZ");
        MapView map = advisoryMap(device, home);
        assertTrue(device.runUntil(() -> layer(map, "Sectors") && layer(map, "PFZ advisory VSP"), 10000));
        assertEquals(R.drawable.green, iconOf(pinAt(map, BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1])));
        assertEquals(R.drawable.blue, iconOf(pinAt(map, PUDIMADAKA[0], PUDIMADAKA[1])));

        tap(device, map, pinAt(map, BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1]));
        assertEquals(View.VISIBLE, home.findViewById(R.id.info_layout).getVisibility());
        assertEquals("Bheemunipatnam", text(home, R.id.city));
        assertEquals("40-60 m", text(home, R.id.depth_text));
        assertTrue(text(home, R.id.distance).matches("\\d+-\\d+ km"));
        assertTrue(text(home, R.id.sw_text).matches("\\d+ deg"));
        assertTrue(text(home, R.id.direction).matches("[NESW]+"));
        assertEquals("17°33'00''N", text(home, R.id.lat));
        assertEquals("83°33'00''E", text(home, R.id.lng));
        tap(device, map, pinAt(map, PUDIMADAKA[0], PUDIMADAKA[1]));
        assertEquals(View.GONE, home.findViewById(R.id.info_layout).getVisibility());

        drawer(device, home, R.id.nav_tuna);
        MapView tunaMap = advisoryMap(device, home);
        assertTrue(device.runUntil(() -> layer(tunaMap, "TUNA advisory VSP"), 10000));
        tap(device, tunaMap, pinAt(tunaMap, BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1]));
        assertEquals("500-1500 m", text(home, R.id.depth_text));
        assertEquals("17°18'00''N", text(home, R.id.lat));
    }

    @Test
    public void allIndiaGetsTheAdvisoryOfEachCoveredSectorPageByPage() {
        Device device = new Device();
        HomeActivity home = open(device, "PFZ", "AOI");
        MapView map = advisoryMap(device, home);
        // Kakinada and Chennai are the seed's next pages; Kochi has no PFZ advisory.
        assertTrue(device.runUntil(() -> pinAt(map, 16.9440, 82.2520) != null && pinAt(map, 13.1250, 80.2960) != null, 10000));
        assertNull(pinAt(map, 9.9440, 76.2630));
        assertTrue(device.runUntil(() -> cache("PFZ.json").length() > 2, 10000));
    }

    @Test
    public void tunaAdvisoryOpenedFromItsPushIsShownOfflineFromItsCache() {
        Device device = new Device();
        HomeActivity home = open(device, "TUNA");
        advisoryMap(device, home);
        assertTrue(device.runUntil(() -> cache("Tuna.json").length() > 2, 10000));

        offline(device);
        drawer(device, home, R.id.nav_tuna);
        MapView map = advisoryMap(device, home);
        tap(device, map, pinAt(map, BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1]));
        assertEquals("500-1500 m", text(home, R.id.depth_text));
    }

    @Test
    public void anExpiredAdvisoryIsNotShownOffline() {
        Device device = new Device();
        Backend.state().products.PFZ.validHours = 0;
        HomeActivity home = open(device, "PFZ");
        advisoryMap(device, home);
        assertTrue(device.runUntil(() -> cache("PFZ.json").length() > 2, 10000));

        offline(device);
        drawer(device, home, R.id.nav_fishery);
        PFZfragment again = content(device, home, PFZfragment.class);
        TextView note = again.getView().findViewById(R.id.date_txt);
        assertTrue(device.runUntil(() -> note.getVisibility() == View.VISIBLE, 10000));
        assertEquals("Data not available", note.getText().toString());
        assertNull(pinAt(again.getView().findViewById(R.id.fisher_mapView), BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1]));
    }

    @Test
    public void anErrorAnswerToTheFirstPageShowsDataNotAvailable() {
        Device device = new Device();
        Backend.answerOnce("ws/PFZ", "{\"errCode\":1,\"msg\":\"Advisory not issued\"}");
        HomeActivity home = open(device, "PFZ");
        PFZfragment pfz = content(device, home, PFZfragment.class);
        TextView note = pfz.getView().findViewById(R.id.date_txt);
        assertTrue(device.runUntil(() -> note.getVisibility() == View.VISIBLE, 10000));
        assertEquals("Data not available", note.getText().toString());
    }
}
