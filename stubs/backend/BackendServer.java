/*
 * Stand-in for the app's backend (https://api.app.example/ in RpcServiceHelper and BizApplication):
 * a small replacement server on 127.0.0.1 with an in-memory store seeded from seed.json. This file
 * is the router: it starts and stops the server and hands each path to a handler.
 */
package backend;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    /** System property the app reads its base URL from. */
    public static final String BASE_URL_PROPERTY = "lolita.base.url";

    /** One endpoint: returns a JsonElement (sent as JSON) or a Req.Raw (sent as bytes). */
    interface Route {
        Object handle(Req r) throws Exception;
    }

    private static HttpServer server;
    private static ExecutorService executor;
    private static Store store;

    private BackendServer() {
    }

    /** Starts on a free port with a freshly seeded store; returns the base URL and sets lolita.base.url. */
    public static synchronized String start() throws IOException {
        return start(0);
    }

    public static synchronized String start(int port) throws IOException {
        stop();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        Store st = new Store(base);
        Map<String, Route> routes = new HashMap<>();
        FeedHandlers.register(routes, st);
        AccountHandlers.register(routes, st);
        ConfigHandlers.register(routes, st);
        MediaHandlers.register(routes, st);
        LogHandlers.register(routes, st);
        s.createContext("/", ex -> dispatch(new Req(ex, st), routes));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
        store = st;
        System.setProperty(BASE_URL_PROPERTY, base);
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            store = null;
            System.clearProperty(BASE_URL_PROPERTY);
        }
    }

    /** The running server's store (tests read log counts and sms codes from it). */
    public static synchronized Store store() {
        return store;
    }

    private static void dispatch(Req r, Map<String, Route> routes) throws IOException {
        try {
            r.parse();
            Route route = routes.get(r.path);
            if (route == null && r.path.startsWith("media/")) {
                route = routes.get("media/");
            }
            if (route == null) {
                r.send(404, Req.err(404, "no such endpoint: " + r.path));
                return;
            }
            Object result;
            synchronized (r.store) {
                result = route.handle(r);
            }
            if (result instanceof Req.Raw) {
                r.sendRaw((Req.Raw) result);
            } else {
                r.send(200, (JsonElement) result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r.send(500, Req.err(500, String.valueOf(e)));
        } finally {
            r.ex.close();
        }
    }

    /** Runs the server alone: optional first argument is the port (default: a free one). */
    public static void main(String[] args) throws Exception {
        String base = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening on " + base + " (Ctrl+C stops it)");
        Thread.currentThread().join();
    }
}
