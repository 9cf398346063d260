/*
 * Part of the stand-in for the app's backend server (which can't be had): people. Volunteer and
 * affiliate requests (accepted at once, so the user then shows among the nearby ones), family
 * requests and their answers, and the user's profile.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class PeopleApi {
    private final Backend b;

    PeopleApi(Backend b) {
        this.b = b;
    }

    void routes(Router r) {
        r.post("ws/user/request/{type}/{mobile}", this::request);
        r.post("ws/user/addFamily", this::addFamily);
        r.get("ws/user/families/{mobile}", this::familyRequests);
        r.post("ws/user/family/actions", this::familyAction);
        r.get("ws/user/profile/{phoneNumber}", this::profile);
        r.post("ws/user/update", this::update);
        r.post("ws/user/profile/update/{mobile}", this::profileUpdate);
    }

    private Reply request(Req r) {
        State s = b.state;
        String type = r.p("type");
        if (!type.equals("affiliate") && !type.equals("volunteer")) return Reply.reg(404, 404, "Unknown request type " + type);
        State.User u = s.user(r.p("mobile"));
        if (u == null) return Reply.reg(404, 404, "User not found");
        String requestFor = r.fs("requestFor");
        String document = r.fs("documentURL");
        if (requestFor.isEmpty()) return Reply.reg(400, 400, "Please select the type");
        if (type.equals("affiliate")) {
            String prefix = b.url("files/media/");
            if (!document.startsWith(prefix) || !s.media.containsKey(document.substring(prefix.length()))) {
                return Reply.reg(400, 400, "Please upload the document");
            }
        }
        State.AssistRequest a = new State.AssistRequest();
        a.id = s.nextId("rq");
        a.type = type;
        a.mobile = u.number;
        a.requestFor = requestFor;
        a.documentURL = document;
        a.status = "ACCEPTED";
        a.createdOn = System.currentTimeMillis();
        double[] p = MapApi.point(r.f("latitude"), r.f("longitude"));
        if (p != null) {
            a.latitude = p[0];
            a.longitude = p[1];
            State.Loc at = new State.Loc();
            at.lat = p[0];
            at.lng = p[1];
            at.district = u.lastLocation != null ? u.lastLocation.district : u.district;
            at.updatedOn = a.createdOn;
            u.lastLocation = at;
        }
        s.assistRequests.add(a);
        if (type.equals("affiliate")) {
            u.affiliate = true;
            u.requestedAffiliateType = requestFor;
            u.affiliateDocumentURL = document;
        } else {
            u.volunteer = true;
            u.requestedVolunteerType = requestFor;
            u.volunteerMessage = document;
        }
        return Reply.reg(200, 0, "Request accepted", "userId", u.id, "userID", u.id);
    }

    /** The family relation of the two numbers that is pending or accepted, or null. */
    private State.Family relation(String a, String c) {
        for (State.Family f : b.state.families) {
            boolean pair = (a.equals(f.requester) && c.equals(f.invitee)) || (c.equals(f.requester) && a.equals(f.invitee));
            if (pair && !"REJECTED".equals(f.status)) return f;
        }
        return null;
    }

    /** Always HTTP 200: the app reads msg from any 200 reply. */
    private Reply addFamily(Req r) {
        State s = b.state;
        String mobile = r.fs("mobile");
        String ref = r.fs("refmobile");
        if (s.user(mobile) == null) return Reply.of(200, 1, "User not found");
        if (mobile.equals(ref)) return Reply.of(200, 1, "You cannot add yourself");
        if (s.user(ref) == null) return Reply.of(200, 1, "Member not registered");
        State.Family old = relation(mobile, ref);
        if (old != null) {
            return Reply.of(200, 1, "ACCEPTED".equals(old.status) ? "Already a family member" : "Family request already sent");
        }
        State.Family f = new State.Family();
        f.id = s.nextId("f");
        f.requester = mobile;
        f.invitee = ref;
        f.name = r.fs("name");
        f.relation = r.fs("relation");
        f.createdOn = System.currentTimeMillis();
        s.families.add(f);
        Backend.log("push ADD_FAMILY to " + ref + ": " + s.user(mobile).name + " added you as family");
        return Reply.ok("Family request sent");
    }

    /** The pending requests made to mobile. */
    private Reply familyRequests(Req r) {
        State s = b.state;
        String mobile = r.p("mobile");
        List<Object> data = new ArrayList<>();
        for (State.Family f : s.families) {
            if (!"PENDING".equals(f.status) || !f.invitee.equals(mobile)) continue;
            State.User from = s.user(f.requester);
            data.add(Json.obj("name", from != null ? from.name : f.name, "mobileNumber", f.requester,
                    "refNumber", f.invitee, "relation", f.relation));
        }
        return Reply.ok("ok", "data", data);
    }

    private Reply familyAction(Req r) {
        State.Family f = null;
        for (State.Family x : b.state.families) {
            boolean pair = (r.fs("loginMobile").equals(x.requester) && r.fs("familyMobile").equals(x.invitee))
                    || (r.fs("familyMobile").equals(x.requester) && r.fs("loginMobile").equals(x.invitee));
            if (pair && "PENDING".equals(x.status)) f = x;
        }
        if (f == null) return Reply.of(200, 1, "No pending request");
        boolean accept = "true".equalsIgnoreCase(r.fs("accept"));
        f.status = accept ? "ACCEPTED" : "REJECTED";
        f.rejMessage = accept ? "" : r.fs("rejMessage");
        f.answeredOn = System.currentTimeMillis();
        return Reply.ok(accept ? "Request accepted" : "Request rejected");
    }

    static JsonObject profileJson(State.User u) {
        State.Loc l = u.location != null ? u.location : new State.Loc();
        return Json.obj("id", u.id, "name", u.name, "number", u.number, "countryCode", u.countryCode, "email", u.email,
                "dob", u.dob, "gender", u.gender, "userType", u.userType, "profileImage", u.profileImage,
                "boatType", u.boatType, "boatSize", u.boatSize, "address", u.address, "city", u.city,
                "country", u.country, "state", u.state, "district", u.district,
                "isDeleted", u.isDeleted, "verified", u.verified, "expiresOn", u.expiresOn,
                "affiliate", u.affiliate, "volunteer", u.volunteer,
                "location", Json.obj("lat", l.lat, "lng", l.lng, "name", l.name));
    }

    private Reply profile(Req r) {
        State.User u = b.state.user(r.p("phoneNumber"));
        if (u == null) return Reply.of(404, 404, "User not found");
        return Reply.ok("ok", "data", profileJson(u));
    }

    /** Saves the profile fields; the number changes only through changeMobile, the user type not at all. */
    private Reply update(Req r) {
        State s = b.state;
        State.User u = r.fs("id").isEmpty() ? s.user(r.fs("number")) : s.userById(r.fs("id"));
        if (u == null) return Reply.of(404, 404, "User not found");
        if (!r.fs("number").isEmpty() && !r.fs("number").equals(u.number)) {
            return Reply.of(400, 400, "The mobile number is changed through Change mobile number");
        }
        if (r.has("name") && r.fs("name").isEmpty()) return Reply.of(400, 400, "Name is required");
        if (r.has("name")) u.name = r.fs("name");
        if (r.has("dob")) u.dob = r.fs("dob");
        if (r.has("gender")) u.gender = r.fs("gender");
        if (r.has("email")) u.email = r.fs("email");
        if (r.has("profileImage")) u.profileImage = r.fs("profileImage");
        if (r.has("location.lat") || r.has("location.name")) {
            State.Loc l = u.location != null ? u.location : new State.Loc();
            l.lat = Geo.num(r.f("location.lat"), l.lat);
            l.lng = Geo.num(r.f("location.lng"), l.lng);
            if (r.has("location.name")) l.name = r.fs("location.name");
            u.location = l;
        }
        return Reply.ok("Profile updated", "data", profileJson(u));
    }

    /** The body is a JSON string holding the profile object as text (or the object itself). */
    private Reply profileUpdate(Req r) {
        State.User u = b.state.user(r.p("mobile"));
        if (u == null) return Reply.of(404, 404, "User not found");
        JsonElement e;
        try {
            e = new JsonParser().parse(new String(r.body, StandardCharsets.UTF_8));
            if (e.isJsonPrimitive()) e = new JsonParser().parse(e.getAsString());
        } catch (RuntimeException ex) {
            return Reply.of(400, 400, "The body is not JSON");
        }
        if (!e.isJsonObject()) return Reply.of(400, 400, "The body is not a profile object");
        JsonObject o = e.getAsJsonObject();
        if (o.has("name")) {
            if (Json.str(o, "name").trim().isEmpty()) return Reply.of(400, 400, "Name is required");
            u.name = Json.str(o, "name").trim();
        }
        if (o.has("email")) u.email = Json.str(o, "email");
        if (o.has("dob")) u.dob = Json.str(o, "dob");
        if (o.has("gender")) u.gender = Json.str(o, "gender");
        if (o.has("profileImage")) u.profileImage = Json.str(o, "profileImage");
        return Reply.ok("Profile updated");
    }
}
