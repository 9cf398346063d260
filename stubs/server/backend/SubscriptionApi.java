/*
 * Part of the stand-in for the app's backend server (which can't be had): alert subscriptions,
 * one per mobile with a section per service, and the states and districts for tsunami and storm
 * surge alerts. The other services take sectors, districts and landing centres (MapApi).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SubscriptionApi {
    /** Service code -> the key of its section in the app's subscription model. */
    static final Map<String, String> SECTIONS = new LinkedHashMap<>();

    static {
        SECTIONS.put("PFZ", "pfz");
        SECTIONS.put("TUNA", "tuna");
        SECTIONS.put("OSF_FLC", "osf");
        SECTIONS.put("OSF_HW", "hwa");
        SECTIONS.put("TEW", "tew");
        SECTIONS.put("OSF_SS", "ss");
    }

    private static final List<String> CHANNELS = List.of("SMS", "EMAIL", "OBD", "FAX");
    private final Backend b;

    SubscriptionApi(Backend b) {
        this.b = b;
    }

    void routes(Router r) {
        r.get("ws/groups/subscriptions", this::read);
        r.post("ws/groups/subscriptions/add", x -> save(x, null));
        r.post("ws/groups/subscriptions/update/{subscriptionID}", x -> save(x, x.p("subscriptionID")));
        r.get("ws/bootstrap/alertStateDists", this::alertStates);
    }

    private Reply read(Req r) {
        State.Subscription sub = b.state.subscription(r.q("mobile") == null ? "" : r.q("mobile"));
        if (sub == null) return Reply.of(200, 1, "No subscription found", "data", new ArrayList<>());
        JsonObject o = Json.obj("id", sub.id, "name", sub.name, "mobile", sub.mobile, "email", sub.email,
                "fax", sub.fax, "language", sub.language);
        for (Map.Entry<String, JsonObject> e : sub.sections.entrySet()) o.add(e.getKey(), e.getValue().deepCopy());
        return Reply.ok("ok", "data", List.of(o));
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (x.isJsonPrimitive()) out.add(x.getAsString());
        }
        return out;
    }

    /** add (id null, an upsert by mobile) or update/{id}; preferences is a JSON array of sections. */
    private Reply save(Req r, String id) {
        State s = b.state;
        String mobile = r.fs("mobile");
        String email = r.fs("email");
        String fax = r.fs("fax");
        if (s.user(mobile) == null) return Reply.of(200, 1, "User not found");
        State.Subscription sub;
        if (id != null) {
            sub = null;
            for (State.Subscription x : s.subscriptions) if (x.id.equals(id)) sub = x;
            if (sub == null) return Reply.of(200, 404, "Subscription not found");
            if (!sub.mobile.equals(mobile)) return Reply.of(200, 403, "The subscription belongs to another number");
        } else {
            sub = s.subscription(mobile);
        }
        JsonArray prefs;
        try {
            prefs = new JsonParser().parse(r.fs("preferences")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Reply.of(200, 1, "Invalid preferences");
        }
        if (prefs.size() == 0) return Reply.of(200, 1, "Please select at least one service");
        Map<String, JsonObject> sections = new LinkedHashMap<>();
        for (JsonElement el : prefs) {
            if (!el.isJsonObject()) return Reply.of(200, 1, "Invalid preferences");
            JsonObject p = el.getAsJsonObject();
            String service = Json.str(p, "service");
            String key = SECTIONS.get(service);
            if (key == null) return Reply.of(200, 1, "Unknown service " + service);
            List<String> states = strings(p, "state");
            List<String> districts = strings(p, "district");
            List<String> values = strings(p, "values");
            List<String> channels = strings(p, "channels");
            if (states.isEmpty()) return Reply.of(200, 1, "Please select your location for " + service);
            if (channels.isEmpty()) return Reply.of(200, 1, "Please select at least one channel for " + service);
            for (String c : channels) if (!CHANNELS.contains(c)) return Reply.of(200, 1, "Unknown channel " + c);
            if (channels.contains("EMAIL") && email.isEmpty()) return Reply.of(200, 1, "An email address is needed for the EMAIL channel");
            if (channels.contains("FAX") && fax.isEmpty()) return Reply.of(200, 1, "A fax number is needed for the FAX channel");
            String bad = unknownPlace(service, states, values);
            if (bad != null) return Reply.of(200, 1, "Unknown location " + bad + " for " + service);
            String type = Json.str(p, "type");
            if (type.isEmpty()) type = !values.isEmpty() ? "FLC" : !districts.isEmpty() ? "DISTRICT" : "STATE";
            JsonObject section = Json.obj("service", service, "type", type, "state", states, "district", districts,
                    "values", values, "channels", channels);
            if (p.has("flcNames")) section.add("flcNames", Json.el(strings(p, "flcNames")));
            sections.put(key, section);
        }
        boolean created = sub == null;
        long now = System.currentTimeMillis();
        if (created) {
            sub = new State.Subscription();
            sub.id = s.nextId("s");
            sub.mobile = mobile;
            sub.createdOn = now;
            s.subscriptions.add(sub);
        }
        sub.name = r.fs("name");
        sub.email = email;
        sub.fax = fax;
        sub.language = r.fs("language");
        sub.sections = sections;
        sub.updatedOn = now;
        return Reply.ok(created ? "Subscribed successfully" : "Subscription updated", "data", Json.obj("id", sub.id));
    }

    /** The first state or landing centre the server does not know for the service, or null. */
    private String unknownPlace(String service, List<String> states, List<String> values) {
        State s = b.state;
        boolean alerts = service.equals("TEW") || service.equals("OSF_SS");
        for (String st : states) {
            if (alerts ? alertState(st) == null : s.sector(st) == null) return st;
        }
        if (!alerts) {
            for (String v : values) {
                boolean found = false;
                for (State.Sector sec : s.sectors) for (State.LandingCentre c : sec.landingCenters) found |= c.id.equalsIgnoreCase(v);
                if (!found) return v;
            }
        }
        return null;
    }

    private String alertState(String name) {
        for (String st : b.state.alertStates.keySet()) if (st.equalsIgnoreCase(name)) return st;
        return null;
    }

    /** Without state: the state names; with state: {alertStateDist:[{district}]}. */
    private Reply alertStates(Req r) {
        String service = r.q("serviceType") == null ? "" : r.q("serviceType");
        if (!service.equals("TEW") && !service.equals("OSF_SS")) {
            return Reply.of(200, 1, "serviceType must be TEW or OSF_SS", "data", new ArrayList<>());
        }
        String state = r.q("state");
        if (state == null) return Reply.ok("ok", "data", new ArrayList<>(b.state.alertStates.keySet()));
        String known = alertState(state);
        if (known == null) return Reply.of(200, 1, "Unknown state " + state, "data", Json.obj("alertStateDist", new ArrayList<>()));
        List<Object> list = new ArrayList<>();
        for (String d : b.state.alertStates.get(known)) list.add(Json.obj("district", d));
        return Reply.ok("ok", "data", Json.obj("alertStateDist", list));
    }
}
