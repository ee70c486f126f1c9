// Stand-in for the Repro SDK core's utilities (the core is not served): JSON files and streams, deleting files,
// named single-thread executors and colour strings.
package io.repro.android;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class z {
    private z() {
    }

    /** Reads a JSON object and closes the stream; null when it can't be read or parsed. */
    public static JSONObject a(InputStream in) {
        try {
            return new JSONObject(b(in));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean a(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                a(child);
            }
        }
        return file.delete();
    }

    public static void a(JSONObject json, File file, boolean append) throws IOException {
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static ExecutorService c(String name) {
        return Executors.newSingleThreadExecutor(r -> new Thread(r, name));
    }

    /** "#RRGGBB" or "#AARRGGBB" as an ARGB int. */
    public static int d(String color) {
        String hex = color.startsWith("#") ? color.substring(1) : color;
        if (hex.length() != 6 && hex.length() != 8) {
            throw new NumberFormatException("Bad color: " + color);
        }
        long value = Long.parseLong(hex, 16);
        return (int) (hex.length() == 6 ? value | 0xFF000000L : value);
    }

    /** Reads a UTF-8 text and closes the stream. */
    public static String b(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
