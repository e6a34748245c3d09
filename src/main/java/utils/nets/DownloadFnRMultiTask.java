/*
 * Runs off the main thread to find where the files of several timeline entries are stored. It
 * collects the non-empty tokens and asks getRecordFileInfos for all of them in one request. For
 * each answered entry it writes fn, ref and len back onto the bean and into TimeLineDBManager, and
 * builds one DownloadParam. onPostExecute then hands the list and the receipt map to the listener
 * on the main thread.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import linktop.bw.activity.BearApplication;
import utils.db.TimeLineDBManager;
import utils.objects.TimeLineBean;

/**
 * Asks for the files of several timeline entries at once (by their tokens), fills each entry's
 * file name, receipt and length, and hands back the downloads to make, listed and by receipt;
 * both null when there is none.
 */
public class DownloadFnRMultiTask extends AsyncTask<Void, Void, Void> {

    /**
     * Both arguments are null together when no request was made, the cloud answered nothing, or no
     * token matched.
     */
    public interface OnDownloadResult {
        void resultOfFn$R(List<DownloadParam> downParams, HashMap<String, DownloadParam> ref);
    }

    private final Context context;
    /**
     * The beans are changed in place, so the caller's own objects carry the file details once the
     * task has run.
     */
    private final ArrayList<TimeLineBean> beans;
    private final String pid;
    private OnDownloadResult listener;
    private List<DownloadParam> params;
    private HashMap<String, DownloadParam> refMap;

    public DownloadFnRMultiTask(Context context, ArrayList<TimeLineBean> beans) {
        this.context = context.getApplicationContext();
        this.beans = beans;
        this.pid = BearApplication.deviceId;
    }

    public void setOnGetDownloadResult(OnDownloadResult listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ArrayList<String> tokens = new ArrayList<>();
        for (TimeLineBean b : beans) {
            // Empty tokens are left out. With none left, the cloud is not asked at all and the
            // listener gets two nulls.
            if (!TextUtils.isEmpty(b.getToken())) tokens.add(b.getToken());
        }
        if (tokens.isEmpty()) return null;
        CSSResult<Integer, String> result = HttpUtils.newInstance(context).getRecordFileInfos(pid, TextUtils.join(",", tokens));
        // A "{}" answer means no token had a file, so there is nothing to parse.
        if (result.getStatus() != 200 || TextUtils.isEmpty(result.getResp()) || "{}".equals(result.getResp())) {
            return null;
        }
        try {
            JSONObject infos = new JSONObject(result.getResp());
            for (TimeLineBean b : beans) {
                // Entries whose token is missing from the answer keep their old fields and get no
                // download.
                if (TextUtils.isEmpty(b.getToken()) || !infos.has(b.getToken())) continue;
                JSONObject info = new JSONObject(infos.optString(b.getToken()));
                b.setFn(info.optString("fn"));
                b.setRef(info.optString("r"));
                b.setLen(info.optString("len"));
                TimeLineDBManager.getInstance(context).updateDownloadRcordMessage(pid, b);
                DownloadParam p = new DownloadParam();
                p.deviId = pid;
                p.fn = b.getFn();
                p.r = b.getRef();
                p.share = FileEnum.SHAREDFILE;
                p.devType = "pt30";
                // Voice commands are fetched with source "4", every other command with "16".
                p.src = TimeLineServerTaskNew.CMD_VOICE.equals(b.getCmd()) ? "4" : "16";
                // Both collections are made together on the first match, so they are always either
                // both null or both filled.
                if (params == null) {
                    params = new ArrayList<>();
                    refMap = new HashMap<>();
                }
                params.add(p);
                // Keyed by receipt, so two entries with the same receipt leave one entry in the
                // map while the list keeps both.
                refMap.put(p.r, p);
            }
        } catch (JSONException e) {
            // A malformed answer stops the loop. Entries handled before it stay in the results and
            // in the database.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (listener != null) {
            listener.resultOfFn$R(params, refMap);
        }
    }
}
