/*
 * Runs a background loop as one task on the executor from z.c. Every uploadIntervalMillis it
 * builds an EventChunk from the event files in chunkDir and POSTs it. Each pass first checks p.c()
 * and that sessionId still equals e_2.f(), then fetches the context, adds extras until a
 * successful upload has carried them, and passes the context to writeContext before listing files.
 * upload maps the HTTP outcome to Succeeded, Failed or DoNext, and handleResult turns that into
 * file removal, a retry count, or a stop. The running flag is shared between the loop and outside
 * callers through synchronized accessors.
 */
package app.eventupload;

import io.repro.android.e_2;
import io.repro.android.m;
import io.repro.android.p;
import io.repro.android.s;
import io.repro.android.z;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.ApiCall;
import app.http.ApiRequest;
import app.http.response.ApiResponse;
import eventfile.EventFiles;
import util.Compressor;
import util.Extras;

public class EventChunkUploader {
    /**
     * Sleep between passes in milliseconds; the loop reads it again before each sleep.
     */
    public int uploadIntervalMillis;

    private boolean running = false;
    private final ExecutorService executor = z.c("io.repro.android.EventChunkUploader");
    private File chunkDir;
    private long sessionStartTime;
    private String sessionId;
    /**
     * Counts DoNext results only for chunks holding a move-to-background event, and is never
     * reset, so the cap applies over the uploader's whole life.
     */
    private int retryCount = 0;
    /**
     * Becomes true only after a Succeeded upload whose context held "extras"; until then extras
     * are added to every freshly fetched context.
     */
    private boolean hasExtras = false;

    /**
     * Succeeded and Failed both remove the chunk's files, while DoNext leaves them in place so the
     * next pass sends them again.
     */
    enum UploadResult {
        Succeeded, Failed, DoNext
    }

    public EventChunkUploader(File chunkDir, int uploadIntervalMillis, long sessionTime, String sessionId) {
        this.chunkDir = chunkDir;
        this.uploadIntervalMillis = uploadIntervalMillis;
        this.sessionStartTime = sessionTime;
        this.sessionId = sessionId;
    }

    // make stopping sync
    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    public synchronized boolean isRunning() {
        return this.running;
    }

