/*
 * Registered for the connectivity broadcast, it asks ConnectivityManager for the active network on
 * every change. It stores whether that network is connected in the static connect, which other
 * code can read without the activity, then passes the same value to the activity.
 */
package linktop.bw.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import linktop.bw.activity.MainActivity;

/**
 * Follows the phone's network: connect holds the last state, and each change is told to
 * MainActivity.setInternetConnectState.
 */
public class NetWorkConnectionStateReceiver extends BroadcastReceiver {

    /**
     * Starts true, so the phone counts as online before the first broadcast arrives.
     */
    public static boolean connect = true;
    private final MainActivity activity;

    public NetWorkConnectionStateReceiver(MainActivity activity) {
        this.activity = activity;
    }

    public IntentFilter getIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as disconnected.
        connect = info != null && info.isConnected();
        activity.setInternetConnectState(connect);
    }
}
