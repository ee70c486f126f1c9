/*
 * Fetches recommendation JSON for one message from a URL the caller builds, and wraps it only when
 * it holds a non-empty items array. Unlike the markup task, it has no wait, no level and no
 * caching. execute checks for an earlier cancel under the lock, sends one GET with 1000 ms
 * connect, read and call limits, then validates the body. Any failure returns null, which the
 * store treats as a failed recommendation.
 */
package app.integration;

import app.http.ApiCall;
import app.http.ApiRequest;
import app.http.response.ApiResponse;
import app.message.InAppMessage;
import io.repro.android.m;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A task to fetch Silver Egg recommendation data.
 */
public class SilverEggFetchTask implements TaskExecutor.Task<MarkupStore.SilverEggRecommendation> {

    private final InAppMessage message;
    private final Object lock = new Object();
    /**
     * Replaced under the lock once a canceled call is seen before the request.
     */
    private ApiCall call;
    private String url;

    SilverEggFetchTask(InAppMessage message, String url) {
        this.message = message;
        this.url = url;

        this.call = new ApiCall();
    }

    /**
     * False for null or empty text, text that is not a JSON object, or an items value that is
     * missing, not an array or empty. For example, an items array with no elements fails and one
     * with one element passes.
     */
    private boolean hasRecommendations(String json) {

        if (json == null || json.isEmpty()) {
            return false;
        }

        final JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            m.c("SilverEggFetchTask: Received an invalid JSON string. (ID:" + this.message.getId() + ")");
            return false;

        }

        final JSONArray array = jsonObject.optJSONArray("items");
        if (array == null || array.length() == 0) {
            m.c("SilverEggFetchTask: Received empty recommendation info. (ID:" + this.message.getId() + ")");
            return false;
        }

        return true;
    }

    private ApiRequest buildRequest() {
        return new ApiRequest
                .ApiRequestBuilder(ApiRequest.HttpMethod.GET, this.url)
                .connectTimeout(1000).readTimeout(1000)
                .build();
    }

    /**
     * Only status 200 passes, so a 204 fails here although the markup task accepts any 2xx. A
     * timeout, an error, a null response or an empty body also give null.
     */
    private String fetchResponse() {
        ApiResponse apiResponse;
        try {
            apiResponse = this.call.execute(buildRequest(), 1000, false);

        } catch (ApiCall.ApiTimeoutException e) {

            m.c("SilverEggFetchTask: Timeout expired. The connection has been terminated. (ID: " + message.getId() + ")");

            return null;

        } catch (IOException | IllegalStateException e) {

            m.c("SilverEggFetchTask: An error occurred while fetching a message. (ID: " + message.getId() + ")", e);

            return null;
        }

        if (apiResponse == null) {

            m.c("SilverEggFetchTask: Received an empty response. (ID: " + message.getId() + ")");

            return null;
        }

        int responseCode = apiResponse.getStatusCode();
        if (responseCode != 200) {

            m.c("SilverEggFetchTask: Received a message with an error status (" + responseCode + "). (ID: " + message.getId() + ")");

            return null;
        }

        byte[] body = apiResponse.getBody();
        if (body == null) {

            m.c("SilverEggFetchTask: Response's byte is zero. (ID: " + message.getId() + ")");

            return null;
        }

        String response = new String(body);
        if (response.isEmpty()) {

            m.c("SilverEggFetchTask: Received empty response. (ID: " + message.getId() + ")");

            return null;
        }

        return response;

    }

    /**
     * Matches on id, kind and updatedAt, and both updatedAt values must be non-null. The URL is
     * not compared, so tasks for the same message version with different cookies match.
     */
    @Override
    public boolean isSameTask(TaskExecutor.Task another) {
        if (!(another instanceof SilverEggFetchTask)) {
            return false;
        }
        SilverEggFetchTask task = (SilverEggFetchTask) another;
        return message.getUpdatedAt() != null
                && task.message.getUpdatedAt() != null
                && message.getId().equals(task.message.getId())
                && message.getKind() == task.message.getKind()
                && message.getUpdatedAt().equals(task.message.getUpdatedAt());
    }

    /**
     * Uses the same lock as execute's pre-request check; a cancel after that check reaches the
     * call already in use.
     */
    @Override
    public void cancel() {
        synchronized (this.lock) {
            if (this.call != null) {
                this.call.cancel();
            }
        }
    }

    /**
     * A cancel that lands before this point, such as from a HIGHEST enqueue or clearQueue, makes
     * execute return null without sending a request.
     */
    @Override
    public MarkupStore.SilverEggRecommendation execute() {
        synchronized (this.lock) {
            if (this.call.isCanceled()) {

                m.e("MarkupStore: MarkupFetchTask#execute: Cancelled before calling API. (ID: " + message.getId() + ")");
                this.call = new ApiCall();

                return null;
            }
        }

        final String response = fetchResponse();
        if (!hasRecommendations(response)) {
            return null;
        }

        // Wraps the full response body, which getHtmlWithRecommendations later splices into the
        // HTML stub.
        return new MarkupStore.SilverEggRecommendation(response);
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
