package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

public class Compressor {

    /**
     * Deflates the UTF-8 bytes of the text (zlib format, as HTTP's "deflate" encoding); null on failure.
     */
    public static byte[] compress(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream finishes the deflate stream. The bytes are read only after close;
        // before it they would be incomplete.
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            // A null text throws NullPointerException, which is not caught.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }
}
