/*
 * Reads and updates news feed entries over HTTP through an injected HttpTransport. getNewsFeeds
 * checks its arguments, builds a GET URL with device id, the optional limit and offset, and the
 * campaign type, then turns the JSON array response into NewsFeedEntry objects. updateNewsFeeds
 * sends one PATCH per entry and requires each reply to carry "updated": true. Both methods block.
 * JSON and null-pointer failures are rethrown as RuntimeExceptions, and so is running on the main
 * thread, while I/O failures propagate as IOException.
 */
package newsfeed.net;

import android.net.Uri;
import android.os.NetworkOnMainThreadException;

import io.repro.android.Repro;
import io.repro.android.e_2;
import io.repro.android.m;
import io.repro.android.newsfeed.NewsFeedCampaignType;
import io.repro.android.newsfeed.NewsFeedEntry;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedClient {
    private HttpTransport transport;

    public NewsFeedClient(HttpTransport transport) {
        this.transport = transport;
    }

    /**
     * The entry id becomes a path segment, and shown and read are sent as query parameters. For
     * example, id 42 with shown true and read false gives
     * base/42?device_id=…&shown=true&read=false, and Uri.Builder encodes the values.
     */
    private URL entryUrl(NewsFeedEntry entry) throws MalformedURLException {
        Uri.Builder builder = Uri.parse(e_2.h.j())
                .buildUpon()
                .appendPath(String.valueOf(entry.id))
                .appendQueryParameter("device_id", Repro.getDeviceID())
                .appendQueryParameter("shown", String.valueOf(entry.shown))
                .appendQueryParameter("read", String.valueOf(entry.read));
        return new URL(builder.build().toString());
    }

    /**
     * A null limit or offset leaves that parameter out of the query. campaignType must be non-null
     * because getValue is called on it, and getNewsFeeds checks this before calling.
     */
    private URL listUrl(Integer limit, Long offsetNewsFeedId, NewsFeedCampaignType campaignType) throws MalformedURLException {
        Uri.Builder builder = Uri.parse(e_2.h.j()).buildUpon().appendQueryParameter("device_id", Repro.getDeviceID());
        if (limit != null) {
            builder.appendQueryParameter("limit", limit.toString());
        }
        if (offsetNewsFeedId != null) {
            builder.appendQueryParameter("offset_newsfeed_id", offsetNewsFeedId.toString());
        }
        builder.appendQueryParameter("campaign_type", campaignType.getValue());

        return new URL(builder.build().toString());
    }

    /**
     * Get news feeds from server.<br/>
     * <br/>
     * Warning!!: This method is blocking. Do not call from main thread.
     *
     * @param limit 1 <= limit <= 200
     */
    public List<NewsFeedEntry> getNewsFeeds(int limit, Long offsetId, NewsFeedCampaignType campaignType) throws IOException {
        // The range is inclusive, so 1 and 200 pass while 0 and 201 throw.
        if (1 > limit || limit > 200) {
            m.b("Bad limit number: " + limit);
            throw new IllegalArgumentException(
                    String.format(Locale.US,
                            "Invalid argument: limit is out of range. It should be %d <= limit <= %d.",
                            1,
                            200));
        }
        // A null offset is allowed and sends no offset_newsfeed_id. A given offset must be
        // positive, so 0 and -5 are rejected.
        if (offsetId != null && offsetId <= 0) {
            m.b("Bad offsetID: " + offsetId);
            throw new IllegalArgumentException("Invalid argument: offsetID");
        }
        // An Unknown campaign type is rejected before any URL is built or connection opened.
        if (campaignType == null || campaignType == NewsFeedCampaignType.Unknown) {
            throw new IllegalArgumentException("Invalid argument: campaignTypes");
        }

        // Declared outside the try block so the IOException handler can ask the same connection
        // for its status code.
        HttpURLConnection c = null;
        try {
            URL url = listUrl(limit, offsetId, campaignType);
            c = transport.openConnection(url, "GET");
            String response = transport.readResponse(c);
            JSONArray array = new JSONArray(response);
            List<NewsFeedEntry> list = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                list.add(new NewsFeedEntry(array.getJSONObject(i)));
            }
            return list;
        } catch (IOException e) {
            // Return an empty list when the server responds with 404.
            if (c != null) {
                try {
                    // A null c means the failure came while building the URL or opening the
                    // connection, so no status code exists to check.
                    if (c.getResponseCode() == 404) return new ArrayList<>();
                } catch (IOException e2) {
                    m.b("error in getNewsFeeds(): " + e2.getMessage());
                    // If the status code cannot be read, the original IOException is rethrown
                    // rather than the new one.
                    throw e;
                }
            }
            m.b("error in getNewsFeeds(): " + e.getMessage());
            throw e;
        } catch (JSONException e) {
            m.b("error in getNewsFeeds(): " + e.getMessage());
            // Malformed JSON reaches callers as an unchecked exception, not as IOException.
            throw new RuntimeException("Response JSON error");
        } catch (NullPointerException e) {
            m.b("error in getNewsFeeds(): " + e.getMessage());
            throw new RuntimeException("Response JSON error");
        } catch (NetworkOnMainThreadException e) {
            m.b("error in getNewsFeeds(): " + e.getMessage());
            throw new RuntimeException("This API should not be called on main thread.");
        }
    }

    /**
     * Warning!!: This method is blocking. Do not call from main thread.
     */
    public void updateNewsFeeds(List<NewsFeedEntry> entries) throws IOException {
        try {
            // Entries are sent one by one and processing stops at the first failure, so entries
            // already sent stay updated. An empty list sends no requests.
            for (NewsFeedEntry e : entries) {
                URL url = entryUrl(e);
                HttpURLConnection c = transport.openConnection(url, "PATCH");
                String response = transport.readResponse(c);
                JSONObject jsonObject = new JSONObject(response);
                // getBoolean throws JSONException when "updated" is missing or not a boolean. A
                // false value raises a RuntimeException that none of the handlers below catch.
                if (!jsonObject.getBoolean("updated")) {
                    throw new RuntimeException("Update error: The NewsFeeds might not registered on " +
                            "the server.");
                }
            }
        } catch (IOException e) {
            m.b("error in updateNewsFeeds(): " + e.getMessage());
            throw e;
        } catch (JSONException e) {
            m.b("error in updateNewsFeeds(): " + e.getMessage());
            throw new RuntimeException("Response JSON error");
        } catch (NullPointerException e) {
            m.b("error in updateNewsFeeds(): " + e.getMessage());
            throw new RuntimeException("Response JSON error");
        } catch (NetworkOnMainThreadException e) {
            m.b("error in updateNewsFeeds(): " + e.getMessage());
            throw new RuntimeException("This API should not be called on main thread.");
        }
    }
}
