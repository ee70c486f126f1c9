/*
 * Downloads the markup for one in-app message and turns it into a CachedMarkup, running as a task
 * on the markup executor. The level sets how long execute sleeps before the request and which
 * connect and read timeout the request uses. An interrupt during the sleep, or a cancel before the
 * request, makes execute return null. After a usable response the task asks the store to drop
 * competing fetches for the same message. It then puts the result in the shared memory cache
 * unless the message is a recommendation message.
 */
package app.integration;

import app.http.ApiCall;
import app.http.ApiRequest;
import app.http.response.ApiResponse;
import app.integration.MarkupStore.CachedMarkup;
import app.message.InAppMessage;
import io.repro.android.m;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A task to fetch message markup.
 */
public class MarkupFetchTask implements TaskExecutor.Task<CachedMarkup> {

    private final InAppMessage message;

    /**
     * Used only for task identity in isSameTask; the executor receives its own priority argument
     * at enqueue.
     */
    private TaskExecutor.TaskPriority priority;
    /**
     * Prefetch uses levels 1 to 4 and the urgent path uses 0; only 2, 3 and 4 change the wait and
     * timeout tables below.
     */
    private final int level;

    /**
     * Serializes cancel, which may come from another thread, against execute's last cancel check
     * and its replacement of call.
     */
    private final Object lock = new Object();
    private ApiCall call;

    /**
     * These are level values, not TaskExecutor priorities; they key the wait and timeout tables.
     */
    private static final int PRIORITY_HIGH = 2;
    private static final int PRIORITY_MIDDLE = 3;
    private static final int PRIORITY_LOW = 4;

    MarkupFetchTask(InAppMessage message, TaskExecutor.TaskPriority priority, int level) {
        this.message = message;
        this.call = new ApiCall();
        this.priority = priority;
        this.level = level;
    }

    /**
     * Level 2 waits 3000 ms, level 3 waits 10000 ms and level 4 waits 30000 ms. Any other level,
     * including 0 and 1, gets 0, so the sleep returns at once.
     */
    private int getWaitMillis(int level) {
        switch (level) {
            case PRIORITY_HIGH:
                return 3000;
            case PRIORITY_MIDDLE:
                return 10000;
            case PRIORITY_LOW:
                return 30000;
        }
        return 0;
    }

    /**
     * Level 3 gets 2000 ms and level 4 gets 3000 ms, and every other level gets 1000 ms;
     * fetchMarkup uses the value for connect, read and the call's own limit.
     */
    private int getTimeoutMillis(int level) {
        switch (level) {
            case MarkupFetchTask.PRIORITY_MIDDLE:
                return 2000;
            case MarkupFetchTask.PRIORITY_LOW:
                return 3000;
        }
        return 1000;
    }

    private ApiRequest buildRequest(int timeoutMillis, String url) {
        return new ApiRequest
                .ApiRequestBuilder(ApiRequest.HttpMethod.GET, url)
                .connectTimeout(timeoutMillis).readTimeout(timeoutMillis)
                .build();
    }

    /**
     * Returns null when there is no panel URL, when the call times out or fails, and when the
     * response is null, outside 200 to 299, bodyless or empty. For example, 204 with text passes
     * and 300 fails.
     */
    private String fetchMarkup() {
        final String url = getMessage().getHtmlPanelUrl();
        if (url == null) {
            return null;
        }

        int timeoutMillis = getTimeoutMillis(level);

        ApiResponse apiResponse;
        try {
            apiResponse = this.call.execute(buildRequest(timeoutMillis, url), timeoutMillis, false);
        } catch (ApiCall.ApiTimeoutException e) {
            m.c("MarkupStore: Timeout expired. The connection has been terminated. (ID: " + message.getId() + ")");
            return null;
        } catch (IOException | IllegalStateException e) {
            m.c("MarkupStore: An error occurred while fetching a message. (ID: " + message.getId() + ")", e);
            return null;
        }

        if (apiResponse == null) {
            m.e("MarkupStore: Failed to do pre-caching because its response is empty. (ID: " + message.getId() + ")");
            return null;
        }

        int responseCode = apiResponse.getStatusCode();
        if (responseCode < 200 || responseCode >= 300) {
            m.e("MarkupStore: Failed to do pre-caching because it returns error status. (ID: " + message.getId() + ", status: " + responseCode + ")");
            return null;
        }

        byte[] body = apiResponse.getBody();
        if (body == null) {
            m.e("MarkupStore: Failed to do pre-caching because its response's byte is zero. (ID: " + message.getId() + ")");
            return null;
        }

        String responseStr = new String(body);
        if (responseStr.isEmpty()) {
            m.e("MarkupStore: Failed to do pre-caching because its response is empty. (ID: " + message.getId() + ")");
            return null;
        }

        return responseStr;
    }

