/*
 * Walks the UTF-8 bytes of the input one at a time and either copies each byte as a character or
 * writes it as a percent escape. A multi-byte character is therefore escaped byte by byte.
 */
package com.dradatro.topsdk.cocos;

import java.nio.charset.StandardCharsets;

/**
 * Encodes strings the way JavaScript's encodeURIComponent does, so the script side can decode
 * them with decodeURIComponent. Unlike it, ' is escaped too, since the payload goes inside '...'.
 */
public class URIEncoder {

    private static final String UNRESERVED = "-_.!~*()";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Keeps A-Z, a-z, 0-9 and - _ . ! ~ * ( ); every other character becomes the %XX escapes of
     * its UTF-8 bytes, e.g. "a b/ü" gives "a%20b%2F%C3%BC". Like JavaScript, null becomes "null".
     */
    public static String encodeURIComponent(String s) {
        // Every byte of a non-ASCII character is 0x80 or more, so it never matches the kept sets
        // and always becomes an escape.
        byte[] bytes = String.valueOf(s).getBytes(StandardCharsets.UTF_8);
        // Sized to the byte count, which is a lower bound, since each byte gives at least one
        // output character.
        StringBuilder builder = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            // Masking turns the signed byte into 0..255; without it 0xC3 would be negative and
            // would index HEX out of range.
            int c = b & 0xFF;
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || UNRESERVED.indexOf(c) >= 0) {
                builder.append((char) c);
            } else {
                // The high nibble comes first, then the low one: 0xC3 gives 'C' from 0xC3 >> 4 =
                // 12 and '3' from 0xC3 & 0xF = 3.
                builder.append('%').append(HEX[c >> 4]).append(HEX[c & 0xF]);
            }
        }
        return builder.toString();
    }
}
