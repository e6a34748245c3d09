/*
 * Fetches profiles for one or more device ids in a single request and writes each one as a
 * ProfileBean through ProfileDBManager. For single-device lookups it also stores the device's tel,
 * or its tid when tel is empty, via SPUtils. The work runs synchronously in run(), so callers
 * supply the thread. The listener, if set, receives the HTTP status at the end, or 0 when no
 * request was made.
 */
package utils.nets;

import android.content.Context;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.ProfileDBManager;
import utils.objects.ProfileBean;

public class GetProfileRunnable implements Runnable {
    private Context mContext;
    /**
     * True when the object is built from a single id, and also set in run when the list has
     * exactly one entry.
     */
    private boolean isSingle = false;
    private List<String> mListDevid;
    private OnGetProfileResult profileResult;

    public GetProfileRunnable(Context context, List<String> listDevid) {
        this.mListDevid = listDevid;
        this.mContext = context;
    }

    public GetProfileRunnable(Context context, String devid) {
        this.isSingle = true;
        this.mListDevid = new ArrayList<>();
        this.mListDevid.add(devid);
        this.mContext = context;
    }

    @Override
    public void run() {
        StringBuffer buffer = new StringBuffer();
        int size = mListDevid.size();
        switch (size) {
            case 0:
                buffer.append("");
                break;
            case 1:
                // Case 1 has no break, so after marking the lookup single it falls into default
                // and appends the id.
                isSingle = true;
            default:
                for (int j = 0; j < size; j++) {
                    buffer.append(mListDevid.get(j)).append(",");
                }
                break;
        }

        // Each id is followed by a comma, so the last character is trimmed: [a, b] gives "a,b,"
        // and then "a,b". An empty list leaves p_ids empty and skips the request.
        String pids = buffer.toString();
        int length = pids.length();
        String p_ids = "";
        if (length != 0) {
            p_ids = pids.substring(0, length - 1);
        }
        CSSResult<Integer, String> result;
        // Stays 0 when no request is sent, and that 0 is what the listener then receives.
        int status = 0;
        if (!TextUtils.isEmpty(p_ids)) {
            result = HttpUtils.newInstance(mContext).getProfile(p_ids);
            status = result.getStatus();
            LogUtils.e("GetProfileRunnable", "status:" + status);
            if (status == 200) {
                String body = result.getResp();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    for (int i = 0; i < size; i++) {
                        String pid = mListDevid.get(i);
                        // optString yields an empty string for an id missing from the response.
                        // new JSONObject on that string throws, which ends the loop for all
                        // remaining ids.
                        String jsonObjectString1 = jsonObject.optString(pid);
                        JSONObject jsonObject1 = new JSONObject(jsonObjectString1);
                        int vip = jsonObject1.optInt("vip");
                        int iot = jsonObject1.optInt("iot");
                        int cmd_s = jsonObject1.optInt("cmd_s");
                        String tel = jsonObject1.optString("tel");
                        String tid = jsonObject1.optString("tid");
                        ProfileBean bean = new ProfileBean();
                        bean.setPid(pid);
                        bean.setVip(vip);
                        bean.setIot(iot);
                        bean.setCmd(cmd_s);
                        bean.setTel(tel);
                        bean.setTid(tid);
                        ProfileDBManager.getInstance(mContext).updateDB(bean);

                        if (isSingle) {
                            if (!TextUtils.isEmpty(tel)) {
                                SPUtils.StoreDeviceSimCode(mContext, pid, tel);
                            } else if (!TextUtils.isEmpty(tid)) {
                                SPUtils.StoreDeviceSimCode(mContext, pid, tid);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (profileResult != null) {
            profileResult.getResultFinish(status);
        }
    }

    public void setOnGetProfileResult(OnGetProfileResult profileResult) {
        this.profileResult = profileResult;
    }

    public interface OnGetProfileResult {
        public void getResultFinish(int status);
    }

}