    private void waitBeforeFetch(int level) throws InterruptedException {

        int waitMillis = getWaitMillis(level);
        Thread.sleep(waitMillis);
    }

    /**
     * Matches only when this message has a non-null updatedAt and both tasks share id, kind,
     * updatedAt, priority and level. Prefetch levels 1 and 2 for one message therefore never
     * match, so one removes the other in removeStaleTasks.
     */
    @Override
    public boolean isSameTask(TaskExecutor.Task another) {
        if (!(another instanceof MarkupFetchTask)) {
            return false;
        }
        MarkupFetchTask task = (MarkupFetchTask) another;
        return message.getUpdatedAt() != null
                && task.message != null
                && message.getId().equals(task.message.getId())
                && message.getKind() == task.message.getKind()
                && message.getUpdatedAt().equals(task.message.getUpdatedAt())
                && priority == task.priority
                && level == task.level;
    }

    @Override
    public CachedMarkup execute() {

        // An earlier level or an urgent fetch may already have filled the cache; then no sleep or
        // request happens, whatever the cached entry's age.
        CachedMarkup cached = MarkupStore.getInstance().getMemoryCachedMarkup(message);
        if (cached != null) {
            return cached;
        }

        try {

            m.e("MarkupStore: Wait " + getWaitMillis(level) + " milliseconds from now. (ID: " + message.getId() + ")");
            waitBeforeFetch(level);
            m.e("MarkupStore: Wait completed. (ID: " + message.getId() + ")");

        } catch (InterruptedException e) {

            // A HIGHEST enqueue on the executor interrupts its worker thread, which ends this
            // sleep; canceling the call keeps the request from being sent.
            m.e("MarkupStore: Before-download waiting has been canceled. (ID: " + message.getId() + ")");

            this.call.cancel();

            return null;
        }

        // A cancel that arrived during the sleep is caught here, and the canceled call is replaced
        // with a new one before null is returned.
        synchronized (this.lock) {
            if (this.call.isCanceled()) {

                m.e("MarkupStore: MarkupFetchTask#execute: Cancelled before calling API. (ID: " + message.getId() + ")");
                this.call = new ApiCall();

                return null;
            }
        }

        final String responseStr = fetchMarkup();
        if (responseStr == null) {
            return null;
        }

        final JSONObject obj;
        try {
            obj = new JSONObject(responseStr);
        } catch (JSONException e) {
            m.c("MarkupStore: couldn't parse response as json. " + responseStr, e);
            return null;
        }

        final MarkupResponse response = MarkupResponse.fromJson(obj);
        // Rejects a false or missing success flag, and rendered HTML that is null or whitespace
        // only.
        if (!response.success || response.results.message.isBlank()) {
            m.c(response.success ?
                    "MarkupStore: Received markup data is blank. (ID: " + message.getId() + ")" :
                    "MarkupStore: Response parameter 'success' is false. (ID: " + message.getId() + ")");
            return null;
        }

        // Reached only after a usable response, so a failed level leaves the other levels queued
        // as retries.
        final MarkupStore store = MarkupStore.getInstance();

        // cancels other fetch requests for the same message.
        store.cancelFetchTasks(message, this);

        final CachedMarkup cachedMarkup = new CachedMarkup(
                message.getId(), message.getUpdatedAt(), response, response.results.message.renderedHtml);

        // Silver Egg messages are not cached
        if (!SilverEggIntegration.isSilverEgg(message) && cachedMarkup.isValid()) {
            // Only markup with an id, an updatedAt and non-empty HTML is cached; the caller gets
            // the result either way.
            store.putMemoryCache(message.getId(), cachedMarkup);
            m.e("MarkupStore: Succeeded to do caching (ID: " + message.getId() + ")");
        }

        return cachedMarkup;
    }

    /**
     * Uses the same lock as execute's pre-request check, so a cancel lands either before that
     * check, making execute return null, or on the call already in use.
     */
    @Override
    public void cancel() {
        synchronized (this.lock) {
            if (this.call != null) {
                this.call.cancel();
            }
        }
    }

    public InAppMessage getMessage() {
        return message;
    }

    @Override
    public int hashCode() {
        return message.hashCode();
    }

    @Override
    public String toString() {
        return message.getId();
    }
}
