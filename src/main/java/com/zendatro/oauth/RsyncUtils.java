/*
 * Turns raw bytes into Base64 text through Android's Base64 with the CRLF flag.
 */
package com.zendatro.oauth;

import android.util.Base64;

public class RsyncUtils {

    /** The bytes as Base64 text (lines end in CRLF, as the signature code expects). */
    public static String stringToByteArray(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.CRLF);
    }
}
