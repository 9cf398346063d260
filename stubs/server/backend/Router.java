/*
 * Part of the stand-in for the app's backend server (which can't be had): method + path
 * pattern routing, where a pattern segment {name} matches one path segment (also an empty one).
 */
package backend;

import java.util.ArrayList;
import java.util.List;

final class Router {
    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/", -1);
            this.handler = handler;
        }

        boolean matches(Req r, boolean bind) {
            if (parts.length != r.segments.size()) return false;
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                boolean param = p.startsWith("{") && p.endsWith("}");
                if (!param && !p.equals(r.segments.get(i))) return false;
            }
            if (bind) {
                for (int i = 0; i < parts.length; i++) {
                    String p = parts[i];
                    if (p.startsWith("{")) r.params.put(p.substring(1, p.length() - 1), r.segments.get(i));
                }
            }
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void add(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, h));
    }

    void get(String pattern, Handler h) {
        add("GET", pattern, h);
    }

    void post(String pattern, Handler h) {
        add("POST", pattern, h);
    }

    void put(String pattern, Handler h) {
        add("PUT", pattern, h);
    }

    /** The handler for r, binding its path parameters; null with no route, or a 405 reply. */
    Handler find(Req r) {
        String method = r.method.equals("HEAD") ? "GET" : r.method;
        boolean pathKnown = false;
        // Fixed segments win over {params} (e.g. ws/user/families/list/x over ws/user/families/{m}).
        Route best = null;
        int bestFixed = -1;
        for (Route route : routes) {
            if (!route.matches(r, false)) continue;
            pathKnown = true;
            if (!route.method.equals(method)) continue;
            int fixed = 0;
            for (String p : route.parts) if (!p.startsWith("{")) fixed++;
            if (fixed > bestFixed) {
                best = route;
                bestFixed = fixed;
            }
        }
        if (best != null) {
            best.matches(r, true);
            return best.handler;
        }
        if (pathKnown) return x -> Reply.of(405, 405, "Method " + r.method + " not allowed on " + r.path());
        return null;
    }
}
