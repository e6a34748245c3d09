/*
 * Stand-in for the watch cloud (a server that commands the watches), for runs and tests on this
 * machine. One program: the REST requests over HTTP on the ports that LTConfig derives from its
 * base (API on base, token and accounts on base+2, downloads on base+4, payment on base+9), the
 * long connection over TCP on base+1, and the admin entry (/admin/... on base) that plays the
 * watch and the SMS gateway. State is kept in memory. Each area adds its requests in a class of
 * this package with a static register(CloudStub) method, listed in AREAS.
 *
 * Start: java cloudstub.CloudStub [base], or -Dcloud.base=<base> (the README gives the Maven command)
 */
package cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudStub {
    /** The area classes; one that is not there yet is left out. */
    private static final String[] AREAS = {"Accounts", "Devices", "LongConn", "Pushes", "Locations",
            "Chats", "Settings", "Members", "Schedules", "Zones", "Steps", "Payments"};

    /** One request: its path, its form and query, its raw body, and the account of its token. */
    public static class Req {
        public String path;
        public Map<String, String> params = new HashMap<>();
        public byte[] body = new byte[0];
        public String account;

        public String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    /** One answer: an HTTP status and a body. */
    public static class Reply {
        public final int status;
        public final byte[] body;

        public Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        public static Reply of(int status, String text) {
            return new Reply(status, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply ok(Object json) {
            return of(200, String.valueOf(json));
        }
    }

    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Tokens to accounts. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Shared state of the areas, by name. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final int base;
    private final List<Runnable> onStop = new ArrayList<>();

    private static CloudStub running;

    public CloudStub(int base) throws IOException {
        this.base = base;
        for (int off : new int[]{0, 2, 4, 9}) {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", base + off), 50);
            s.createContext("/", this::serve);
            s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "cloud-stub");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            servers.add(s);
        }
        route("hostports", req -> Reply.ok("{\"host\":\"127.0.0.1\",\"port\":" + base + "}"));
        for (String area : AREAS) {
            try {
                Class.forName("cloudstub." + area).getMethod("register", CloudStub.class).invoke(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IOException(area, e);
            }
        }
    }

    public int base() {
        return base;
    }

    /** Adds a request (path without the leading slash, e.g. "token" or "admin/sms"). */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void onStop(Runnable r) {
        onStop.add(r);
    }

    /** The area state of that name, made by the supplier the first time. */
    @SuppressWarnings("unchecked")
    public <T> T state(String name, java.util.function.Supplier<T> make) {
        return (T) state.computeIfAbsent(name, k -> make.get());
    }

    private void serve(HttpExchange ex) throws IOException {
        Req req = new Req();
        Reply reply;
        try {
            req.path = ex.getRequestURI().getPath().replaceFirst("^/", "");
            parse(ex.getRequestURI().getRawQuery(), req.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), req.params);
            } else {
                req.body = body;
            }
            req.account = tokens.get(req.p("tk"));
            Route route = routes.get(req.path);
            if (route == null) {
                reply = Reply.of(404, "no such request: " + req.path);
            } else if (req.account == null && needsToken(req.path)) {
                reply = Reply.of(401, "token");
            } else {
                // the areas keep their state in plain maps and JSON objects: one request at a time
                synchronized (this) {
                    reply = route.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.of(500, String.valueOf(e));
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    /** Requests made before sign in, and the admin entry, need no token. */
    private final java.util.Set<String> open = ConcurrentHashMap.newKeySet();

    public void openRoute(String path, Route route) {
        open.add(path);
        route(path, route);
    }

    private boolean needsToken(String path) {
        return !path.startsWith("admin/") && !open.contains(path) && !path.equals("hostports");
    }

    private static void parse(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    public void stop() {
        for (Runnable r : onStop) r.run();
        for (HttpServer s : servers) s.stop(0);
    }

    /** A base port whose offsets 0 to 9 are all free on the loopback address. */
    public static int freeBase() throws IOException {
        for (int tries = 0; tries < 50; tries++) {
            int base;
            try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
                base = s.getLocalPort();
            }
            if (base > 65000) continue;
            boolean free = true;
            for (int off = 1; off <= 9 && free; off++) {
                try (ServerSocket s = new ServerSocket(base + off, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
                    free = true;
                } catch (IOException e) {
                    free = false;
                }
            }
            if (free) return base;
        }
        throw new IOException("no free ports");
    }

    /**
     * Starts one stand-in for this process on free ports, once, and points the app's setting
     * lt.server at it; returns its base URL, where the admin entry answers.
     */
    public static synchronized String startForTests() throws IOException {
        if (System.getProperty("lt.server") == null) {
            running = new CloudStub(freeBase());
            System.setProperty("lt.server", "127.0.0.1:" + running.base);
        }
        return "http://" + System.getProperty("lt.server") + "/";
    }

    public static void main(String[] args) throws Exception {
        int base = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("cloud.base", "18000"));
        new CloudStub(base);
        System.out.println("cloud stand-in on 127.0.0.1:" + base + " (start the app with -Dlt.server=127.0.0.1:" + base + ")");
        Thread.currentThread().join();
    }
}
