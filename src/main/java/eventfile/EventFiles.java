package eventfile;

import java.io.File;
import java.util.Arrays;

/**
 * The event files of a chunk directory: one file per tracked event, next to the chunk's context.json.
 */
public class EventFiles {

    /**
     * Returns the event files sorted by name, or null when the directory can't be listed.
     */
    public static File[] list(File dir) {
        // Only plain files count, so subdirectories and the chunk's context.json are never
        // returned.
        File[] files = dir.listFiles(file -> file.isFile() && !file.getName().equals("context.json"));
        if (files != null) {
            // listFiles gives no order; sorting by path makes it stable, which is by name within
            // one directory.
            Arrays.sort(files);
        }
        return files;
    }
}
