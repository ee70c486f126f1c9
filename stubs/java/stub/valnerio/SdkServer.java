/*
 * Stand-in for the jp.valnerio SDK server (Define.ATBMS_SERVER_HOST, paths /bbsdkapi/v1/...), which can't be had:
 * a small HTTP server on 127.0.0.1 for tests and local runs. It checks Basic auth, reads the form (or, for send_logs,
 * JSON) bodies the SDK posts, answers gzip-compressed JSON built from a data file (status, beacons, geofences, groups,
 * contents, wildcard beacons, send limits, conditional and notified contents), records the logs and device tokens
 * it receives (GET /stub/received shows them) and counts content sends against the limits. The API-key check is a
 * licence check: auth_apikey always refuses. start() points the SDK at it through the system property
 * jp.valnerio.server.host, read where the host is defined; the server stops by itself after 10 idle minutes.
 */
package stub.valnerio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkServer {
    public static final String PROPERTY = "jp.valnerio.server.host";
    private static final String API = "/bbsdkapi/v1/";
    private static final long IDLE_MILLIS = 10 * 60 * 1000L;

    private final JSONObject data;
    private final HttpServer server;
    private final JSONArray logs = new JSONArray();
    private final JSONObject tokens = new JSONObject();
    private final Map<Long, Integer> sends = new HashMap<>();
    private volatile long lastRequest = System.currentTimeMillis();

    private SdkServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "valnerio-stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        Thread watch = new Thread(() -> {
            try {
                while (System.currentTimeMillis() - lastRequest < IDLE_MILLIS) Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            server.stop(0);
        }, "valnerio-stub-idle");
        watch.setDaemon(true);
        watch.start();
    }

    /** Starts a server on the data file's JSON unless one is already set for this JVM; returns its base URL. */
    public static synchronized String start(String dataJson) throws IOException, JSONException {
        String host = System.getProperty(PROPERTY);
        if (host != null) return host;
        SdkServer s = new SdkServer(new JSONObject(dataJson));
        host = "http://127.0.0.1:" + s.server.getAddress().getPort();
        System.setProperty(PROPERTY, host);
        return host;
    }

    private void handle(HttpExchange ex) throws IOException {
        lastRequest = System.currentTimeMillis();
        String path = ex.getRequestURI().getPath();
        byte[] in = ex.getRequestBody().readAllBytes();
        String body = new String(in, StandardCharsets.UTF_8);
        int code = 200;
        String type = "application/json; charset=utf-8";
        String out;
        try {
            synchronized (this) {
                if (path.equals("/stub/received")) {
                    out = new JSONObject().put("logs", logs).put("tokens", tokens).toString();
                } else if (path.equals(API + "terms_of_use")) {
                    type = "text/html; charset=utf-8";
                    out = "<html><body><h1>" + data.optString("terms_title") + "</h1></body></html>";
                } else if (!authorized(ex)) {
                    code = 401;
                    out = "{}";
                } else if (!path.startsWith(API)) {
                    code = 404;
                    out = "{}";
                } else {
                    String api = path.substring(API.length());
                    JSONObject res = api.equals("send_logs") ? sendLogs(new JSONObject(body)) : answer(api, form(body));
                    if (res == null) {
                        code = 404;
                        out = "{}";
                    } else {
                        out = res.toString();
                    }
                }
            }
        } catch (JSONException | RuntimeException e) {
            code = 400;
            out = ng(String.valueOf(e.getMessage())).toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        String enc = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (enc != null && enc.contains("gzip")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(b)) {
                gz.write(bytes);
            }
            bytes = b.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private boolean authorized(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Basic ")) return false;
        String cred = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
        return cred.indexOf(':') > 0;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static JSONObject ok(Object d) throws JSONException {
        JSONObject o = new JSONObject().put("status", "OK").put("message", "");
        return d == null ? o : o.put("data", d);
    }

    private static JSONObject ng(String message) {
        try {
            return new JSONObject().put("status", "NG").put("message", message).put("data", new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject answer(String api, Map<String, String> f) throws JSONException {
        if (api.equals("auth_apikey")) return ng("API key refused.");
        if (f.getOrDefault("key", "").isEmpty()) return ng("key is required.");
        switch (api) {
            case "get_status":
                return ok(data.getJSONObject("status"));
            case "get_monitoring_beacons": {
                JSONObject d = new JSONObject(data.getJSONObject("monitoring").toString());
                for (String k : new String[] {"beacons", "geofences", "groups", "usergroups", "contents", "holiday"}) {
                    d.put(k, data.optJSONArray(k) == null ? new JSONArray() : data.getJSONArray(k));
                }
                return ok(d);
            }
            case "get_wildcard_beaconinfo": {
                JSONArray list = data.getJSONArray("wildcard_beacons");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject b = list.getJSONObject(i);
                    if (b.getString("uuid").equalsIgnoreCase(f.getOrDefault("uuid", ""))
                            && b.getInt("major") == Integer.parseInt(f.getOrDefault("major", "-1"))
                            && b.getInt("minor") == Integer.parseInt(f.getOrDefault("minor", "-1"))) {
                        return ok(b.getJSONObject("info"));
                    }
                }
                return ng("beacon not found.");
            }
            case "get_download_groups": {
                JSONObject d = new JSONObject().put("groups", data.getJSONArray("download_groups"))
                        .put("usergroups", data.getJSONArray("usergroups")).put("contents", data.getJSONArray("contents"))
                        .put("expires", System.currentTimeMillis() / 1000 + data.optLong("download_groups_ttl", 900));
                return ok(d);
            }
            case "check_content_send_limit": {
                JSONObject limits = data.getJSONObject("send_limits");
                JSONArray res = new JSONArray();
                for (String id : f.getOrDefault("content_ids", "").split(",")) {
                    if (id.isEmpty()) continue;
                    long cid = Long.parseLong(id);
                    int limit = limits.optInt(id, Integer.MAX_VALUE);
                    res.put(new JSONObject().put("content_id", cid).put("limit_exceeded", sends.getOrDefault(cid, 0) >= limit));
                }
                return ok(new JSONObject().put("send_limits", res).put("expires", 0));
            }
            case "get_conditional_content": {
                double lat = Double.parseDouble(f.getOrDefault("lat", "0"));
                double lng = Double.parseDouble(f.getOrDefault("lng", "0"));
                long id = Long.parseLong(f.getOrDefault("content_id", "0"));
                JSONArray list = data.getJSONArray("conditional_contents");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject c = list.getJSONObject(i);
                    if (c.getLong("content_id") == id
                            && distance(lat, lng, c.getDouble("latitude"), c.getDouble("longitude")) <= c.getDouble("radius")) {
                        return ok(new JSONObject().put("condition_satisfied", true).put("expires", 0).put("content", content(id)));
                    }
                }
                return ok(new JSONObject().put("condition_satisfied", false).put("expires", 0));
            }
            case "get_notified_contents":
                return ok(notified(f));
            case "register_device_token":
                if (f.getOrDefault("token", "").isEmpty()) return ng("token is required.");
                tokens.put(f.getOrDefault("userdevice_id", "0"), f.get("token"));
                return ok(null);
            default:
                return null;
        }
    }

    private JSONObject content(long id) throws JSONException {
        JSONArray list = data.getJSONArray("contents");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getLong("content_id") == id) return list.getJSONObject(i);
        }
        return null;
    }

    private JSONObject notified(Map<String, String> f) throws JSONException {
        int category = Integer.parseInt(f.getOrDefault("send_category", "-1"));
        int page = Integer.parseInt(f.getOrDefault("page", "1"));
        int size = Integer.parseInt(f.getOrDefault("page_size", "25"));
        String from = f.getOrDefault("from", "");
        String to = f.getOrDefault("to", "");
        List<JSONObject> hit = new ArrayList<>();
        JSONArray list = data.getJSONArray("notified_contents");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            String at = c.getString("content_send_datetime");
            if (category >= 0 && c.getInt("content_send_category") != category) continue;
            if (!from.isEmpty() && at.compareTo(from) < 0) continue;
            if (!to.isEmpty() && at.compareTo(to) > 0) continue;
            hit.add(c);
        }
        JSONArray pageList = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(hit.size(), page * size); i++) pageList.put(hit.get(i));
        return new JSONObject().put("send_category", category).put("page", page).put("page_size", size)
                .put("from", from).put("to", to).put("has_next", hit.size() > page * size).put("contents", pageList);
    }

    private JSONObject sendLogs(JSONObject body) throws JSONException {
        if (body.optLong("userdevice_id") == 0) return ng("userdevice_id is required.");
        logs.put(body);
        JSONArray contents = body.optJSONArray("contents");
        for (int i = 0; contents != null && i < contents.length(); i++) {
            JSONObject c = contents.getJSONObject(i);
            long id = c.optLong("content_id");
            if (c.optInt("log_category") == 0) sends.put(id, sends.getOrDefault(id, 0) + 1);
        }
        return ok(null);
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
