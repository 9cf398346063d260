/*
 * Robolectric tests cover the storm surge screen: the cyclone icon and legend, the surge KML
 * layer, the cyclone details dialog, and the reuse of kept data when the alert is not issued
 * again. Each test opens the home screen with OSF_SS, shows StormSurgeFragment and waits for the
 * icon or the layer before reading. One-shot backend answers replace the alert JSON or the KML for
 * a single test.
 */
package com.welbelix.gaian.welbelix.view.Fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.view.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static com.welbelix.gaian.welbelix.SignedInHome.content;
import static com.welbelix.gaian.welbelix.SignedInHome.drawer;
import static com.welbelix.gaian.welbelix.SignedInHome.layer;
import static com.welbelix.gaian.welbelix.SignedInHome.open;
import static com.welbelix.gaian.welbelix.SignedInHome.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J19: the storm surge alert (StormSurgeFragment, ws/OSF/SS and DTsunamiKMLService). */
@RunWith(RobolectricTestRunner.class)
public class StormSurgeTest {

    /**
     * Looks the id up in the dialog's own layout, not the activity's, and expects a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void cycloneIconShowsTheCycloneAndItsSurge_alsoFromTheCacheWhenNotReissued() {
        Device device = new Device();
        HomeActivity home = open(device, "OSF_SS");
        StormSurgeFragment ss = content(device, home, StormSurgeFragment.class);
        View cyclone = ss.getView().findViewById(R.id.cyclone_icon);
        // The icon and legend show once an alert arrives. The surge layer is found by its KML
        // document name.
        assertTrue(device.runUntil(() -> cyclone.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.VISIBLE, ss.getView().findViewById(R.id.imglegend).getVisibility());
        MapView map = ss.getView().findViewById(R.id.mapview);
        assertTrue("surge KML drawn", device.runUntil(() -> layer(map, "Storm surge SS-2024-07"), 10000));

        // Clicking the icon opens the details dialog, and getLatestDialog returns the one shown
        // most recently. Cancel closes it before the screen is reopened.
        cyclone.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("VARSHA", text(dialog, R.id.cyclone_name));
        assertEquals("Between Kakinada and Machilipatnam", text(dialog, R.id.placelandfall));
        assertTrue(text(dialog, R.id.timelandfall).endsWith(" IST"));
        assertEquals("90-100 km/h gusting to 110 km/h", text(dialog, R.id.exp_wind));
        assertEquals("1.0 to 1.5 m", text(dialog, R.id.exp_ss));
        assertEquals("0.5 to 1.0 km", text(dialog, R.id.exp_maxinundation));
        dialog.findViewById(R.id.cancel).performClick();

        // Not issued again since the app's last fetch: the server answers 304 and the app shows what it keeps.
        Backend.state().products.SS.cycloneName = "RENAMED";
        // The backend now names the cyclone RENAMED. A dialog still reading VARSHA shows that the
        // kept alert, not new data, filled it.
        drawer(device, home, R.id.nav_ss);
        StormSurgeFragment again = content(device, home, StormSurgeFragment.class);
        View icon = again.getView().findViewById(R.id.cyclone_icon);
        assertTrue(device.runUntil(() -> icon.getVisibility() == View.VISIBLE, 10000));
        icon.performClick();
        assertEquals("VARSHA", text(ShadowDialog.getLatestDialog(), R.id.cyclone_name));
    }

    @Test
    public void noAlertShowsNoCyclone() {
        Device device = new Device();
        // With no alert on the backend, 1.5 s of running must leave both the icon and the legend
        // hidden.
        Backend.state().products.SS = null;
        HomeActivity home = open(device, "OSF_SS");
        StormSurgeFragment ss = content(device, home, StormSurgeFragment.class);
        device.runUntil(() -> false, 1500);
        assertEquals(View.GONE, ss.getView().findViewById(R.id.cyclone_icon).getVisibility());
        assertEquals(View.GONE, ss.getView().findViewById(R.id.imglegend).getVisibility());
    }

    @Test
    public void aTappedSurgeZoneShowsItsName() {
        Device device = new Device();
        Backend.answerOnce("files/kml/ss-SS-2024-07.kml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Storm surge SS-2024-07</name>"
                + "<Placemark><name>Surge 1.0 to 1.5 m</name><description>Inundation up to 1 km</description><Polygon><outerBoundaryIs><LinearRing>"
                + "<coordinates>82.0,16.0,0 82.4,16.0,0 82.4,16.4,0 82.0,16.0,0</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>"
                + "</Document></kml>");
        HomeActivity home = open(device, "OSF_SS");
        StormSurgeFragment ss = content(device, home, StormSurgeFragment.class);
        MapView map = ss.getView().findViewById(R.id.mapview);
        assertTrue(device.runUntil(() -> layer(map, "Storm surge SS-2024-07"), 10000));
        // The polygon is a triangle from 82.0 to 82.4 E and 16.0 to 16.4 N. A marker at 16.1 N,
        // 82.3 E lies inside it, because 0.1 north of the base is less than 0.3 east of the west
        // corner. The marker gives tap a point within the zone.
        Polygon zone = PfzTest.kmlItem(map.getOverlays(), Polygon.class, false);
        Marker inside = new Marker(map);
        inside.setPosition(new GeoPoint(16.1, 82.3));
        tap(device, map, inside);
        // The zone's info window title takes the placemark name.
        assertEquals("Surge 1.0 to 1.5 m", ((TextView) zone.getInfoWindow().getView().findViewById(R.id.Title)).getText().toString());
    }

    @Test
    public void anAlertWithOnlyAKmzLetsTheProgressGo() {
        Device device = new Device();
        // The alert's only resource is a KMZ, with no KML. The icon must still appear, and the
        // progress dialog tDailog must not be left showing.
        Backend.answerOnce("ws/OSF/SS", "{\"errCode\":0,\"msg\":\"ok\",\"data\":{\"id\":\"SS-1\",\"alert\":{\"info\":[{"
                + "\"expires\":\"2030-01-01T00:00:00+05:30\",\"cycloneName\":\"VARSHA\",\"placeofLandfall\":\"Kakinada\","
                + "\"timeofLandfall\":\"01 Jan 2030 10:00 IST\",\"expWindSpeed\":\"90 km/h\",\"expMaxStormSurge\":\"1 m\","
                + "\"expMaxInundation\":\"1 km\",\"resource\":[{\"resourceDesc\":\"KMZ\",\"uri\":\"x.kmz\"}]}]}}}");
        HomeActivity home = open(device, "OSF_SS");
        StormSurgeFragment ss = content(device, home, StormSurgeFragment.class);
        View cyclone = ss.getView().findViewById(R.id.cyclone_icon);
        assertTrue(device.runUntil(() -> cyclone.getVisibility() == View.VISIBLE, 10000));
        assertFalse(ss.tDailog.isShowing());
    }
}
