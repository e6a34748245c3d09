/*
 * Sends a new alias for a followed device to the server in the background and reduces the reply to
 * a code and a word for the listener. The constructor builds the request map, with the device id
 * under key id and the nickname under key alias.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import java.util.HashMap;

import utils.interfaces.OnResultListener;

/**
 * 更改当前关注名称
 */
public class UpdateRelationAsync extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context context;
    private HashMap<String, String> dict;
    private OnResultListener resultListener;

    public UpdateRelationAsync(Context context, String did, String newNick, OnResultListener resultListener) {
        this.context = context;
        this.resultListener = resultListener;
        dict = new HashMap<String, String>();
        dict.put("id", did);
        dict.put("alias", newNick);
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        // 上传关注名称到服务器
        return HttpUtils.newInstance(context).sendAlias(dict);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        // A null result is reported as 400 "fail". A status of 200 gives "success", and any other
        // status is passed on with "fail". Without a listener nothing is reported.
        if (null == result) {
            if (null != resultListener)
                resultListener.onResult(400, "fail");
            return;
        }
        if (null != resultListener) {
            if (200 == result.getStatus())
                resultListener.onResult(200, "success");
            else
                resultListener.onResult(result.getStatus(), "fail");
        }
    }

}
