/*
 * Part of the stand-in for the app's backend server (which can't be had): the forecast products.
 * PFZ and Tuna advisories (per landing centre: direction, bearing and distance to the nearest
 * advisory zone), the ocean state forecast, high wave limits, the storm surge alert, the tsunami
 * alert with its three bulletins, and the live forecast page, all built from the seed products.
 * Products are filtered by sector, or paged one sector a page with level=AOI&index=n and nextURI.
 * ts (the app's last fetch): ws/OSF/FLC, ws/OSF/SS and ws/NTWC/v2 answer 304 (the app then uses
 * its cache) when the product has not been issued again since ts; ws/PFZ and ws/TUNA always send
 * the advisory (their callers take any non-200 as offline).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class ForecastApi {
    static final String[] SLOTS = {"05:30", "11:30", "17:30", "23:30"};
    static final String[] BULLETINS = {"c19f5ea9-40fd-41ec-9528-8a2bc00674f1",
            "70096aaa-a7e1-4a59-bb7d-3b19b7303707", "92c33009-79f7-4dd2-9eb3-f3094744c000"};
    private final Backend b;

    ForecastApi(Backend b) {
        this.b = b;
    }

    void routes(Router r) {
        r.get("ws/PFZ", x -> advisory(x, "PFZ"));
        r.get("ws/TUNA", x -> advisory(x, "TUNA"));
        r.get("ws/OSF/FLC", this::osf);
        r.get("ws/bootstrap/hwaSettings", this::hwaSettings);
        r.get("ws/OSF/SS", this::stormSurge);
        r.get("ws/NTWC/v2", this::tsunami);
        for (int i = 0; i < BULLETINS.length; i++) {
            final int n = i;
            r.get("ws/NTWC/" + BULLETINS[i], x -> bulletin(n));
        }
        r.get("live", this::livePage);
    }

    private static String num(double v, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", v);
    }

    /**
     * Picks the sector of the page asked for: out[0] its id, out[1] the next page's nextURI (or null).
     * Returns null when found, "" when the product has nothing there, or an error text.
     */
    private static String page(Req r, List<String> covered, String path, Object[] out) {
        String level = r.q("level");
        if (level != null) {
            if (!level.equals("AOI")) return "Unknown level " + level;
            int index = (int) Geo.num(r.q("index"), 0);
            if (index < 0 || index >= covered.size()) return "";
            out[0] = covered.get(index);
            out[1] = index + 1 < covered.size() ? path + "?level=AOI&index=" + (index + 1) : null;
            return null;
        }
        String sector = r.q("sector");
        if (sector == null || sector.isEmpty()) return "sector or level is required";
        if (!covered.contains(sector)) return "";
        out[0] = sector;
        out[1] = null;
        return null;
    }

    private static JsonObject sectorJson(State.Sector s, boolean textCoordinates) {
        List<Object> centres = new ArrayList<>();
        for (State.LandingCentre c : s.landingCenters) {
            centres.add(Json.obj("id", c.id, "name", c.name,
                    "lat", textCoordinates ? (Object) String.valueOf(c.lat) : c.lat,
                    "lon", textCoordinates ? (Object) String.valueOf(c.lon) : c.lon, "dist", c.dist));
        }
        return Json.obj("id", s.id, "name", s.name, "landingCenters", centres);
    }

    // ---- PFZ and Tuna ----

    private Reply advisory(Req r, String name) {
        State.PfzProduct p = "PFZ".equals(name) ? b.state.products.PFZ : b.state.products.TUNA;
        String label = "PFZ".equals(name) ? "PFZ advisory" : "Tuna advisory";
        Object[] at = new Object[2];
        String err = page(r, new ArrayList<>(p.sectors.keySet()), "ws/" + name, at);
        if (err != null && !err.isEmpty()) return Reply.of(200, 1, err, "nextURI", Json.nul());
        if (err != null) return Reply.of(200, 100, label + " not available", "nextURI", Json.nul());
        return Reply.ok("ok", "nextURI", at[1] == null ? Json.nul() : at[1], "data", advisoryData(name, p, (String) at[0]));
    }

    JsonObject advisoryData(String name, State.PfzProduct p, String sectorId) {
        State.Sector s = b.state.sector(sectorId);
        State.PfzSector ps = p.sectors.get(sectorId);
        long issued = Geo.lastIssue(p.issueTime, System.currentTimeMillis());
        List<Object> info = new ArrayList<>();
        for (State.LandingCentre c : s.landingCenters) {
            State.Zone best = null;
            double bestKm = Double.MAX_VALUE;
            for (State.Zone z : ps.zones) {
                double d = Geo.km(c.lat, c.lon, z.lat, z.lon);
                if (d < bestKm) {
                    bestKm = d;
                    best = z;
                }
            }
            if (best == null || bestKm > p.maxKm) continue;
            double deg = Geo.bearing(c.lat, c.lon, best.lat, best.lon);
            info.add(Json.obj("title", c.name, "direction", Geo.compass(deg),
                    "bearing", Json.obj("value", String.valueOf(Math.round(deg)), "unit", "deg"),
                    "distance", Json.obj("from", String.valueOf(Math.max(0, Math.round(bestKm - best.radiusKm))),
                            "to", String.valueOf(Math.round(bestKm + best.radiusKm)), "unit", "km"),
                    "depth", Json.obj("from", String.valueOf(best.depthFrom), "to", String.valueOf(best.depthTo), "unit", "m"),
                    "location", Json.obj("lat", Geo.dms(best.lat, 'N', 'S'), "lon", Geo.dms(best.lon, 'E', 'W'))));
        }
        return Json.obj("id", name + "-" + s.id + "-" + Geo.fmt(issued, "yyyyMMdd"),
                "issuedOn", issued, "expiresOn", issued + p.validHours * 3_600_000L,
                "sector", sectorJson(s, false), "info", info,
                "media", Json.obj("kml", b.url("files/kml/" + ps.kml)));
    }

    // ---- ocean state forecast and high wave limits ----

    private Reply osf(Req r) {
        State.OsfProduct p = b.state.products.OSF;
        Object[] at = new Object[2];
        String err = page(r, new ArrayList<>(p.sectors.keySet()), "ws/OSF/FLC", at);
        if (err != null && !err.isEmpty()) return Reply.of(200, 1, err, "nextURI", Json.nul());
        if (err != null) return Reply.of(200, 100, "Forecast not available", "nextURI", Json.nul());
        long issued = Geo.lastIssue(p.issueTime, System.currentTimeMillis());
        long ts = (long) Geo.num(r.q("ts"), 0);
        if (ts > 0 && ts >= issued) return Reply.notModified();
        return Reply.ok("ok", "nextURI", at[1] == null ? Json.nul() : at[1], "data", osfData(p, (String) at[0], issued));
    }

    /** Each centre's forecast for the four time slots, at 20, 50 and 100 km from the coast. */
    JsonObject osfData(State.OsfProduct p, String sectorId, long issued) {
        State.Sector s = b.state.sector(sectorId);
        State.OsfSector o = p.sectors.get(sectorId);
        List<Object> centres = new ArrayList<>();
        for (State.LandingCentre c : s.landingCenters) {
            Double wave = o.wave.get(c.id);
            if (wave == null) continue;
            List<Object> info = new ArrayList<>();
            for (int i = 0; i < SLOTS.length; i++) {
                List<Object> bands = new ArrayList<>();
                for (int j = 0; j < 3; j++) {
                    bands.add(Json.obj("windS", Json.obj("value", num(o.wind + 2 * i + 3 * j, 0), "unit", "km/h"),
                            "windD", Json.obj("value", o.windDir),
                            "waveH", Json.obj("value", num(wave + 0.1 * i + 0.3 * j, 1), "unit", "m"),
                            "waveD", Json.obj("value", o.waveDir),
                            "currentS", Json.obj("value", num(o.current + 0.05 * i + 0.1 * j, 2), "unit", "m/s"),
                            "currentD", Json.obj("value", o.currentDir),
                            "sst", Json.obj("value", num(o.sst - 0.2 * j, 1), "unit", "C")));
                }
                info.add(Json.obj("time", SLOTS[i], "data", bands));
            }
            centres.add(Json.obj("id", c.id, "info", info));
        }
        return Json.obj("expires", Geo.fmt(issued + p.validHours * 3_600_000L, "dd/MM/yyyy HH:mm:ss"),
                "sector", sectorJson(s, true), "landingCenters", centres,
                "media", Json.obj("kmls", List.of(b.url("files/kml/" + p.kml))));
    }

    private Reply hwaSettings(Req r) {
        State.Products p = b.state.products;
        return Reply.ok("ok", "data", Json.obj("hwaSettings",
                Json.obj("minWaveHeight", num(p.minWaveHeight, 1), "maxWaveHeight", num(p.maxWaveHeight, 1))));
    }

    // ---- storm surge ----

    private Reply stormSurge(Req r) {
        State.Surge ss = b.state.products.SS;
        String level = r.q("level");
        if (level != null && !level.equals("AOI")) return Reply.of(200, 1, "Unknown level " + level);
        if (ss == null) return Reply.of(200, 100, "No storm surge alert");
        long issued = b.state.loadedAt - ss.ageHours * 3_600_000L;
        long expires = issued + ss.validHours * 3_600_000L;
        if (expires < System.currentTimeMillis()) return Reply.of(200, 100, "No storm surge alert");
        long ts = (long) Geo.num(r.q("ts"), 0);
        if (ts > 0 && ts >= issued) return Reply.notModified();
        JsonObject info = Json.obj("expires", Geo.fmt(expires, "yyyy-MM-dd'T'HH:mm:ssxxx"),
                "cycloneName", ss.cycloneName, "placeofLandfall", ss.placeofLandfall,
                "timeofLandfall", Geo.fmt(issued + ss.landfallInHours * 3_600_000L, "dd MMM yyyy HH:mm") + " IST",
                "expWindSpeed", ss.expWindSpeed, "expMaxStormSurge", ss.expMaxStormSurge,
                "expMaxInundation", ss.expMaxInundation,
                "resource", List.of(Json.obj("resourceDesc", "KML", "uri", b.url("files/kml/" + ss.kml))));
        return Reply.ok("Storm surge alert", "data", Json.obj("id", ss.id, "issuedOn", issued, "alert", Json.obj("info", List.of(info))));
    }

    // ---- tsunami ----

    private long tsunamiIssued() {
        State.Tsunami t = b.state.products.TWA;
        return t == null ? 0 : b.state.loadedAt - t.ageMinutes * 60_000L;
    }

    private boolean tsunamiActive() {
        State.Tsunami t = b.state.products.TWA;
        return t != null && tsunamiIssued() + t.validHours * 3_600_000L >= System.currentTimeMillis();
    }

    /**
     * The tsunami alert as TWAFragment reads it: {errCode:0, msg, data:{id, title, magnitude, location,
     * depth, lat, lon, createdOn (ms), expiresOn ("yyyy-MM-ddTHH:mm:ss+05:30", the storm surge form
     * that its offline check parses), forecastFor ("dd/MM/yyyy HH:mm:ss"), kml (the KML file's URL)}},
     * or errCode 100.
     */
    private Reply tsunami(Req r) {
        if (!tsunamiActive()) return Reply.of(200, 100, "No tsunami alert");
        State.Tsunami t = b.state.products.TWA;
        long issued = tsunamiIssued();
        long expires = issued + t.validHours * 3_600_000L;
        long ts = (long) Geo.num(r.q("ts"), 0);
        if (ts > 0 && ts >= issued) return Reply.notModified();
        return Reply.ok("Tsunami alert", "data", Json.obj("id", t.id, "title", t.title, "magnitude", t.magnitude,
                "location", t.location, "depth", t.depth, "lat", t.lat, "lon", t.lon,
                "createdOn", issued, "expiresOn", Geo.fmt(expires, "yyyy-MM-dd'T'HH:mm:ssxxx"),
                "forecastFor", Geo.fmt(expires, "dd/MM/yyyy HH:mm:ss"),
                "kml", b.url("files/kml/" + t.kml)));
    }

    /** Bulletin n+1 of the tsunami alert, issued 10 minutes after the one before it: data {id, alertId, title, issuedOn, message}. */
    private Reply bulletin(int n) {
        State.Tsunami t = b.state.products.TWA;
        if (!tsunamiActive() || n >= t.bulletins.size()) return Reply.of(200, 100, "No tsunami bulletin");
        long issued = tsunamiIssued();
        long at = issued + n * 10 * 60_000L;
        if (at > System.currentTimeMillis()) return Reply.of(200, 100, "Bulletin " + (n + 1) + " has not been issued yet");
        String text = t.bulletins.get(n)
                .replace("{title}", t.title).replace("{magnitude}", t.magnitude).replace("{location}", t.location)
                .replace("{depth}", t.depth).replace("{lat}", t.lat).replace("{lon}", t.lon)
                .replace("{time}", Geo.fmt(issued, "dd MMM yyyy HH:mm"))
                .replace("{expires}", Geo.fmt(issued + t.validHours * 3_600_000L, "dd MMM yyyy HH:mm"));
        return Reply.ok("ok", "data", Json.obj("id", t.id + "-B" + (n + 1), "alertId", t.id,
                "title", "Bulletin " + (n + 1), "issuedOn", at, "message", text));
    }

    // ---- the live forecast page (LiveURL) ----

    private Reply livePage(Req r) {
        State.Products p = b.state.products;
        long now = System.currentTimeMillis();
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Live Forecast</title></head><body>"
                + "<h1>Live Forecast</h1><p>As of " + Geo.fmt(now, "dd MMM yyyy HH:mm") + " IST</p>");
        if (p.SS != null) {
            h.append("<h2>Storm surge</h2><p>Cyclone ").append(esc(p.SS.cycloneName)).append(": landfall ")
                    .append(esc(p.SS.placeofLandfall)).append(", surge ").append(esc(p.SS.expMaxStormSurge)).append("</p>");
        }
        if (tsunamiActive()) {
            h.append("<h2>Tsunami</h2><p>").append(esc(p.TWA.title)).append(": magnitude ").append(esc(p.TWA.magnitude))
                    .append(" ").append(esc(p.TWA.location)).append("</p>");
        }
        for (State.Sector s : b.state.sectors) {
            h.append("<h2>").append(esc(s.name)).append(" sector</h2><ul>");
            for (String product : new String[]{"PFZ", "TUNA"}) {
                State.PfzProduct pp = "PFZ".equals(product) ? p.PFZ : p.TUNA;
                if (!pp.sectors.containsKey(s.id)) continue;
                long issued = Geo.lastIssue(pp.issueTime, now);
                h.append("<li>").append(product).append(" advisory valid until ")
                        .append(Geo.fmt(issued + pp.validHours * 3_600_000L, "dd MMM yyyy HH:mm")).append(" IST</li>");
            }
            State.OsfSector o = p.OSF.sectors.get(s.id);
            if (o != null) {
                for (State.LandingCentre c : s.landingCenters) {
                    Double wave = o.wave.get(c.id);
                    if (wave != null) {
                        h.append("<li>").append(esc(c.name)).append(": waves ").append(num(wave, 1))
                                .append(" m, wind ").append(num(o.wind, 0)).append(" km/h ").append(esc(o.windDir)).append("</li>");
                    }
                }
            }
            h.append("</ul>");
        }
        return Reply.html(h.append("</body></html>").toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
