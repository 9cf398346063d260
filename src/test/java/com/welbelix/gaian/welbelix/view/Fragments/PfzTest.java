/*
 * Robolectric tests cover the PFZ and Tuna advisory screens: the centre pins, the zone layers
 * found by KML document name, the tapped centre's info panel, and the JSON caches on external
 * storage. Each test opens the home screen with a product key, waits in advisoryMap for the
 * Bheemunipatnam pin, then reads the map. Backend seed values and one-shot answers set what the
 * server returns. The offline cases first wait until PFZ.json or Tuna.json is longer than two
 * bytes, which rules out an empty file or a bare [] or {}, before cutting the network. kmlItem is
 * shared with the storm surge tests.
 */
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
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J17: the PFZ and Tuna advisories (PFZfragment through PFZServices and DownloadKMLService), online and offline. */
@RunWith(RobolectricTestRunner.class)
public class PfzTest {
    /** Seed landing centres of the Visakhapatnam sector: within and beyond an advisory zone's reach. */
    static final double[] BHEEMUNIPATNAM = {17.8896, 83.4526}, PUDIMADAKA = {17.4920, 83.0075};

    /**
     * Resolves a file in the same hidden folder on external storage that the forecast tests use
     * for osf.txt.
     */
    private static File cache(String name) {
        return new File(Environment.getExternalStorageDirectory(), ".welbelix_conf/" + name);
    }

