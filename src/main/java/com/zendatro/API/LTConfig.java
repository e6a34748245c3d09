/*
 * Holds the server endpoints the app connects to, fixed once when the class loads. The static
 * block first fills every host field from the preset group that SERVER_HOST selects, then lets the
 * lt.server system property replace them all with one address and derived ports. A second
 * selector, SERVER_TK, sets TK. getAppMetaData separately reads a string value from the app's
 * manifest meta-data.
 */
package com.zendatro.API;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class LTConfig{

    private static final int SERVER_5BANDS = 0;
    private static final int SERVER_218 = 1;
    private static final int SERVER_CDHR = 2;
    private static final int SERVER_ALIYUN = 3;

    /**
     * Picks which preset group the static block uses; it is read only while the class loads, so
     * with SERVER_ALIYUN the last branch fills the fields.
     */
    private static int SERVER_HOST = SERVER_ALIYUN;

    private static final int SERVER_TK_GEN = 0;
    private static final int SERVER_TK_SHANXI = 1;


    /**
     * Picks the TK value in the same way, so with SERVER_TK_GEN it is "gen_tk".
     */
    private static int SERVER_TK = SERVER_TK_GEN;

    public static String HOST;

    public static String DOWNHOST;

    public static String GET_TOKEN_HOST;

    public static String PAYMENT_HOST;

    public static String SERVER_DOMAIN;

    public static String SETVER_IP_ADDR;

    public static String TK;

    /** The cloud that the setting lt.server names, or null for the hosts above. */
    public static final String LOCAL = System.getProperty("lt.server");

    static {
        // These branches run once; the host fields are public and non-final, so later code could
        // overwrite them, but changing SERVER_HOST afterwards has no effect.
        if (SERVER_HOST == SERVER_5BANDS) {

            HOST = "203.0.113.10:8100";
            DOWNHOST = "203.0.113.10:8104";
            GET_TOKEN_HOST = "203.0.113.10:8102";
            PAYMENT_HOST = "https://service-one.example";
            SERVER_DOMAIN = "service-one.example";
            SETVER_IP_ADDR = "203.0.113.10";

        } else if (SERVER_HOST == SERVER_218) {

            HOST = "203.0.113.20:8300";
            DOWNHOST = "203.0.113.20:8304";
            GET_TOKEN_HOST = "203.0.113.20:8302";
            PAYMENT_HOST = "http://203.0.113.20:8309";
            SERVER_DOMAIN = "203.0.113.20";
            SETVER_IP_ADDR = "203.0.113.20";

        } else if (SERVER_HOST == SERVER_CDHR) {
            HOST = "203.0.113.30:8000";
            DOWNHOST = "203.0.113.30:8004";
            GET_TOKEN_HOST = "203.0.113.30:8002";
            PAYMENT_HOST = "http://203.0.113.30:8009";
            SERVER_DOMAIN = "203.0.113.30";
            SETVER_IP_ADDR = "203.0.113.30";

        } else if(SERVER_HOST == SERVER_ALIYUN){
            HOST = "203.0.113.40:8000";
            DOWNHOST = "203.0.113.40:8004";
            GET_TOKEN_HOST = "203.0.113.40:8002";
            PAYMENT_HOST = "http://203.0.113.40:8009";
            SERVER_DOMAIN = "203.0.113.40";
            SETVER_IP_ADDR = "203.0.113.40";
        }


        // The setting lt.server=<ip>:<base> (a system property) points every host at one cloud,
        // such as the stand-in on this machine, with the ports derived from its base.
        if (LOCAL != null) {
            String ip = LOCAL.split(":")[0];
            int base = Integer.parseInt(LOCAL.split(":")[1]);
            HOST = ip + ":" + base;
            DOWNHOST = ip + ":" + (base + 4);
            GET_TOKEN_HOST = ip + ":" + (base + 2);
            PAYMENT_HOST = "http://" + ip + ":" + (base + 9);
            SERVER_DOMAIN = ip;
            SETVER_IP_ADDR = ip;
        }

        if (SERVER_TK == SERVER_TK_GEN) {
            TK = "gen_tk";
        } else if (SERVER_TK == SERVER_TK_SHANXI) {
            TK = "shanxi_tk";
        }

    }

    /**
     * Returns null if context is null, attr is empty, there is no package manager or no meta-data,
     * or the key is missing or not a string; a NameNotFoundException is printed and also yields
     * null.
     */
    public static String getAppMetaData(Context context, String attr) {
        String value = null;
        if (context == null || TextUtils.isEmpty(attr)) {

        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {

                } else {
                    // The GET_META_DATA flag is needed for metaData to be filled in.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo == null || applicationInfo.metaData == null) {

                    } else {
                        value = applicationInfo.metaData.getString(attr);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
