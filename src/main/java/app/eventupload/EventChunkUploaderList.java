/*
 * Keeps a process-wide map from session ID to uploader, with every access synchronized on the
 * class. register and unregister change the map directly, and getUploader looks up one entry.
 * removeStaleUploaders drops entries that are neither keyed by the current s.l() file name nor
 * still running.
 */
package app.eventupload;

import io.repro.android.m;
import io.repro.android.s;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventChunkUploaderList {
    private static final Map<String, EventChunkUploader> uploaders;

    static {
        uploaders = new HashMap<String, EventChunkUploader>();
    }

    public static synchronized EventChunkUploader getUploader(String sessionId) {
        return uploaders.get(sessionId);
    }

    public static synchronized void removeStaleUploaders() {
        File ci = s.l();
        // Keys are compared with this name, so an entry is kept when its session ID equals it;
        // when s.l() returns null, no key matches.
        String filename = ci != null ? ci.getName() : null;

        Iterator<Map.Entry<String, EventChunkUploader>> it = uploaders.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, EventChunkUploader> pair = it.next();

            String name = pair.getKey();
            if (name != null && name.equals(filename)) {
                continue;
            }

            EventChunkUploader val = pair.getValue();
            // A running uploader is kept even when its key does not match, and removal only drops
            // the map entry without clearing its running flag.
            if (val != null && val.isRunning()) {
                continue;
            }

            m.e("EventChunkUploaderList: will delete old chunk uploader, name: " + name);
            it.remove();
        }
    }

    public static synchronized void register(String sessionId, EventChunkUploader uploader) {
        uploaders.put(sessionId, uploader);
    }

    public static synchronized void unregister(String sessionId) {
        uploaders.remove(sessionId);
    }
}
