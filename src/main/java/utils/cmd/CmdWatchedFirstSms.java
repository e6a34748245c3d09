/*
 * Replaces onToken. Instead of waiting at once, the command registers only in the SMS registry and
 * sends the token by SMS. waitResult starts only after the send succeeds. The send result reaches
 * this thread through susccessSmsRecive or failSmsRecive, which post to own so handleMessage deals
 * with it in order with the other events. All other messages go to the base class.
 */
package utils.cmd;

import android.os.Bundle;
import android.os.Handler;

import com.amap.api.services.geocoder.GeocodeSearch;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;
import utils.common.TelUtils;
import utils.objects.CmdTimerTask;

/**
 * A track-screen command for a watch that is not on the long connection: the token is sent to the
 * watch by SMS ("LOCATE:", "URGENT_LOC:" or "RECORD:" and the token). The SMS send result comes
 * back through the track screen: -15 then the wait for the result, or -14.
 */
public class CmdWatchedFirstSms extends CmdWatchedFirst {
    private static final int SMS_SENT = 1101, SMS_FAILED = 1102;

    public CmdWatchedFirstSms(Integer cmd, MainActivity context, Handler handler, String pid, GeocodeSearch geocodeSearch) {
        super(cmd, context, handler, pid, geocodeSearch);
    }

    @Override
    protected CmdWatcherFirst watcher() {
        return CmdWatcherFirstSms.Instance();
    }

    @Override
    protected void onToken() {
        // Registered before sending so a fast push is caught. waitResult later puts the same entry
        // again, overwriting it.
        watcher().addWatched(token, this);
        String body;
        if (cmd == CmdTimerTask.cmd_startLocOnce) body = "LOCATE:" + token;
        else if (cmd == CmdTimerTask.cmd_startLocMore) body = "URGENT_LOC:" + token;
        else body = "RECORD:" + token;
        Bundle bundle = new Bundle();
        bundle.putString("tag", "RealTimeTrackFragment");
        bundle.putString("token", token);
        try {
            TelUtils.sendMsmToWatch(context, BearApplication.simCode, body, bundle);
        } catch (Exception e) {
            e.printStackTrace();
            // A send that throws is treated like a failed SMS and ends the command with -14.
            failSmsRecive();
        }
    }

    public void susccessSmsRecive() {
        own.sendEmptyMessage(SMS_SENT);
    }

    public void failSmsRecive() {
        own.sendEmptyMessage(SMS_FAILED);
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        if (msg.what == SMS_SENT) {
            // -15 tells the screen the SMS went out. Only then do registration in the second
            // registry and polling start, while the timeout set when the token arrived keeps
            // running.
            send(-15, null, 0, null);
            waitResult();
            return true;
        }
        if (msg.what == SMS_FAILED) {
            finish(-14, null, 0, null);
            return true;
        }
        return super.handleMessage(msg);
    }
}
