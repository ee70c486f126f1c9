/*
 * Stand-in for the SSBP server (the beacon, offer and coupon SDK's back end, which can't be had):
 * a small HTTP server on 127.0.0.1 that answers the SDK's POST /v1/ssbp/* calls from a JSON data
 * file (stubs/ssbp/ssbp_server.json): it takes each request's appKey and digest without checking them (the
 * vendor's key check is not rebuilt: no key is made for it), registers devices, serves locales,
 * system parameters, UUIDs, SSIDs, the ads of the requested type, the beacon, GPS and SSID offers that
 * match the request, coupons (with whether any changed since the device's last fetch) and beacon coupon ids, and records every request body (the log uploads among them).
 * Run by hand: java stub.ssbp.SsbpServer PORT DATA_FILE.
 */
package stub.ssbp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SsbpServer implements AutoCloseable {

    private static final String PREFIX = "/v1/ssbp/";

    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, List<JsonObject>> recorded = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();

    public SsbpServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "ssbp-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The bodies received on one endpoint (e.g. "addBeaconLogs"), oldest first. */
    public synchronized List<JsonObject> recorded(String endpoint) {
        List<JsonObject> list = recorded.get(endpoint);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(PREFIX.length());
        JsonObject body;
        try (InputStream in = exchange.getRequestBody()) {
            JsonElement element = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            body = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        int status;
        JsonObject answer;
        synchronized (this) {
            recorded.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(body);
            answer = answer(endpoint, body);
            status = answer == null ? 404 : 200;
            if (answer == null) answer = result(404, "unknown " + endpoint);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String endpoint, JsonObject body) {
        JsonObject answer = result(0, "OK");
        switch (endpoint) {
            case "updateDeviceInfo": {
                String deviceId = text(body, "deviceId");
                if (deviceId == null || deviceId.isEmpty()) {
                    deviceId = UUID.randomUUID().toString();
                }
                devices.put(deviceId, body);
                answer.addProperty("deviceId", deviceId);
                return answer;
            }
            case "getDeviceInfo": {
                String deviceId = text(body, "deviceId");
                if (!devices.containsKey(deviceId)) {
                    return result(404, "unknown device");
                }
                answer.addProperty("deviceId", deviceId);
                return answer;
            }
            case "getLocales":
                answer.add("locales", data.get("locales"));
                return answer;
            case "getSysParams":
                answer.add("sysParams", data.get("sysParams"));
                return answer;
            case "getUuids":
                answer.add("uuids", data.get("uuids"));
                answer.add("uuidListVersion", data.get("uuidListVersion"));
                return answer;
            case "getSsids":
                answer.add("ssidList", data.get("ssids"));
                return answer;
            case "getAllCoupon": {
                // the full list, and diff 1 when a coupon changed since the device's last fetch (or it has none)
                String since = text(body, "lastGetTime");
                int diff = 0;
                for (JsonElement coupon : data.getAsJsonArray("coupons")) {
                    if (since == null || text(coupon.getAsJsonObject(), "updatedAt").compareTo(since) > 0) diff = 1;
                }
                answer.add("coupons", data.get("coupons"));
                answer.addProperty("diff", diff);
                return answer;
            }
            case "getCouponConf":
                for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("couponConf").entrySet()) {
                    answer.add(entry.getKey(), entry.getValue());
                }
                return answer;
            case "getBeaconCouponIds": {
                JsonArray ids = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("beaconCoupons")) {
                    JsonObject entry = element.getAsJsonObject();
                    if (sameBeacon(entry, body)) ids.addAll(entry.getAsJsonArray("couponIds"));
                }
                answer.add("couponIds", ids);
                return answer;
            }
            case "getAdvertisement":
            case "getPushAd": {
                JsonArray ads = new JsonArray();
                for (JsonElement ad : data.getAsJsonArray("ads")) {
                    if (ad.getAsJsonObject().get("adAction").getAsString().equalsIgnoreCase(text(body, "adType"))) ads.add(ad);
                }
                answer.add("ads", ads);
                return answer;
            }
            case "getBeaconOffers":
            case "getGpsOffers":
            case "getSsidOffers":
                answer.add("offers", offers(endpoint, body));
                return answer;
            default:
                // the log uploads and external ids: recorded above
                return endpoint.startsWith("add") ? answer : null;
        }
    }

    /** The offers whose "match" fits the request: its beacon, a circle around the position, or its SSID. */
    private JsonArray offers(String endpoint, JsonObject body) {
        JsonArray offers = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("offers")) {
            JsonObject offer = element.getAsJsonObject().deepCopy();
            JsonObject match = offer.remove("match").getAsJsonObject();
            boolean fits = false;
            if (endpoint.equals("getBeaconOffers") && match.has("beacon")) {
                fits = sameBeacon(match.getAsJsonObject("beacon"), body);
            } else if (endpoint.equals("getGpsOffers") && match.has("gps") && body.has("latitude") && body.has("longitude")) {
                JsonObject gps = match.getAsJsonObject("gps");
                fits = metres(gps.get("latitude").getAsDouble(), gps.get("longitude").getAsDouble(),
                        Double.parseDouble(text(body, "latitude")), Double.parseDouble(text(body, "longitude")))
                        <= gps.get("radius").getAsDouble();
            } else if (endpoint.equals("getSsidOffers") && match.has("ssid")) {
                fits = match.get("ssid").getAsString().equals(text(body, "ssid"));
            }
            if (fits) offers.add(offer);
        }
        return offers;
    }

    private static boolean sameBeacon(JsonObject beacon, JsonObject body) {
        String uuid = text(body, "uuid");
        return uuid != null && beacon.get("uuid").getAsString().equalsIgnoreCase(uuid)
                && beacon.get("major").getAsString().equals(text(body, "major"))
                && beacon.get("minor").getAsString().equals(text(body, "minor"));
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject result(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", code);
        result.addProperty("resultMess", message);
        return result;
    }

    private static String text(JsonObject body, String name) {
        JsonElement element = body.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    public static void main(String[] args) throws Exception {
        SsbpServer server = new SsbpServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("SSBP stand-in on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
