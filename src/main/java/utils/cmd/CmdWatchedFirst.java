/*
 * Runs as its own looper thread. run prepares the looper, builds own with this class as its
 * callback, and runs the token task, whose reply arrives as a message whose what equals cmd. Every
 * later event is posted to own and handled one at a time on this thread: pushes from the
 * registries on other threads, poll results and the timeout. handleMessage keeps two pieces of
 * state. Before a token exists it handles only the token reply, and after finish sets done it
 * drops everything. finish must run on this thread because it quits the looper of the current
 * thread.
 */
package utils.cmd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.services.geocoder.GeocodeSearch;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Timer;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;
import utils.common.LogUtils;
import utils.objects.CmdTimerTask;
import utils.objects.LocBean;
import utils.objects.loc.LocNormal;
import utils.objects.loc.LocUrgent;

/**
 * One watch command of the track screen (locate once, urgent tracking, 10 s listening). It gets
 * the command token (CmdTimerTask), waits for the pushed result under that token (CmdWatcherFirst)
 * while polling the location (LocNormal, LocUrgent) until the watch answers (CmdWatcherSecond),
 * and reports to the screen's handler: 1 a location, 2 an urgent point then 4 the end, 3 a
 * recording (arg1 1 with "uri" and "locBean", or -2), or a failure code (-1, -11, -12, -13,
 * -88888). It gives up on its own after a time, so the screen is never left waiting.
 */
public class CmdWatchedFirst extends Thread implements Handler.Callback {
    private static final String TAG = "CmdWatchedFirst";
    /**
     * Codes for this thread's own events, kept distinct from the small result codes handled in
     * handleMessage.
     */
    private static final int WATCHED = 1001, ANSWERED = 1002, TIMEOUT = 1003;
    /**
     * Poll tasks first run after 10 s and then repeat every 10 s.
     */
    private static final long POLL = 10 * 1000;

    protected final int cmd;
    protected final MainActivity context;
    protected final String pid;
    protected final GeocodeSearch geocodeSearch;
    private final Handler handler;
    /**
     * Filled by the token task; handleMessage takes the first value it finds as the token.
     */
    private final HashMap<String, String> tkMap = new HashMap<>();
    protected String token;
    protected Handler own;
    private Timer timer;
    /**
     * Set by finish. Once it is true every message is ignored, so the screen's handler gets at
     * most one final report.
     */
    private boolean done;

    public CmdWatchedFirst(Integer cmd, MainActivity context, Handler handler, String pid, GeocodeSearch geocodeSearch) {
        this.cmd = cmd;
        this.context = context;
        this.handler = handler;
        this.pid = pid;
        this.geocodeSearch = geocodeSearch;
    }

    @Override
    public void run() {
        // The looper must exist before own is built and before the token task can post to it. loop
        // blocks until finish quits it.
        Looper.prepare();
        own = new Handler(Looper.myLooper(), this);
        // Runs the token request on this thread before the loop starts. Whatever it posts to own
        // is handled once loop runs.
        new CmdTimerTask(cmd, context, tkMap, own).run();
        Looper.loop();
    }

    /** The registry of this kind of command. */
    protected CmdWatcherFirst watcher() {
        return CmdWatcherFirst.Instance();
    }

    /** The token is granted: wait for the result. */
    protected void onToken() {
        waitResult();
    }

    protected void waitResult() {
        // Registers under the token in both registries before polling starts, so an early push is
        // not missed. finish removes both entries.
        watcher().addWatched(token, this);
        CmdWatcherSecond.Instance().addWatched(token, this);
        timer = new Timer(TAG, true);
        // Only locate-once and urgent tracking poll. A recording just waits for the pushed result
        // or the timeout.
        if (cmd == CmdTimerTask.cmd_startLocOnce) {
            timer.schedule(new LocNormal(context, token, own, pid, geocodeSearch), POLL, POLL);
        } else if (cmd == CmdTimerTask.cmd_startLocMore) {
            // Urgent tracking puts an empty point list in the application under the token before
            // its poll task reads that list through getlocBytk.
            BearApplication.getInstance().insertMap(token, new JSONArray());
            timer.schedule(new LocUrgent(context, token, own, pid, BearApplication.getInstance().getlocBytk(token), geocodeSearch), POLL, POLL);
        }
    }

