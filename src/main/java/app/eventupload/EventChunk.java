/*
 * Builds one upload request body from a batch of event files. The constructor parses each file,
 * rewrites its "tracked_at" value through TrackedTime.fix against the session start time, and
 * collects the events in file order while setting two flags from the event names. toJson then
 * wraps the shared context and the collected events, adding a "user" entry only when a flagged
 * internal event was seen. hasEvents lets the caller tell when every file failed to parse.
 */
package app.eventupload;

import io.repro.android.d_2;
import io.repro.android.m;
import io.repro.android.s;
import io.repro.android.z;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import time.TrackedTime;

class EventChunk {
    private JSONObject context;
    private JSONArray events;
    /**
     * Set when any event name is in internalEventNames; it alone decides whether toJson adds the
     * "user" entry.
     */
    private boolean hasUserProfileEvent;
    /**
     * Package-visible so the uploader can read it after construction; true once any event is named
     * "___repro___move_to_background".
     */
    boolean hasMoveToBackgroundEvent;

    /**
     * Names that set hasUserProfileEvent; the move-to-background name is checked separately and
     * sets the other flag.
     */
    private static final Set<String> internalEventNames = new HashSet<String>() {{
        add("___repro___move_to_foreground");
        add("___repro___set_user_profile");
    }};

    EventChunk(File[] eventFiles, JSONObject context, long sessionStartTime) {
        events = new JSONArray();
        hasUserProfileEvent = false;
        hasMoveToBackgroundEvent = false;

        this.context = context;

        // Create event request json and check "tracked_at" in events.
        for (File ev: eventFiles) {
            try {
                JSONObject data = z.a(new FileInputStream(ev));
                // A null parse result counts as unreadable: the file is handed to z.a and left out
                // of the chunk.
                if (data == null) {
                    m.e("EventChunk: failed to load json from event file.");
                    z.a(ev);
                    continue;
                }
                // A missing "tracked_at" key makes getString throw JSONException, which is caught
                // below rather than handled here.
                final String fixedTime = TrackedTime.fix(data.getString("tracked_at"), sessionStartTime);
                if (fixedTime == null || fixedTime.isEmpty()) {
                    m.e("EventChunk: failed to get fixed time.");
                    z.a(ev);
                    continue;
                }

                data.put("tracked_at", fixedTime);

                String eventName = data.getString("name");
                if (!hasUserProfileEvent && internalEventNames.contains(eventName)) {
                    hasUserProfileEvent = true;
                }
                // Once true the flag stays true, so a later event with another name cannot clear
                // it.
                if (!hasMoveToBackgroundEvent) {
                    hasMoveToBackgroundEvent = eventName.equals("___repro___move_to_background");
                }
                events.put(data);
            } catch (FileNotFoundException e) {
                d_2.a("EventFileUtil: Failed to load an event file.", e);
            } catch (JSONException | NullPointerException e) {
                m.d("EventFileUtil: Failed to get data from json.", e);
                z.a(ev);
            }
        }
    }

    JSONObject toJson() {
        try {
            return new JSONObject() {{
                put("context", context);
                put("events", events);
                if (hasUserProfileEvent) {
                    put("user", s.h());
                }
            }};
        } catch (JSONException e) {
            d_2.a("Failed to build event chunk json.", e);
            return null;
        }
    }

    /**
     * The array is empty when eventFiles was empty or every file was skipped by one of the checks
     * above.
     */
    boolean hasEvents() {
        return events.length() != 0;
    }
}