    public void start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is set inside the task, so isRunning can still return false for a short
                // time after start returns.
                setRunning(true);
                while (isRunning()) {
                    try {
                        // Sleeping before the first pass means nothing is sent until one full
                        // interval has passed.
                        Thread.sleep(uploadIntervalMillis);
                    } catch (InterruptedException e) {
                        m.d("EventChunkUploader: interrupted when waiting for next upload interval", e);
                        setRunning(false);
                        return;
                    }

                    if (!p.c()) {
                        m.e("EventChunkUploader: user opted out.");
                        setRunning(false);
                        return;
                    }

                    // When sessionId no longer equals the e_2.f() value, this uploader stops
                    // instead of sending another session's files.
                    if (!sessionId.equals(e_2.f())) {
                        m.e("EventChunkUploader: runs on another session. This Uploader Session ID: " + sessionId + " Config's Session ID: "+ "+ " + e_2.f());
                        setRunning(false);
                        return;
                    }

                    JSONObject contextJson = s.a(sessionId);

                    // Extras are only added while no successful upload has carried them, and never
                    // to a null context.
                    if (!hasExtras && contextJson != null)
                        putExtras(contextJson);

                    if (contextJson == null) {
                        m.e("EventChunkUploader: context json object was null.");
                        setRunning(false);
                        return;
                    }

                    // writeContext returns early when context.json is not already present in
                    // chunkDir.
                    writeContext(contextJson);

                    File[] evFiles = EventFiles.list(chunkDir);
                    // No event files ends the loop; uploading resumes only after start is called
                    // again.
                    if (evFiles == null || evFiles.length == 0) {
                        m.e("EventChunkUploader: there are no event files, stop uploading.");
                        setRunning(false);
                        return;
                    }

                    UploadResult result;

                    EventChunk chunk = new EventChunk(evFiles, contextJson, sessionStartTime);
                    JSONObject requestJson = chunk.toJson();
                    // A chunk with no usable events, or a null from toJson, is treated as Failed,
                    // so its files are removed rather than retried.
                    if (!chunk.hasEvents() || requestJson == null) {
                        result = UploadResult.Failed;
                    } else {
                        String jsonStr = requestJson.toString();
                        // The limit is 1048576 bytes of UTF-8 (1 MiB), measured before any
                        // compression; an oversized chunk is Failed and its files removed.
                        if (jsonStr.getBytes(StandardCharsets.UTF_8).length <= 1048576L) {
                            result = upload(jsonStr);
                        } else {
                            m.e("EventChunkUploader: Event chunk size exceeds 1 MB.");
                            result = UploadResult.Failed;
                        }
                    }

                    // The flag decides whether the whole chunk directory or only these files are
                    // removed.
                    handleResult(result, chunk.hasMoveToBackgroundEvent, requestJson, evFiles);
                }
                m.e("EventChunkUploader: finished all uploads");
            }
        });
    }

    /**
     * Succeeded has no break and falls through into Failed, so both share the same cleanup; only
     * Succeeded may set hasExtras first.
     */
    private void handleResult(UploadResult result, boolean hasMoveToBackgroundEvent, JSONObject requestJson, File[] evFiles) {
        switch (result) {
            case Succeeded:
                JSONObject context = requestJson.optJSONObject("context");
                if (context != null && context.has("extras")) {
                    hasExtras = true;
                }
            case Failed:
                if (hasMoveToBackgroundEvent) {
                    // Clearing the flag ends the loop at its next condition check, before another
                    // sleep.
                    setRunning(false);
                    // remove all subfiles in chunk root dir.
                    z.a(chunkDir);
                } else {
                    for (File file: evFiles) {
                        z.a(file);
                    }
                }
                break;

            case DoNext:
                // Without a move-to-background event, DoNext just waits for the next pass with the
                // same files and no limit on attempts.
                if (hasMoveToBackgroundEvent) {
                    m.e("EventChunkUploader: retry count " + retryCount);
                    // Counts 0, 1 and 2 each allow one more retry, so the fourth DoNext for such a
                    // chunk stops the loop.
                    if(retryCount > 2) {
                        m.e("EventChunkUploader: reached max retry count.");
                        setRunning(false);
                    } else {
                        m.e("EventChunkUploader: will retry");
                        retryCount++;
                    }
                }
                // retry
                break;
            default:
        }
    }

    /**
     * Each of the four values is added only when non-null. If none is set, the context gets no
     * "extras" key, hasExtras stays false, and the next pass tries again.
     */
    private void putExtras(JSONObject context) {
        try {
            JSONObject extras = new JSONObject();

            String advId = Extras.getAdvId();
            if (advId != null) {
                extras.put(Extras.KEY_ADV_ID, advId);
            }

            String appVer = Extras.getAppVersion();
            if (appVer != null) {
                extras.put(Extras.KEY_APP_VERSION, appVer);
            }

            String publicAdEnabled = Extras.getPublicAdEnabled();
            if (publicAdEnabled != null) {
                extras.put(Extras.KEY_PUBLIC_AD_ENABLED, publicAdEnabled);
            }

            String releaseVer = Extras.getReleaseVersion();
            if (releaseVer != null) {
                extras.put(Extras.KEY_RELEASE_VERSION, releaseVer);
            }

            if (extras.length() == 0) return;

            context.put("extras", extras);

        } catch (JSONException e) {
            m.c("EventChunkUploader#putExtras: Failed to put extras into the context. " + e.getMessage());
        }
    }

    private void writeContext(JSONObject context) {
        File contextJson = new File(chunkDir, "context.json");
        if (!contextJson.exists()) {
            m.e("EventChunkUploader: context json doesn't exist");
            return;
        }

        try {
            // A failure is followed by one immediate second attempt; if that also fails, the pass
            // still goes on to upload.
            z.a(context, contextJson, false);
        } catch (IOException e) {
            m.d("EventChunkUploader: failed write context information to file for the first time.", e);
            try {
                z.a(context, contextJson, false);
            } catch (IOException e2) {
                m.d("EventChunkUploader: failed write context information to file for the second time.", e2);
            }
        }
    }

    // 429 and 5xx responses are retried
    private boolean isRetryableStatus(int statusCode) {
        // && binds tighter than ||, so this accepts 429 or any code from 500 to 599.
        return statusCode == 429 || statusCode >= 500 && statusCode < 600;
    }

    /**
     * IO or state errors and a null response count as DoNext, as do 429 and 5xx. 2xx is Succeeded
     * and any other 4xx is Failed; for example, 404 gives Failed and 503 gives DoNext. Codes
     * outside these ranges, such as 3xx, also give DoNext.
     */
    private UploadResult upload(String json) {
        m.e("EventChunkUploader: start uploading.");

        ApiResponse response;
        try {
            ApiCall apiCall = new ApiCall();
            // When e_2.j() is true, the deflated body is tried first, and a null from
            // buildCompressedRequest falls back to the plain JSON request.
            if (e_2.j()) {
                ApiRequest request = buildCompressedRequest(json);
                if (request != null) {
                    response = apiCall.execute(request, 15000L, true);
                } else {
                    response = apiCall.execute(buildRequest(json), 15000L, false);
                }
            } else {
                response = apiCall.execute(buildRequest(json), 15000L, false);
            }
        } catch (IOException | IllegalStateException e) {
            m.d("EventChunkUploader: get IOException or IllegalStateException error, will retry", e);
            return UploadResult.DoNext;
        }

        if (response == null) {
            m.e("EventChunkUploader: response is null");
            return UploadResult.DoNext;
        }

        int statusCode = response.getStatusCode();

        if (isRetryableStatus(statusCode)) {
            m.e("EventChunkUploader: failed to upload. will retry. status code: " + statusCode);
            return UploadResult.DoNext;
        }
        if (statusCode >= 200 && statusCode < 300) {
            m.e("EventChunkUploader: succeeded to upload");
            return UploadResult.Succeeded;
        }
        if (statusCode >= 400 && statusCode < 500) {
            m.e("EventChunkUploader: failed to upload. status code: " + statusCode);
            return UploadResult.Failed;
        }
        m.e("returned invalid status: " + statusCode);

        return UploadResult.DoNext;
    }

    private ApiRequest buildRequest(String json) {
        // Both builders use the same e_2.h.b() URL; the compressed one appends a query parameter
        // naming deflate.
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(ApiRequest.HttpMethod.POST, e_2.h.b());
        return builder
                .headers(buildHeaders())
                .contentHeaders(buildJsonHeaders())
                .body(json)
                .connectTimeout(15000)
                .readTimeout(15000)
                .build();
    }

    private ApiRequest buildCompressedRequest(String json) {
        byte[] postData = Compressor.compress(json);
        // A null from Compressor.compress is the only trigger for the plain-text fallback in
        // upload.
        if (postData == null) {
            m.e("Failed to compress the data. Will upload in plain text.");
            return null;
        }
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(ApiRequest.HttpMethod.POST,
                e_2.h.b() + "?compression-method=deflate");
        return builder
                .headers(buildCompressedHeaders())
                .contentHeaders(buildJsonHeaders())
                .body(postData)
                .connectTimeout(15000)
                .readTimeout(15000)
                .build();
    }

    /**
     * The plain and compressed header maps differ only by Content-Encoding, and Content-Type goes
     * separately through contentHeaders.
     */
    private Map<String, String> buildHeaders() {
        return new HashMap<String, String>() {{
            put("X-Repro-SDK-Token", e_2.h());
        }};
    }

    private Map<String, String> buildCompressedHeaders() {
        return new HashMap<String, String>() {{
            put("X-Repro-SDK-Token", e_2.h());
            put("Content-Encoding", "deflate");
        }};
    }

    private Map<String, String> buildJsonHeaders() {
        return new HashMap<String, String>(){{
            put("Content-Type", "application/json");
        }};
    }
}
