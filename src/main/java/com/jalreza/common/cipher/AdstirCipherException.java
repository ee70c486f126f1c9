/*
 * Checked exception for cipher setup failures; its constructors are package-private, so only
 * classes in this package create it.
 */
package com.jalreza.common.cipher;

public class AdstirCipherException extends Exception {

    AdstirCipherException(final String message) {
        super(message);
    }
    AdstirCipherException(final String message, final Throwable ex) {
        super(message, ex);
    }

    AdstirCipherException(final Throwable ex) {
        super(ex);
    }
}
