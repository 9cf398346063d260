/*
 * Opens the drawer's Live item on a signed-in home and checks the WebView screen's title and the
 * URL it was asked to load. The test then fetches that same URL itself over HTTP and checks the
 * page's heading and two of its entries.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.webkit.WebView;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.welbelix.gaian.welbelix.SignedInHome.drawer;
import static com.welbelix.gaian.welbelix.SignedInHome.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the drawer's Live item opens WebviewActivity on the LiveURL page that the server builds from its products. */
@RunWith(RobolectricTestRunner.class)
public class LiveForecastTest {

    @Test
    public void liveItemShowsTheServersForecastPage() throws Exception {
        Device device = new Device();
        HomeActivity home = open(device, "OSF_SS");
        drawer(device, home, R.id.nav_livedata);
        WebviewActivity live = device.waitFor(WebviewActivity.class);
        assertEquals("Live Forecast", ((TextView) live.findViewById(R.id.toolbar_title)).getText().toString());
        String url = shadowOf((WebView) live.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loopback address and port where the replacement server answers for the live page.
        assertEquals("http://127.0.0.1:8089/live", url);

        // The page as the WebView gets it.
        String page;
        // readAllBytes needs Java 9 or later; try-with-resources closes the stream even when the
        // read fails.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The heading, one cyclone entry and one wave entry are enough to show that the page was
        // built from the server's products.
        assertTrue(page.contains("<h1>Live Forecast</h1>"));
        assertTrue(page.contains("Cyclone VARSHA"));
        assertTrue(page.contains("Bheemunipatnam: waves 0.6 m"));
    }
}
