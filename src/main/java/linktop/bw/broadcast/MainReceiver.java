/*
 * Names the custom actions the owner registers it for. Every intent it receives is passed, with
 * its action, to MainActivity.detalAction, always with the flags true and false. It does no
 * filtering of its own beyond the filter it supplies.
 */
package linktop.bw.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import linktop.bw.activity.MainActivity;

/**
 * Hands the push broadcasts for the current device to the running MainActivity.
 */
public class MainReceiver extends BroadcastReceiver {

    private final MainActivity activity;

    public MainReceiver(MainActivity activity) {
        this.activity = activity;
    }

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("locMessage");
        filter.addAction("listenerMsg");
        filter.addAction("systemMsg");
        filter.addAction("recordMessage");
        filter.addAction("action_msg_feedback");
        filter.addAction("refresh_or_stop_record");
        filter.addAction("goto_PackAty");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.detalAction(intent, intent.getAction(), true, false);
    }
}
