package linktop.bw.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import utils.common.SPUtils;

/**
 * Told when a watch's sleep time changed on the watch itself (the sleep_mode push); the new time
 * is already stored by then, so received() only has to read it again.
 */
public abstract class SleepSetReceiver extends BroadcastReceiver {

    public static final String ACTION_SLEEP_SET = "com.zendatro.newbonbonbear.sleep_set";

    /**
     * Stores the sleep time that the watch reports ("HH:mm:ss" start and end, op the revision)
     * as SleepingModeActivity does, then tells the receivers.
     */
    public static void send(Context context, String devId, String in, String out, String op) {
        String begin = in.substring(0, 5), end = out.substring(0, 5);
        int mode = begin.equals(end) ? 1 : "22:00".equals(begin) && "06:00".equals(end) ? 0 : 2;
        if (mode == 2) {
            SPUtils.storeSleepMode(context, devId, 2, begin, minutes(end) < minutes(begin) ? "次日" : "今日", end, op);
        } else {
            SPUtils.storeSleepMode(context, devId, mode, "22:00", "次日", "06:00", op);
        }
        context.sendBroadcast(new Intent(ACTION_SLEEP_SET).setPackage(context.getPackageName()));
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    public IntentFilter getFilter() {
        return new IntentFilter(ACTION_SLEEP_SET);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        received();
    }

    public abstract void received();
}
