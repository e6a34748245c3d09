/*
 * Base for cloud tasks whose reply is a status with a string body.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import linktop.bw.activity.BearApplication;

/**
 * A cloud request off the main thread for the current watch; the subclass makes the request in
 * doInBackground and reads the answer in onPostExecute.
 */
public abstract class CSSResultAsyncTask<P> extends AsyncTask<P, Void, CSSResult<Integer, String>> {
    protected Context mContext;
    protected String mPid;

    public CSSResultAsyncTask(Context context) {
        mContext = context;
        // Captured at construction, so a later change of watch does not redirect a task already
        // built.
        mPid = BearApplication.deviceId;
    }
}
