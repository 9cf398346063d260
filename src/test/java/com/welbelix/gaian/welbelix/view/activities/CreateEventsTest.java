/*
 * Robolectric tests that open the event-creation screen from the signed-in events feed, attach a
 * picture from the gallery or a video from the camera through faked results from other apps, post
 * it, and then check two things: the card the feed shows and the event and file the backend
 * recorded. The helpers fall into two groups: openCreateEvents and newestCard drive the screens,
 * while newestEvent and mediaOf read Backend.state(). JUnit builds a new test object for each
 * test, so each test gets its own Device, and every helper works on that emulated phone.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.SignedInHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 reporting an event from the feed's add button, with a picture or a video, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CreateEventsTest {

    /**
     * One emulated phone per test, shared by every helper; its app, permissions, sdcard and record
     * of outgoing intents belong to this test.
     */
    private final Device device = new Device();

    /** Signed in, on the events feed (a push of type EVENT), then the add button. */
    private CreateEvents openCreateEvents() {
        HomeActivity home = SignedInHome.open(device, "EVENT");
        // The add view exists only once the home screen has built the events feed, so the click
        // waits for it instead of firing right after the screen opens.
        assertTrue(device.runUntil(() -> home.findViewById(R.id.tv_add_event) != null, 10000));
        home.findViewById(R.id.tv_add_event).performClick();
        return device.waitFor(CreateEvents.class);
    }

    /** The newest event's card on the feed that the app returns to. */
    private View newestCard() {
        HomeActivity home = device.waitFor(HomeActivity.class);
        assertTrue(device.runUntil(() -> {
            RecyclerView list = home.findViewById(R.id.recyclerView);
            // The test counts on the reloaded feed holding exactly two items after the post, with
            // the new event's card laid out as child 0; a smaller count keeps the wait polling
            // until its 10000 limit.
            return list != null && list.getChildCount() > 0 && list.getAdapter().getItemCount() == 2;
        }, 10000));
        return ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(0);
    }

    /** The event the server holds last, and the uploaded file that its URL names. */
    private static State.Media mediaOf(State.Event event) {
        // The event URL must start with the backend's base URL plus files/media/; the part after
        // that is the key into the media map, so base + "files/media/abc.png" gives the key
        // "abc.png".
        String prefix = Backend.start().baseUrl() + "files/media/";
        // The URL itself is the failure message, so a wrong URL shows up in the report.
        assertTrue(event.eventURL, event.eventURL.startsWith(prefix));
        return Backend.state().media.get(event.eventURL.substring(prefix.length()));
    }

    private static State.Event newestEvent() {
        // The events list is read in the order events were stored, so its last element is the most
        // recently created one.
        return Backend.state().events.get(Backend.state().events.size() - 1);
    }

    /** The screen of another app (gallery, camera) that the app opened last with the action. */
    private Intent opened(String action) {
        device.idle();
        // Idling first lets a pending startActivity reach the device's list of outgoing intents;
        // the last entry must carry the expected action.
        Intent request = device.outside.get(device.outside.size() - 1);
        assertEquals(action, request.getAction());
        return request;
    }

    private static void choose(String option) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        // The option is found by its label, so a change to the wording of the dialog items breaks
        // the lookup.
        shadowOf(dialog).clickOnItem(Arrays.asList(items).indexOf(option));
    }

    @Test
    public void pictureFromTheGalleryIsUploadedAndItsEventHeadsTheFeed() throws IOException {
        CreateEvents screen = openCreateEvents();
        View post = screen.findViewById(R.id.img_pro_save);
        // With nothing chosen yet, the checks run in order: the category first, then the file.
        post.performClick();
        assertEquals("Please Select Category", ShadowToast.getTextOfLatestToast());
        ((Spinner) screen.findViewById(R.id.spinner_category)).setSelection(2);
        device.idle();
        post.performClick();
        assertEquals("Please upload Image File", ShadowToast.getTextOfLatestToast());

        // A real PNG is placed in the camera folder, so the gallery URI resolves to actual bytes;
        // the upload is compared against these bytes at the end.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_20240101_0900.png");
        photo.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/seed/media/catch.png"), photo.toPath());
        screen.findViewById(R.id.rl_image).performClick(); // the first tap asks for the camera permission
        device.idle();
        screen.findViewById(R.id.rl_image).performClick();
        choose("Choose from Gallery");
        // Answers the gallery pick with RESULT_OK and a URI for the copied photo, as a gallery app
        // would.
        device.answer(opened(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(device.galleryPicture(photo)));
        assertEquals("IMG_20240101_0900.png", ((TextView) screen.findViewById(R.id.tv_upload_file_name)).getText().toString());
        post.performClick();

        View card = newestCard();
        assertEquals("Event Created Sucessfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Floods", ((TextView) card.findViewById(R.id.tv_info_status)).getText().toString());
        assertEquals("Ravi Kumar", ((TextView) card.findViewById(R.id.tv_info_name)).getText().toString());
        NetworkImageView picture = card.findViewById(R.id.img_info_weather_list);
        // The card's network image must end up holding a decoded bitmap wider than 100 pixels,
        // which an empty or missing drawable would not satisfy.
        assertTrue(device.runUntil(() -> picture.getDrawable() instanceof BitmapDrawable // served back from its URL
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > 100, 10000));
        State.Event event = newestEvent();
        assertEquals("Floods", event.eventTitle);
        assertEquals("9876543210", event.mobileNumber);
        // The backend keeps the latitude as the string form of the emulated device's latitude.
        assertEquals(String.valueOf(Device.latitude), event.lattitude);
        State.Media media = mediaOf(event);
        // The stored file name keeps the picked file's name after a prefix that ends in an
        // underscore.
        assertTrue(media.name.endsWith("_IMG_20240101_0900.png"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), media.data);
    }

    @Test
    public void videoFromTheCameraIsCompressedUploadedAndPlayedFromItsCard() throws IOException {
        // All permissions are granted up front, so unlike the picture test, the first tap on the
        // video row opens its dialog straight away.
        device.grantAll();
        CreateEvents screen = openCreateEvents();
        ((Spinner) screen.findViewById(R.id.spinner_category)).setSelection(3);
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/VID_20240101_0900.mp4");
        clip.getParentFile().mkdirs();
        // The clip is a few plain bytes rather than real video; whatever file the screen produces,
        // the upload is expected to carry exactly these bytes.
        Files.write(clip.toPath(), "ftyp mp4 recorded clip".getBytes("UTF-8"));
        screen.findViewById(R.id.rl_video).performClick();
        choose("Take Video");
        device.answer(opened(MediaStore.ACTION_VIDEO_CAPTURE), Activity.RESULT_OK, new Intent().setData(device.galleryVideo(clip)));
        TextView chosen = screen.findViewById(R.id.tv_upload_file_name);
        // The chosen file's name appears only after work that finishes later, so the test waits
        // for the .mp4 suffix before reading it.
        assertTrue(device.runUntil(() -> chosen.getText().toString().endsWith(".mp4"), 10000));
        assertTrue(chosen.getText().toString().startsWith("VIDEO_")); // the compressor's output
        screen.findViewById(R.id.img_pro_save).performClick();

        View card = newestCard();
        State.Event event = newestEvent();
        assertEquals("Fisheries", event.eventTitle);
        State.Media media = mediaOf(event);
        assertEquals("video/mp4", media.contentType);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), media.data);
        // A video card hides the picture view; the preview view opens the player instead.
        assertEquals(View.GONE, card.findViewById(R.id.img_info_weather_list).getVisibility());
        card.findViewById(R.id.video_preivew).performClick();
        ExoPlayerHLS player = device.waitFor(ExoPlayerHLS.class);
        // The player screen receives the event's stored URL and its title through the "url" and
        // "eventName" extras.
        assertEquals(event.eventURL, player.getIntent().getStringExtra("url"));
        assertEquals("Fisheries", player.getIntent().getStringExtra("eventName"));
    }
}
