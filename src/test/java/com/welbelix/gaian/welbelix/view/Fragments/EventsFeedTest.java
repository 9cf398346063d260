/*
 * Exercises the events list of a signed-in home screen against the in-memory backend in three
 * ways: showing and toggling likes on the seed event, playing a chosen card's video, and rebinding
 * a recycled card to another event. Each test opens HomeActivity through SignedInHome and polls
 * the RecyclerView until rows are laid out. It then checks views inside a row and, where the app
 * writes back, the backend's State, which the tests also change directly before the screen opens.
 */
package com.welbelix.gaian.welbelix.view.Fragments;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.SignedInHome;
import com.welbelix.gaian.welbelix.view.activities.ExoPlayerHLS;
import com.welbelix.gaian.welbelix.view.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J22 the events feed, from the drawer of a signed-in user's home screen, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class EventsFeedTest {

    @Test
    public void feedShowsTheSeedEventAndALikeThenAnUnlikeReachTheServer() {
        Device device = new Device();
        HomeActivity home = SignedInHome.open(device, "Home");
        SignedInHome.drawer(device, home, R.id.nav_events);
        // Rows appear only after the feed request returns, so the check polls for up to 10 seconds
        // instead of reading the list at once.
        assertTrue(device.runUntil(() -> {
            RecyclerView list = home.findViewById(R.id.recyclerView);
            return list != null && list.getChildCount() > 0;
        }, 10000));
        View card = ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("Fisheries", text(card, R.id.tv_info_status));
        assertEquals("Lakshmi", text(card, R.id.tv_info_name));
        assertEquals("1 hrs ago", text(card, R.id.tv_info_date));
        // The expected strings keep the app's own spacing, such as the trailing space after a
        // singular count.
        assertEquals("1comment ", text(card, R.id.tv_comment_number));
        NetworkImageView picture = card.findViewById(R.id.img_info_weather_list);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The picture loads asynchronously, and the width above 100 pixels means a narrower
        // drawable does not count as loaded.
        assertTrue(device.runUntil(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > 100, 10000));
        assertEquals(View.GONE, card.findViewById(R.id.video_preivew).getVisibility());

        TextView likes = card.findViewById(R.id.tv_like_number);
        assertEquals("1like ", likes.getText().toString());
        // The first tap adds the signed-in user's like, taking the count from 1 to 2. The second
        // tap removes only that like, so the seed's other like stays and the count returns to 1.
        card.findViewById(R.id.img_like).performClick();
        assertTrue(device.runUntil(() -> likes.getText().toString().equals("2likes"), 10000));
        assertTrue(likedBy("9876543210"));
        card.findViewById(R.id.img_like).performClick();
        assertTrue(device.runUntil(() -> likes.getText().toString().equals("1like"), 10000));
        assertTrue(!likedBy("9876543210") && likedBy("9123456780"));
    }

    @Test
    public void eachVideoCardPlaysItsOwnVideo() {
        Device device = new Device();
        for (String clip : new String[]{"older.mp4", "newer.mp4"}) {
            State.Event event = new State.Event();
            event.id = clip;
            event.eventTitle = "General";
            event.eventURL = Backend.start().baseUrl() + "files/media/" + clip;
            // The older clip is two minutes old and the newer one minute old, so row 0 holds
            // newer.mp4, as the assertion below requires.
            event.createdOn = event.lastUpdated = System.currentTimeMillis() - (clip.equals("older.mp4") ? 120000 : 60000);
            Backend.state().events.add(event);
        }
        // No drawer step follows here; the list is expected to show for the EVENT argument alone.
        HomeActivity home = SignedInHome.open(device, "EVENT");
        assertTrue(device.runUntil(() -> {
            RecyclerView list = home.findViewById(R.id.recyclerView);
            return list != null && list.getChildCount() > 1;
        }, 10000));
        ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.video_preivew).performClick();
        ExoPlayerHLS player = device.waitFor(ExoPlayerHLS.class);
        assertEquals(Backend.start().baseUrl() + "files/media/newer.mp4", player.getIntent().getStringExtra("url"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCardReusedForAnEventWithoutLikesOrMediaShowsNoneOfTheFormerEvent() {
        Device device = new Device();
        State.Like mine = new State.Like();
        mine.likedBy = "9876543210";
        // The user's like makes the seed event's card show the liked state. The bare event has no
        // media URL and no likes, so rebinding to it shows whether any old view state is left
        // over.
        Backend.state().event("e1").likes.add(mine);
        State.Event bare = new State.Event();
        bare.id = "bare";
        bare.eventTitle = "General";
        bare.createdOn = bare.lastUpdated = System.currentTimeMillis() - 60000;
        Backend.state().events.add(bare);
        HomeActivity home = SignedInHome.open(device, "EVENT");
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertTrue(device.runUntil(() -> list.getChildCount() > 1, 10000));
        // Row 1 is the seed event, one hour old, because the bare event, one minute old, sits in
        // row 0.
        View card = list.getChildAt(1);
        assertEquals("liked", card.findViewById(R.id.img_like).getTag());
        assertEquals(View.VISIBLE, card.findViewById(R.id.img_info_weather_list).getVisibility());
        // the seed event's card is bound to the newer event, as the list does with a row scrolled away
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.getChildViewHolder(card), 0);
        assertEquals(View.GONE, card.findViewById(R.id.tv_like_number).getVisibility());
        assertEquals("unlike", card.findViewById(R.id.img_like).getTag());
        assertEquals(View.GONE, card.findViewById(R.id.img_info_weather_list).getVisibility());
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Returns false when the seed event's likes are empty or no entry has the given number.
     */
    private static boolean likedBy(String mobile) {
        for (State.Like like : Backend.state().event("e1").likes) {
            if (like.likedBy.equals(mobile)) {
                return true;
            }
        }
        return false;
    }
}
