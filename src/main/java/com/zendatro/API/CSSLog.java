/*
 * Error logging switched by the static DEBUG flag, which stays off until something sets it.
 */
package com.zendatro.API;

import android.util.Log;

/** The cloud library's log, written only while DEBUG is on. */
public class CSSLog {
    public static boolean DEBUG = false;

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
