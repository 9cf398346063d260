/*
 * Part of the stand-in for the app's backend server (which can't be had): the home map's calls.
 * Sectors and landing centres, danger zones, help areas, SOS requests, family members and nearby
 * affiliates and volunteers (computed from the positions the server holds), and location uploads.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MapApi {
    private final Backend b;

    MapApi(Backend b) {
        this.b = b;
    }

    void routes(Router r) {
        r.get("ws/landingCenters/latlong", this::sectorAt);
        r.get("ws/landingCenters", this::landingCentres);
        r.get("ws/mobile/dzones", this::dangerZones);
        r.put("ws/mobile/dzones", this::reportDangerZone);
        r.get("ws/mobile/helpAreas", this::helpAreas);
        r.post("ws/mobile/SOS", this::sos);
        r.get("ws/user/families/list/{mobile}", this::familyOnMap);
        r.get("ws/mobile/nearbyAffiliatesVolunteers", this::nearby);
        r.put("ws/user/location/{mobile}", this::location);
    }

    /** A position given as text, or null when missing, unreadable or 0,0 (no fix). */
    static double[] point(String lat, String lng) {
        double a = Geo.num(lat, Double.NaN);
        double o = Geo.num(lng, Double.NaN);
        if (Double.isNaN(a) || Double.isNaN(o) || Math.abs(a) > 90 || Math.abs(o) > 180 || (a == 0 && o == 0)) return null;
        return new double[]{a, o};
    }

    /** Every sector with a landing centre within the match radius of the point, nearest first. */
    private Reply sectorAt(Req r) {
        double[] p = point(r.q("latitude"), r.q("longitude"));
        if (p == null) return Reply.of(200, 1, "latitude and longitude are required", "data", new ArrayList<>());
        Map<State.Sector, Double> near = new LinkedHashMap<>();
        for (State.Sector s : b.state.sectors) {
            for (State.LandingCentre c : s.landingCenters) {
                double d = Geo.km(p[0], p[1], c.lat, c.lon);
                if (d <= b.state.settings.sectorMatchRadiusKm && d < near.getOrDefault(s, Double.MAX_VALUE)) near.put(s, d);
            }
        }
        List<State.Sector> list = new ArrayList<>(near.keySet());
        list.sort(Comparator.comparing(near::get));
        List<Object> data = new ArrayList<>();
        for (State.Sector s : list) data.add(Json.obj("id", s.id, "name", s.name));
        return Reply.ok(data.isEmpty() ? "No sector found" : "ok", "data", data);
    }

    /** type=SECTOR: sectors; DISTRICT: district names of a sector; FLC: landing centres by district. */
    private Reply landingCentres(Req r) {
        String type = r.q("type") == null ? "" : r.q("type");
        String sectorId = r.q("sectorId");
        String distId = r.q("distId");
        List<Object> data = new ArrayList<>();
        List<State.Sector> sectors = new ArrayList<>();
        for (State.Sector s : b.state.sectors) {
            if (sectorId == null || sectorId.isEmpty() || s.id.equals(sectorId)) sectors.add(s);
        }
        switch (type) {
            case "SECTOR":
                for (State.Sector s : b.state.sectors) data.add(Json.obj("id", s.id, "name", s.name));
                return Reply.ok("ok", "data", data);
            case "DISTRICT": {
                Set<String> names = new LinkedHashSet<>();
                for (State.Sector s : sectors) for (State.LandingCentre c : s.landingCenters) names.add(c.dist);
                if (names.isEmpty()) return Reply.of(200, 1, "No districts", "data", data);
                return Reply.ok("ok", "data", new ArrayList<>(names));
            }
            case "FLC": {
                Map<String, List<Object>> byDistrict = new LinkedHashMap<>();
                for (State.Sector s : sectors) {
                    for (State.LandingCentre c : s.landingCenters) {
                        if (distId != null && !distId.isEmpty() && !c.dist.equalsIgnoreCase(distId)) continue;
                        byDistrict.computeIfAbsent(c.dist, k -> new ArrayList<>()).add(Json.obj("id", c.id, "name", c.name));
                    }
                }
                for (Map.Entry<String, List<Object>> e : byDistrict.entrySet()) {
                    data.add(Json.obj("id", e.getKey(), "name", e.getKey(), "landingCenters", e.getValue()));
                }
                if (data.isEmpty()) return Reply.of(200, 1, "No landing centres", "data", data);
                return Reply.ok("ok", "data", data);
            }
            default:
                return Reply.of(200, 1, "type must be SECTOR, DISTRICT or FLC", "data", data);
        }
    }

    private Reply dangerZones(Req r) {
        List<Object> data = new ArrayList<>();
        for (State.DangerZone z : b.state.dangerZones) {
            if (z.isDeleted) continue;
            data.add(Json.obj("id", z.id, "type", z.type, "name", z.name, "location", z.location,
                    "latitude", z.latitude, "longitude", z.longitude,
                    "createdOn", String.valueOf(z.createdOn), "createdBy", z.createdBy,
                    "approvedOn", z.approvedOn == 0 ? "" : String.valueOf(z.approvedOn), "approvedBy", z.approvedBy,
                    "isDeleted", z.isDeleted, "isApproved", z.isApproved, "mobile", z.mobile,
                    "updatedOn", String.valueOf(z.updatedOn)));
        }
        return Reply.ok("ok", "data", data);
    }

    /** A new zone (empty dzoneId) or an update; reports are approved at once. */
    private Reply reportDangerZone(Req r) {
        State s = b.state;
        if (r.fs("type").isEmpty()) return Reply.reg(400, 400, "Please select the type of danger zone");
        double[] p = point(r.f("latitude"), r.f("longitude"));
        if (p == null) return Reply.reg(400, 400, "Invalid location");
        long now = System.currentTimeMillis();
        State.DangerZone z = null;
        String id = r.fs("dzoneId");
        if (!id.isEmpty()) {
            for (State.DangerZone x : s.dangerZones) if (x.id.equals(id)) z = x;
            if (z == null) return Reply.reg(404, 404, "Danger zone not found");
        } else {
            z = new State.DangerZone();
            z.id = s.nextId("dz");
            z.createdOn = now;
            z.isApproved = true;
            z.approvedOn = now;
            z.approvedBy = "auto";
            s.dangerZones.add(z);
        }
        State.User u = s.user(r.fs("mobile"));
        z.type = r.fs("type");
        z.name = r.fs("name");
        z.location = r.fs("location");
        z.latitude = r.fs("latitude");
        z.longitude = r.fs("longitude");
        z.mobile = r.fs("mobile");
        z.createdBy = !r.fs("createdBy").isEmpty() ? r.fs("createdBy") : u != null ? u.name : "";
        z.updatedOn = now;
        return Reply.reg(200, 0, id.isEmpty() ? "Danger zone reported" : "Danger zone updated", "id", z.id);
    }

    /** The seeded help areas, and the SOS requests of the last day as type SOS. */
    private Reply helpAreas(Req r) {
        List<Object> data = new ArrayList<>();
        for (State.HelpArea h : b.state.helpAreas) {
            data.add(Json.obj("id", h.id, "state", h.state, "district", h.district, "name", h.name, "type", h.type,
                    "emergencyContacts", h.emergencyContacts,
                    "latitude", String.valueOf(h.latitude), "longitude", String.valueOf(h.longitude)));
        }
        long since = System.currentTimeMillis() - 24 * 3_600_000L;
        for (State.Sos sos : b.state.sosRequests) {
            if (sos.createdOn < since || (sos.latitude == 0 && sos.longitude == 0)) continue;
            State.User u = b.state.user(sos.mobile);
            data.add(Json.obj("id", sos.id, "state", "", "district", u == null ? "" : u.district,
                    "name", "SOS: " + sos.categoryType, "type", "SOS", "emergencyContacts", List.of(sos.mobile),
                    "latitude", String.valueOf(sos.latitude), "longitude", String.valueOf(sos.longitude)));
        }
        return Reply.ok("ok", "data", data);
    }

    /** Stores the request and answers with the nearest help areas' contacts, one contact an item. */
    private Reply sos(Req r) {
        State s = b.state;
        if (s.user(r.fs("mobile")) == null) return Reply.of(200, 1, "User not found", "data", new ArrayList<>());
        if (r.fs("categoryType").isEmpty()) return Reply.of(200, 1, "Please select the category", "data", new ArrayList<>());
        if (r.fs("message").isEmpty()) return Reply.of(200, 1, "Please enter the message", "data", new ArrayList<>());
        State.Sos sos = new State.Sos();
        sos.id = s.nextId("sos");
        sos.mobile = r.fs("mobile");
        sos.message = r.fs("message");
        sos.categoryType = r.fs("categoryType");
        sos.location = r.fs("location");
        sos.sector = r.fs("sector");
        double[] p = point(r.f("latitude"), r.f("longitude"));
        if (p != null) {
            sos.latitude = p[0];
            sos.longitude = p[1];
        }
        sos.createdOn = System.currentTimeMillis();
        s.sosRequests.add(sos);
        List<State.HelpArea> areas = new ArrayList<>();
        if (p != null) {
            for (State.HelpArea h : s.helpAreas) {
                if (Geo.km(p[0], p[1], h.latitude, h.longitude) <= s.settings.helpRadiusKm) areas.add(h);
            }
            areas.sort(Comparator.comparing(h -> Geo.km(p[0], p[1], h.latitude, h.longitude)));
        }
        if (areas.isEmpty()) {
            for (State.HelpArea h : s.helpAreas) if (h.sector.equals(sos.sector)) areas.add(h);
        }
        List<Object> data = new ArrayList<>();
        for (State.HelpArea h : areas) {
            sos.answeredWith.add(h.name);
            for (String c : h.emergencyContacts) data.add(Json.obj("name", h.name, "emergencyContacts", List.of(c)));
        }
        Backend.log("SOS from " + sos.mobile + " (" + sos.categoryType + "): " + sos.message + " -> " + sos.answeredWith);
        if (data.isEmpty()) return Reply.of(200, 1, "No help available nearby", "data", data);
        return Reply.ok("SOS received", "data", data);
    }

    /** Accepted family members of mobile, in either direction, at their last known position. */
    private Reply familyOnMap(Req r) {
        State s = b.state;
        String mobile = r.p("mobile");
        if (s.user(mobile) == null) return Reply.of(200, 1, "User not found", "data", new ArrayList<>());
        List<Object> data = new ArrayList<>();
        for (State.Family f : s.families) {
            if (!"ACCEPTED".equals(f.status)) continue;
            String other = mobile.equals(f.requester) ? f.invitee : mobile.equals(f.invitee) ? f.requester : null;
            State.User u = other == null ? null : s.user(other);
            State.Loc at = u == null ? null : State.position(u);
            if (at == null) continue;
            // The relation is named from the requester's side.
            data.add(Json.obj("name", u.name, "mobileNumber", u.number, "relation", mobile.equals(f.requester) ? f.relation : "",
                    "latlon", Json.obj("lat", at.lat, "lng", at.lng)));
        }
        return Reply.ok("ok", "data", data);
    }

    /** Accepted affiliates and volunteers near the point (all of them without a point), nearest first. */
    private Reply nearby(Req r) {
        State s = b.state;
        double[] p = point(r.q("latitude"), r.q("longitude"));
        boolean wantAffiliates = !"false".equalsIgnoreCase(r.q("affiliate"));
        boolean wantVolunteers = !"false".equalsIgnoreCase(r.q("volunteer"));
        long now = System.currentTimeMillis();
        List<State.User> found = new ArrayList<>();
        for (State.User u : s.users) {
            if (u.isDeleted || s.expired(u, now)) continue;
            if (!((u.affiliate && wantAffiliates) || (u.volunteer && wantVolunteers))) continue;
            State.Loc at = State.position(u);
            if (at == null) continue;
            if (p != null && Geo.km(p[0], p[1], at.lat, at.lng) > s.settings.nearbyRadiusKm) continue;
            found.add(u);
        }
        if (p != null) found.sort(Comparator.comparing(u -> Geo.km(p[0], p[1], State.position(u).lat, State.position(u).lng)));
        List<Object> data = new ArrayList<>();
        for (State.User u : found) {
            State.Loc at = State.position(u);
            String district = at.district == null || at.district.isEmpty() ? u.district : at.district;
            data.add(Json.obj("name", u.name, "number", u.number, "email", u.email,
                    "affiliate", u.affiliate, "volunteer", u.volunteer,
                    "requestedAffiliateType", u.requestedAffiliateType, "requestedVolunteerType", u.requestedVolunteerType,
                    "location", Json.obj("lat", at.lat, "lng", at.lng, "district", district)));
        }
        return Reply.ok("ok", "data", data);
    }

    /** The app's location upload: a JSON body (or the same names as form fields). */
    private Reply location(Req r) {
        State.User u = b.state.user(r.p("mobile"));
        if (u == null) return Reply.reg(404, 404, "User not found");
        JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
        String lat = body.has("lat") ? Json.str(body, "lat") : r.f("lat");
        String lng = body.has("lng") ? Json.str(body, "lng") : r.f("lng");
        double[] p = point(lat, lng);
        if (p == null) return Reply.reg(400, 400, "Invalid location");
        State.Loc at = new State.Loc();
        at.lat = p[0];
        at.lng = p[1];
        at.country = body.has("country") ? Json.str(body, "country") : r.fs("country");
        at.state = body.has("state") ? Json.str(body, "state") : r.fs("state");
        at.district = body.has("district") ? Json.str(body, "district") : r.fs("district");
        at.mandal = body.has("mandal") ? Json.str(body, "mandal") : r.fs("mandal");
        at.updatedOn = System.currentTimeMillis();
        u.lastLocation = at;
        return Reply.reg(200, 0, "Location updated");
    }
}
