/*
 * Exercises affiliate registration on a simulated device: choosing a type from a spinner filled by
 * the server, attaching a document picture through the gallery, and saving. openAffiliate writes
 * signed-in preferences, opens the screen from the home drawer and waits until the type spinner
 * holds more than one entry. choose then selects a label by scanning the adapter. The tests check
 * the backend's user record and stored media after a successful save, the refusals for a missing
 * type or picture, the spinner's count, a denied camera permission, and the location prompt when
 * no provider is enabled.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33: registering as an affiliate with a document picture, from the drawer, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AffiliateActivityTest {

    /** Lakshmi, signed in, opens "Affiliate" in the drawer; the types come from the server. */
    private static AffiliateActivity openAffiliate(Device device) {
        // Writes the preferences that sign-in leaves, so HomeActivity starts as a signed-in
        // fisherman. The mobile written here is the key later used to find the user in the
        // backend.
        device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE).edit()
                .putString("usertype", "FISHERMAN").putString("mobile", "9000000001")
                .putString("name", "Lakshmi").putString("SECTORSEL", "VSP").commit();
        HomeActivity home = device.launch(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_affiliate, 0);
        AffiliateActivity screen = device.waitFor(AffiliateActivity.class);
        Spinner types = screen.findViewById(R.id.spinner_affiliate_type);
        // The screen is returned only after the adapter holds more than one entry, polled for up
        // to 10 seconds.
        device.runUntil(() -> types.getAdapter().getCount() > 1, 10000);
        return screen;
    }

    /**
     * Selects every index whose item equals the label, so with duplicates the last match wins. An
     * absent label leaves the selection unchanged. idle then lets the selection listener run.
     */
    private static void choose(Device device, Spinner spinner, String label) {
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(adapter.getItem(i))) spinner.setSelection(i);
        }
        device.idle();
    }

    @Test
    public void affiliateIsRegisteredWithTheUploadedDocumentAndShownNearby() throws Exception {
        Device device = new Device().grantAll();
        AffiliateActivity screen = openAffiliate(device);
        choose(device, screen.findViewById(R.id.spinner_affiliate_type), "NGO");

        // Attach: the picker asks for the camera, then offers camera or gallery; the gallery hands back a picture.
        screen.findViewById(R.id.rl_affliate_document).performClick();
        device.idle();
        // Item 1 of the chooser dialog is the gallery option. The pick intent it fires is recorded
        // in the device's outside list and read back just below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        device.idle();
        Intent pick = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The file is written to external storage so the URI from galleryPicture leads to real
        // bytes the screen can read and upload. The same bytes are later compared with what the
        // backend stored.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/licence.jpg");
        picture.getParentFile().mkdirs();
        byte[] bytes = "a picture of the NGO licence".getBytes("UTF-8");
        Files.write(picture.toPath(), bytes);
        // Answering the recorded pick with RESULT_OK and the picture's URI plays the gallery's
        // reply. The screen must then show the file's name.
        device.answer(pick, Activity.RESULT_OK, new Intent().setData(device.galleryPicture(picture)));
        assertEquals("licence.jpg", ((TextView) screen.findViewById(R.id.tv_upload_affliate_file_name)).getText().toString());

        screen.findViewById(R.id.img_pro_save).performClick();
        // The test treats the screen finishing as the end of the save and reads the backend only
        // after it.
        device.runUntil(screen::isFinishing, 10000);
        assertEquals("Affiliate Registered Sucessfully", ShadowToast.getTextOfLatestToast());
        State.User lakshmi = Backend.state().user("9000000001");
        assertTrue(lakshmi.affiliate);
        assertEquals("NGO", lakshmi.requestedAffiliateType);
        // The stored document URL must be the backend's media path followed by a key. Stripping
        // the prefix, e.g. baseUrl + "files/media/" + key, leaves the key used for the lookup
        // below.
        String prefix = Backend.start().baseUrl() + "files/media/";
        assertTrue(lakshmi.affiliateDocumentURL, lakshmi.affiliateDocumentURL.startsWith(prefix));
        State.Media document = Backend.state().media.get(lakshmi.affiliateDocumentURL.substring(prefix.length()));
        assertEquals("licence.jpg", document.originalName);
        assertArrayEquals(bytes, document.data);
        // The new affiliate must then appear among the affiliates shown nearby on the map.
        assertTrue(NearbyOnMap.affiliates(device).contains("Lakshmi"));
    }

    @Test
    public void noTypeOrNoPictureIsRefused() {
        Device device = new Device().grantAll();
        AffiliateActivity screen = openAffiliate(device);
        // The media count before saving; neither refusal may upload anything.
        int media = Backend.state().media.size();

        screen.findViewById(R.id.img_pro_save).performClick();
        // With no type chosen the refusal is immediate, so the toast is read without waiting.
        assertEquals("please select Affiliate Type", ShadowToast.getTextOfLatestToast());

        choose(device, screen.findViewById(R.id.spinner_affiliate_type), "HOSPITAL");
        screen.findViewById(R.id.img_pro_save).performClick();
        // The 500 ms run gives any upload wrongly started by the second click time to land before
        // the counts are compared.
        device.runUntil(() -> false, 500);
        assertEquals("please click on Browse select image", ShadowToast.getTextOfLatestToast());

        assertFalse(screen.isFinishing());
        assertEquals(media, Backend.state().media.size());
        // The backend's assistRequests list is also checked to stay empty after the refused saves.
        assertTrue(Backend.state().assistRequests.isEmpty());
    }

    @Test
    public void loadedTypesReachTheSpinner() {
        Spinner types = openAffiliate(new Device().grantAll()).findViewById(R.id.spinner_affiliate_type);
        // The spinner's own count must equal its adapter's, so the loaded types were set on this
        // spinner.
        assertEquals(types.getAdapter().getCount(), types.getCount());
    }

    @Test
    public void cameraRefusedForGoodIsNotAskedAgain() {
        // The device is made without grantAll, so the camera permission is not granted.
        AffiliateActivity screen = openAffiliate(new Device());
        // A denied camera result under request code 55 is fed straight to the screen; it must not
        // lead to any new permission request.
        screen.onRequestPermissionsResult(55, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(screen).getLastRequestedPermission());
    }

    /** Location is off: the document is uploaded, then the user is asked to turn location on. */
    @Test
    public void withoutAFixTheUserIsAskedForLocation() throws Exception {
        Device device = new Device().grantAll();
        LocationManager lm = (LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE);
        // GPS and network providers are both disabled, so no location fix can be obtained.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE).edit()
                .putString("usertype", "FISHERMAN").putString("mobile", "9000000001").putString("name", "Lakshmi").commit();
        // No SECTORSEL is stored, and the screen is launched directly rather than through the
        // drawer.
        AffiliateActivity screen = device.launch(AffiliateActivity.class);
        Spinner types = screen.findViewById(R.id.spinner_affiliate_type);
        device.runUntil(() -> types.getAdapter().getCount() > 1, 10000);
        choose(device, types, "NGO");
        screen.findViewById(R.id.rl_affliate_document).performClick();
        device.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        device.idle();
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/licence.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), "a picture".getBytes("UTF-8"));
        device.answer(device.outside.get(device.outside.size() - 1), Activity.RESULT_OK, new Intent().setData(device.galleryPicture(picture)));
        int media = Backend.state().media.size();

        screen.findViewById(R.id.img_pro_save).performClick();
        // The upload reaching the media store marks the first step as done. The extra 500 ms lets
        // the screen react to the missing fix before the dialog is read.
        device.runUntil(() -> Backend.state().media.size() > media, 10000);
        device.runUntil(() -> false, 500);
        assertEquals("Location settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(screen.isFinishing());
        // With no location the user must not be marked as an affiliate, even though the document
        // is already stored.
        assertFalse(Backend.state().user("9000000001").affiliate);
    }
}
