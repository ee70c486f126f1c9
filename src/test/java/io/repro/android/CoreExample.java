package io.repro.android;

import app.eventupload.EventChunkUploader;
import app.eventupload.EventChunkUploaderList;
import app.integration.SilverEggIntegration;
import app.message.InAppMessage;
import newsfeed.net.DefaultHttpTransport;
import newsfeed.net.NewsFeedClient;
import stub.repro.ReproStubServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK core's part in the jobs, and no more (the core is not in the tree): it sets the SDK up against the
 * stand-in server on 127.0.0.1, keeps a session, writes tracked events into the session's chunk directory,
 * starts its uploader, turns server JSON into messages and makes the news-feed client.
 */
public final class CoreExample implements Closeable {
    public final ReproStubServer server;
    public String sessionId;
    /**
     * Start time of the current session, passed to each uploader started after newSession.
     */
    private long sessionStart;
    /**
     * Counts tracked events over the whole instance; newSession does not reset it, so file numbers
     * keep rising across sessions.
     */
    private int eventCount;
    /**
     * Field initializers run before the constructor body, so these hold the defaults from before
     * this object replaces them, for close to restore.
     */
    private final SSLSocketFactory platformSsl = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final ProxySelector platformProxies = ProxySelector.getDefault();

    public CoreExample() throws Exception {
        Repro.setup(RuntimeEnvironment.getApplication(), "test-sdk-token");
        // The loopback certificate of the stand-in server, trusted as the platform's would be.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = resource("loopback.p12")) {
            keys.load(in, "loopback".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "loopback".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Set as the process-wide default, so every HttpsURLConnection opened afterwards uses it
        // until close.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        try (InputStream data = resource("server-data.json")) {
            // The server gets the same TLS context and the bundled JSON data; the data stream is
            // closed once the server is built.
            server = new ReproStubServer(data, ssl, 60_000);
        }
        e_2.h.setBaseUrl(server.url());
        e_2.setCompression(true);
        // The recommendation URL names no port: HTTPS to this machine goes through the server's proxy.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean https = "https".equals(uri.getScheme()) && "127.0.0.1".equals(uri.getHost());
                return Collections.singletonList(https ? new Proxy(Proxy.Type.HTTP, server.proxyAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        SilverEggIntegration.setDomain("127.0.0.1");
        SilverEggIntegration.setMerchantId("merchant-1");
        // Starts the first session, so sessionId is set as soon as the constructor returns.
        newSession();
    }

    private static InputStream resource(String name) {
        // Resolved from the classpath root under stub/repro.
        return CoreExample.class.getResourceAsStream("/stub/repro/" + name);
    }

    public void newSession() {
        // Each session gets a new random id and start time.
        sessionId = UUID.randomUUID().toString();
        sessionStart = System.currentTimeMillis();
        e_2.setSessionId(sessionId);
        s.l().mkdirs();
    }

    /** Records a tracked event as one file of the session's chunk. */
    public File track(String name, JSONObject properties) throws Exception {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the literal Z in
        // the pattern is only right because the time zone is set to UTC next.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = utc.format(new Date());
        JSONObject event = new JSONObject().put("name", name).put("tracked_at", now).put("properties", properties);
        // Names are the counter padded to six digits: the third tracked event becomes 000003.json.
        File file = new File(s.l(), String.format(Locale.US, "%06d.json", ++eventCount));
        z.a(event, file, false);
        return file;
    }

    public EventChunkUploader startUploader(int intervalMillis) throws Exception {
        // The context file is written into the same directory as the event files before the
        // uploader starts.
        z.a(s.a(sessionId), new File(s.l(), "context.json"), false);
        EventChunkUploader uploader = new EventChunkUploader(s.l(), intervalMillis, sessionStart, sessionId);
        // Registered under the session id before it starts.
        EventChunkUploaderList.register(sessionId, uploader);
        uploader.start();
        return uploader;
    }

    public static List<InAppMessage> messages(JSONArray json) throws Exception {
        List<InAppMessage> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            // Each element must be a JSON object; every message is built with false as the second
            // argument.
            list.add(new InAppMessage(json.getJSONObject(i), false));
        }
        return list;
    }

    /** The client over the platform's HTTP stack (Android's, which also speaks PATCH, unlike the JVM's). */
    public NewsFeedClient newsFeedClient() {
        return new NewsFeedClient(new DefaultHttpTransport() {
            @Override
            public HttpURLConnection openConnection(URL url, String requestMethod) throws IOException {
                // Reopens the URL with Android's okhttp handler, so the request goes through the
                // platform stack instead of the JVM's.
                return super.openConnection(new URL(null, url.toString(), new com.android.okhttp.HttpHandler()), requestMethod);
            }
        });
    }

    @Override
    public void close() {
        // Stops the server first, then restores the defaults captured at construction.
        server.close();
        HttpsURLConnection.setDefaultSSLSocketFactory(platformSsl);
        ProxySelector.setDefault(platformProxies);
    }
}
