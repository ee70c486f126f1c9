/*
 * Hashes the UTF-8 bytes of the text with SHA-1. Masking with 0xff keeps each byte unsigned, so
 * %02x gives exactly two digits, and the 20-byte digest always becomes 40 characters.
 */
package com.jalreza.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1 {
    /** The SHA-1 of the text, in lower-case hex. */
    public static String generate(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
