/*
 * Runs each account request on a new thread and hands its outcome to the listener on the main
 * thread. execute turns the [status, body] pair that a RegisterInterface call returns into one of
 * three callbacks: -1 is a network error, 200 is success with the body's state, and anything else
 * is a failure with that status.
 */
package com.zendatro.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zendatro.csslibrary.RegisterInterface;
import com.zendatro.intf.OnAccountResultListener;

import org.json.JSONObject;

import linktop.bw.activity.BearApplication;

/**
 * The account requests (register, activate with the SMS code, lost and new password) through
 * RegisterInterface, signed with the app's key and secret. Each runs on its own thread; the
 * listener hears, on the UI thread, the request's "state" (success), the HTTP status (fail) or
 * a network error.
 */
public class AccountInlet {
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread built
     * the object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String appKey, appSecret;
    private OnAccountResultListener listener;

    public AccountInlet(Context context, boolean debug) {
        new RegisterInterface();
        BearApplication app = BearApplication.getInstance();
        appKey = app.appKey;
        appSecret = app.appSecret;
    }

    public void setOnAccountResultListener(OnAccountResultListener listener) {
        this.listener = listener;
    }

    private interface Call {
        String[] run();
    }

    private void execute(Call call) {
        new Thread(() -> {
            String[] ret = call.run();
            // ret[0] must be a decimal status string; anything else throws on the worker thread
            // and no callback is made.
            int status = Integer.parseInt(ret[0]);
            int state = -1;
            if (status == 200) {
                try {
                    state = new JSONObject(ret[1]).getInt("state");
                } catch (Exception e) {
                    // A 200 whose body is not JSON with an int state is reported as a failure with
                    // status 201.
                    status = 201;
                }
            }
            final int code = status, result = state;
            handler.post(() -> {
                // The listener is read when the result is delivered, so a listener set or cleared
                // in the meantime decides who hears it.
                if (listener == null) {
                    return;
                }
                if (code == -1) {
                    listener.onAccountNetError();
                } else if (code == 200) {
                    listener.onAccountResultSuccess(result);
                } else {
                    listener.onAccountResultFail(code);
                }
            });
        }).start();
    }

    /** 2 registered, 1 the number is not valid, 0 not registered. */
    public void checkIsRegister(String acc, String mobile, String pwd) {
        // The numbers listed on these methods are the state passed to onAccountResultSuccess; HTTP
        // failures arrive through onAccountResultFail instead.
        execute(() -> RegisterInterface.register(appKey, appSecret, acc, null, null));
    }

    /** Sends the SMS code to mobile: 0 sent, 2 already registered. */
    public void requestRegisterCode(String acc, String mobile, String pwd) {
        execute(() -> RegisterInterface.register(appKey, appSecret, acc, mobile, null));
    }

    /** 0 done, 1 already active, 2/4 wrong code, 3 the number is not valid, 5 no code sent. */
    public void register(String acc, String code, String pwd) {
        execute(() -> RegisterInterface.activeAccount(appKey, appSecret, acc, pwd, code));
    }

    /** Sends the SMS code for a new password: 0/2 sent, 1 too fast. */
    public void reqLosePwd(String acc) {
        execute(() -> RegisterInterface.requestNewPsw(appKey, appSecret, acc));
    }

    /** 0 done, 2 too fast, 4 wrong code. */
    public void resetPwd(String acc, String code, String newPwd) {
        execute(() -> RegisterInterface.setNewPsw(appKey, appSecret, acc, newPwd, code));
    }
}
