/*
 * Runs one account-document sync with the cloud off the main thread, either sending the given
 * bytes or fetching by phone number, and reports the outcome to the listener on the main thread.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import utils.interfaces.onGetInfoWithCssResultListenner;
import utils.objects.UserInfo;

/**
 * Uploads the signed-in account's document, or downloads the document of the account of that
 * phone number; the listener hears upResult or downResult (null bytes when there is none).
 */
public class AccountInfoTask extends AsyncTask<Void, Void, CSSResult<Integer, byte[]>> {
    private final boolean upload;
    private final String phone;
    private final byte[] doc;
    private final Context context;
    private final UserInfo userInfo;
    private final onGetInfoWithCssResultListenner listener;

    public AccountInfoTask(boolean upload, boolean isAccount, String phone, byte[] doc, Context context,
                           String devId, UserInfo userInfo, onGetInfoWithCssResultListenner listener) {
        this.upload = upload;
        this.phone = phone;
        this.doc = doc;
        // Only the application context is kept, so a finished screen is not held while the request
        // runs.
        this.context = context.getApplicationContext();
        this.userInfo = userInfo;
        this.listener = listener;
    }

    @Override
    protected CSSResult<Integer, byte[]> doInBackground(Void... voids) {
        HttpUtils http = HttpUtils.newInstance(context);
        return upload ? http.syncAccountToServer(doc) : http.syncAccountFromServer(phone);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, byte[]> result) {
        boolean ok = result.getStatus() == 200;
        if (upload) {
            listener.upResult(ok);
        } else {
            byte[] data = result.getResp();
            // A 200 reply with a null or empty body is passed on as null, the same as a failure;
            // userInfo goes back to the listener unchanged.
            listener.downResult(context, ok && data != null && data.length > 0 ? data : null, userInfo);
        }
    }
}
