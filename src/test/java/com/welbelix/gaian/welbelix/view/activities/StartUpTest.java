/*
 * Starts the app from Splashscreen against Backend and checks where start-up ends and what it
 * stores. A first start must download the sector and boundary KML files into ".welbelix_conf" on
 * external storage and record updatedOn. Bad or refused bootstrap answers must leave the app on
 * the splash screen with a message. A user type and mobile already stored send start-up to home. A
 * reported release of 2 must stop start-up at the update button. A download that fails must keep
 * the old updatedOn, so the data counts as new again at the next start.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J1 start-up and J2 update gate, from the launcher against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void newUserGetsTheKmlFilesAndReachesTheEntryScreen() {
        Device device = new Device();
        device.launch(Splashscreen.class);
        device.waitFor(LoginBoardScreen.class);
        File conf = new File(Environment.getExternalStorageDirectory(), ".welbelix_conf");
        // Length greater than zero shows each file was written with content, not just created.
        assertTrue(new File(conf, "sector.kml").length() > 0);
        assertTrue(new File(conf, "boundary.kml").length() > 0);
        assertFalse(device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE)
                .getString("updatedOn", "").isEmpty());
    }

    @Test
    public void startUpDataThatCannotBeHadIsToldOnTheSplashScreen() {
        Device device = new Device();
        // An HTML body where JSON is expected must yield the generic message and leave start-up on
        // the splash screen.
        Backend.answerOnce("ws/bootstrap/info", "<html>Service Unavailable</html>");
        Splashscreen splash = device.launch(Splashscreen.class);
        TextView error = splash.findViewById(R.id.tv_errormsg);
        assertTrue(device.runUntil(() -> error.getText().length() > 0, 10000));
        assertEquals("Unable to process request now, please try later", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(device.current() instanceof Splashscreen);
    }

    @Test
    public void signedInUserReachesHome() {
        Device device = new Device();
        // commit writes synchronously, so the signed-in values are in place before the splash
        // screen reads them.
        device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE).edit()
                .putString("usertype", "FISHERMAN").putString("mobile", "9876543210").commit();
        device.launch(Splashscreen.class);
        device.waitFor(HomeActivity.class);
    }

    @Test
    public void anotherReleaseShowsTheUpdateButtonAndStopsStartUp() {
        Device device = new Device();
        // Backend reports release 2, which the test expects the app to treat as another release.
        Backend.setReleaseVersion(2);
        Splashscreen splash = device.launch(Splashscreen.class);
        View update = splash.findViewById(R.id.btn_update);
        device.runUntil(() -> update.getVisibility() == View.VISIBLE, 10000);
        // A condition that never holds makes the call run out its whole bound, giving any delayed
        // navigation time to happen before the checks.
        device.runUntil(() -> false, 1500);
        assertEquals(View.VISIBLE, update.getVisibility());
        assertTrue(device.current() instanceof Splashscreen);
        // No sector.kml shows start-up stopped before any download.
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".welbelix_conf/sector.kml").exists());
    }

    @Test
    public void newMapDataThatFailsToDownloadIsFetchedAgainAtTheNextStart() {
        Device device = new Device();
        device.launch(Splashscreen.class);
        device.waitFor(LoginBoardScreen.class);
        SharedPreferences prefs = device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        String had = prefs.getString("updatedOn", "");
        // Both KML addresses point at a file the server does not have, so both downloads fail
        // after a newer updatedOn has been announced.
        String missing = Backend.start().baseUrl() + "files/kml/missing.kml";
        Backend.answerOnce("ws/bootstrap/info", "{\"errCode\":0,\"data\":{\"updatedOn\":\"2030-01-01T00:00:00\","
                + "\"sectorKMLUrl\":\"" + missing + "\",\"boundaryKMLUrl\":\"" + missing + "\"}}");
        device.launch(Splashscreen.class);
        device.waitFor(LoginBoardScreen.class);
        // The old updatedOn must stay, so the next start still sees the announced data as new and
        // fetches it again.
        assertEquals(had, prefs.getString("updatedOn", ""));
    }

    @Test
    public void startUpDataRefusedInTheAnswerIsToldOnTheSplashScreen() {
        Device device = new Device();
        // An errCode of 1 must show the answer's msg verbatim instead of the generic text.
        Backend.answerOnce("ws/bootstrap/info", "{\"errCode\":1,\"msg\":\"Bootstrap unavailable\"}");
        Splashscreen splash = device.launch(Splashscreen.class);
        TextView error = splash.findViewById(R.id.tv_errormsg);
        assertTrue(device.runUntil(() -> error.getText().length() > 0, 10000));
        assertEquals("Bootstrap unavailable", error.getText().toString());
    }

    @Test
    public void startUpAnswerWithoutDataIsToldOnTheSplashScreen() {
        Device device = new Device();
        // A JSON null body has no data, so the generic message must appear and be visible.
        Backend.answerOnce("ws/bootstrap/info", "null");
        Splashscreen splash = device.launch(Splashscreen.class);
        TextView error = splash.findViewById(R.id.tv_errormsg);
        assertTrue(device.runUntil(() -> error.getText().length() > 0 && error.getVisibility() == View.VISIBLE, 10000));
        assertEquals("Unable to process request now, please try later", error.getText().toString());
    }
}
