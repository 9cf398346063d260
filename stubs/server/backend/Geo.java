/*
 * Part of the stand-in for the app's backend server (which can't be had): distances, bearings,
 * coordinate text and the time formats the app reads.
 */
package backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

final class Geo {
    /** The service's own time zone: product times are given in IST. */
    static final ZoneId ZONE = ZoneId.of("Asia/Kolkata");
    private static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    private Geo() {
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Initial bearing from point 1 to point 2, degrees clockwise from north, 0..360. */
    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
    }

    static String compass(double deg) {
        return POINTS[(int) Math.round(deg / 22.5) % 16];
    }

    /** "DD MM SS H", e.g. dms(17.55, 'N', 'S') = "17 33 00 N". */
    static String dms(double value, char pos, char neg) {
        char h = value < 0 ? neg : pos;
        long total = Math.round(Math.abs(value) * 3600);
        return String.format(Locale.ROOT, "%02d %02d %02d %c", total / 3600, (total / 60) % 60, total % 60, h);
    }

    static String fmt(long ms, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(Instant.ofEpochMilli(ms).atZone(ZONE));
    }

    /** The latest time of day hh:mm (IST) at or before now: when a daily product was last issued. */
    static long lastIssue(String hhmm, long now) {
        ZonedDateTime t = Instant.ofEpochMilli(now).atZone(ZONE);
        ZonedDateTime issue = ZonedDateTime.of(t.toLocalDate(), LocalTime.parse(hhmm), ZONE);
        if (issue.isAfter(t)) issue = issue.minusDays(1);
        return issue.toInstant().toEpochMilli();
    }

    /** True when date (yyyy-MM-dd, IST) is before today. */
    static boolean before(String date, long now) {
        return LocalDate.parse(date).isBefore(Instant.ofEpochMilli(now).atZone(ZONE).toLocalDate());
    }

    static double num(String s, double dflt) {
        try {
            return s == null || s.trim().isEmpty() ? dflt : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
