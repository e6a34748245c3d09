/*
 * A single process-wide instance guards one daemon Timer. Both methods are synchronized, so a
 * schedule cannot race a cancel.
 */
package utils.objects;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The app's one timer for the watch location loop. cancel() stops every task on it; the next
 * schedule starts a fresh timer.
 */
public class CmdTimer {
    private static final CmdTimer instance = new CmdTimer();
    private Timer timer;

    private CmdTimer() {
    }

    public static CmdTimer getInstanse() {
        return instance;
    }

    public synchronized void schedule(TimerTask task, long delay, long period) {
        if (timer == null) {
            // Daemon, so the timer thread does not keep the process alive.
            timer = new Timer("CmdTimer", true);
        }
        // java.util.Timer rejects a TimerTask that was already scheduled or cancelled, so each
        // call needs a new task.
        timer.schedule(task, delay, period);
    }

    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
