/*
 * Part of the stand-in for the app's backend server (which can't be had): crowd-sourced events,
 * their likes (one per mobile) and comments. Event media are files uploaded with ws/media/upload.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class EventsApi {
    private final Backend b;

    EventsApi(Backend b) {
        this.b = b;
    }

    void routes(Router r) {
        r.get("ws/mobile/events", this::list);
        r.post("ws/mobile/events", this::create);
        r.get("ws/mobile/events/{eventId}", this::one);
        r.post("ws/mobile/events/{eventId}/comments", this::comment);
        r.post("ws/mobile/events/{eventId}/like/{mobile}", x -> like(x, true));
        r.post("ws/mobile/events/{eventId}/unlike/{mobile}", x -> like(x, false));
    }

    /** createdOn in seconds (the feed reads it with getInt), lastUpdated in ms. */
    private JsonObject json(State.Event e) {
        List<Object> likes = new ArrayList<>();
        for (State.Like l : e.likes) likes.add(Json.obj("likedBy", l.likedBy, "createdOn", String.valueOf(l.createdOn)));
        List<Object> comments = new ArrayList<>();
        for (State.Comment c : e.comments) {
            comments.add(Json.obj("comment", c.comment, "commentedBy", c.commentedBy,
                    "commentedOn", String.valueOf(c.commentedOn), "mobileNumber", c.mobileNumber));
        }
        String url = e.eventURL.isEmpty() && e.media != null ? b.url("files/media/" + e.media) : e.eventURL;
        return Json.obj("id", e.id, "eventTitle", e.eventTitle, "eventURL", url,
                "createdOn", e.createdOn / 1000, "lastUpdated", e.lastUpdated,
                "mobileNumber", e.mobileNumber, "createdBy", e.createdBy, "location", e.location,
                "lattitude", e.lattitude, "longitude", e.longitude, "likes", likes, "comments", comments);
    }

    /** Newest first. */
    private Reply list(Req r) {
        List<State.Event> events = new ArrayList<>(b.state.events);
        events.sort(Comparator.comparingLong((State.Event e) -> e.createdOn).reversed());
        List<Object> data = new ArrayList<>();
        for (State.Event e : events) data.add(json(e));
        if (data.isEmpty()) return Reply.of(200, 1, "No events found", "data", data);
        return Reply.ok("ok", "data", data);
    }

    private Reply create(Req r) {
        State s = b.state;
        State.User u = s.user(r.fs("mobile"));
        if (u == null) return Reply.reg(200, 1, "User not found");
        if (r.fs("eventTitle").isEmpty()) return Reply.reg(200, 1, "Please select the category");
        String url = r.fs("eventURL");
        if (url.isEmpty()) return Reply.reg(200, 1, "eventURL is required");
        String prefix = b.url("files/media/");
        if (!url.startsWith(prefix) || !s.media.containsKey(url.substring(prefix.length()))) {
            return Reply.reg(200, 1, "eventURL is not an uploaded file");
        }
        State.Event e = new State.Event();
        e.id = s.nextId("e");
        e.eventTitle = r.fs("eventTitle");
        e.eventURL = url;
        e.createdBy = r.fs("createdBy").isEmpty() ? u.name : r.fs("createdBy");
        e.mobileNumber = u.number;
        e.lattitude = r.fs("lattitude");
        e.longitude = r.fs("longitude");
        e.location = r.fs("location");
        e.createdOn = e.lastUpdated = System.currentTimeMillis();
        s.events.add(e);
        Backend.log("push EVENT: " + e.createdBy + " reported " + e.eventTitle);
        return Reply.reg(200, 0, "Event created", "id", e.id);
    }

    private Reply one(Req r) {
        State.Event e = b.state.event(r.p("eventId"));
        if (e == null) return Reply.of(200, 404, "Event not found", "data", new ArrayList<>());
        return Reply.ok("ok", "data", List.of(json(e)));
    }

    /** The app sends the commenter's display name in mobile and an empty commentBy. */
    private Reply comment(Req r) {
        State.Event e = b.state.event(r.p("eventId"));
        if (e == null) return Reply.reg(200, 404, "Event not found");
        if (r.fs("comment").isEmpty()) return Reply.reg(200, 1, "Please enter a comment");
        State.Comment c = new State.Comment();
        c.comment = r.fs("comment");
        c.commentedBy = r.fs("commentBy");
        c.mobileNumber = r.fs("mobile");
        c.commentedOn = System.currentTimeMillis();
        e.comments.add(c);
        e.lastUpdated = c.commentedOn;
        return Reply.reg(200, 0, "Comment added");
    }

    /** errCode 0 only when the like was added or removed, so the app's count stays right. */
    private Reply like(Req r, boolean like) {
        State.Event e = b.state.event(r.p("eventId"));
        if (e == null) return Reply.of(200, 404, "Event not found");
        String mobile = r.p("mobile");
        if (b.state.user(mobile) == null) return Reply.of(200, 1, "User not found");
        State.Like found = null;
        for (State.Like l : e.likes) if (l.likedBy.equals(mobile)) found = l;
        if (like) {
            if (found != null) return Reply.of(200, 1, "Already liked");
            State.Like l = new State.Like();
            l.likedBy = mobile;
            l.createdOn = System.currentTimeMillis();
            e.likes.add(l);
            return Reply.ok("Liked");
        }
        if (found == null) return Reply.of(200, 1, "Not liked");
        e.likes.remove(found);
        return Reply.ok("Unliked");
    }
}
