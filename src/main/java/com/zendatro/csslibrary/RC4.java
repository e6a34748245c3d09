/*
 * Applies RC4 to a whole byte array per call. The key schedule is rebuilt from the stored key
 * every time, so each call starts the key stream afresh and calls do not affect one another.
 */
package com.zendatro.csslibrary;

/** The RC4 stream cipher; encrypting twice with the same key gives the plain bytes back. */
public class RC4 {
    private final byte[] key;

    public RC4(byte[] key) {
        this.key = key;
    }

    public byte[] encrypt(byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // & 0xff reads a key byte as unsigned, so byte -1 adds 255.
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
