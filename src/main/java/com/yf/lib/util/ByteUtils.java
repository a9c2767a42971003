/*
 * Two static helpers with no shared state: Base64 decoding with Android's default flags, and
 * cutting a text so its encoding fits a byte budget.
 */
package com.yf.lib.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Byte helpers: the server's Base64 blobs and texts cut to a byte length.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * The bytes of a Base64 text; an empty array for null or empty text.
     */
    public static byte[] decode(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return new byte[0];
        }
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * The longest start of the text whose encoding in the charset takes at most maxBytes bytes;
     * "" for null.
     */
    public static String truncateString(String text, int maxBytes, Charset charset) {
        if (text == null) {
            return "";
        }
        int end = text.length();
        // Drops one char and re-encodes the prefix until it fits, so a long text costs many
        // encodings; with UTF-8 and maxBytes 2, "aé" (3 bytes) becomes "a", and a maxBytes of 0 or
        // less gives "".
        while (end > 0 && text.substring(0, end).getBytes(charset).length > maxBytes) {
            end--;
        }
        return text.substring(0, end);
    }
}
