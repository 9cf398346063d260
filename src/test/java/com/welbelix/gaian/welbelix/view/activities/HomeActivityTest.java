/*
 * Checks HomeActivity as the shell of the signed-in app. It covers the sector found from the
 * device fix, the drawer items, routing by push type, logout, the exit dialog and start-up with no
 * location fix. Each test makes a Device and writes the prefs through signedIn, then launches
 * HomeActivity. Results are read from the fragment in the content container through content(), or
 * from the latest showing dialog through dialogWith(). Device.latitude and Device.longitude are
 * static, so a test that moves the fix would change it for later tests; the fields copied at
 * construction and the @After method put it back.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.view.Fragments.HomeFragment;
import com.welbelix.gaian.welbelix.view.Fragments.ListofEvents;
import com.welbelix.gaian.welbelix.view.Fragments.OSFFragment;
import com.welbelix.gaian.welbelix.view.Fragments.PFZfragment;
import com.welbelix.gaian.welbelix.view.Fragments.StormSurgeFragment;
import com.welbelix.gaian.welbelix.view.Fragments.TWAFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J12 app shell, J36 logout and J37 exit, from HomeActivity as the sign-in or a push opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The same extra key that FamilyListActivityTest puts on its Splashscreen intent.
     */
    private static final String PUSH_TYPE = "com.welbelix.gaian.welbelix.service.push_type";
    /**
     * JUnit makes a new instance for each test, so these copies hold the fix as it was before that
     * test ran.
     */
    private final double fixLat = Device.latitude, fixLng = Device.longitude;

    @After
    public void gpsBack() {
        Device.latitude = fixLat;
        Device.longitude = fixLng;
    }

    /** Prefs as the sign-in leaves them; the user went through start-up, which asked for every permission. */
    private static SharedPreferences signedIn(Device device, String mobile, String name, String type, String source) {
        device.grantAll();
        SharedPreferences prefs = device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        // All six map layer flags are on and the information source comes from the caller; the
        // source decides the toolbar title, and with Tuna it leads to the tunatime fetch checked
        // in the logout test.
        prefs.edit().putString("accessToken", "token").putString("name", name).putString("mobile", mobile)
                .putString("usertype", type).putString("inforamtionSourceService", source)
                .putBoolean("eez", true).putBoolean("sector", true).putBoolean("landingcenter", true)
                .putBoolean("nbh", true).putBoolean("nba", true).putBoolean("nbv", true).commit();
        return prefs;
    }

    /**
     * Gives the fragment now in the main content container, or null while none is attached; the
     * tests poll it to see which screen the activity switched to.
     */
    private static Fragment content(HomeActivity home) {
        return home.getFragmentManager().findFragmentById(R.id.activity_main_content_fragment);
    }

    /**
     * Gives the latest dialog only when it is showing and contains the given view, so a dismissed
     * or unrelated dialog is never taken for the one expected; otherwise it gives null.
     */
    private static Dialog dialogWith(int viewId) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(viewId) != null ? d : null;
    }

    /** J12: the fix's sector is found, the user type decides the Emergency item, the header shows the user. */
    @Test
    public void homeFindsTheSectorAndShowsTheUser() {
        Device device = new Device();
        SharedPreferences prefs = signedIn(device, "9000000002", "Anita Rao", "GOVT_OFFICIAL", "PFZ");
        // The profile URL points at the local test server; the header picture counts as loaded
        // once its drawable no longer comes from the default mipmap.
        prefs.edit().putString("profile_url", "http://127.0.0.1:8089/files/media/catch.png").commit();
        HomeActivity home = device.launch(HomeActivity.class);
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Both the emergency pref for a GOVT_OFFICIAL and HomeFragment in the container are
        // awaited first, so the assertions below do not race the startup work.
        assertTrue(device.runUntil(() -> prefs.getBoolean("emergency", false) && content(home) instanceof HomeFragment, 10000));

        assertEquals("VSP", prefs.getString("SECTORSEL", ""));
        assertFalse(home.tDialog.isShowing()); // the spinner goes once the sector is found
        assertTrue(nav.getMenu().findItem(R.id.emergency).isVisible());
        assertEquals("Sagar Vani -PFZ", ((TextView) home.findViewById(R.id.logo_title)).getText().toString());
        assertEquals("Anita Rao", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvusename)).getText().toString());
        assertEquals("9000000002", ((TextView) nav.getHeaderView(0).findViewById(R.id.usermobile)).getText().toString());
        ImageView picture = nav.getHeaderView(0).findViewById(R.id.img_header_profile);
        assertTrue(device.runUntil(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.ic_sagarvani, 10000));
    }

    /** J12: a fix near two sectors asks for one; Submit with none picked is refused. */
    @Test
    public void fixBetweenSectorsAsksTheUserToPickOne() {
        Device.latitude = 17.289;   // between Pudimadaka (Visakhapatnam) and Uppada (Kakinada)
        Device.longitude = 82.670;
        Device device = new Device();
        SharedPreferences prefs = signedIn(device, "9876543210", "Ravi Kumar", "FISHERMAN", "PFZ");
        HomeActivity home = device.launch(HomeActivity.class);
        // The sector chooser is found by its radio group, and the five options are read in the
        // order they are shown.
        assertTrue(device.runUntil(() -> dialogWith(R.id.sectorgroup) != null, 10000));
        Dialog sectors = dialogWith(R.id.sectorgroup);
        RadioGroup group = sectors.findViewById(R.id.sectorgroup);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("All India", "Chennai", "Kakinada", "Kochi", "Visakhapatnam"), names);

        // Submit with nothing checked only shows a toast, and the dialog stays open.
        sectors.findViewById(R.id.tv_lang_submit).performClick();
        assertEquals("Please select any one", ShadowToast.getTextOfLatestToast());
        assertTrue(sectors.isShowing());

        // Child 2 is Kakinada in the list above, so SECTORSEL must become KKD and sectorname
        // Kakinada before the map fragment appears.
        group.getChildAt(2).performClick();
        sectors.findViewById(R.id.tv_lang_submit).performClick();
        assertTrue(device.runUntil(() -> content(home) instanceof HomeFragment, 5000));
        assertEquals("KKD", prefs.getString("SECTORSEL", ""));
        assertEquals("Kakinada", prefs.getString("sectorname", ""));
        assertFalse(sectors.isShowing());
    }

    /** J12: the push type of a notification picks the screen. */
    @Test
    public void pushTypeOpensItsScreen() {
        Device device = new Device();
        signedIn(device, "9876543210", "Ravi Kumar", "FISHERMAN", "PFZ").edit().putString("SECTORSEL", "VSP").commit();
        // A PFZ push must put PFZfragment in the container and set the title to PFZ; a second
        // launch with ADD_FAMILY must hand off to FamilyListActivity.
        HomeActivity home = device.launch(new Intent(device.app, HomeActivity.class).putExtra(PUSH_TYPE, "PFZ"));
        assertTrue(device.runUntil(() -> content(home) instanceof PFZfragment, 5000));
        assertEquals("PFZ", ((TextView) home.findViewById(R.id.logo_title)).getText().toString());

        device.launch(new Intent(device.app, HomeActivity.class).putExtra(PUSH_TYPE, "ADD_FAMILY"));
        device.waitFor(FamilyListActivity.class);
    }

    /** J12: each drawer item opens its screen. */
    @Test
    public void drawerItemsOpenTheirScreens() {
        Device device = new Device();
        signedIn(device, "9000000002", "Anita Rao", "GOVT_OFFICIAL", "PFZ").edit().putString("SECTORSEL", "VSP").commit();
        HomeActivity home = device.launch(HomeActivity.class);
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Pairs of drawer item id and the fragment class that item must show; fishery and tuna
        // share PFZfragment, and osf and hwa share OSFFragment, so here those pairs are only
        // checked by class.
        Object[][] fragments = {{R.id.nav_events, ListofEvents.class}, {R.id.nav_fishery, PFZfragment.class},
                {R.id.nav_tuna, PFZfragment.class}, {R.id.nav_osf, OSFFragment.class}, {R.id.nav_hwa, OSFFragment.class},
                {R.id.nav_tew, TWAFragment.class}, {R.id.nav_ss, StormSurgeFragment.class}, {R.id.nav_home, HomeFragment.class}};
        for (Object[] item : fragments) {
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            // item[1].toString() names the expected class in the failure message.
            assertTrue(item[1].toString(), device.runUntil(() -> ((Class<?>) item[1]).isInstance(content(home)), 5000));
        }
        // Pairs of drawer item id and the activity that item must start; the emergency item is
        // there because the user is GOVT_OFFICIAL, as the first test shows.
        Object[][] screens = {{R.id.nav_is, InformationSource.class}, {R.id.nav_livedata, WebviewActivity.class},
                {R.id.nav_profile, ProfileActivity.class}, {R.id.nav_valunteer, VolunteerActivity.class},
                {R.id.nav_affiliate, AffiliateActivity.class}, {R.id.nav_compass, CompassFragment.class},
                {R.id.subscription, AdminSubscriptionActivity.class}, {R.id.emergency, EmergencyMessagesActivity.class},
                {R.id.nav_settings, SettingsActivity.class}};
        for (Object[] item : screens) {
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            @SuppressWarnings("unchecked")
            Activity screen = device.waitFor((Class<? extends Activity>) item[1]);
            // Every screen but Settings is finished, and the same HomeActivity instance must then
            // be current again; Settings comes last because after it the home screen is finishing.
            if (item[1] != SettingsActivity.class) {
                screen.finish();
                device.waitFor(HomeActivity.class);
                assertSame(home, device.current());
            }
        }
        assertTrue(home.isFinishing());   // Settings replaces the home screen
    }

    /** J36: Logout (and the Tuna fetch time, now kept under tunatime): the session keys go, LoginBoardScreen opens. */
    @Test
    public void logoutClearsTheSessionKeys() {
        Device device = new Device();
        SharedPreferences prefs = signedIn(device, "9876543210", "Ravi Kumar", "FISHERMAN", "Tuna");
        HomeActivity home = device.launch(HomeActivity.class);
        // With Tuna as the source the test waits up to 15000 for tunatime to be stored, and the
        // "Tuna PFZ" key must not be written.
        assertTrue(device.runUntil(() -> prefs.getLong("tunatime", 0) > 0, 15000));
        assertFalse(prefs.contains("Tuna PFZ"));

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // The logout confirmation is found by its Yes view; No dismisses it and leaves
        // HomeActivity current.
        Dialog logout = dialogWith(R.id.tv_dialog_yes);
        logout.findViewById(R.id.tv_dialog_no).performClick();
        assertFalse(logout.isShowing());
        assertSame(home, device.current());

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        dialogWith(R.id.tv_dialog_yes).findViewById(R.id.tv_dialog_yes).performClick();
        device.waitFor(LoginBoardScreen.class);
        // Only these session keys are removed, while accessToken and mobile stay.
        for (String key : new String[]{"SECTORSEL", "usertype", "tunatime"}) {
            assertFalse(key, prefs.contains(key));
        }
        assertEquals("token", prefs.getString("accessToken", ""));
        assertEquals("9876543210", prefs.getString("mobile", ""));
    }

    /**
     * Thrown from checkExit to carry the status out of System.exit instead of stopping the JVM; it
     * extends SecurityException, the type a SecurityManager check throws.
     */
    private static final class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    /** J37: Back asks before it exits; Cancel stays, Exit ends the whole process. */
    @Test
    public void backAsksBeforeTheAppExits() {
        Device device = new Device();
        signedIn(device, "9876543210", "Ravi Kumar", "FISHERMAN", "PFZ").edit().putString("SECTORSEL", "VSP").commit();
        HomeActivity home = device.launch(HomeActivity.class);
        home.onBackPressed();
        Dialog exit = dialogWith(R.id.tv_dialog_exit_confirm);
        exit.findViewById(R.id.tv_dialog_exit_cancel).performClick();
        assertFalse(exit.isShowing());
        assertSame(home, device.current());

        home.onBackPressed();
        // Allowing every permission and throwing Exit from checkExit turns the confirm tap's
        // System.exit into an exception that can be caught; the earlier manager is restored in
        // finally, even when the assertion fails.
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            dialogWith(R.id.tv_dialog_exit_confirm).findViewById(R.id.tv_dialog_exit_confirm).performClick();
            fail("the process did not exit");
        } catch (Exit e) {
            // The exit status is 1, and the Robolectric shadows show the task moved to the back
            // and the process killed.
            assertEquals(1, e.status);
        } finally {
            System.setSecurityManager(system);
        }
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private static LocationManager gps(Device device) {
        return (LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Location is on but the GPS has no fix yet: Home from the drawer opens the map without waiting for one. */
    @Test
    public void homeFromTheDrawerDoesNotWaitForAFix() {
        Device device = new Device();
        signedIn(device, "9876543210", "Ravi Kumar", "FISHERMAN", "PFZ").edit().putString("SECTORSEL", "VSP").commit();
        // Null last-known locations for both providers give location that is on but has no fix
        // yet.
        shadowOf(gps(device)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(gps(device)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        HomeActivity home = device.launch(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertTrue(device.runUntil(() -> content(home) instanceof HomeFragment, 5000));
    }

    /** Location stays off: home comes back from another screen without waiting for it. */
    @Test
    public void returnWithLocationOffDoesNotWaitForIt() {
        Device device = new Device();
        signedIn(device, "9876543210", "Ravi Kumar", "FISHERMAN", "PFZ").edit().putString("SECTORSEL", "VSP").commit();
        // Both providers off means location stays off; the test returns from InformationSource and
        // expects the same HomeActivity to be current without waiting for location.
        shadowOf(gps(device)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(gps(device)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HomeActivity home = device.launch(HomeActivity.class);
        home.findViewById(R.id.information).performClick();
        device.waitFor(InformationSource.class).finish();
        device.idle();
        assertSame(home, device.current());
    }
}
