/*
 * Checked exception with a message only, no cause.
 */
package com.jalreza.nativead.video;

public class AdstirNativeVideoParserException extends Exception {
    public AdstirNativeVideoParserException(String message) {
        super(message);
    }
}
