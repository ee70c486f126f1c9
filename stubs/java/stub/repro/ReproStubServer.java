// Stand-in for the Repro SDK's server (not to be had), on 127.0.0.1: takes event chunks (deflated or not), serves
// message markup, Silver Egg recommendations and news-feed entries from a data file and applies the news feed's
// shown/read updates per device. It records every request, stops by itself after a bound, and can be made to
// answer 503 for the next requests (a server that is down for a while). The HTTPS side is reached through the
// server's own HTTP proxy (CONNECT tunnels only), for URLs that name no port, such as the recommendation URL.
package stub.repro;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReproStubServer implements Closeable {

    /** One request as the server took it; body is the inflated text of a deflated body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String token;
        public final boolean deflated;
        public final String body;

        Request(String method, String path, Map<String, String> query, String token, boolean deflated, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.token = token;
            this.deflated = deflated;
            this.body = body;
        }
    }

    private final JSONObject data;
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket proxy;
    private final Timer stopper = new Timer("ReproStubServer-stop", true);
    private final List<Request> requests = new ArrayList<>();
    /** device id -> news-feed id -> {"shown", "read"} */
    private final Map<String, Map<Long, JSONObject>> feedStates = new HashMap<>();
    private int unavailable;

    /**
     * Serves the data file (JSON: "markups" by message id, "recommendations" by spec id, "newsfeeds") over HTTP,
     * and over HTTPS too when an SSLContext is given; stops by itself after maxMillis.
     */
    public ReproStubServer(InputStream dataFile, SSLContext ssl, long maxMillis) throws IOException {
        try {
            data = new JSONObject(new String(dataFile.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad data file", e);
        }
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        http = HttpServer.create(loopback, 0);
        http.createContext("/", this::handle);
        http.start();
        if (ssl != null) {
            https = HttpsServer.create(loopback, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::handle);
            https.start();
            proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            startThread(this::acceptTunnels);
        } else {
            https = null;
            proxy = null;
        }
        stopper.schedule(new TimerTask() {
            @Override
            public void run() {
                close();
            }
        }, maxMillis);
    }

    /** The base URL of the plain HTTP side, e.g. for the core's endpoint settings. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The HTTP proxy that tunnels to the HTTPS side, whatever host and port the client asks for. */
    public InetSocketAddress proxyAddress() {
        return (InetSocketAddress) proxy.getLocalSocketAddress();
    }

    public synchronized void unavailableFor(int requestCount) {
        unavailable = requestCount;
    }

    public synchronized List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.startsWith(path)) {
                list.add(r);
            }
        }
        return list;
    }

    @Override
    public void close() {
        stopper.cancel();
        http.stop(0);
        if (https != null) {
            https.stop(0);
            try {
                proxy.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void startThread(Runnable work) {
        Thread thread = new Thread(work, "ReproStubServer-proxy");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                startThread(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the CONNECT request head, then pipes bytes both ways between the client and the HTTPS side. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket origin = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1; ) {
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            startThread(() -> {
                pipe(in, origin);
            });
            pipe(origin.getInputStream(), c);
        } catch (IOException ignored) {
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        String answer;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            boolean deflated = "deflate".equals(ex.getRequestHeaders().getFirst("Content-Encoding"));
            String body = new String(deflated ? new InflaterInputStream(new ByteArrayInputStream(raw)).readAllBytes() : raw,
                    StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            String token = ex.getRequestHeaders().getFirst(path.startsWith("/v1/newsfeeds") ? "X-Repro-Token" : "X-Repro-SDK-Token");
            synchronized (this) {
                requests.add(new Request(ex.getRequestMethod(), path, query, token, deflated, body));
                if (unavailable > 0) {
                    unavailable--;
                    reply(ex, 503, "{\"error\":\"unavailable\"}");
                    return;
                }
                String[] answerOut = new String[1];
                status = route(ex.getRequestMethod(), path, query, body, answerOut);
                answer = answerOut[0];
            }
        } catch (JSONException | IOException | RuntimeException e) {
            status = 400;
            answer = "{\"error\":\"bad request\"}";
        }
        reply(ex, status, answer);
    }

    private int route(String method, String path, Map<String, String> query, String body, String[] answer) throws JSONException {
        String[] parts = path.split("/");
        if (method.equals("POST") && path.equals("/v1/event_chunks")) {
            JSONObject chunk = new JSONObject(body);
            chunk.getJSONObject("context");
            answer[0] = new JSONObject().put("accepted", chunk.getJSONArray("events").length()).toString();
            return 200;
        }
        if (method.equals("GET") && parts.length == 3 && parts[1].equals("markups")) {
            String html = data.getJSONObject("markups").optString(parts[2], null);
            if (html == null) {
                return 404;
            }
            JSONObject message = new JSONObject().put("rendered_html", html);
            answer[0] = new JSONObject().put("success", true).put("results", new JSONObject().put("message", message)).toString();
            return 200;
        }
        if (method.equals("GET") && path.equals("/pycre5/json/recommend")) {
            return recommend(query, answer);
        }
        if (method.equals("GET") && path.equals("/v1/newsfeeds")) {
            return listFeeds(query, answer);
        }
        if (method.equals("PATCH") && parts.length == 4 && parts[2].equals("newsfeeds")) {
            return updateFeed(Long.parseLong(parts[3]), query, answer);
        }
        return 404;
    }

    /** Up to num items of the spec, leaving out the product being viewed. */
    private int recommend(Map<String, String> query, String[] answer) throws JSONException {
        String spec = query.get("spec");
        if (query.get("merch") == null || query.get("cookie") == null || spec == null || query.get("num") == null) {
            return 400;
        }
        int num = Integer.parseInt(query.get("num"));
        JSONArray all = data.getJSONObject("recommendations").optJSONArray(spec);
        JSONArray items = new JSONArray();
        for (int i = 0; all != null && i < all.length() && items.length() < num; i++) {
            JSONObject item = all.getJSONObject(i);
            if (!item.optString("id").equals(query.get("prod"))) {
                items.put(item);
            }
        }
        answer[0] = new JSONObject().put("items", items).toString();
        return 200;
    }

    /** Newest first, below offset_newsfeed_id, of the campaign type ("all": any); 404 when none is left. */
    private int listFeeds(Map<String, String> query, String[] answer) throws JSONException {
        String device = query.get("device_id");
        String type = query.get("campaign_type");
        int limit = Integer.parseInt(query.get("limit"));
        long offset = query.containsKey("offset_newsfeed_id") ? Long.parseLong(query.get("offset_newsfeed_id")) : Long.MAX_VALUE;
        JSONArray feeds = data.getJSONArray("newsfeeds");
        List<JSONObject> page = new ArrayList<>();
        for (int i = 0; i < feeds.length(); i++) {
            JSONObject feed = feeds.getJSONObject(i);
            long id = feed.getLong("newsfeed_id");
            if (id < offset && ("all".equals(type) || feed.getString("campaign_type").equals(type))) {
                JSONObject entry = new JSONObject(feed.toString());
                JSONObject state = feedState(device, id);
                page.add(entry.put("shown", state.getBoolean("shown")).put("read", state.getBoolean("read")));
            }
        }
        page.sort((a, b) -> Long.compare(b.optLong("newsfeed_id"), a.optLong("newsfeed_id")));
        if (page.isEmpty()) {
            return 404;
        }
        answer[0] = new JSONArray(page.subList(0, Math.min(limit, page.size()))).toString();
        return 200;
    }

    private int updateFeed(long id, Map<String, String> query, String[] answer) throws JSONException {
        JSONArray feeds = data.getJSONArray("newsfeeds");
        boolean known = false;
        for (int i = 0; i < feeds.length(); i++) {
            known |= feeds.getJSONObject(i).getLong("newsfeed_id") == id;
        }
        if (known) {
            feedState(query.get("device_id"), id)
                    .put("shown", Boolean.parseBoolean(query.get("shown")))
                    .put("read", Boolean.parseBoolean(query.get("read")));
        }
        answer[0] = new JSONObject().put("updated", known).toString();
        return known ? 200 : 404;
    }

    private JSONObject feedState(String device, long id) throws JSONException {
        Map<Long, JSONObject> states = feedStates.computeIfAbsent(device, d -> new HashMap<>());
        if (!states.containsKey(id)) {
            states.put(id, new JSONObject().put("shown", false).put("read", false));
        }
        return states.get(id);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void reply(HttpExchange ex, int status, String answer) throws IOException {
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }
}