    /**
     * Called from the push side on another thread. The result travels in a Bundle, with ok as
     * arg1, so that it is handled on this thread.
     */
    void onWatched(LocBean loc, String filePath, boolean ok) {
        Bundle data = new Bundle();
        data.putSerializable("locBean", loc);
        data.putString("uri", filePath);
        Message m = own.obtainMessage(WATCHED, ok ? 1 : 0, 0);
        m.setData(data);
        m.sendToTarget();
    }

    void onAnswered() {
        own.sendEmptyMessage(ANSWERED);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (done) {
            return true;
        }
        if (token == null) {
            // the reply to the token request: the command id, or the reason it failed
            if (msg.what == cmd && !tkMap.isEmpty()) {
                token = tkMap.values().iterator().next();
                LogUtils.e(TAG, "token " + token);
                // The deadline starts only once the token is known: 180 s for urgent tracking and
                // 90 s for the other commands.
                own.sendEmptyMessageDelayed(TIMEOUT, cmd == CmdTimerTask.cmd_startLocMore ? 180 * 1000 : 90 * 1000);
                onToken();
            } else {
                // Without a token the thread ends. A reply code of 0 is reported as -12, and any
                // other code is reported as is, including cmd itself when the token map is empty.
                finish(msg.what == 0 ? -12 : msg.what, null, 0, null);
            }
            return true;
        }
        switch (msg.what) {
            case ANSWERED:
                // The watch has answered, so polling stops. The thread keeps waiting for the
                // pushed result or the timeout.
                if (timer != null) timer.cancel();
                break;
            case WATCHED:
                LocBean loc = (LocBean) msg.getData().getSerializable("locBean");
                if (cmd == CmdTimerTask.cmd_startRecOnce) {
                    // A recording ends on its first push. With arg1 1 and a location, the whole
                    // Bundle (uri and locBean) goes to the screen with arg1 1; otherwise arg1 is
                    // -2.
                    boolean ok = msg.arg1 == 1 && loc != null;
                    finish(3, null, ok ? 1 : -2, ok ? msg.getData() : null);
                } else if (cmd == CmdTimerTask.cmd_startLocMore) {
                    // Urgent tracking forwards each good point as 2 and keeps running, and a
                    // failed push ends it with 4.
                    if (msg.arg1 == 1 && loc != null) send(2, loc, 0, null);
                    else finish(4, null, 0, null);
                } else if (msg.arg1 == 1 && loc != null) {
                    // Locate-once ends on its first good push. A bad push is ignored and the wait
                    // goes on.
                    finish(1, loc, 0, null);
                }
                break;
            // Codes 1, 2 and 4 arrive on own with the point in obj. Code 1 ends the command with
            // that point, 2 forwards an urgent point, and 4 forwards the last point and then ends
            // the command.
            case 1:
                finish(1, msg.obj, 0, null);
                break;
            case 2:
                send(2, msg.obj, 0, null);
                break;
            case 4:
                send(2, msg.obj, 0, null);
                finish(4, null, 0, null);
                break;
            case TIMEOUT:
                // On timeout a recording reports 3 with arg1 -2, urgent tracking reports its
                // normal end 4, and locate-once reports -13.
                if (cmd == CmdTimerTask.cmd_startRecOnce) finish(3, null, -2, null);
                else if (cmd == CmdTimerTask.cmd_startLocMore) finish(4, null, 0, null);
                else finish(-13, null, 0, null);
                break;
            case -1:
                finish(-1, null, 0, null);
                break;
            default:
                // -12/-13: no fix for the token yet; the timeout ends the wait
                break;
        }
        return true;
    }

    protected void send(int what, Object obj, int arg1, Bundle data) {
        // The result goes to the screen's handler with arg2 always 0.
        Message m = handler.obtainMessage(what, arg1, 0, obj);
        if (data != null) m.setData(data);
        handler.sendMessage(m);
    }

    /**
     * The order matters. It marks the command done, stops polling and unregisters the token so no
     * more pushes arrive. Then it reports, drops any queued messages and quits the looper of the
     * calling thread, so it must be called on this command's thread.
     */
    protected void finish(int what, Object obj, int arg1, Bundle data) {
        done = true;
        if (timer != null) timer.cancel();
        if (token != null) {
            watcher().removeWatched(token);
            CmdWatcherSecond.Instance().removeWatched(token);
        }
        send(what, obj, arg1, data);
        own.removeCallbacksAndMessages(null);
        Looper.myLooper().quitSafely();
    }
}