    /**
     * The Tuna advisory is shown by the same PFZfragment and map view id, so both advisories use
     * this helper. A failed 10 s wait fails the test with its message.
     */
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
        // Both the sector outlines and the Visakhapatnam PFZ layer must be present. Green marks
        // the centre within the zone's reach and blue the one beyond it.
        assertTrue(device.runUntil(() -> layer(map, "Sectors") && layer(map, "PFZ advisory VSP"), 10000));
        assertEquals(R.drawable.green, iconOf(pinAt(map, BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1])));
        assertEquals(R.drawable.blue, iconOf(pinAt(map, PUDIMADAKA[0], PUDIMADAKA[1])));

        tap(device, map, pinAt(map, BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1]));
        assertEquals(View.VISIBLE, home.findViewById(R.id.info_layout).getVisibility());
        assertEquals("Bheemunipatnam", text(home, R.id.city));
        // Depth is checked exactly, while distance, bearing and direction are checked only for
        // their form: digits, "deg" or compass letters.
        assertEquals("40-60 m", text(home, R.id.depth_text));
        assertTrue(text(home, R.id.distance).matches("\\d+-\\d+ km"));
        assertTrue(text(home, R.id.sw_text).matches("\\d+ deg"));
        assertTrue(text(home, R.id.direction).matches("[NESW]+"));
        // Coordinates are shown as degrees, minutes and seconds with a hemisphere letter. The same
        // centre's tuna zone later reads 17°18' north against the PFZ zone's 17°33'.
        assertEquals("17°33'00''N", text(home, R.id.lat));
        assertEquals("83°33'00''E", text(home, R.id.lng));
        // Tapping a centre beyond reach hides the panel, so the previous centre's values do not
        // stay on screen.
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
        // The extra AOI key asks for all of India. Other sectors' pins must appear as further
        // pages arrive.
        HomeActivity home = open(device, "PFZ", "AOI");
        MapView map = advisoryMap(device, home);
        // Kakinada and Chennai are the seed's next pages; Kochi has no PFZ advisory.
        assertTrue(device.runUntil(() -> pinAt(map, 16.9440, 82.2520) != null && pinAt(map, 13.1250, 80.2960) != null, 10000));
        assertNull(pinAt(map, 9.9440, 76.2630));
        // The paged advisories must also be saved to PFZ.json.
        assertTrue(device.runUntil(() -> cache("PFZ.json").length() > 2, 10000));
    }

    @Test
    public void tunaAdvisoryOpenedFromItsPushIsShownOfflineFromItsCache() {
        Device device = new Device();
        HomeActivity home = open(device, "TUNA");
        advisoryMap(device, home);
        assertTrue(device.runUntil(() -> cache("Tuna.json").length() > 2, 10000));

        // Offline, the tuna screen is rebuilt from Tuna.json, and the centre still shows the
        // 500-1500 m depth.
        offline(device);
        drawer(device, home, R.id.nav_tuna);
        MapView map = advisoryMap(device, home);
        tap(device, map, pinAt(map, BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1]));
        assertEquals("500-1500 m", text(home, R.id.depth_text));
    }

    @Test
    public void anExpiredAdvisoryIsNotShownOffline() {
        Device device = new Device();
        // With validHours 0 the advisory is already expired when issued. It is still drawn online,
        // but the offline screen must reject the cached copy, show the note and draw no pins.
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
        // One error answer to the first page is enough for the screen to show the note instead of
        // a map.
        Backend.answerOnce("ws/PFZ", "{\"errCode\":1,\"msg\":\"Advisory not issued\"}");
        HomeActivity home = open(device, "PFZ");
        PFZfragment pfz = content(device, home, PFZfragment.class);
        TextView note = pfz.getView().findViewById(R.id.date_txt);
        assertTrue(device.runUntil(() -> note.getVisibility() == View.VISIBLE, 10000));
        assertEquals("Data not available", note.getText().toString());
    }

    /** The first overlay of the class drawn from a KML file (inside a folder). */
    static <T> T kmlItem(List<Overlay> overlays, Class<T> cls, boolean inFolder) {
        // The search goes depth first. A FolderOverlay is entered with inFolder set, and a
        // matching overlay counts only inside a folder, so top-level overlays such as centre pins
        // are skipped. The first hit ends the search, and null means none was found.
        for (Overlay o : overlays) {
            T found = o instanceof FolderOverlay ? kmlItem(((FolderOverlay) o).getItems(), cls, true)
                    : inFolder && cls.isInstance(o) ? cls.cast(o) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anAdvisoryZoneTakesItsKmlStyleAndItsPointOpensItsNote() {
        Device device = new Device();
        // The KML defines a style by id, a polygon that refers to it as #zone, and a point
        // placemark. The polygon's fill must be the style colour read as the same eight hex
        // digits.
        Backend.answerOnce("files/kml/pfz-VSP.kml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>PFZ advisory VSP</name>"
                + "<Style id=\"zone\"><PolyStyle><color>7f00ff00</color></PolyStyle></Style>"
                + "<Placemark><name>PFZ zone 1</name><styleUrl>#zone</styleUrl><Polygon><outerBoundaryIs><LinearRing>"
                + "<coordinates>83.50,17.50,0 83.60,17.50,0 83.60,17.60,0 83.50,17.50,0</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>"
                + "<Placemark><name>PFZ zone 1</name><description>Depth 40-60 m</description><Point><coordinates>83.55,17.55,0</coordinates></Point></Placemark>"
                + "</Document></kml>");
        HomeActivity home = open(device, "PFZ");
        MapView map = advisoryMap(device, home);
        assertTrue(device.runUntil(() -> layer(map, "PFZ advisory VSP"), 10000));
        assertEquals(0x7f00ff00, kmlItem(map.getOverlays(), Polygon.class, false).getFillColor());

        // The first marker inside a KML folder is the zone's point, and tapping it must open its
        // info window.
        Marker point = kmlItem(map.getOverlays(), Marker.class, false);
        tap(device, map, point);
        assertTrue(point.isInfoWindowOpen());
    }

    @Test
    public void aServerErrorBeforeAnyAdvisoryWasSavedLeavesTheMapWithoutOne() {
        Device device = new Device();
        // The device then runs for 2 s. With no earlier save to fall back on, no cache file may
        // appear and no pin may be drawn.
        Backend.state().products.PFZ.sectors.put("VSP", null);   // the server fails on the sector's advisory
        HomeActivity home = open(device, "PFZ");
        PFZfragment pfz = content(device, home, PFZfragment.class);
        device.runUntil(() -> false, 2000);
        assertFalse(cache("PFZ.json").exists());
        assertNull(pinAt(pfz.getView().findViewById(R.id.fisher_mapView), BHEEMUNIPATNAM[0], BHEEMUNIPATNAM[1]));
    }
}
