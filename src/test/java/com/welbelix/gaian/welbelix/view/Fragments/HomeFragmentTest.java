package com.welbelix.gaian.welbelix.view.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.view.activities.HomeActivity;
import com.welbelix.gaian.welbelix.view.activities.Splashscreen;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13 home map, J14 SOS, J15 danger zone report, J16 distance and bearing, from the home screen of a
 * signed-in fisherman of the seed's Visakhapatnam sector, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private static final double[][] VSP_CENTRES = {{17.8896, 83.4526}, {17.6949, 83.2999}, {17.4920, 83.0075}, {18.0660, 83.6400}};
    private final double fixLat = Device.latitude, fixLng = Device.longitude;

    @After
    public void gpsBack() {
        Device.latitude = fixLat;
        Device.longitude = fixLng;
    }

    /** Prefs as the sign-in leaves them for Ravi (FISHERMAN) with the given information source. */
    static SharedPreferences signedIn(Device device, String source) {
        SharedPreferences prefs = device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        prefs.edit().putString("accessToken", "token").putString("name", "Ravi Kumar").putString("mobile", "9876543210")
                .putString("usertype", "FISHERMAN").putString("inforamtionSourceService", source)
                .putBoolean("eez", true).putBoolean("sector", true).putBoolean("landingcenter", true)
                .putBoolean("nbh", true).putBoolean("nba", true).putBoolean("nbv", true).commit();
        return prefs;
    }

    static File conf(String name) {
        return new File(Environment.getExternalStorageDirectory(), ".welbelix_conf/" + name);
    }

    static MapView map(HomeActivity home) {
        return home.findViewById(R.id.mapView);
    }

    /** The home map once the home screen has put it up. */
    static MapView map(Device device, HomeActivity home) {
        device.runUntil(() -> map(home) != null, 10000);
        return map(home);
    }

    static Marker pinAt(MapView map, double lat, double lon) {
        for (Overlay o : map == null ? new ArrayList<Overlay>() : map.getOverlays()) {
            if (o instanceof Marker && Math.abs(((Marker) o).getPosition().getLatitude() - lat) < 1e-6
                    && Math.abs(((Marker) o).getPosition().getLongitude() - lon) < 1e-6) {
                return (Marker) o;
            }
        }
        return null;
    }

    static List<String> titles(MapView map) {
        List<String> out = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) {
                out.add(((Marker) o).getTitle());
            }
        }
        return out;
    }

    static int layers(MapView map) {
        int n = 0;
        for (Overlay o : map.getOverlays()) {
            if (o instanceof FolderOverlay) {
                n++;
            }
        }
        return n;
    }

    /** The display draws a frame of the map (osmdroid moves its view while drawing). */
    static Point onScreen(MapView map, GeoPoint p) {
        for (int i = 0; i < 2; i++) {
            map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        Projection pj = map.getProjection();
        Point px = pj.toPixels(p, null);
        Rect screen = pj.getIntrinsicScreenRect();
        return new Point(px.x - screen.left, px.y - screen.top - 3);
    }

    /**
     * The user's finger on the map at the pin: pressed, held, released. The hold and the wait after
     * it pass on the device's clock, which the map's tap and long press are timed by.
     */
    static void press(Device device, MapView map, Marker pin, long holdMillis) {
        Point at = onScreen(map, pin.getPosition());
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        device.idle();
    }

    /** The home screen opened straight after sign-in, once its map has loaded what is around. */
    static HomeActivity settledHome(Device device) {
        return settledHome(device, "PFZ");
    }

    static HomeActivity settledHome(Device device, String source) {
        signedIn(device, source).edit().putString("SECTORSEL", "VSP").commit();
        HomeActivity home = device.launch(HomeActivity.class);
        assertTrue(device.runUntil(() -> pinAt(map(home), 17.688, 83.289) != null, 15000));
        return home;
    }

    static HomeActivity homeFromLauncher(Device device) {
        device.launch(Splashscreen.class);
        return device.waitFor(HomeActivity.class);
    }

    /** J13: the EEZ and sector KML, the sector's landing centres with the PFZ advisory, and what is around. */
    @Test
    public void homeMapShowsTheAdvisoryAndWhatIsAround() {
        Device device = new Device();
        signedIn(device, "PFZ");
        HomeActivity home = homeFromLauncher(device);
        MapView map = map(device, home);
        // Each of the service's answers reaches the map by its own broadcast, in any order.
        assertTrue(device.runUntil(() -> layers(map) == 3 && pinAt(map, 17.712, 83.315) != null
                && pinAt(map, 17.68, 83.25) != null && pinAt(map, 17.688, 83.289) != null
                && titles(map).containsAll(Arrays.asList("My Location", "Off Visakhapatnam harbour", "Off Kovalam"))
                && Backend.state().helpAreas.stream()
                        .allMatch(h -> pinAt(map, h.latitude, h.longitude) != null), 20000));

        for (double[] c : VSP_CENTRES) {
            assertNotNull(pinAt(map, c[0], c[1]));
        }
        assertNotNull(pinAt(map, 17.712, 83.315));   // Lakshmi, Ravi's family
        assertEquals("NGO/", pinAt(map, 17.68, 83.25).getTitle());       // Kiran, affiliate
        assertEquals("/Medical", pinAt(map, 17.71, 83.29).getTitle());   // Sita, volunteer
        assertTrue(conf("pfz.kml").length() > 0);
        assertTrue(conf("PFZ.json").length() > 0);

        // The harbour's pin carries the advisory: where the fishing zone lies from there.
        map.getController().setZoom(15);
        map.getController().setCenter(new GeoPoint(17.6949, 83.2999));
        press(device, map, pinAt(map, 17.6949, 83.2999), 60);
        assertEquals(View.VISIBLE, home.findViewById(R.id.info_layout).getVisibility());
        assertEquals("Visakhapatnam Fishing Harbour", ((TextView) home.findViewById(R.id.city)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.distance)).getText().toString().matches("\\d+-\\d+ km"));
    }

    /** J13 with the ocean state forecast as the source: each centre's forecast by distance from the coast. */
    @Test
    public void homeMapShowsTheOceanStateForecast() {
        Device device = new Device().grantAll();
        HomeActivity home = settledHome(device, "OSF");
        MapView map = map(home);
        assertTrue(device.runUntil(() -> pinAt(map, 17.4920, 83.0075) != null, 10000));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_homeosfDate).getVisibility());

        map.getController().setZoom(12);
        map.getController().setCenter(new GeoPoint(17.4920, 83.0075));
        press(device, map, pinAt(map, 17.4920, 83.0075), 60);   // Pudimadaka
        assertEquals(View.VISIBLE, home.findViewById(R.id.info_layoutosf).getVisibility());
        assertEquals("2.0m ( S)", ((TextView) home.findViewById(R.id.wave_value)).getText().toString());
        home.findViewById(R.id.fiftykms).performClick();
        assertEquals("2.3m ( S)", ((TextView) home.findViewById(R.id.wave_value)).getText().toString());
    }

    /** J13 with no sector of the user's own: All India pages through ws/PFZ until nextURI is null. */
    @Test
    public void allIndiaAdvisoryIsFetchedPageByPageUntilNextUriIsNull() throws Exception {
        Device.latitude = 15.0;   // at sea, no landing centre within reach
        Device.longitude = 81.5;
        Device device = new Device();
        signedIn(device, "PFZ");
        HomeActivity home = homeFromLauncher(device);
        device.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sectorgroup) != null, 10000);
        Dialog sectors = ShadowDialog.getLatestDialog();
        RadioGroup group = sectors.findViewById(R.id.sectorgroup);
        ((RadioButton) group.getChildAt(0)).performClick();
        assertEquals("All India", ((RadioButton) group.getChildAt(0)).getText().toString());
        sectors.findViewById(R.id.tv_lang_submit).performClick();

        assertTrue(device.runUntil(() -> conf("PFZ.json").length() > 0, 15000));
        MapView map = map(device, home);
        JSONArray cached = new JSONArray(new String(Files.readAllBytes(conf("PFZ.json").toPath()), StandardCharsets.UTF_8));
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < cached.length(); i++) {
            pages.add(cached.getJSONObject(i).getJSONObject("sector").getString("id"));
        }
        assertEquals(Arrays.asList("VSP", "KKD", "CHN"), pages);
        assertNotNull(pinAt(map, 17.6949, 83.2999));   // a Visakhapatnam centre (page 1)
        assertNotNull(pinAt(map, 13.1250, 80.2960));   // Kasimedu, Chennai (page 3)
        assertEquals("AOI", device.app.getSharedPreferences("INCOISDATA", 0).getString("SECTORSEL", ""));
    }

    /** J13 offline: the app started again without a network draws the cached advisory and its KML. */
    @Test
    public void offlineHomeUsesTheCachedAdvisory() {
        Device device = new Device();
        signedIn(device, "PFZ");
        HomeActivity first = homeFromLauncher(device);
        MapView firstMap = map(device, first);
        assertTrue(device.runUntil(() -> conf("PFZ.json").length() > 0 && conf("pfz.kml").length() > 0 && layers(firstMap) == 3, 20000));
        first.finish();
        device.idle();

        ConnectivityManager cm = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = homeFromLauncher(device);
        MapView map = map(device, home);
        assertTrue(device.runUntil(() -> layers(map) == 3 && pinAt(map, 17.6949, 83.2999) != null, 10000));
        for (double[] c : VSP_CENTRES) {
            assertNotNull(pinAt(map, c[0], c[1]));
        }
        assertNull(pinAt(map, 17.65, 83.34));   // danger zones come only from the server
    }

    /** J14: SOS refuses a missing category and message, then lists the help's contacts with call buttons. */
    @Test
    public void sosListsTheContactsToCall() {
        Device device = new Device().grantAll();
        HomeActivity home = settledHome(device);
        home.findViewById(R.id.btn_sos).performClick();
        Dialog sos = ShadowDialog.getLatestDialog();
        device.idle();
        sos.findViewById(R.id.tv_dialog_sos_submit).performClick();
        assertEquals(" Please Select Category Type ", ShadowToast.getTextOfLatestToast());
        ((Spinner) sos.findViewById(R.id.spinner_dialog_sos_category)).setSelection(1);
        device.idle();
        sos.findViewById(R.id.tv_dialog_sos_submit).performClick();
        assertEquals(" Please Enter Message ", ShadowToast.getTextOfLatestToast());
        ((EditText) sos.findViewById(R.id.edt_dialog_sos_message)).setText("Engine failed, boat drifting");
        sos.findViewById(R.id.tv_dialog_sos_submit).performClick();

        assertTrue(device.runUntil(() -> ShadowDialog.getLatestDialog() != sos, 10000));
        ListView contacts = ShadowDialog.getLatestDialog().findViewById(R.id.listview_sos);
        assertEquals(4, contacts.getAdapter().getCount());
        View first = contacts.getAdapter().getView(0, null, contacts);
        assertEquals("Coast Guard Station Visakhapatnam", ((TextView) first.findViewById(R.id.tvusername)).getText().toString());
        assertEquals("1554", ((TextView) first.findViewById(R.id.tvmobilenumber)).getText().toString());
        State.Sos sent = Backend.state().sosRequests.get(0);
        assertEquals(Arrays.asList("Life Endangered", "Engine failed, boat drifting", "VSP", "9876543210"),
                Arrays.asList(sent.categoryType, sent.message, sent.sector, sent.mobile));
        assertEquals(Device.latitude, sent.latitude, 1e-6);

        first.findViewById(R.id.iv_callsos).performClick();
        device.idle();
        Intent dial = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1554", dial.getDataString());
    }

    /** J15: a reported danger zone is kept by the server and appears among the danger zones on the map. */
    @Test
    public void reportedDangerZoneAppearsOnTheMap() {
        Device device = new Device().grantAll();
        HomeActivity home = settledHome(device);
        home.findViewById(R.id.fab_item2).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        RadioGroup types = report.findViewById(R.id.rg_dz);
        ((RadioButton) types.getChildAt(2)).performClick();
        report.findViewById(R.id.submit).performClick();
        assertTrue(device.runUntil(() -> "Danger zone reported".equals(ShadowToast.getTextOfLatestToast()), 10000));

        State.DangerZone zone = Backend.state().dangerZones.get(Backend.state().dangerZones.size() - 1);
        assertEquals(Arrays.asList("Rocks", "9876543210", String.valueOf(Device.latitude), String.valueOf(Device.longitude)),
                Arrays.asList(zone.type, zone.mobile, zone.latitude, zone.longitude));
        assertEquals(0, zonesAtTheFix(map(home)));

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        MapView old = map(home);
        assertTrue(device.runUntil(() -> map(home) != old && zonesAtTheFix(map(home)) == 1, 15000));
        assertTrue(titles(map(home)).containsAll(Arrays.asList("Off Visakhapatnam harbour", "Off Kovalam")));
    }

    /** Pins at the GPS fix other than the user's own position. */
    private static int zonesAtTheFix(MapView map) {
        int n = 0;
        for (Overlay o : map == null ? new ArrayList<Overlay>() : map.getOverlays()) {
            if (o instanceof Marker && !"My Location".equals(((Marker) o).getTitle())
                    && ((Marker) o).getPosition().getLatitude() == Device.latitude && ((Marker) o).getPosition().getLongitude() == Device.longitude) {
                n++;
            }
        }
        return n;
    }

    /** J16: typed degrees, minutes and seconds draw the line; holding a pin gives distance (km) and bearing. */
    @Test
    public void distanceAndBearingBetweenTheFixAndATypedPoint() {
        Device device = new Device().grantAll();
        HomeActivity home = settledHome(device);
        MapView map = map(home);
        home.findViewById(R.id.fab_item1).performClick();
        Dialog tool = ShadowDialog.getLatestDialog();
        tool.findViewById(R.id.draw).performClick();
        assertEquals("Please enter all fields", ShadowToast.getTextOfLatestToast());
        int[] fields = {R.id.lat1, R.id.lat2, R.id.lat3, R.id.lng1, R.id.lng2, R.id.lng3};
        String[] typed = {"17", "00", "00", "83", "00", "00"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) tool.findViewById(fields[i])).setText(typed[i]);
        }
        tool.findViewById(R.id.draw).performClick();
        device.idle();
        assertNotNull(pinAt(map, 17.0, 83.0));
        boolean line = false;
        for (Overlay o : map.getOverlays()) {
            line |= o instanceof Polyline && ((Polyline) o).getPoints().size() == 2;
        }
        assertTrue(line);

        // The user zooms in on the own position and holds the start pin, then lets go.
        map.getController().setZoom(12);
        map.getController().setCenter(new GeoPoint(Device.latitude, Device.longitude));
        Marker start = null;
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && ((Marker) o).isDraggable() && pinAt(map, 17.0, 83.0) != o) {
                start = (Marker) o;
            }
        }
        press(device, map, start, 700);
        assertEquals("Distance: 80KM", ((TextView) home.findViewById(R.id.dd)).getText().toString());
        float angle = Float.parseFloat(((TextView) home.findViewById(R.id.bearing)).getText().toString().replace("Angle : ", ""));
        assertEquals(197, angle, 1);
    }

    /** J13: a point of the advisory's KML opens its note when tapped. */
    @Test
    public void anAdvisoryPointOnTheHomeMapOpensItsNote() {
        Device device = new Device();
        signedIn(device, "PFZ");
        MapView map = map(device, homeFromLauncher(device));
        assertTrue(device.runUntil(() -> layers(map) == 3, 20000));
        Marker point = PfzTest.kmlItem(map.getOverlays(), Marker.class, false);
        map.getController().setZoom(15);
        map.getController().setCenter(point.getPosition());
        press(device, map, point, 60);
        assertTrue(point.isInfoWindowOpen());
    }

    /** J13: a help area with two emergency contacts lists both, and its dial button dials the first. */
    @Test
    public void aHelpAreaListsItsContactsAndDialsTheFirst() {
        Device device = new Device().grantAll();
        HomeActivity home = settledHome(device);
        MapView map = map(home);
        map.getController().setZoom(15);
        map.getController().setCenter(new GeoPoint(17.688, 83.289));
        press(device, map, pinAt(map, 17.688, 83.289), 60);
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("1554, 08912500101", ((TextView) help.findViewById(R.id.ltmobile)).getText().toString());
        help.findViewById(R.id.img_dialer_help).performClick();
        device.idle();
        assertEquals("tel:1554", device.outside.get(device.outside.size() - 1).getDataString());
    }

    /** J13: the server fails on the advisory before any was saved; the map still shows what is around. */
    @Test
    public void aServerErrorBeforeAnyAdvisoryWasSavedStillShowsWhatIsAround() {
        Device device = new Device();
        Backend.state().products.PFZ.sectors.put("VSP", null);
        settledHome(device);
        assertFalse(conf("PFZ.json").exists());
    }

    /** J13 with the ocean state forecast: a direction in degrees shows as sent. */
    @Test
    public void forecastValuesShowTheirDegreeSign() {
        Device device = new Device().grantAll();
        Backend.state().products.OSF.sectors.get("VSP").waveDir = "202\u00b0";
        HomeActivity home = settledHome(device, "OSF");
        MapView map = map(home);
        assertTrue(device.runUntil(() -> pinAt(map, 17.4920, 83.0075) != null, 10000));
        map.getController().setZoom(12);
        map.getController().setCenter(new GeoPoint(17.4920, 83.0075));
        press(device, map, pinAt(map, 17.4920, 83.0075), 60);
        assertEquals("2.0m ( 202\u00b0)", ((TextView) home.findViewById(R.id.wave_value)).getText().toString());
    }
}
