/*
 * Drives the Settings screen with Robolectric and checks what each choice writes to the
 * "INCOISDATA" shared preferences, which the assertions read directly. The first test sets refresh
 * frequency, auto refresh, minimum magnitude and sector through their dialogs. It then checks that
 * leaving for home fetches PFZ data for the new sector and that reopening Settings reads the
 * choices back. The second test stores a language and checks that home applies it, and English
 * again, when it opens. openSettings gives both tests a signed-in home whose first fetch has
 * stamped pfztime before Settings opens from the drawer.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J26 settings and J3 language, from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsAreSavedAndANewSectorIsFetchedAfresh() {
        Device device = new Device();
        SharedPreferences prefs = device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        SettingsActivity settings = openSettings(device, prefs);

        settings.findViewById(R.id.tv_refresh_freq_subtitle).performClick();
        Dialog freq = ShadowDialog.getLatestDialog();
        ((ViewGroup) freq.findViewById(R.id.radio_group_freq)).getChildAt(2).performClick();
        freq.findViewById(R.id.tv_freq_dialog_submit).performClick();
        // The third radio button, index 2, must be saved as refreshfreq 2; the read uses -1 as its
        // default, so a missing key cannot pass.
        assertEquals(2, prefs.getInt("refreshfreq", -1));

        settings.findViewById(R.id.check_auto_refresh).performClick();
        // One click must leave autorefresh true; the read defaults to false, so the key has to be
        // written.
        assertTrue(prefs.getBoolean("autorefresh", false));

        settings.findViewById(R.id.rl_min_magnitude).performClick();
        Dialog magnitude = ShadowDialog.getLatestDialog();
        // Three presses of plus and one of minus must leave the field reading "2", and submit must
        // store that text as a string preference, not as a number.
        for (int i = 0; i < 3; i++) {
            magnitude.findViewById(R.id.img_btn_mdialog_plus).performClick();
        }
        magnitude.findViewById(R.id.img_btn_mdialog_minus).performClick();
        assertEquals("2", ((EditText) magnitude.findViewById(R.id.edt_dialog_magnitude)).getText().toString());
        magnitude.findViewById(R.id.tv_magnitude_dialog_submit).performClick();
        assertEquals("2", prefs.getString("magnitude", ""));

        // the sector list comes from the server; the stored sector is preselected
        settings.findViewById(R.id.rl_sector).performClick();
        // The sector list arrives from a server call, so the test waits until the latest dialog
        // holds the sector group instead of reading it at once.
        assertTrue(device.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sectorgroup) != null, 10000));
        Dialog sectors = ShadowDialog.getLatestDialog();
        ViewGroup group = sectors.findViewById(R.id.sectorgroup);
        RadioButton kakinada = null;
        StringBuilder names = new StringBuilder();
        // Each button's text is appended with "*" after the checked one, so a single string
        // comparison checks the names, their order and which sector is preselected.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton b = (RadioButton) group.getChildAt(i);
            names.append(b.getText()).append(b.isChecked() ? "*" : "").append(';');
            if (b.getText().toString().equals("Kakinada")) {
                kakinada = b;
            }
        }
        assertEquals("All India;Chennai;Kakinada;Kochi;Visakhapatnam*;", names.toString());
        // The fetch time is read before the sector changes, so the assertion after submit proves
        // the change removes it.
        long fetched = prefs.getLong("pfztime", 0);
        assertTrue(fetched > 0);
        kakinada.performClick();
        sectors.findViewById(R.id.tv_lang_submit).performClick();
        // The button labelled Kakinada is stored as the code "KKD", while the row under it shows
        // the name.
        assertEquals("KKD", prefs.getString("SECTORSEL", ""));
        assertEquals("Kakinada", ((TextView) settings.findViewById(R.id.tv_sector_desc)).getText().toString());
        // With pfztime gone, the next home start has no fetch time for the old sector and must
        // fetch again.
        assertFalse(prefs.contains("pfztime"));

        // system Back stays; the screen's back button returns home, which fetches the new sector's PFZ
        settings.onBackPressed();
        // Idling lets any finish or activity start caused by the press happen before the check
        // that Settings is still current.
        device.idle();
        assertTrue(device.current() == settings);
        settings.findViewById(R.id.btn_settings_back).performClick();
        // A fresh HomeActivity is awaited because openSettings shows that home finishes when
        // Settings opens.
        HomeActivity home = device.waitFor(HomeActivity.class);
        // The marker position is compared with == on doubles, so the coordinates must arrive
        // exactly as given; the wait covers the PFZ fetch.
        MapView map = home.findViewById(R.id.mapView);
        // the pin of the new sector's landing centre (seed KKD01 Uppada)
        assertTrue(device.runUntil(() -> InformationSourceTest.markers(map).stream().anyMatch(m ->
                m.getPosition().getLatitude() == 17.0860 && m.getPosition().getLongitude() == 82.3330), 15000));
        // The fetch for the new sector stamps pfztime again.
        assertTrue(prefs.getLong("pfztime", 0) > 0);

        // the saved choices read back when Settings opens again; submitting the frequency unchanged keeps it
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        settings = device.waitFor(SettingsActivity.class);
        assertTrue(((CheckBox) settings.findViewById(R.id.check_auto_refresh)).isChecked());
        assertEquals("Kakinada", ((TextView) settings.findViewById(R.id.tv_sector_desc)).getText().toString());
        settings.findViewById(R.id.tv_refresh_freq_subtitle).performClick();
        freq = ShadowDialog.getLatestDialog();
        // On reopening, the dialog must check the saved index 2 rather than a default choice.
        assertTrue(((RadioButton) ((ViewGroup) freq.findViewById(R.id.radio_group_freq)).getChildAt(2)).isChecked());
        freq.findViewById(R.id.tv_freq_dialog_submit).performClick();
        // Submitting without touching the radio group must keep 2, so submit reads the checked
        // button and does not reset the value.
        assertEquals(2, prefs.getInt("refreshfreq", -1));
    }

    @Test
    public void chosenLanguageIsSavedAndAppliedWhenHomeOpens() {
        Device device = new Device();
        SharedPreferences prefs = device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE);
        SettingsActivity settings = openSettings(device, prefs);

        settings.findViewById(R.id.rl_language).performClick();
        Dialog languages = ShadowDialog.getLatestDialog();
        // Nothing in the language group is checked yet, so submit must refuse with a toast and
        // leave the dialog open.
        languages.findViewById(R.id.tv_lang_submit).performClick();
        assertEquals("Please select the language", ShadowToast.getTextOfLatestToast());
        assertTrue(languages.isShowing());

        ((ViewGroup) languages.findViewById(R.id.languages_group)).getChildAt(1).performClick();
        // The second child is saved as code "hi" and name "Hindi", and the row shows the name.
        languages.findViewById(R.id.tv_lang_submit).performClick();
        assertFalse(languages.isShowing());
        assertEquals("hi", prefs.getString("language", ""));
        assertEquals("Hindi", prefs.getString("languagename", ""));
        assertEquals("Hindi", ((TextView) settings.findViewById(R.id.tv_language_des)).getText().toString());

        // home applies the saved language when it opens (not only what Settings set in passing)
        Locale.setDefault(Locale.ENGLISH);
        // The default locale was put back to English just before, so the later "hi" checks pass
        // only if opening home sets it again from the stored choice.
        settings.findViewById(R.id.btn_settings_back).performClick();
        HomeActivity home = device.waitFor(HomeActivity.class);
        assertEquals("hi", Locale.getDefault().getLanguage());
        // Both the JVM default locale and the base context's configuration must change; the Hindi
        // drawer title shows the resources were reloaded too.
        assertEquals("hi", home.getBaseContext().getResources().getConfiguration().locale.getLanguage());
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals("सेटिंग्स", nav.getMenu().findItem(R.id.nav_settings).getTitle().toString());

        // English again brings the English drawer back
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        settings = device.waitFor(SettingsActivity.class);
        settings.findViewById(R.id.rl_language).performClick();
        languages = ShadowDialog.getLatestDialog();
        ((ViewGroup) languages.findViewById(R.id.languages_group)).getChildAt(0).performClick();
        // The first child is English, and the drawer title must read "Settings" again in the new
        // home.
        languages.findViewById(R.id.tv_lang_submit).performClick();
        settings.findViewById(R.id.btn_settings_back).performClick();
        home = device.waitFor(HomeActivity.class);
        nav = home.findViewById(R.id.nav_view);
        assertEquals("Settings", nav.getMenu().findItem(R.id.nav_settings).getTitle().toString());
    }

    /**
     * Reuses InformationSourceTest.signedInHome for the signed-in start and waits for the first
     * fetch to set pfztime. The isFinishing check shows Settings replaces home rather than sitting
     * above it, which is why the tests wait for a new HomeActivity after going back.
     */
    private static SettingsActivity openSettings(Device device, SharedPreferences prefs) {
        HomeActivity home = InformationSourceTest.signedInHome(device, prefs);
        device.runUntil(() -> prefs.getLong("pfztime", 0) > 0, 15000);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        SettingsActivity settings = device.waitFor(SettingsActivity.class);
        assertTrue(home.isFinishing());
        return settings;
    }

    @Test
    public void frequencyRowOpensByTouchWhileAutoRefreshIsOff() {
        Device device = new Device();
        SettingsActivity settings = device.launch(SettingsActivity.class);
        // a finger on the row's title, which has no listener of its own
        View row = settings.findViewById(R.id.rl_refresh_freq), title = settings.findViewById(R.id.tv_refresh_freq);
        // The tap lands at the title's centre, for example left 16 and width 200 give x 116; left
        // and top are in the title's parent's coordinates.
        float x = title.getLeft() + title.getWidth() / 2f, y = title.getTop() + title.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at one point make a tap that the title ignores, so the
        // row's own handling must open the dialog.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // View posts its click on ACTION_UP, so the looper must run before the dialog exists.
        device.idle();
        Dialog freq = ShadowDialog.getLatestDialog();
        // The dialog must be showing and hold the frequency group, so a different dialog would not
        // pass.
        assertTrue(freq != null && freq.isShowing() && freq.findViewById(R.id.radio_group_freq) != null);
    }
}
