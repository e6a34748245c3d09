/*
 * Fetches the recording-file descriptor for one timeline entry and starts downloading that file.
 * doInBackground queries the server with the device id and the bean's token, and onPostExecute
 * parses the reply on the main thread. It then checks that the file name stays inside the record
 * folder. Next it stores the name, reference and length on the bean and in the timeline database,
 * and hands the job to DownLoadMultiFilesRunnable on the shared pool. The caller must supply a
 * Handler through setHandler before execute, because both the empty-reply path and the download
 * runnable report through it.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.Config;
import utils.db.TimeLineDBManager;
import utils.objects.TimeLineBean;

public class DownLoadFnRTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    /**
     * Must be called before execute; onPostExecute and the download runnable both use this
     * handler.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    private Handler mHandler;
    private Context mContext;
    private String deviceId;
    private TimeLineBean mBean;

    public DownLoadFnRTask(Context context, String deviceId, TimeLineBean bean) {
        mContext = context;
        this.deviceId = deviceId;
        mBean = bean;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        // The varargs passed to execute are ignored, and the request depends only on deviceId and
        // the bean's token.
        return HttpUtils.newInstance(mContext).getRecordFileInfos(deviceId, mBean.getToken());
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        // Any non-200 status ends processing here and sends no handler message.
        if (result.getStatus() == 200) {
            String infoJson = result.getResp();
            Log.wtf("DownLoadFnRTask", "DownLoadFnRTask:" + infoJson);

            // An empty JSON object means the server has no file for this token, which is reported
            // with what code 70 and no payload.
            if ("{}".equals(infoJson)) {
                mHandler.sendEmptyMessage(70);
                return;
            }
            try {
                JSONObject jinfosJSON = new JSONObject(infoJson);
                // The reply is keyed by token; if this bean's token is absent, nothing is
                // downloaded and no message is sent.
                if (jinfosJSON.has(mBean.getToken())) {
                    HashMap<String, DownloadParam> map = new HashMap<String, DownloadParam>();
                    List<DownloadParam> paramsList = new ArrayList<>();
                    String tempjson = jinfosJSON.optString(mBean.getToken());
                    // The value under the token is itself parsed as JSON holding fn, r and len.
                    JSONObject innerJson = new JSONObject(tempjson);
                    String fn = innerJson.optString("fn");
                    String r = innerJson.optString("r");
                    String len = innerJson.optString("len");
                    String prefixPath = Config.getAppFilePath(Config.recordPath);
                    // Rejects names that escape the record folder. For example, fn "../x" resolves
                    // outside it and the method returns without downloading or updating the bean.
                    if (!isInsideFolder(prefixPath, prefixPath + fn)) {
                        return;
                    }
                    DownloadParam dparam = new DownloadParam();
                    dparam.fn = fn;
                    dparam.r = r;
                    dparam.share = FileEnum.SHAREDFILE;
                    dparam.deviId = deviceId;
                    dparam.devType = "pt30";
                    // The src value depends only on whether the entry is a voice message; every
                    // other cmd gets the second value.
                    if (mBean.getCmd().equals(DownloadDynamicMsgUtil.CMD_VOICE)) {
                        dparam.src = "4";
                    } else {
                        dparam.src = "16";
                    }

                    paramsList.add(dparam);
                    // The map is keyed by the reference string r, so the download runnable can
                    // look a parameter up by its reference.
                    map.put(dparam.r, dparam);

                    if (mBean != null) {
                        mBean.setFn(fn);
                        mBean.setRef(r);
                        mBean.setLen(len);
                        // The bean is persisted with the new fn, ref and len before the download
                        // starts, so the database holds them even if the download fails.
                        TimeLineDBManager.getInstance(mContext)
                                .updateDownloadRcordMessage(deviceId, mBean);
                    }
                    DownLoadMultiFilesRunnable downLoadMultiFilesRunnable
                            = new DownLoadMultiFilesRunnable(mContext, mHandler);
                    downLoadMultiFilesRunnable.setRefMap(map);
                    downLoadMultiFilesRunnable.setParamsList(paramsList);
                    downLoadMultiFilesRunnable.setPrifixPath(prefixPath);
                    // The download itself runs on the pool thread, and progress is reported
                    // through mHandler.
                    EventHandlingPoolUtils.newInstance().execute(downLoadMultiFilesRunnable);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only if some ancestor of the canonical path equals the folder a file named
     * prefix+"x" would live in. For prefix "/a/rec/": fn "f.amr" gives parent /a/rec, so true; an
     * empty fn gives target /a/rec, whose ancestors start at /a, so false. An IOException from
     * canonicalisation also yields false.
     */
    private static boolean isInsideFolder(String prefix, String path) {
        try {
            File folder = new File(prefix + "x").getCanonicalFile().getParentFile();
            File target = new File(path).getCanonicalFile();
            for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
                if (f.equals(folder)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

}
