// Stand-in for the adstir ad server (an ad service, not rebuilt): a small HTTP server on 127.0.0.1 that
// answers the SDK's requests from the data files next to it and records every request it is sent
// (ad requests and trackers alike). Point the SDK at it with the system property com.jalreza.endpoint.
// It stops by itself after its lifetime.
package stub.jalreza;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Routes, each answered from a data file ({{base}} in a text file becomes the server's URL):
 * /video/init: init.json; /video/ad?spot=N: video_ad_N.xml; /native/ad?spot=N: native_ad_N.json;
 * /mraid.js, /banner/ad.js, /fullscreen/ad.js: the scripts; /media/NAME and /img/NAME: the file NAME.
 * A missing file is a 204 (no ad) for ad requests and a 404 otherwise; /track/... answers 200.
 */
public class AdServer {
    private final File dataDir;
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final Timer lifetime = new Timer(true);

    public AdServer(File dataDir, long lifetimeMs) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        lifetime.schedule(new TimerTask() {
            @Override
            public void run() {
                stop();
            }
        }, lifetimeMs);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request so far, as path?query, in the order they came. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        lifetime.cancel();
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        synchronized (this) {
            requests.add(query == null ? path : path + "?" + query);
        }
        String spot = param(query, "spot");
        String file = null;
        boolean ad = false;
        if (path.equals("/video/init")) {
            file = "init.json";
        } else if (path.equals("/video/ad")) {
            file = "video_ad_" + spot + ".xml";
            ad = true;
        } else if (path.equals("/native/ad")) {
            file = "native_ad_" + spot + ".json";
            ad = true;
        } else if (path.equals("/mraid.js")) {
            file = "mraid.js";
        } else if (path.equals("/banner/ad.js")) {
            file = "banner.js";
        } else if (path.equals("/fullscreen/ad.js")) {
            file = "fullscreen.js";
        } else if (path.startsWith("/media/") || path.startsWith("/img/")) {
            file = path.substring(path.indexOf('/', 1) + 1);
        } else if (path.startsWith("/track/")) {
            reply(exchange, 200, new byte[0]);
            return;
        }
        File data = file == null || file.contains("/") ? null : new File(dataDir, file);
        if (data == null || !data.isFile()) {
            reply(exchange, ad ? 204 : 404, new byte[0]);
            return;
        }
        byte[] body = Files.readAllBytes(data.toPath());
        if (file.endsWith(".xml") || file.endsWith(".json") || file.endsWith(".js")) {
            body = new String(body, StandardCharsets.UTF_8).replace("{{base}}", base()).getBytes(StandardCharsets.UTF_8);
        }
        reply(exchange, 200, body);
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, code == 204 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
