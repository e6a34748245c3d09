/*
 * Loads the device list in the background and passes the status and raw response to an optional
 * listener. When downDevInfo is set, a 200 response is first stored through DevListUtil, so the
 * stored list is already in place when the listener runs.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.interfaces.OnResultListener;

/**
 * 获取设备id列表类
 *
 */
public class GetDevIDList extends AsyncTask<String, Void, CSSResult<Integer, String>> {


    private Context mContext;

    private OnResultListener resultListener;

    private boolean downDevInfo;

    public GetDevIDList(Context context, OnResultListener resultListener, boolean downDevInfo) {
        mContext = context;
        this.resultListener = resultListener;
        this.downDevInfo = downDevInfo;
    }


    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        LogUtils.e("---GetDev", "mContext: "+mContext);
        // A null context makes doInBackground return null, and onPostExecute then returns before
        // reaching the listener.
        if (mContext==null)return null;
        return HttpUtils.newInstance(mContext.getApplicationContext()).deviceListSync();
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> cssResult) {
        if (cssResult==null)return;
        if (cssResult.getStatus() == 200&&downDevInfo) {
            DevListUtil.getInstance().setDevListJson(mContext, cssResult.getResp());
        }
        // The listener also receives non-200 results, together with whatever response body came
        // back.
        if (resultListener!=null){
            resultListener.onResult(cssResult.getStatus(),cssResult.getResp());
        }
        if (cssResult.getResp() == null ) return;
        super.onPostExecute(cssResult);

    }

}
