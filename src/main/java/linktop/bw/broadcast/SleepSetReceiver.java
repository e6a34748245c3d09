/*
 * A subclass registers itself with getFilter's single action and implements received. onReceive
 * ignores the intent's content and just calls received.
 */
package linktop.bw.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Told when a watch's sleep time changed; received() only has to read the stored time again.
 */
public abstract class SleepSetReceiver extends BroadcastReceiver {

    public static final String ACTION_SLEEP_SET = "com.zendatro.newbonbonbear.sleep_set";

    public IntentFilter getFilter() {
        return new IntentFilter(ACTION_SLEEP_SET);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        received();
    }

    public abstract void received();
}
