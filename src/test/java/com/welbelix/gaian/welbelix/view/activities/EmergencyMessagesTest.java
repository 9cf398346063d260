/*
 * Robolectric tests for the three-screen emergency-message flow against the backend: composing a
 * message (type, text or audio, expiry, title), choosing delivery channels, then choosing
 * receivers; there are also tests for the audio library screen. An official is put in place by
 * writing the login's preferences and the backend token directly. Most tests end by reading the
 * single job the backend queued (sentJob) and comparing its fields with what was tapped. The
 * private helpers at the end do the user's taps on date, time and group pickers, and read labels
 * out of view trees by walking them recursively. One test swaps in a recorder shadow that fails
 * without its folder, and another calls the permission callback directly.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J30 compose and send an emergency message (EmergencyMessagesActivity, ChannelTypeMessages,
 * ChooseReceipent) and J31 the audio library, against the replacement server as the seed's
 * government official (Anita, whose user type may send emergency messages).
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyMessagesTest {

    /**
     * The title typed into the e-mail field and expected back as every job's title.
     */
    private static final String TITLE = "anita@example.com";

    /** Anita signed in (as a login leaves the prefs and the server's token), after the first start-up. */
    private static Device signedInOfficial() {
        // The backend maps the token to user id u3, and the preferences carry the same token and
        // id, so the app's calls are authorised as the user the jobs name in createdBy.
        Device device = new Device().grantAll();
        Backend.state().tokens.put("tok-anita", "u3");
        device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE).edit()
                .putString("usertype", "GOVT_OFFICIAL").putString("mobile", "9000000002").putString("useid", "u3")
                .putString("name", "Anita Rao").putString("accessToken", "tok-anita").commit();
        // Recordings are written under this folder; aRecordingThatCannotStartIsNotSent skips this
        // method, so its folder is missing.
        new File(Environment.getExternalStorageDirectory(), ".welbelix_conf").mkdirs();
        return device;
    }

    @Test
    public void textMessageFromTheDrawerGoesToAllSubscribers() {
        Device device = signedInOfficial();
        HomeActivity home = device.launch(HomeActivity.class);
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // The emergency item becomes visible only after the home screen has read the user type, so
        // the test polls for it for up to 15000.
        assertTrue("emergency item shown", device.runUntil(() -> drawer.findItem(R.id.emergency).isVisible(), 15000));
        drawer.performIdentifierAction(R.id.emergency, 0);

        EmergencyMessagesActivity compose = device.waitFor(EmergencyMessagesActivity.class);
        compose.findViewById(R.id.rtmylayout2).performClick();
        ((EditText) compose.findViewById(R.id.edttxtmessage)).setText("Cyclone: return to harbour");
        // Tomorrow at 09:30:00; the text shown on screen is returned and must equal the job's
        // expiresOn.
        String expires = expiry(device, compose, 1, 9, 30, 0);
        compose.findViewById(R.id.img_pro_save).performClick();

        ChannelTypeMessages channels = device.waitFor(ChannelTypeMessages.class);
        // For a text message the channels screen hides the OBD row; for audio it hides the SMS row
        // instead.
        assertEquals(View.GONE, channels.findViewById(R.id.rtobd).getVisibility());
        // Switches are tapped SMS then EMAIL, and the job's deliveryPlatform keeps that order.
        channels.findViewById(R.id.switchcompactsms).performClick();
        channels.findViewById(R.id.switchcompactemail).performClick();
        channels.findViewById(R.id.img_pro_save).performClick();

        ChooseReceipent receivers = device.waitFor(ChooseReceipent.class);
        // "All subscribers" gives disseminateTo ALL, and the backend fills receivers with every
        // subscriber number, two here, which matches the count in the toast.
        receivers.findViewById(R.id.rtallsubsc).performClick();
        receivers.findViewById(R.id.btnsubmit).performClick();

        State.Job job = sentJob(device);
        assertEquals("TEXT", job.messageType);
        assertEquals("Cyclone: return to harbour", job.message);
        assertEquals(TITLE, job.title);
        assertEquals(Arrays.asList("SMS", "EMAIL"), job.deliveryPlatform);
        assertEquals(expires, job.expiresOn);
        assertEquals("u3", job.createdBy);
        assertEquals("ALL", job.disseminateTo);
        assertEquals(Arrays.asList("9000000001", "9000000003"), job.receivers);
        assertEquals("Message queued for delivery to 2 recipient(s)", ShadowToast.getTextOfLatestToast());
        // After sending, the app stays on the receivers screen rather than going back.
        assertTrue(device.current() instanceof ChooseReceipent);
    }

    @Test
    public void recordedAudioIsUploadedThenSentToTheCheckedGroupServices() throws Exception {
        Device device = signedInOfficial();
        EmergencyMessagesActivity compose = device.launch(EmergencyMessagesActivity.class);
        compose.findViewById(R.id.rtmylayout3).performClick();
        compose.findViewById(R.id.record_button).performClick();
        // The first tap starts recording and the second stops it, which also names the file
        // Voice...wav.
        compose.findViewById(R.id.record_button).performClick();
        String name = text(compose, R.id.tv_audiofilename);
        assertTrue(name, name.matches("Voice.*\\.wav"));
        // Writes a recording of the given length at the path the screen chose; its bytes are
        // compared later with what the backend stored.
        File recorded = device.recording(new File(Environment.getExternalStorageDirectory(), ".welbelix_conf/audio/" + name), 42000);
        expiry(device, compose, 1, 8, 0, 0);
        compose.findViewById(R.id.img_pro_save).performClick();

        ChannelTypeMessages channels = device.waitFor(ChannelTypeMessages.class);
        assertEquals(View.GONE, channels.findViewById(R.id.rtsms).getVisibility());
        channels.findViewById(R.id.switchcompactobd).performClick();
        channels.findViewById(R.id.switchcompactmobileusers).performClick();
        channels.findViewById(R.id.img_pro_save).performClick();

        ChooseReceipent receivers = device.waitFor(ChooseReceipent.class);
        receivers.findViewById(R.id.rtgroup).performClick();
        View groups = dialogShowing(device, "Select Groups").getWindow().getDecorView();
        // The group dialog lists each group and service pair as a checkable label, in the
        // backend's order.
        assertEquals(Arrays.asList("Fishermen-PFZ", "Fishermen-TUNA", "Fishermen-OSF_FLC",
                "Coastal Officials-TEW", "Coastal Officials-OSF_SS", "Coastal Officials-OSF_HW"), texts(groups, CompoundButton.class));
        // Two services of the same group are picked, so groupPermissions should hold one group
        // entry with two services.
        withText(groups, "Fishermen-PFZ").performClick();
        withText(groups, "Fishermen-TUNA").performClick();
        withText(groups, "Select").performClick();
        device.idle();
        assertTrue(text(receivers, R.id.tvgroups).startsWith("Fishermen-"));
        receivers.findViewById(R.id.btnsubmit).performClick();

        State.Job job = sentJob(device);
        assertEquals("AUDIO", job.messageType);
        // The backend key is everything after the last slash of the job's content URI, so
        // ".../files/media/x.wav" gives "x.wav".
        String stored = job.contentURI.substring(job.contentURI.lastIndexOf('/') + 1);
        assertArrayEquals(Files.readAllBytes(recorded.toPath()), Backend.state().media.get(stored).data);
        assertEquals(TITLE, job.title);
        // The mobile-users switch shows up as PUSH, and the order follows the taps: OBD first,
        // then PUSH.
        assertEquals(Arrays.asList("OBD", "PUSH"), job.deliveryPlatform);
        assertEquals("TARGET", job.disseminateTo);
        assertEquals("Groups", job.disseminateToType);
        assertEquals(1, job.groupPermissions.getAsJsonArray().size());
        assertEquals("Fishermen", job.groupPermissions.getAsJsonArray().get(0).getAsJsonObject().get("group").getAsString());
        assertEquals(2, job.groupPermissions.getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("services").size());
        // The backend turns the two picked Fishermen services into the one subscriber number that
        // holds them.
        assertEquals(Arrays.asList("9000000001"), job.receivers);
    }

    @Test
    public void pickedContactsAreTheReceivers() {
        // Three phone contacts with differently formatted numbers; only two of them are picked.
        Device device = signedInOfficial()
                .addContact("Ravi Kumar", "98765 43210")
                .addContact("Kiran Reddy", "+91 90000 00003")
                .addContact("Office", "0891 2345678");
        EmergencyMessagesActivity compose = device.launch(EmergencyMessagesActivity.class);
        compose.findViewById(R.id.rtmylayout2).performClick();
        ((EditText) compose.findViewById(R.id.edttxtmessage)).setText("High waves tonight");
        expiry(device, compose, 0, 23, 59, 59);
        compose.findViewById(R.id.img_pro_save).performClick();
        ChannelTypeMessages channels = device.waitFor(ChannelTypeMessages.class);
        channels.findViewById(R.id.switchcompactsms).performClick();
        channels.findViewById(R.id.img_pro_save).performClick();

        ChooseReceipent receivers = device.waitFor(ChooseReceipent.class);
        receivers.findViewById(R.id.rtcontacts).performClick();
        ContactsReading contacts = device.waitFor(ContactsReading.class);
        View list = contacts.findViewById(R.id.contacts_list);
        // The contacts screen lists contacts sorted by name, not in the order they were added.
        assertEquals(Arrays.asList("Kiran Reddy", "Office", "Ravi Kumar"), texts(list, R.id.tv_name));
        row(list, "Kiran Reddy").findViewById(R.id.chb1).performClick();
        row(list, "Ravi Kumar").findViewById(R.id.chb1).performClick();
        contacts.findViewById(R.id.contacts_done).performClick();

        device.waitFor(ChooseReceipent.class);
        // The picked numbers are shown as typed in the contacts, joined by a comma with no space.
        assertEquals("+91 90000 00003,98765 43210", text(receivers, R.id.tvcontacts));
        receivers.findViewById(R.id.btnsubmit).performClick();

        State.Job job = sentJob(device);
        assertEquals("INDIVIDUAL", job.disseminateTo);
        // values, sms and obd keep the numbers exactly as written, while receivers holds them
        // reduced to ten digits, so "+91 90000 00003" becomes "9000000003".
        assertEquals(Arrays.asList("+91 90000 00003", "98765 43210"), job.values);
        assertEquals("+91 90000 00003,98765 43210", job.sms);
        assertEquals(job.sms, job.obd);
        assertEquals(Arrays.asList("9000000003", "9876543210"), job.receivers);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCheckedContactStaysCheckedWhenItsRowIsReused() {
        Device device = signedInOfficial().addContact("Kiran Reddy", "+91 90000 00003").addContact("Office", "0891 2345678");
        RecyclerView list = device.launch(ContactsReading.class).findViewById(R.id.contacts_list);
        device.idle();
        View kiran = row(list, "Kiran Reddy");
        // Check the first contact's box before its row is reused.
        kiran.findViewById(R.id.chb1).performClick();
        // the row is bound to another contact and back, as the list does when it is scrolled
        RecyclerView.ViewHolder holder = list.getChildViewHolder(kiran);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, 1);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, 0);
        // Binding position 1 and then 0 into the same holder imitates scrolling; the box is still
        // checked only if the adapter keeps the checked state apart from the row's view.
        assertTrue(((CheckBox) kiran.findViewById(R.id.chb1)).isChecked());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCheckedGroupServiceStaysPickedWhenItsRowIsReused() {
        Device device = signedInOfficial();
        ChooseReceipent receivers = device.launch(ChooseReceipent.class);
        receivers.findViewById(R.id.rtgroup).performClick();
        View groups = dialogShowing(device, "Select Groups").getWindow().getDecorView();
        // The chosen service's row is checked and then rebound to another position, as happens
        // when a list is scrolled.
        View pfz = withText(groups, "Fishermen-PFZ");
        pfz.performClick();
        RecyclerView list = groups.findViewById(R.id.recyclerView);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.findContainingViewHolder(pfz), 1);
        withText(groups, "Select").performClick();
        device.idle();
        // The pick survives the rebind, and the label lists each chosen service followed by a
        // space.
        assertEquals("Fishermen-PFZ ", text(receivers, R.id.tvgroups));
    }

    /** The refusals of the three screens, each shown while its field is wrong, in the order the screens check them. */
    @Test
    public void eachWrongFieldIsRefusedUntilItIsRight() {
        Device device = signedInOfficial();
        EmergencyMessagesActivity compose = device.launch(EmergencyMessagesActivity.class);
        View save = compose.findViewById(R.id.img_pro_save);
        save.performClick();
        // The compose screen checks these fields in turn: message type, message text, date, date
        // not in the past, time, and time later than now.
        assertEquals("please select atleast one message type", ShadowToast.getTextOfLatestToast());
        compose.findViewById(R.id.rtmylayout2).performClick();
        save.performClick();
        assertEquals("please enter the message", ShadowToast.getTextOfLatestToast());
        ((EditText) compose.findViewById(R.id.edttxtmessage)).setText("Storm surge");
        save.performClick();
        assertEquals("Please Select Date", ShadowToast.getTextOfLatestToast());
        // A date one day back is refused as earlier than today.
        pickDate(device, compose, -1);
        save.performClick();
        assertEquals("Please Select  currentDate", ShadowToast.getTextOfLatestToast());
        pickDate(device, compose, 0);
        save.performClick();
        assertEquals("Please Select  Time", ShadowToast.getTextOfLatestToast());
        // Midnight today is already past, so it fails the check against the current time.
        pickTime(device, compose, 0, 0, 0);
        save.performClick();
        assertEquals("Please Select  currentTime", ShadowToast.getTextOfLatestToast());

        // a later day may expire at an earlier time of day; the title (e-mail) is still required
        pickDate(device, compose, 1);
        // The empty title is refused by an error on the field rather than a toast, so the toast
        // count has to stay the same.
        int toasts = ShadowToast.shownToastCount();
        save.performClick();
        device.idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("required", ((EditText) compose.findViewById(R.id.edt_emaergemail)).getError().toString());
        assertTrue(device.current() instanceof EmergencyMessagesActivity);
        // With the title in place but the audio type chosen and nothing recorded, the audio is
        // demanded.
        compose.findViewById(R.id.rtmylayout3).performClick();
        ((EditText) compose.findViewById(R.id.edt_emaergemail)).setText(TITLE);
        save.performClick();
        assertEquals("please capture the audio", ShadowToast.getTextOfLatestToast());
        // The text type is picked again and its message retyped, and then compose moves on.
        compose.findViewById(R.id.rtmylayout2).performClick();
        ((EditText) compose.findViewById(R.id.edttxtmessage)).setText("Storm surge");
        save.performClick();

        ChannelTypeMessages channels = device.waitFor(ChannelTypeMessages.class);
        // With no switch on, the channels screen refuses to continue.
        channels.findViewById(R.id.img_pro_save).performClick();
        assertEquals("please select any one platform", ShadowToast.getTextOfLatestToast());
        channels.findViewById(R.id.switchcompactmobileusers).performClick();
        channels.findViewById(R.id.img_pro_save).performClick();

        ChooseReceipent receivers = device.waitFor(ChooseReceipent.class);
        receivers.findViewById(R.id.rtgroup).performClick();
        Dialog groups = dialogShowing(device, "Select Groups");
        withText(groups.getWindow().getDecorView(), "Select").performClick();
        // Confirming the group dialog with nothing checked is refused, the dialog stays open and
        // no job reaches the backend.
        assertEquals("please select groups", ShadowToast.getTextOfLatestToast());
        assertTrue(groups.isShowing());
        assertTrue(Backend.state().jobs.isEmpty());
    }

    @Test
    public void libraryListsRecordingsWithDurationsDeletesOnConfirmAndReturnsThePick() throws Exception {
        Device device = signedInOfficial();
        File audio = new File(Environment.getExternalStorageDirectory(), ".welbelix_conf/audio");
        // The lengths are read as milliseconds: 125000 shows as "Duration :2:5" and 61000 as
        // "Duration :1:1", minutes then seconds with no zero padding.
        device.recording(new File(audio, "Voice01Jan2025093000.wav"), 125000);
        File old = device.recording(new File(audio, "Voice02Jan2025101500.wav"), 61000);
        EmergencyMessagesActivity compose = device.launch(EmergencyMessagesActivity.class);
        compose.findViewById(R.id.rtmylayout3).performClick();
        compose.findViewById(R.id.tvlibrary).performClick();

        AudioLibrary library = device.waitFor(AudioLibrary.class);
        View list = library.findViewById(R.id.adrecycleview);
        assertEquals(2, texts(list, R.id.audiofilename).size());
        assertEquals("Duration :1:1", ((TextView) row(list, old.getName()).findViewById(R.id.audioduration)).getText().toString());
        assertEquals("Duration :2:5", ((TextView) row(list, "Voice01Jan2025093000.wav").findViewById(R.id.audioduration)).getText().toString());

        // Deleting asks for confirmation first; only the positive button removes the file and its
        // row.
        row(list, old.getName()).findViewById(R.id.btn_deleteAudio).performClick();
        AlertDialog confirm = latest(AlertDialog.class);
        assertEquals("Are you sure,to delete the File", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.idle();
        assertFalse(old.exists());
        assertEquals(Arrays.asList("Voice01Jan2025093000.wav"), texts(list, R.id.audiofilename));

        // Tapping a row sends its file name back to the compose screen, which shows it.
        row(list, "Voice01Jan2025093000.wav").findViewById(R.id.ltaudio).performClick();
        device.waitFor(EmergencyMessagesActivity.class);
        assertEquals("Voice01Jan2025093000.wav", text(compose, R.id.tv_audiofilename));
        assertEquals(View.VISIBLE, compose.findViewById(R.id.tv_audiofilename).getVisibility());
    }

    /**
     * When groups and then contacts are picked, the contacts win: the job goes to individuals with
     * an empty disseminateToType.
     */
    @Test
    public void contactsPickedAfterGroupsAreSentWithoutTheGroups() {
        Device device = signedInOfficial().addContact("Ravi Kumar", "98765 43210");
        ChooseReceipent receivers = receivers(device, "TEXT", "High waves tonight");
        pickGroupService(device, "Fishermen-PFZ");
        pickContact(device, receivers, "Ravi Kumar");
        receivers.findViewById(R.id.btnsubmit).performClick();
        State.Job job = sentJob(device);
        assertEquals("INDIVIDUAL", job.disseminateTo);
        assertEquals("", job.disseminateToType);
    }

    /**
     * When contacts and then groups are picked, the groups win: the job goes to a target, with
     * empty values and an empty sms.
     */
    @Test
    public void groupsChosenAfterContactsAreSentWithoutTheNumbers() {
        Device device = signedInOfficial().addContact("Ravi Kumar", "98765 43210");
        ChooseReceipent receivers = receivers(device, "TEXT", "High waves tonight");
        pickContact(device, receivers, "Ravi Kumar");
        pickGroupService(device, "Fishermen-PFZ");
        receivers.findViewById(R.id.btnsubmit).performClick();
        State.Job job = sentJob(device);
        assertEquals("TARGET", job.disseminateTo);
        assertEquals(new ArrayList<String>(), job.values);
        assertEquals("", job.sms);
    }

    @Test
    public void aRefusedAudioUploadIsShown() throws Exception {
        Device device = signedInOfficial();
        // A zero-byte file given as the audio message, which the backend refuses with "file is
        // required".
        File empty = new File(Environment.getExternalStorageDirectory(), ".welbelix_conf/empty.wav");
        empty.createNewFile();
        ChooseReceipent receivers = receivers(device, "AUDIO", empty.getPath());
        receivers.findViewById(R.id.rtallsubsc).performClick();
        receivers.findViewById(R.id.btnsubmit).performClick();
        assertTrue(device.runUntil(() -> "file is required".equals(ShadowToast.getTextOfLatestToast()), 15000));
    }

    @Test
    public void stoppedPlaybackReleasesItsPlayer() throws Exception {
        Device device = signedInOfficial();
        EmergencyMessagesActivity compose = device.launch(EmergencyMessagesActivity.class);
        compose.findViewById(R.id.rtmylayout3).performClick();
        compose.findViewById(R.id.record_button).performClick();
        compose.findViewById(R.id.record_button).performClick();
        // The shadow player can prepare only a source it knows, so the freshly recorded path is
        // registered with a duration of 1000 and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/.welbelix_conf/audio/" + text(compose, R.id.tv_audiofilename)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        compose.findViewById(R.id.play_button).performClick();
        // The player is private to the activity, so reflection reads it to follow its state.
        Field field = EmergencyMessagesActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(compose);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // The second tap on play stops playback, and the player must end in END, meaning it was
        // released, not just paused.
        compose.findViewById(R.id.play_button).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aRecordingStaysTheMessageWhenTheLibraryIsLeftWithoutAPick() {
        Device device = signedInOfficial();
        EmergencyMessagesActivity compose = device.launch(EmergencyMessagesActivity.class);
        compose.findViewById(R.id.rtmylayout3).performClick();
        compose.findViewById(R.id.record_button).performClick();
        compose.findViewById(R.id.record_button).performClick();
        String name = text(compose, R.id.tv_audiofilename);
        compose.findViewById(R.id.tvlibrary).performClick();
        // Leaving the library with back, without a pick, has to keep the recording just made.
        device.waitFor(AudioLibrary.class).onBackPressed();
        device.waitFor(EmergencyMessagesActivity.class);
        expiry(device, compose, 1, 8, 0, 0);
        compose.findViewById(R.id.img_pro_save).performClick();
        String message = device.waitFor(ChannelTypeMessages.class).getIntent().getStringExtra("message");
        // The message passed to the channels screen is the recording's path, ending in /audio/ and
        // its name.
        assertTrue(message, message.endsWith("/audio/" + name));
    }

    /** A microphone recorder that, as a device's does, cannot prepare a file in a missing folder. */
    @Implements(MediaRecorder.class)
    public static class RecorderNeedingItsFolder extends ShadowMediaRecorder {
        /**
         * Fails the way a device does when the output file's folder does not exist, and otherwise
         * prepares as usual.
         */
        @Implementation
        @Override
        protected void prepare() {
            if (!new File(getOutputPath()).getParentFile().isDirectory()) {
                // prepare() declares no checked exception, so raise throws the IOException as if
                // it were a RuntimeException.
                RecorderNeedingItsFolder.<RuntimeException>raise(new IOException(getOutputPath() + ": open failed: ENOENT"));
            }
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        private static <E extends Exception> void raise(Exception e) throws E {
            throw (E) e;
        }
    }

    /** Without its folder on the sdcard nothing is recorded, so there is no audio to send. */
    @Test
    @Config(shadows = RecorderNeedingItsFolder.class)
    public void aRecordingThatCannotStartIsNotSent() {
        // No signed-in setup here, so the recordings folder does not exist and the recorder's
        // prepare fails.
        Device device = new Device().grantAll();
        EmergencyMessagesActivity compose = device.launch(EmergencyMessagesActivity.class);
        compose.findViewById(R.id.rtmylayout3).performClick();
        compose.findViewById(R.id.record_button).performClick();
        // The label still offers to start, which shows that the failed start did not switch the
        // screen into recording.
        assertEquals("Start Recording", text(compose, R.id.tv_record));
        compose.findViewById(R.id.record_button).performClick();
        expiry(device, compose, 1, 8, 0, 0);
        compose.findViewById(R.id.img_pro_save).performClick();
        assertEquals("please capture the audio", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPermissionDeniedForGoodIsNotAskedForAgain() {
        Device device = new Device().grantAll();
        EmergencyMessagesActivity compose = device.launch(EmergencyMessagesActivity.class);
        // Once audio recording is denied for good, the screen must not ask for any permission
        // again.
        shadowOf(device.app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Calls the result callback directly, with two results where the second is denied, instead
        // of going through a real request.
        compose.onRequestPermissionsResult(compose.PERMISSION_ALL, compose.PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(compose).getLastRequestedPermission());
    }

    // ---- the user's taps on the pickers, and reading the screens ----

    /** Picks the expiry day (today + days) and time, types the e-mail; returns "yyyy-MM-dd HH:mm:ss". */
    private static String expiry(Device device, EmergencyMessagesActivity compose, int days, int h, int m, int s) {
        ((EditText) compose.findViewById(R.id.edt_emaergemail)).setText(TITLE);
        // Blank the e-mail field as expiry itself types it; these two pickers set the day and the
        // time of day.
        pickDate(device, compose, days);
        pickTime(device, compose, h, m, s);
        return text(compose, R.id.tvdate) + " " + text(compose, R.id.tvtime);
    }

    /**
     * Moves today's date by days through Calendar, so the month and year roll over when needed; a
     * negative value picks a past day.
     */
    private static void pickDate(Device device, EmergencyMessagesActivity compose, int days) {
        compose.findViewById(R.id.tvdate).performClick();
        device.idle();
        DatePickerDialog dialog = latest(DatePickerDialog.class);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Idling after OK lets the dialog's listener write the chosen date into the date field
        // before anyone reads it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.idle();
    }

    /** The picker last shown: the home screen behind may show its progress dialog meanwhile. */
    private static <T extends Dialog> T latest(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search runs from the newest shown dialog backwards, so an earlier dialog of the same
        // type is passed over.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return type.cast(shown.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * Takes the first three number pickers in view-tree order as hour, minute and second, so hms
     * must hold at least three values.
     */
    private static void pickTime(Device device, EmergencyMessagesActivity compose, int... hms) {
        compose.findViewById(R.id.tvtime).performClick();
        device.idle();
        android.app.AlertDialog dialog = latest(MyTimePickerDialog.class);
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), NumberPicker.class, pickers);
        for (int i = 0; i < 3; i++) {
            pickers.get(i).setValue(hms[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.idle();
    }

    private static Dialog dialogShowing(Device device, String text) {
        // A one-element array holds the match, because the polling lambda can only capture
        // variables that are effectively final.
        Dialog[] found = new Dialog[1];
        assertTrue("dialog " + text, device.runUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // A dialog counts only while it is showing and only if some label in it equals the
                // text exactly.
                if (d.isShowing() && texts(d.getWindow().getDecorView(), TextView.class).contains(text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        }, 10000));
        return found[0];
    }

    private static State.Job sentJob(Device device) {
        // Waits for the backend to hold a job and for the app's queued toast, so the job is read
        // only after the app has finished sending.
        assertTrue("job sent; toast " + ShadowToast.getTextOfLatestToast(),
                device.runUntil(() -> !Backend.state().jobs.isEmpty() && ShadowToast.getTextOfLatestToast() != null
                        && ShadowToast.getTextOfLatestToast().startsWith("Message queued"), 15000));
        // Exactly one job is expected; a second send, or a job left over, fails here.
        assertEquals(1, Backend.state().jobs.size());
        return Backend.state().jobs.get(0);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, with the parent added before its children, so results follow the on-screen tree
     * order.
     */
    private static <T extends View> void collect(View view, Class<T> cls, List<T> out) {
        if (cls.isInstance(view)) {
            out.add(cls.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cls, out);
            }
        }
    }

    /**
     * Collects every TextView and then keeps those of cls, so passing CompoundButton.class returns
     * only the labels of checkable views.
     */
    private static List<String> texts(View root, Class<? extends TextView> cls) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        List<String> out = new ArrayList<>();
        for (TextView v : views) {
            if (cls.isInstance(v)) {
                out.add(v.getText().toString());
            }
        }
        return out;
    }

    /**
     * Reads one label per child that is currently laid out, not per adapter item; a row without
     * the id fails on the cast.
     */
    private static List<String> texts(View list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            out.add(((TextView) ((ViewGroup) list).getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /**
     * Returns the first view, in depth-first order, whose text matches exactly.
     */
    private static View withText(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        for (TextView v : views) {
            if (v.getText().toString().equals(text)) {
                return v;
            }
        }
        throw new AssertionError("no view with text " + text);
    }

    /** The list row that shows the text. */
    private static View row(View list, String text) {
        // Returns the list's direct child that contains the label, so its other views such as the
        // checkbox can be reached from it.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            List<TextView> views = new ArrayList<>();
            collect(row, TextView.class, views);
            for (TextView v : views) {
                if (v.getText().toString().equals(text)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** The receivers screen as the channels screen opens it, for an SMS message. */
    private static ChooseReceipent receivers(Device device, String type, String message) {
        // Opens the receivers screen directly with the extras the channels screen would pass, and
        // an expiry far in the future so it never counts as past.
        return device.launch(new Intent(device.app, ChooseReceipent.class)
                .putStringArrayListExtra("chanels", new ArrayList<>(Arrays.asList("SMS")))
                .putExtra("messagetype", type).putExtra("message", message)
                .putExtra("expiredate", "2099-01-01 08:00:00").putExtra("title", TITLE));
    }

    private static void pickContact(Device device, ChooseReceipent receivers, String name) {
        // Checks one contact and confirms, then waits until the receivers screen is in front
        // again.
        receivers.findViewById(R.id.rtcontacts).performClick();
        ContactsReading contacts = device.waitFor(ContactsReading.class);
        row(contacts.findViewById(R.id.contacts_list), name).findViewById(R.id.chb1).performClick();
        contacts.findViewById(R.id.contacts_done).performClick();
        device.waitFor(ChooseReceipent.class);
    }

    private static void pickGroupService(Device device, String groupService) {
        // Uses whichever screen is in front, so it works right after pickContact has returned
        // there.
        device.current().findViewById(R.id.rtgroup).performClick();
        View groups = dialogShowing(device, "Select Groups").getWindow().getDecorView();
        withText(groups, groupService).performClick();
        withText(groups, "Select").performClick();
        device.idle();
    }
}
