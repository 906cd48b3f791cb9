/*
 * Hashes a string with the platform MessageDigest and returns the digest as hex text. A new digest
 * is obtained on every call, so calls share no state.
 */
package com.dradatro.topsdk.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest, used for passwords before they are sent.
 */
public class MD5 {

    /**
     * @return the MD5 of the UTF-8 bytes of text as 32 lower-case hex digits
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so -1 prints as ff rather
                // than as a sign-extended value, and %02x keeps 10 as 0a.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }
}
