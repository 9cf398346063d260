/*
 * Part of the stand-in for the app's backend server (which can't be had): emergency messages.
 * The groups assigned to a user (seed), and the jobs it accepts, each with the receivers it
 * resolved: every subscriber (ALL), the members of the chosen groups who subscribe to the chosen
 * services (TARGET), or the picked numbers (INDIVIDUAL). Delivery is written to the log.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class MessageApi {
    private static final List<String> PLATFORMS = List.of("SMS", "EMAIL", "OBD", "PUSH");
    private final Backend b;

    MessageApi(Backend b) {
        this.b = b;
    }

    void routes(Router r) {
        r.get("ws/user/groups/{id}", this::groups);
        r.post("ws/jobs/emergencyMessage", this::send);
    }

    private List<State.Group> assigned(String userId) {
        List<State.Group> out = new ArrayList<>();
        List<String> names = b.state.groups.assigned.get(userId);
        if (names == null) return out;
        for (State.Group g : b.state.groups.groups) if (names.contains(g.name)) out.add(g);
        return out;
    }

    private Reply groups(Req r) {
        List<Object> data = new ArrayList<>();
        for (State.Group g : assigned(r.p("id"))) {
            List<Object> services = new ArrayList<>();
            for (String s : g.services) services.add(Json.obj("service", s));
            data.add(Json.obj("group", g.name, "services", services));
        }
        if (data.isEmpty()) return Reply.of(404, 404, "Groups are not assigned");
        return Reply.ok("ok", "data", data);
    }

    /** Digits of a phone number, without a leading 0 or country code 91 on longer numbers. */
    static String number(String raw) {
        String d = raw.replaceAll("\\D", "");
        if (d.length() > 10 && (d.startsWith("91") || d.startsWith("0"))) d = d.substring(d.length() - 10);
        return d;
    }

    private Reply send(Req r) {
        State s = b.state;
        State.User u = s.userById(r.fs("createdBy"));
        if (u == null) return Reply.reg(200, 1, "User not found");
        if (s.expired(u, System.currentTimeMillis())) return Reply.reg(200, 100, "Your account has been expired. Please contact administrator");
        if (!AccountApi.emergency(s, u.userType)) return Reply.reg(200, 403, "You are not allowed to send emergency messages");
        String type = r.fs("messageType").toUpperCase(Locale.ROOT);
        if (!type.equals("TEXT") && !type.equals("AUDIO")) return Reply.reg(200, 1, "Please select the message type");
        if (type.equals("TEXT") && r.fs("message").isEmpty()) return Reply.reg(200, 1, "Please enter the message");
        if (type.equals("AUDIO")) {
            String prefix = b.url("files/media/");
            String uri = r.fs("contentURI");
            if (!uri.startsWith(prefix) || !s.media.containsKey(uri.substring(prefix.length()))) {
                return Reply.reg(200, 1, "The recording has not been uploaded");
            }
        }
        List<String> platforms = new ArrayList<>(r.all("deliveryPlatform"));
        if (platforms.isEmpty()) return Reply.reg(200, 1, "Please select at least one channel");
        for (String p : platforms) if (!PLATFORMS.contains(p)) return Reply.reg(200, 1, "Unknown channel " + p);
        try {
            LocalDateTime.parse(r.fs("expiresOn"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        } catch (RuntimeException e) {
            return Reply.reg(200, 1, "Invalid expiry date");
        }
        String to = r.fs("disseminateTo");
        Set<String> receivers = new LinkedHashSet<>();
        JsonElement permissions = new JsonArray();
        switch (to) {
            case "ALL":
                for (State.Subscription sub : s.subscriptions) receivers.add(sub.mobile);
                break;
            case "TARGET": {
                try {
                    permissions = new JsonParser().parse(r.fs("groupPermissions"));
                } catch (RuntimeException e) {
                    return Reply.reg(200, 1, "Invalid groupPermissions");
                }
                if (!permissions.isJsonArray() || permissions.getAsJsonArray().size() == 0) {
                    return Reply.reg(200, 1, "Please select the groups");
                }
                List<State.Group> mine = assigned(u.id);
                for (JsonElement el : permissions.getAsJsonArray()) {
                    JsonObject o = el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
                    State.Group g = null;
                    for (State.Group x : mine) if (x.name.equals(Json.str(o, "group"))) g = x;
                    if (g == null) return Reply.reg(200, 403, "Group " + Json.str(o, "group") + " is not assigned to you");
                    List<String> services = new ArrayList<>();
                    if (o.has("services") && o.get("services").isJsonArray()) {
                        for (JsonElement sv : o.getAsJsonArray("services")) {
                            services.add(sv.isJsonObject() ? Json.str(sv.getAsJsonObject(), "service") : sv.getAsString());
                        }
                    }
                    if (services.isEmpty()) services.addAll(g.services);
                    for (String member : g.members) {
                        State.Subscription sub = s.subscription(member);
                        if (sub == null) continue;
                        for (String service : services) {
                            if (g.services.contains(service) && sub.sections.containsKey(SubscriptionApi.SECTIONS.get(service))) {
                                receivers.add(member);
                            }
                        }
                    }
                }
                break;
            }
            case "INDIVIDUAL": {
                List<String> raw = new ArrayList<>(r.all("values"));
                for (String list : new String[]{r.fs("sms"), r.fs("obd")}) {
                    for (String n : list.split(",")) raw.add(n);
                }
                for (String n : raw) if (!number(n).isEmpty()) receivers.add(number(n));
                break;
            }
            default:
                return Reply.reg(200, 1, "Please choose the receivers");
        }
        if (receivers.isEmpty()) return Reply.reg(200, 1, "No recipients");
        State.Job job = new State.Job();
        job.id = s.nextId("job");
        job.messageType = type;
        job.message = r.fs("message");
        job.contentURI = r.fs("contentURI");
        job.deliveryPlatform = platforms;
        job.disseminateTo = to;
        job.disseminateToType = r.fs("disseminateToType");
        job.sms = r.fs("sms");
        job.obd = r.fs("obd");
        job.values = new ArrayList<>(r.all("values"));
        job.createdBy = u.id;
        job.expiresOn = r.fs("expiresOn");
        job.groupPermissions = permissions;
        job.title = r.fs("title");
        job.receivers = new ArrayList<>(receivers);
        job.status = "QUEUED";
        job.createdOn = System.currentTimeMillis();
        s.jobs.add(job);
        Backend.log("emergency message " + job.id + " (" + type + ") by " + u.name + " via " + platforms + " to " + job.receivers);
        return Reply.reg(200, 0, "Message queued for delivery to " + receivers.size() + " recipient(s)", "id", job.id);
    }
}
