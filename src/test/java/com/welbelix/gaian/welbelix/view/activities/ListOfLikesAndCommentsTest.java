/*
 * Drives the likes-and-comments screen from the events feed and from direct launches, and checks
 * both what the screen shows and what reaches the replacement server's state. card() waits for the
 * feed's first card. rows() flattens a list's adapter rows into one pipe-joined string, so each
 * assertion compares a single value. The main test relies on the Device held by the instance and
 * on each step settling before the next card() or waitFor call. failed() registers an HTML body as
 * the server's answer for a path before the screen is launched, so the failure is in place before
 * the request goes out.
 */
package com.welbelix.gaian.welbelix.view.activities;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.R;
import com.welbelix.gaian.welbelix.SignedInHome;
import com.welbelix.gaian.welbelix.utils.TransparentProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23 an event's likes and comments, and adding a comment, from the event's card against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ListOfLikesAndCommentsTest {

    /**
     * JUnit creates a new instance for each test method, so each test starts with its own Device.
     */
    private final Device device = new Device();

    /** The seed event's card on the events feed. */
    private View card() {
        HomeActivity home = device.waitFor(HomeActivity.class);
        // Polls until the feed's RecyclerView exists and has at least one child, failing the test
        // if the limit runs out first; the seed event is taken to be the first card.
        assertTrue(device.runUntil(() -> {
            RecyclerView list = home.findViewById(R.id.recyclerView);
            return list != null && list.getChildCount() > 0;
        }, 10000));
        // The list is looked up again here because the one inside the lambda is local to it.
        return ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(0);
    }

    private String rows(int listId) {
        ListView list = device.current().findViewById(listId);
        // The adapter is set only once the screen's data has arrived, so the test waits for it
        // before counting rows.
        assertTrue(device.runUntil(() -> list.getAdapter() != null, 10000));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built through the adapter with no recycled view, so rows outside the
            // visible area are included as well.
            View row = list.getAdapter().getView(i, null, list);
            // A comment row carries a name and a text, and a like row carries one number; each id
            // found is appended with a '|'. Two comments give "Sita Devi|Good catch today|Ravi
            // Kumar|Stay safe|".
            for (int id : new int[]{R.id.tvcommentmobilenumber, R.id.tv_cmnt_comment, R.id.tvlikedmobilenumber}) {
                if (row.findViewById(id) != null) {
                    out.append(((TextView) row.findViewById(id)).getText()).append('|');
                }
            }
        }
        return out.toString();
    }

    @Test
    public void commentIsRefusedEmptyThenAddedAndListedWithTheLikes() {
        SignedInHome.open(device, "EVENT");
        card().findViewById(R.id.img_comment).performClick();
        ListOfLikesAndComments screen = device.waitFor(ListOfLikesAndComments.class);
        // Done with an empty field must be refused with a toast before anything is posted.
        shadowOf(screen).clickMenuItem(R.id.done);
        assertEquals("Please Enter a Comment", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_new_comment)).setText("Stay safe");
        shadowOf(screen).clickMenuItem(R.id.done);

        // card() waits for the feed again, which is where the screen returns after the comment is
        // posted.
        View card = card();
        // Index 1 is the new comment, because the seed event holds exactly one comment at index 0.
        State.Comment added = Backend.state().event("e1").comments.get(1);
        assertEquals("Stay safe", added.comment);
        assertEquals("Ravi Kumar", added.mobileNumber); // the app sends the name in the field "mobile"
        // The card's own formatting, with no space before "comments" and one space after it.
        assertEquals("2comments ", ((TextView) card.findViewById(R.id.tv_comment_number)).getText().toString());
        card.findViewById(R.id.tv_comment_number).performClick();
        device.waitFor(ListOfLikesAndComments.class);
        assertEquals("Sita Devi|Good catch today|Ravi Kumar|Stay safe|", rows(R.id.lv_comments));

        // The test goes back to the feed so that the like counter on the same card can be opened.
        device.current().onBackPressed();
        card().findViewById(R.id.tv_like_number).performClick();
        device.waitFor(ListOfLikesAndComments.class);
        // The likes list reuses the lv_comments id, and each liker row shows only a mobile number.
        assertEquals("9123456780|", rows(R.id.lv_comments));
    }

    /** The screen in the mode given, opened on the seed event, once its request has failed and been told. */
    private ListOfLikesAndComments failed(String flag, String path) {
        // An HTML page in place of the expected JSON answer, so the screen's handling of the
        // response fails.
        Backend.answerOnce(path, "<html>Service Unavailable</html>");
        ListOfLikesAndComments screen = device.launch(new Intent(device.app, ListOfLikesAndComments.class)
                .putExtra("flag", flag).putExtra("eventId", "e1"));
        // In "addcomment" mode the request goes out only on Done, so the test types text and
        // presses it. In "listlikes" mode the load starts on opening.
        if (flag.equals("addcomment")) {
            ((EditText) screen.findViewById(R.id.et_new_comment)).setText("Stay safe");
            shadowOf(screen).clickMenuItem(R.id.done);
        }
        // The error toast marks that the failure has been handled; the loop checks that no
        // progress dialog is still showing afterwards.
        assertTrue(device.runUntil(() -> "Unable to process request now, please try later".equals(ShadowToast.getTextOfLatestToast()), 10000));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof TransparentProgressDialog && d.isShowing());
        }
        return screen;
    }

    @Test
    public void likesThatCannotBeLoadedAreTold() {
        failed("listlikes", "ws/mobile/events/e1");
    }

    @Test
    public void commentThatCannotBePostedIsToldAndKept() {
        ListOfLikesAndComments screen = failed("addcomment", "ws/mobile/events/e1/comments");
        // The typed comment stays in the field, and the server still holds only the seed comment.
        assertEquals("Stay safe", ((EditText) screen.findViewById(R.id.et_new_comment)).getText().toString());
        assertEquals(1, Backend.state().event("e1").comments.size());
    }
}
