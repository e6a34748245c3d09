/*
 * Sends a volume control word for one device and reports the result only as a toast.
 * doInBackground issues the request through HttpUtils, and onPostExecute reads the status and the
 * JSON fields arr and na.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VolumeCtrl extends AsyncTask<Void,Void, CSSResult<Integer,String>> {
    private Context context;
    private String devid;
    private String ctrlword;

    public VolumeCtrl(Context context, String devid, String ctrlword) {
        this.context = context;
        this.devid = devid;
        this.ctrlword = ctrlword;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(Void... voids) {
        CSSResult<Integer, String> result = HttpUtils.newInstance(context).volumeControl(devid, ctrlword);
        return result;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        // A null result is shown as a failed command.
        if (null == result) {
            ToastUtil.show(context, "命令下发失败");
        } else {
            String resp = result.getResp();
            int status = result.getStatus();
            try {
                // With status 200 and a body, arr equal to "1" shows the nomoney message and stops
                // before na is checked; otherwise na equal to "0" means success.
                if (status == 200 && !TextUtils.isEmpty(resp)) {
                    JSONObject jsonObject = new JSONObject(resp);
                    String arr = jsonObject.optString("arr");
                    if (!TextUtils.isEmpty(arr) && arr.equals("1")) {
                        ToastUtil.show(context, R.string.nomoney);
                        return;
                    }

                    String na = jsonObject.optString("na");
                    if (!TextUtils.isEmpty(na) && na.equals("0")) {
                        ToastUtil.show(context, "命令下发成功");
                    } else {
                        ToastUtil.show(context, "命令下发失败");
                    }
                } else if (status == 200 && TextUtils.isEmpty(resp)) {
                    ToastUtil.show(context, "命令下发成功");
                } else {
                    ToastUtil.show(context, "命令下发失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
