/*
 * Exercises the information source screen and its effect on the home map. signedInHome writes the
 * prefs a sign-in leaves and starts at Splashscreen to reach HomeActivity, and the toolbar icon
 * then opens InformationSource. Four layers are switched off and Tuna is chosen, and Save brings
 * up a new HomeActivity. The test checks the stored flags, the title and what the osmdroid map
 * draws: overlays flattens nested FolderOverlays, and markers and titles pick out markers and
 * folder names. Reopening from the drawer must read the saved choices back.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J25 information source and map layers, from the home screen's toolbar icon and drawer. */
@RunWith(RobolectricTestRunner.class)
public class InformationSourceTest {

    @Test
    public void chosenLayersAndServiceAreSavedAndShownOnTheHomeMap() {
        Device device = new Device();
        SharedPreferences prefs = device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        HomeActivity home = signedInHome(device, prefs);

        home.findViewById(R.id.information).performClick();
        InformationSource source = device.waitFor(InformationSource.class);
        // what sign-in left: every layer on, PFZ
        for (int id : new int[]{R.id.cbeez, R.id.cbsectors, R.id.cblandingcenters, R.id.cbnearbyhelp, R.id.cbnba, R.id.cbnbv}) {
            assertTrue(((SwitchCompat) source.findViewById(id)).isChecked());
        }
        assertTrue(((RadioButton) source.findViewById(R.id.rbpfz)).isChecked());

        // A click toggles a switch, so eez, landing centres, nearby help and nbv go from on to off
        // while sectors and nba stay on.
        for (int id : new int[]{R.id.cbeez, R.id.cblandingcenters, R.id.cbnearbyhelp, R.id.cbnbv}) {
            source.findViewById(id).performClick();
        }
        source.findViewById(R.id.rbttuna).performClick();
        source.findViewById(R.id.img_pro_save).performClick();
        HomeActivity again = device.waitFor(HomeActivity.class);
        // Save starts a new HomeActivity instead of returning to the old instance.
        assertTrue(again != home);

        // Each default is the opposite of the expected value, so a missing key fails the check.
        assertFalse(prefs.getBoolean("eez", true));
        assertTrue(prefs.getBoolean("sector", false));
        assertFalse(prefs.getBoolean("landingcenter", true));
        assertFalse(prefs.getBoolean("nbh", true));
        assertTrue(prefs.getBoolean("nba", false));
        assertFalse(prefs.getBoolean("nbv", true));
        assertEquals("Tuna", prefs.getString("inforamtionSourceService", ""));

        assertEquals("Sagar Vani -TunaPFZ", ((TextView) again.findViewById(R.id.logo_title)).getText().toString());
        MapView map = again.findViewById(R.id.mapView);
        // the nearby affiliate (seed: Kiran, NGO) is shown, the nearby volunteer (Sita, Medical) is not
        assertTrue(titles(map).toString(), device.runUntil(() -> titles(map).contains("NGO/"), 15000));
        // A condition that never holds just runs the device for 1000, so late overlays have time
        // to appear before their absence is asserted.
        device.runUntil(() -> false, 1000);
        List<String> titles = titles(map);
        assertFalse(titles.contains("/Medical"));
        // "Sectors" is a folder name and stays because its switch is on, while the EEZ folder goes
        // with its switch.
        assertTrue(titles.contains("Sectors"));
        assertFalse(titles.contains("EEZ boundary"));
        // no pin of the sector's landing centre (seed VSP01) or help area (seed h1)
        for (Marker m : markers(map)) {
            // Coordinates are compared exactly against the seeded positions.
            assertFalse(m.getPosition().getLatitude() == 17.8896 && m.getPosition().getLongitude() == 83.4526);
            assertFalse(m.getPosition().getLatitude() == 17.6880 && m.getPosition().getLongitude() == 83.2890);
        }

        // the saved choices read back when the screen opens again from the drawer
        ((NavigationView) again.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_is, 0);
        source = device.waitFor(InformationSource.class);
        assertFalse(((SwitchCompat) source.findViewById(R.id.cbeez)).isChecked());
        assertTrue(((SwitchCompat) source.findViewById(R.id.cbsectors)).isChecked());
        assertFalse(((SwitchCompat) source.findViewById(R.id.cblandingcenters)).isChecked());
        assertFalse(((SwitchCompat) source.findViewById(R.id.cbnearbyhelp)).isChecked());
        assertTrue(((SwitchCompat) source.findViewById(R.id.cbnba)).isChecked());
        assertFalse(((SwitchCompat) source.findViewById(R.id.cbnbv)).isChecked());
        assertTrue(((RadioButton) source.findViewById(R.id.rbttuna)).isChecked());
    }

    /** A user who signed in (LoginScreen's defaults) and has a sector opens the app. */
    static HomeActivity signedInHome(Device device, SharedPreferences prefs) {
        // SECTORSEL and sectorname are set as well, so the home screen has a sector from the
        // start.
        prefs.edit().putString("usertype", "FISHERMAN").putString("mobile", "9876543210").putString("name", "Ravi Kumar")
                .putString("inforamtionSourceService", "PFZ").putBoolean("eez", true).putBoolean("sector", true)
                .putBoolean("landingcenter", true).putBoolean("nbh", true).putBoolean("nba", true).putBoolean("nbv", true)
                .putString("SECTORSEL", "VSP").putString("sectorname", "Visakhapatnam").commit();
        // Start-up goes through Splashscreen, and the test expects it to forward to HomeActivity
        // for this state.
        device.launch(Splashscreen.class);
        return device.waitFor(HomeActivity.class);
    }

    /**
     * Walks depth-first, adding each overlay before the contents of a folder and recursing into
     * nested folders; it iterates a copy of each list, so overlays the map adds meanwhile do not
     * disturb the walk.
     */
    private static List<Overlay> overlays(List<Overlay> in, List<Overlay> out) {
        for (Overlay o : new ArrayList<>(in)) {
            out.add(o);
            if (o instanceof FolderOverlay) {
                overlays(((FolderOverlay) o).getItems(), out);
            }
        }
        return out;
    }

    /**
     * Collects the markers at any folder depth.
     */
    static List<Marker> markers(MapView map) {
        List<Marker> out = new ArrayList<>();
        for (Overlay o : overlays(map.getOverlays(), new ArrayList<>())) {
            if (o instanceof Marker) {
                out.add((Marker) o);
            }
        }
        return out;
    }

    /** Marker titles and KML folder names on the map. */
    private static List<String> titles(MapView map) {
        List<String> out = new ArrayList<>();
        for (Overlay o : overlays(map.getOverlays(), new ArrayList<>())) {
            if (o instanceof Marker) {
                // Marker titles and folder names share one list, so a check can match either: a
                // marker such as "NGO/" or a folder such as "Sectors".
                out.add(((Marker) o).getTitle());
            } else if (o instanceof FolderOverlay) {
                out.add(((FolderOverlay) o).getName());
            }
        }
        return out;
    }
}
