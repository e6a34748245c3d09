/*
 * Uploads a watch SIM number to the server on a background thread and reports the outcome on the
 * UI thread. The constructor makes sure a progress dialog is on screen, creating a non-cancelable
 * one if none is passed in. doInBackground picks one of two sendWatchNum requests depending on
 * whether a QR code is present. onPostExecute either hands the identifiers to the listener or
 * shows a toast and cancels the dialog. On success the dialog is left showing, so the listener
 * takes over while it is still visible.
 */
package utils.nets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.ToastUtil;

import utils.interfaces.OnAddNewDeviceResultListener;

public class UploadWatchSimCodeAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context context;
    private String simCode;
    private String qrCode;
    private String pid;
    private String akey;
    private ProgressDialog progressDialog;
    private OnAddNewDeviceResultListener resultListener;

    public UploadWatchSimCodeAsync(Context context, String simCode, String qrCode, String pid, String akey,
                                   ProgressDialog progressDialog, OnAddNewDeviceResultListener listener) {
        this.context = context;
        this.qrCode = qrCode;
        this.simCode = simCode;
        this.pid = pid;
        this.akey = akey;
        this.resultListener = listener;
        this.progressDialog = progressDialog;
        // With a dialog passed in, only its message is replaced; with null, a new dialog is built
        // and shown at once.
        if (progressDialog == null) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setMessage(context.getString(R.string.uploading_number));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        } else {
            this.progressDialog.setMessage(context.getString(R.string.uploading_number));
        }
        // Covers a passed-in dialog that was dismissed or never shown.
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    @Override
    protected  CSSResult<Integer, String> doInBackground(String... params) {
        // A non-empty qrCode selects the QR request; otherwise pid and akey identify the device.
        // The execute params are not read.
        if (!TextUtils.isEmpty(qrCode)) {
            return HttpUtils.newInstance(context.getApplicationContext()).
                    sendWatchNum(simCode, qrCode);
        } else {
            return HttpUtils.newInstance(context.getApplicationContext()).
                    sendWatchNum(simCode, pid, akey);
        }
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        System.out.println("respone:" + result.getResp());
        // Status 200 passes qrCode, pid and akey on; -1 is reported as a network problem; anything
        // else is a generic upload failure.
        if (result.getStatus() == 200) {
            if (resultListener != null) {
                resultListener.onUploadWatchNumSuc(qrCode, pid, akey);
            }
        } else if (result.getStatus() == -1) {
            ToastUtil.show(context, R.string.check_net);
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } else {
            ToastUtil.show(context, R.string.upload_fail);
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }
}
