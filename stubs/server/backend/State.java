/*
 * Part of the stand-in for the app's backend server (which can't be had): everything it holds,
 * in memory. load() reads the seed files beside the server (stubs/server/seed, or the directory
 * in the system property backend.seed); tests read the public fields to check what the app sent.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State {

    // ---- seed and record types (public fields, read by tests) ----

    public static final class LandingCentre {
        public String id, name, dist;
        public double lat, lon;
    }

    public static final class Sector {
        public String id, name, state;
        public List<LandingCentre> landingCenters = new ArrayList<>();
    }

    public static final class Loc {
        public double lat, lng;
        public String name = "", country = "", state = "", district = "", mandal = "";
        public long updatedOn;
    }

    public static final class Device {
        public String deviceId = "", deviceToken = "", deviceType = "";
        public long updatedOn;
    }

    public static final class User {
        public String id, name = "", number, countryCode = "", email = "", dob = "", gender = "", userType = "";
        public String boatType = "", boatSize = "", address = "", city = "", country = "", state = "", district = "";
        public String profileImage = "";
        /** Plain in the seed file only; load() replaces it with passwordHash. */
        public String password;
        public String passwordHash;
        /** yyyy-MM-dd; the account is refused at login from the day after. "" = no expiry. */
        public String expiresOn = "";
        public boolean verified, isDeleted, affiliate, volunteer;
        public String requestedAffiliateType = "", requestedVolunteerType = "", affiliateDocumentURL = "", volunteerMessage = "";
        public Loc location;
        public Loc lastLocation;
        public Device device;
        public long createdOn;
    }

    public static final class UserType {
        public String userType;
        public boolean emergencyMessages;
        /** Offered to the app as an affiliate type (ws/user/userTypes?mobileApps=true). */
        public boolean mobileApps;
    }

    public static final class Release {
        public String project, deviceType, url;
        public int version;
    }

    public static final class Otp {
        public String mobile, code, purpose;
        public long createdOn, expiresAt;
    }

    public static final class Family {
        public String id, requester, invitee, name = "", relation = "", status = "PENDING", rejMessage = "";
        public long createdOn, answeredOn;
    }

    public static final class Like {
        public String likedBy;
        public long createdOn;
    }

    public static final class Comment {
        public String comment = "", commentedBy = "", mobileNumber = "";
        public long commentedOn;
    }

    public static final class Event {
        public String id, eventTitle = "", eventURL = "", createdBy = "", mobileNumber = "";
        public String lattitude = "", longitude = "", location = "";
        /** Seed only: the seed event's media file name and age. */
        public String media;
        public long minutesAgo;
        public long createdOn, lastUpdated;
        public List<Like> likes = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
    }

    public static final class Media {
        public String name, originalName, contentType, uploadedBy = "";
        public byte[] data;
        public long createdOn;
    }

    public static final class Subscription {
        public String id, name = "", mobile, email = "", fax = "", language = "";
        /** Keyed by the app's section names pfz, tuna, osf, hwa, tew, ss. */
        public Map<String, JsonObject> sections = new LinkedHashMap<>();
        public long createdOn, updatedOn;
    }

    public static final class DangerZone {
        public String id, type = "", name = "", location = "", latitude = "", longitude = "";
        public String createdBy = "", approvedBy = "", mobile = "";
        public long createdOn, approvedOn, updatedOn;
        public boolean isDeleted, isApproved;
    }

    public static final class HelpArea {
        public String id, state = "", district = "", sector = "", name = "", type = "HELP_AREA";
        public List<String> emergencyContacts = new ArrayList<>();
        public double latitude, longitude;
    }

    public static final class Sos {
        public String id, mobile, message, categoryType, location, sector;
        public double latitude, longitude;
        public long createdOn;
        /** Names of the help areas whose contacts were sent back. */
        public List<String> answeredWith = new ArrayList<>();
    }

    public static final class Group {
        public String name;
        public List<String> services = new ArrayList<>();
        /** Mobile numbers. */
        public List<String> members = new ArrayList<>();
    }

    public static final class Groups {
        public List<Group> groups = new ArrayList<>();
        /** user id -> group names */
        public Map<String, List<String>> assigned = new LinkedHashMap<>();
    }

    public static final class AssistRequest {
        public String id, type, mobile, requestFor, documentURL, status;
        public double latitude, longitude;
        public long createdOn;
    }

    public static final class Job {
        public String id, messageType, message, contentURI, disseminateTo, disseminateToType, title, expiresOn, createdBy;
        public String sms, obd, status;
        public List<String> deliveryPlatform = new ArrayList<>();
        public List<String> values = new ArrayList<>();
        public JsonElement groupPermissions;
        /** Mobile numbers the job resolved to. */
        public List<String> receivers = new ArrayList<>();
        public long createdOn;
    }

    // ---- products ----

    public static final class Zone {
        public double lat, lon, radiusKm;
        public int depthFrom, depthTo;
    }

    public static final class PfzSector {
        public String kml;
        public List<Zone> zones = new ArrayList<>();
    }

    public static final class PfzProduct {
        /** Daily issue time, IST hh:mm. */
        public String issueTime;
        public int validHours;
        /** Landing centres farther than this from every zone get no advisory. */
        public double maxKm;
        public Map<String, PfzSector> sectors = new LinkedHashMap<>();
    }

    public static final class OsfSector {
        public double wind, current, sst;
        public String windDir, waveDir, currentDir;
        /** landing centre id -> wave height (m) near the coast at the first time slot. */
        public Map<String, Double> wave = new LinkedHashMap<>();
    }

    public static final class OsfProduct {
        public String issueTime, kml;
        public int validHours;
        public Map<String, OsfSector> sectors = new LinkedHashMap<>();
    }

    public static final class Surge {
        public String id, cycloneName, placeofLandfall, expWindSpeed, expMaxStormSurge, expMaxInundation, kml;
        public int ageHours, validHours, landfallInHours;
    }

    public static final class Tsunami {
        public String id, title, magnitude, location, depth, lat, lon, kml;
        public int ageMinutes, validHours;
        /** Texts of bulletins 1..3 with {title} {magnitude} {location} {depth} {lat} {lon} {time} {expires}. */
        public List<String> bulletins = new ArrayList<>();
    }

    public static final class Products {
        public PfzProduct PFZ, TUNA;
        public OsfProduct OSF;
        public Surge SS;
        public Tsunami TWA;
        public double minWaveHeight, maxWaveHeight;
    }

    public static final class Settings {
        public double sectorMatchRadiusKm, nearbyRadiusKm, helpRadiusKm;
        public int otpValidHours;
        /** A new account expires this many days after registration. */
        public int accountValidDays;
    }

    // ---- the state ----

    public final long loadedAt = System.currentTimeMillis();
    public Settings settings;
    public List<Release> releases;
    public List<Sector> sectors;
    public List<UserType> userTypes;
    public List<User> users;
    public List<Family> families;
    public List<HelpArea> helpAreas;
    public List<DangerZone> dangerZones;
    public Products products;
    public Map<String, List<String>> alertStates;
    public Groups groups;
    public List<Subscription> subscriptions;
    public List<Event> events;
    public final Map<String, Media> media = new LinkedHashMap<>();
    public final Map<String, Otp> otps = new LinkedHashMap<>();
    /** Last OTP generated per mobile, kept after use (for tests). */
    public final Map<String, String> lastOtps = new LinkedHashMap<>();
    /** new mobile -> old mobile, while a change of number waits for its OTP. */
    public final Map<String, String> pendingMobileChanges = new LinkedHashMap<>();
    /** access token -> user id */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    public final List<Sos> sosRequests = new ArrayList<>();
    public final List<AssistRequest> assistRequests = new ArrayList<>();
    public final List<Job> jobs = new ArrayList<>();
    private int counter = 100;

    static State load(Path dir) throws IOException {
        State s = new State();
        s.settings = read(dir, "settings.json", Settings.class);
        s.releases = read(dir, "releases.json", new TypeToken<List<Release>>() { }.getType());
        s.sectors = read(dir, "sectors.json", new TypeToken<List<Sector>>() { }.getType());
        s.userTypes = read(dir, "userTypes.json", new TypeToken<List<UserType>>() { }.getType());
        s.users = read(dir, "users.json", new TypeToken<List<User>>() { }.getType());
        s.families = read(dir, "families.json", new TypeToken<List<Family>>() { }.getType());
        s.helpAreas = read(dir, "helpAreas.json", new TypeToken<List<HelpArea>>() { }.getType());
        s.dangerZones = read(dir, "dangerZones.json", new TypeToken<List<DangerZone>>() { }.getType());
        s.products = read(dir, "products.json", Products.class);
        s.alertStates = read(dir, "alertStates.json", new TypeToken<LinkedHashMap<String, List<String>>>() { }.getType());
        s.groups = read(dir, "groups.json", Groups.class);
        s.subscriptions = read(dir, "subscriptions.json", new TypeToken<List<Subscription>>() { }.getType());
        s.events = read(dir, "events.json", new TypeToken<List<Event>>() { }.getType());
        for (User u : s.users) {
            u.passwordHash = hash(u.password);
            u.password = null;
            u.createdOn = s.loadedAt;
            if (u.lastLocation != null) u.lastLocation.updatedOn = s.loadedAt;
        }
        for (Family f : s.families) f.createdOn = s.loadedAt;
        for (DangerZone z : s.dangerZones) z.createdOn = z.approvedOn = z.updatedOn = s.loadedAt;
        for (Subscription sub : s.subscriptions) sub.createdOn = sub.updatedOn = s.loadedAt;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir.resolve("media"))) {
            for (Path p : files) {
                Media m = new Media();
                m.name = m.originalName = p.getFileName().toString();
                m.contentType = contentType(m.name);
                m.data = Files.readAllBytes(p);
                m.createdOn = s.loadedAt;
                s.media.put(m.name, m);
            }
        }
        for (Event e : s.events) {
            e.createdOn = e.lastUpdated = s.loadedAt - e.minutesAgo * 60_000L;
            for (Like l : e.likes) l.createdOn = e.createdOn;
            for (Comment c : e.comments) c.commentedOn = e.createdOn;
        }
        return s;
    }

    private static <T> T read(Path dir, String name, Type type) throws IOException {
        try (Reader r = Files.newBufferedReader(dir.resolve(name), StandardCharsets.UTF_8)) {
            return Json.GSON.fromJson(r, type);
        }
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".m4a") || n.endsWith(".aac")) return "audio/mp4";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".kml")) return "application/vnd.google-earth.kml+xml";
        return "application/octet-stream";
    }

    String nextId(String prefix) {
        return prefix + (++counter);
    }

    // ---- look-ups used by the endpoints and by tests ----

    public User user(String mobile) {
        if (mobile == null) return null;
        for (User u : users) if (mobile.equals(u.number)) return u;
        return null;
    }

    public User userById(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    public Sector sector(String id) {
        for (Sector s : sectors) if (s.id.equals(id)) return s;
        return null;
    }

    public Subscription subscription(String mobile) {
        for (Subscription s : subscriptions) if (s.mobile.equals(mobile)) return s;
        return null;
    }

    public Event event(String id) {
        for (Event e : events) if (e.id.equals(id)) return e;
        return null;
    }

    boolean expired(User u, long now) {
        return u.expiresOn != null && !u.expiresOn.isEmpty() && Geo.before(u.expiresOn, now);
    }

    /** A position for u: its last reported location, else the one given at registration. */
    static Loc position(User u) {
        if (u.lastLocation != null && (u.lastLocation.lat != 0 || u.lastLocation.lng != 0)) return u.lastLocation;
        if (u.location != null && (u.location.lat != 0 || u.location.lng != 0)) return u.location;
        return null;
    }

    /** Moves every record keyed by a mobile number from old to new (change of number). */
    void renumber(String old, String now) {
        for (User u : users) if (old.equals(u.number)) u.number = now;
        for (Family f : families) {
            if (old.equals(f.requester)) f.requester = now;
            if (old.equals(f.invitee)) f.invitee = now;
        }
        for (Subscription s : subscriptions) if (old.equals(s.mobile)) s.mobile = now;
        for (Event e : events) {
            if (old.equals(e.mobileNumber)) e.mobileNumber = now;
            for (Like l : e.likes) if (old.equals(l.likedBy)) l.likedBy = now;
        }
        for (DangerZone z : dangerZones) if (old.equals(z.mobile)) z.mobile = now;
        for (Group g : groups.groups) g.members.replaceAll(m -> m.equals(old) ? now : m);
        otps.remove(old);
    }
}
