package time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The "tracked_at" time of an event, as UTC "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
 */
public class TrackedTime {

    /**
     * An event can't happen before its session started (the device clock was set back meanwhile): such a
     * time is moved to the session start (epoch milliseconds). Returns null for a time that can't be read.
     */
    public static String fix(String trackedAt, long sessionStartTime) {
        // A new format per call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date tracked = format.parse(trackedAt);
            // Always reformatted, so any text after the parsed pattern is dropped. Example:
            // session start 1000 gives "1970-01-01T00:00:01.000Z".
            return format.format(tracked.getTime() < sessionStartTime ? new Date(sessionStartTime) : tracked);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
