package com.welbelix.gaian.welbelix;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;

import com.welbelix.gaian.welbelix.view.activities.HomeActivity;
import com.welbelix.gaian.welbelix.view.activities.Splashscreen;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in user of the seed's Visakhapatnam sector (or another) on the device, and what the user does on the
 * home screen: opens it from a push notification, picks drawer items, goes offline, taps map pins.
 */
public final class SignedInHome {
    public static final String PUSH_TYPE = "com.welbelix.gaian.welbelix.service.push_type";

    private SignedInHome() {
    }

    /** Taps a notification of the given push type: the app starts at Splashscreen and reaches HomeActivity. */
    public static HomeActivity open(Device device, String pushType) {
        return open(device, pushType, "VSP");
    }

    /** The same for a user who chose the sector (an id, or "AOI" for all India) before. */
    public static HomeActivity open(Device device, String pushType, String sector) {
        device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE).edit()
                .putString("usertype", "FISHERMAN").putString("mobile", "9876543210")
                .putString("name", "Ravi Kumar").putString("SECTORSEL", sector).commit();
        device.launch(new Intent(device.app, Splashscreen.class).putExtra(PUSH_TYPE, pushType));
        return device.waitFor(HomeActivity.class);
    }

    /** Picks the drawer item. */
    public static void drawer(Device device, HomeActivity home, int itemId) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        device.idle();
    }

    /** The fragment on the home screen once it is of the given class. */
    public static <T extends Fragment> T content(Device device, HomeActivity home, Class<T> cls) {
        device.runUntil(() -> cls.isInstance(home.getFragmentManager().findFragmentById(R.id.activity_main_content_fragment)), 10000);
        return cls.cast(home.getFragmentManager().findFragmentById(R.id.activity_main_content_fragment));
    }

    public static void offline(Device device) {
        ConnectivityManager cm = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The pin drawn at the position, or null. */
    public static Marker pinAt(MapView map, double lat, double lon) {
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && Math.abs(((Marker) o).getPosition().getLatitude() - lat) < 1e-6
                    && Math.abs(((Marker) o).getPosition().getLongitude() - lon) < 1e-6) {
                return (Marker) o;
            }
        }
        return null;
    }

    /** Whether the KML document of that name is drawn on the map. */
    public static boolean layer(MapView map, String name) {
        return layer(map.getOverlays(), name);
    }

    private static boolean layer(List<Overlay> overlays, String name) {
        for (Overlay o : overlays) {
            if (o instanceof FolderOverlay && (name.equals(((FolderOverlay) o).getName()) || layer(((FolderOverlay) o).getItems(), name))) {
                return true;
            }
        }
        return false;
    }

    /** The resource the pin's icon was made from. */
    public static int iconOf(Marker pin) throws ReflectiveOperationException {
        Field icon = Marker.class.getDeclaredField("mIcon");
        icon.setAccessible(true);
        return shadowOf((android.graphics.drawable.Drawable) icon.get(pin)).getCreatedFromResId();
    }

    /** Zooms in on the pin as a user would, and taps it. */
    public static void tap(Device device, MapView map, Marker pin) {
        map.getController().setZoom(14);
        map.getController().setCenter(pin.getPosition());
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        Projection pj = map.getProjection();
        Point p = pj.toPixels(pin.getPosition(), null);
        Rect screen = pj.getIntrinsicScreenRect();
        float x = p.x - screen.left, y = p.y - screen.top - 3;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        device.idle();
    }
}
