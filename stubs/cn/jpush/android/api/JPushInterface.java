/*
 * Stand-in for the JPush client (push service). init gives the app a registration id (kept in the
 * app's preferences) and polls the cloud stand-in named by the setting lt.server for the messages
 * queued for that id (GET /jpush/poll?rid=...), sending each to the app's JPushMessageReceiver as
 * the service would. Without the setting no messages arrive.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    private static final String TAG = "JPushStub";
    /** Time between two polls, in milliseconds. */
    public static long pollInterval = 1000;
    private static boolean debug;
    private static Thread poller;
    /** The application of the latest init, which the messages go to. */
    private static volatile Context app;

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    public static synchronized void init(Context context) {
        app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        getRegistrationID(app);
        final String server = System.getProperty("lt.server");
        if (server == null || poller != null) return;
        poller = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Context ctx = app;
                    poll(ctx, server, getRegistrationID(ctx));
                    Thread.sleep(pollInterval);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    if (debug) Log.d(TAG, "poll " + e);
                    try {
                        Thread.sleep(pollInterval);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }, "jpush-stub");
        poller.setDaemon(true);
        poller.start();
    }

    /** The id this installation got, made on the first call. */
    public static String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE);
        String rid = sp.getString("rid", null);
        if (rid == null) {
            // Made locally on the first call, so it is never empty; the JPush service assigns the
            // id when registration succeeds and gives an empty string until then.
            rid = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            sp.edit().putString("rid", rid).commit();
        }
        return rid;
    }

    private static void poll(Context app, String server, String rid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server + "/jpush/poll?rid="
                + URLEncoder.encode(rid, "UTF-8")).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(10000);
        if (c.getResponseCode() != 200) return;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) bos.write(b, 0, n);
        }
        JSONArray list = new JSONArray(bos.toString("UTF-8"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            if (debug) Log.d(TAG, "message " + m);
            app.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                    .putExtra(EXTRA_MSG_ID, m.optString("msgId"))
                    .putExtra(EXTRA_MESSAGE, m.optString("message"))
                    .putExtra(EXTRA_EXTRA, m.optString("extra")));
        }
    }
}
