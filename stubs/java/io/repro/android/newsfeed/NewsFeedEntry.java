// Stand-in for the Repro SDK's news-feed entry (the SDK is not served): its id and its shown and read flags.
package io.repro.android.newsfeed;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedEntry {
    public final long id;
    public boolean shown;
    public boolean read;

    public NewsFeedEntry(JSONObject json) throws JSONException {
        id = json.getLong("newsfeed_id");
        shown = json.getBoolean("shown");
        read = json.getBoolean("read");
    }
}
