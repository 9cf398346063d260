/*
 * Stand-in for the app's backend server, which can't be had: a small working replacement written
 * from what the app's callers send and read (shared/notes/server.md), on the JDK's HttpServer.
 * It listens on 127.0.0.1 (default port 8089, as the app's assets/system.properties expects),
 * keeps its state in memory (State) and reads its seed data from the files in stubs/server/seed
 * (or the directory in the system property backend.seed). Every answer comes from that state and
 * from what the calls send. An OTP that the real server would send by SMS is written to stdout
 * and kept for tests (lastOtp).
 *
 * Start:  java -cp <test classpath> backend.Backend [port]
 * Tests:  Backend.start() (once per JVM, returns the running server), Backend.reset() (back to the
 *         seed), Backend.lastOtp(mobile), Backend.setReleaseVersion(n), Backend.state() (records),
 *         Backend.answerOnce(path, body) (a faulty answer).
 * Seed accounts (mobile / password): 9876543210 / ravi1234 (FISHERMAN), 9000000001 / lakshmi123
 * (FISHERMAN, Ravi's family), 9000000002 / anita1234 (GOVT_OFFICIAL, sends emergency messages),
 * 9123456780 / sita12345 (volunteer), 9000000003 / kiran1234 (NGO affiliate), 9999900000 /
 * expired123 (expired: refused at login with errCode 100), 9000000005 / pending123 (not verified).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class Backend {
    public static final int DEFAULT_PORT = 8089;
    /** System property holding the running server's stopper, shared by every class loader of the JVM. */
    private static final String OWNER = "backend.owner";
    private static Backend running;

    final Object lock = new Object();
    final Path seed;
    volatile State state;
    private final HttpServer http;
    private final Router router = new Router();
    private final String base;
    private final Runnable stopper = this::stop;
    private final Map<String, String> once = new ConcurrentHashMap<>();

    private Backend(int port) throws IOException {
        seed = Paths.get(System.getProperty("backend.seed", "stubs/server/seed"));
        state = State.load(seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        InetSocketAddress bound = http.getAddress();
        base = "http://" + bound.getAddress().getHostAddress() + ":" + bound.getPort() + "/";
        new StartApi(this).routes(router);
        new AccountApi(this).routes(router);
        new MapApi(this).routes(router);
        new ForecastApi(this).routes(router);
        new PeopleApi(this).routes(router);
        new EventsApi(this).routes(router);
        new SubscriptionApi(this).routes(router);
        new MessageApi(this).routes(router);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        log("listening at " + base + " (seed " + seed.toAbsolutePath().normalize() + ")");
    }

    // ---- API for tests and the start command ----

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Backend running at " + b.baseUrl());
    }

    /** Starts the server once per JVM on the port in system property backend.port (default 8089). */
    public static Backend start() {
        return start(Integer.getInteger("backend.port", DEFAULT_PORT));
    }

    /**
     * Starts the server once per JVM; when it is already running, returns the running one. A copy
     * of this class in another class loader (another Robolectric sandbox) that calls start() takes
     * the port over, with a fresh seed state.
     */
    public static synchronized Backend start(int port) {
        Object owner = System.getProperties().get(OWNER);
        if (running != null && owner == running.stopper) return running;
        if (owner instanceof Runnable) ((Runnable) owner).run();
        try {
            running = new Backend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.getProperties().put(OWNER, running.stopper);
        return running;
    }

    /** e.g. "http://127.0.0.1:8089/" */
    public String baseUrl() {
        return base;
    }

    /** Puts the state back to the seed (call between tests). */
    public static void reset() {
        Backend b = instance();
        synchronized (b.lock) {
            try {
                b.state = State.load(b.seed);
                b.once.clear();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** What the server holds now; tests read the records the app's calls left there. */
    public static State state() {
        return instance().state;
    }

    /** The last OTP generated for mobile (it stays readable after use), or null. */
    public static String lastOtp(String mobile) {
        Backend b = instance();
        synchronized (b.lock) {
            return b.state.lastOtps.get(mobile);
        }
    }

    /** Sets the version of every release the server gives (the app's update gate compares it). */
    public static void setReleaseVersion(int version) {
        Backend b = instance();
        synchronized (b.lock) {
            for (State.Release r : b.state.releases) r.version = version;
        }
    }

    /** The next answer to path (e.g. "ws/OSF/FLC") is this body as it stands, with status 200, as a faulty server might send. */
    public static void answerOnce(String path, String body) {
        instance().once.put(path, body);
    }

    private static synchronized Backend instance() {
        if (running == null || System.getProperties().get(OWNER) != running.stopper) {
            throw new IllegalStateException("Backend.start() has not been called in this class loader");
        }
        return running;
    }

    // ---- plumbing ----

    private void stop() {
        http.stop(0);
        log("stopped " + base);
    }

    String url(String path) {
        return base + path;
    }

    static void log(String s) {
        System.out.println("[backend] " + s);
    }

    private void exchange(HttpExchange ex) {
        Reply reply;
        String what = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Req r = new Req(ex);
            Router.Handler h = router.find(r);
            String raw = once.remove(r.path());
            if (raw != null) {
                reply = Reply.bytes(200, "application/json; charset=utf-8", raw.getBytes(StandardCharsets.UTF_8));
            } else if (h == null) {
                reply = Reply.of(404, 404, "No such endpoint: " + r.method + " " + r.path());
            } else {
                synchronized (lock) {
                    reply = h.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.of(500, 500, "Server error: " + e);
        }
        log(what + " -> " + reply.status);
        try {
            if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            boolean noBody = reply.status == 304 || reply.body.length == 0 || ex.getRequestMethod().equalsIgnoreCase("HEAD");
            if (noBody && reply.status != 304) ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
            ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
            if (!noBody) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (IOException e) {
            log("reply to " + what + " failed: " + e);
        } finally {
            ex.close();
        }
    }
}
