package com.brinotro.chocolateime.http;

/**
 * Base64 for the Basic authorization header.
 */
public class Base64 {

    /**
     * Encodes len bytes of data from offset on one line, with padding and no line breaks.
     */
    public static String encode(byte[] data, int offset, int len) {
        return android.util.Base64.encodeToString(data, offset, len, android.util.Base64.NO_WRAP);
    }
}
