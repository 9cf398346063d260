package com.welbelix.gaian.welbelix;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part, played under Robolectric for the start command and the job tests: it starts the
 * activities and services that the app asks the system for, hands results back, grants the permissions
 * that the app asks for as a user would, gives the GPS a fix, holds the phone's contacts, sound recordings and
 * gallery, and runs the main looper while the app works.
 */
public class Device {

    /** The fix that the device's GPS reports: inside the seed's first sector. */
    public static double latitude = 17.6868, longitude = 83.2185;

    static {
        // On a device the VM is Dalvik: Retrofit and OkHttp then deliver their callbacks on the main looper.
        System.setProperty("java.vm.name", "Dalvik");
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Object, Boolean> answered = new IdentityHashMap<>();
    /** Intents the app sent to other apps (gallery, camera, dialer, settings), oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    private Gallery gallery;
    /** The test's device, whose requests finish when the test ends (TestWelbelix). */
    private static Device current;
    /** The app's AsyncTasks (the KML downloads among them) not yet done, their result posted. */
    private static final AtomicInteger tasks = new AtomicInteger();

    /** A new device with an empty sdcard, the replacement server started afresh, and a GPS fix. */
    public Device() {
        current = this;
        // AsyncTasks run one after another as on a device, counted until their result is posted
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
        Backend.start();
        Backend.reset();
        File sdcard = new File("target/device-sdcard");
        delete(sdcard);
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath().toAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // On a device the app's working directory is "/", where mnt/sdcard is the sdcard: a path that the
        // app names relative to it (mnt/sdcard/DCIM) lands on this device's sdcard too.
        Path mnt = Paths.get("mnt", "sdcard");
        try {
            if (!Files.exists(mnt, LinkOption.NOFOLLOW_LINKS)) {
                Files.createDirectories(mnt.getParent());
                Files.createSymbolicLink(mnt, sdcard.toPath().toAbsolutePath());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
        // The phone's default notification sound, which its media player can open.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app,
                android.provider.Settings.System.DEFAULT_NOTIFICATION_URI), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Grants the app's permissions up front, as a user who has answered every request. */
    public Device grantAll() {
        try {
            String[] requested = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(requested);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** A contact in the phone's contacts provider, as the contacts app would have saved it. */
    public Device addContact(String name, String number) {
        if (contacts == null) {
            contacts = new Contacts();
            ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
        }
        contacts.rows.add(new String[]{name, number});
        return this;
    }

    /**
     * The sound file that the microphone recording (MediaRecorder) leaves at the path, with its
     * length in milliseconds as the media framework reads it (MediaMetadataRetriever).
     */
    public File recording(File file, long millis) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("RIFF recorded sound " + file.getName()).getBytes("UTF-8"));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(file.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        return file;
    }

    private Contacts contacts;

    /** A provider of the device's that the app only reads. */
    private abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's contacts provider: one phone number per contact, sorted by name. */
    private static final class Contacts extends ReadOnlyProvider {
        final List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String[] columns = projection != null ? projection : new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            MatrixCursor cursor = new MatrixCursor(columns);
            List<String[]> sorted = new ArrayList<>(rows);
            sorted.sort(Comparator.comparing((String[] row) -> row[0]));
            for (String[] row : sorted) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = columns[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? row[1]
                            : columns[i].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? row[0] : null;
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    /** Starts the activity as the launcher would, and runs until it has settled. */
    public <T extends Activity> T launch(Class<T> cls) {
        return launch(new Intent(app, cls));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) {
        start(intent);
        idle();
        return (T) current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and does the system's part until the condition holds or the time is up. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            // the device's clock moves on while the user waits: what the app posts with a delay comes due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Runs the test's device until none of the app's requests is in flight (Retrofit's calls, Volley's
     * requests, the AsyncTasks and IntentServices that download KML files) and the main looper has
     * handled their answers, so that none lands in the next test.
     */
    static void finishRequests() {
        Device device = current;
        current = null;
        if (device == null) {
            return;
        }
        BooleanSupplier answered = () -> inFlight() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        do {
            if (!device.runUntil(answered, 30000)) {
                throw new AssertionError(inFlight() + " requests of the app's were still in flight at the test's end");
            }
            // Volley's image loader hands its answers to the views in a batch, 100 ms after the first
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (!answered.getAsBoolean());
    }

    private static int inFlight() {
        int n = tasks.get() + ShadowVolleyQueue.inFlight.get();
        synchronized (ShadowOkHttpDispatcher.used) {
            for (okhttp3.Dispatcher dispatcher : ShadowOkHttpDispatcher.used) {
                n += dispatcher.runningCallsCount() + dispatcher.queuedCallsCount();
            }
        }
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && !shadowOf(looper).isIdle()) {
                n++;
            }
        }
        return n;
    }

    /** Runs until the given activity is on top. */
    public <T extends Activity> T waitFor(Class<T> cls) {
        runUntil(() -> cls.isInstance(current()), 15000);
        if (!cls.isInstance(current())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but the screen is "
                    + (current() == null ? "none" : current().getClass().getSimpleName() + ": " + texts()));
        }
        return cls.cast(current());
    }

    /** Runs the main looper until it has nothing more to do now, doing the system's part in between. */
    public void idle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!system()) {
                return;
            }
        }
    }

    private boolean system() {
        boolean acted = false;
        Activity top = current();
        if (top != null && !top.isFinishing()) {
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && !answered.containsKey(request)) {
                answered.put(request, true);
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                acted = true;
            }
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            runService(service);
            acted = true;
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                outside.add(next);
                continue;
            }
            start(next);
            acted = true;
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Activity parent = stack.peek().get();
                ShadowActivity child = shadowOf(done.get());
                try {
                    shadowOf(parent).receiveResult(done.get().getIntent(), child.getResultCode(), child.getResultIntent());
                } catch (RuntimeException notForResult) {
                    // the finished screen was not started for a result
                }
                stack.peek().restart().resume();
            }
            acted = true;
        }
        return acted;
    }

    /** Another app's answer (e.g. the gallery's pick) to the request the screen on top made of it. */
    public void answer(Intent request, int resultCode, Intent data) {
        shadowOf(current()).receiveResult(request, resultCode, data);
        idle();
    }

    /** Puts the picture in the device's gallery (MediaStore) and gives the content URI the gallery hands back. */
    public Uri galleryPicture(File picture) {
        return gallery(picture, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /** Puts the video in the device's gallery, as the camera app saves a recording, and gives its content URI. */
    public Uri galleryVideo(File video) {
        return gallery(video, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    private Uri gallery(File file, Uri kind) {
        if (gallery == null) {
            gallery = new Gallery();
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            gallery.attachInfo(app, info);
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        }
        gallery.files.add(file.getAbsolutePath());
        return Uri.withAppendedPath(kind, String.valueOf(gallery.files.size()));
    }

    /** The device's media store: answers the file path (DATA column) of a picture or video URI, and its content. */
    private static final class Gallery extends ReadOnlyProvider {
        final List<String> files = new ArrayList<>();

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            File file = new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{MediaStore.Images.Media.DATA});
            int id = Integer.parseInt(uri.getLastPathSegment());
            if (id >= 1 && id <= files.size()) {
                Object[] row = new Object[cursor.getColumnCount()];
                row[cursor.getColumnIndex(MediaStore.Images.Media.DATA)] = files.get(id - 1);
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        ComponentName component = intent.getComponent();
        try {
            Class<?> cls = Class.forName(component.getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts shown on the screen on top, in the order of its views. */
    public String texts() {
        Activity top = current();
        StringBuilder out = new StringBuilder();
        if (top != null) {
            collect(top.getWindow().getDecorView(), out);
        }
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Saves a PNG of the screen on top. */
    public void screenshot(File png) throws IOException {
        View root = current().getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
