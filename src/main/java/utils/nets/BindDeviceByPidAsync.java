/*
 * Follows the same bind flow as its parent, but the request carries the watch ID and akey instead
 * of a QR code.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;

import com.zendatro.API.CSSResult;

import utils.interfaces.OnAddNewDeviceResultListener;

/**
 * Binds a watch by its ID and akey; the reply is handled as in BindDeviceAsync.
 */
public class BindDeviceByPidAsync extends BindDeviceAsync {

    private String pid, akey;

    public BindDeviceByPidAsync(Context context, String pid, String akey, ProgressDialog progressDialog,
                                OnAddNewDeviceResultListener listener) {
        // The QR code is null here because only the overridden doInBackground builds the request.
        super(context, null, progressDialog, listener);
        this.pid = pid;
        this.akey = akey;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        return HttpUtils.newInstance(context.getApplicationContext()).bindByPid(pid, akey);
    }
}
