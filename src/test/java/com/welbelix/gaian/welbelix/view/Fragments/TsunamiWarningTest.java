/*
 * Robolectric tests cover the tsunami warning screen: the title, details and validity text, the
 * warning KML layer, and the bulletin buttons that each open an alert dialog. Each test opens the
 * home screen with TEW, shows TWAFragment and waits for the title text. The first test checks that
 * a warning not issued again is shown from kept data. The second checks that with no warning on
 * the backend the title reads No tsunami alert.
 */
package com.welbelix.gaian.welbelix.view.Fragments;

import android.app.AlertDialog;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.view.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

import static com.welbelix.gaian.welbelix.SignedInHome.content;
import static com.welbelix.gaian.welbelix.SignedInHome.drawer;
import static com.welbelix.gaian.welbelix.SignedInHome.layer;
import static com.welbelix.gaian.welbelix.SignedInHome.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: the tsunami warning (TWAFragment, ws/NTWC/v2, its KML and the three bulletins). */
@RunWith(RobolectricTestRunner.class)
public class TsunamiWarningTest {

    /**
     * The latest dialog is recorded before the click, and the wait is for a different one, so a
     * dialog left from an earlier bulletin is never taken for this one. If none appears within 10
     * s, the old dialog is returned and the caller's title check fails.
     */
    private static AlertDialog bulletin(Device device, TWAFragment twa, int button) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        twa.getView().findViewById(button).performClick();
        device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void warningWithItsMapAndBulletins_alsoFromTheCacheWhenNotReissued() {
        Device device = new Device();
        HomeActivity home = open(device, "TEW");
        TWAFragment twa = content(device, home, TWAFragment.class);
        TextView title = twa.getView().findViewById(R.id.twa_alert_issue);
        assertTrue(device.runUntil(() -> title.getText().toString().equals("Tsunami Watch"), 10000));
        assertEquals("Magnitude: 7.9\nDepth: 10 km\nLocation: off the west coast of Northern Sumatra (3.30, 95.90)",
                ((TextView) twa.getView().findViewById(R.id.twa_details)).getText().toString());
        // Only the prefix of the validity text is checked, since the full text holds a date.
        assertTrue(((TextView) twa.getView().findViewById(R.id.twa_date)).getText().toString().startsWith("Valid until 20"));
        MapView map = twa.getView().findViewById(R.id.twa_mapview);
        assertTrue("warning KML drawn", device.runUntil(() -> layer(map, "Tsunami Watch TWA-2024-03"), 10000));

        // Bulletins are opened one by one, and each dialog's title names its bulletin number.
        AlertDialog first = bulletin(device, twa, R.id.twa_bulletin_one);
        assertEquals("Bulletin 1", shadowOf(first).getTitle().toString());
        assertTrue(shadowOf(first).getMessage().toString().contains("an earthquake of magnitude 7.9"));
        AlertDialog third = bulletin(device, twa, R.id.twa_bulletin_three);
        assertEquals("Bulletin 3", shadowOf(third).getTitle().toString());

        // Not issued again since the app's last fetch: the server answers 304 and the app shows what it keeps.
        Backend.state().products.TWA.title = "Tsunami Warning";
        // The backend title is now Tsunami Warning. Reading Tsunami Watch again shows that the
        // reopened screen used the kept warning.
        drawer(device, home, R.id.nav_tew);
        TWAFragment again = content(device, home, TWAFragment.class);
        TextView cached = again.getView().findViewById(R.id.twa_alert_issue);
        assertTrue(device.runUntil(() -> cached.getText().toString().equals("Tsunami Watch"), 10000));
    }

    @Test
    public void noWarningSaysSo() {
        Device device = new Device();
        // With no warning on the backend, the title must switch to the no-alert text within 10 s.
        Backend.state().products.TWA = null;
        HomeActivity home = open(device, "TEW");
        TWAFragment twa = content(device, home, TWAFragment.class);
        TextView title = twa.getView().findViewById(R.id.twa_alert_issue);
        assertTrue(device.runUntil(() -> title.getText().toString().equals("No tsunami alert"), 10000));
    }
}
