/*
 * Fetches one batch of timeline entries for the inherited mPid and turns the JSON reply into
 * TimeLineBean objects. The constructor picks the start cursor from preferences keyed by user,
 * mPid and today's date. doJson stores the reply's end value as the next cursor. Each entry whose
 * cmd is in the origin_cmd array is added to the caller's list, inserted into the timeline
 * database and counted, then mHandler gets LIST_EXIST or LIST_EMPTY. Audio entries go to
 * DownloadFnRMultiTask, whose callback resultOfFn$R queues a DownLoadMultiFilesRunnable on the
 * event pool to fetch the files.
 */
package utils.nets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;
import com.zendatro.requestParam.DownloadParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import linktop.bw.fragment.InteractiveFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.Config;
import utils.common.ConvertUtil;
import utils.common.SPUtils;
import utils.db.TimeLineDBManager;
import utils.objects.TimeLineBean;

public class TimeLineServerTaskNew extends CSSResultAsyncTask<String>
        implements DownloadFnRMultiTask.OnDownloadResult {

    private final static int STATUS_OK = 200;
    /**
     * Handler code sent when at least one entry passed the origin_cmd filter; LIST_EMPTY (10) is
     * sent when the array is empty or every entry was filtered out.
     */
    public final static int LIST_EXIST = 11;
    public final static String VOC_STUDY = "voc_study";
    public final static int LIST_EMPTY = 10;
    /**
     * CMD_VOICE, CMD_RECORD, CMD_HELLO_RECORD and CMD_SOS_RECORD mark entries that carry an audio
     * file; they get fixed text from getTextMsg and are queued for download.
     */
    public static final String CMD_VOICE = "voice";

    public final static String CMD_RECORD = "record";
    public final static String CMD_HELLO_LT = "hello_lt";
    public static final String CMD_HELLO_RECORD = "hello_record";
    public static final String CMD_SOS_RECORD = "sos_record";
    public static final String SLEEP_MODE = "sleep_mode";

    private Handler mHandler;
    /**
     * Caller-owned list that parsed beans are appended to in place; when it is null, beans are
     * only written to the database.
     */
    private ArrayList<TimeLineBean> beanList;
    /**
     * Cursor sent with the timeline request, fixed at construction; the reply's end value replaces
     * it in preferences for the next task.
     */
    private int start;
    private String username;
    /**
     * Today's date for the current epoch seconds; a cursor stored under any other date is ignored.
     */
    private String currentDate;
    /**
     * Date stored with the cursor, read by getStart; saveStart compares it with currentDate so the
     * date key is only rewritten when the day has changed.
     */
    private String getDate;

    public TimeLineServerTaskNew(Context context, ArrayList<TimeLineBean> beanList, Handler mHandler) {
        super(context);
        this.beanList = beanList;
        this.mHandler = mHandler;
        this.username = SPUtils.getAccountString(mContext, "_userI");
        long nowTime = System.currentTimeMillis() / 1000;
        currentDate = ConvertUtil.convertToDate(nowTime);
        // getStart builds its keys from username and currentDate, so it has to run after both are
        // set above.
        this.start = getStart();

    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        // Runs off the main thread and returns the raw status and body that onPostExecute checks.
        return HttpUtils.newInstance(mContext).timeline(mPid, start, true);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);

        // Any status other than 200 sends nothing to mHandler.
        if (result.getStatus() == STATUS_OK) {
            // 解析数据
            doJson(result.getResp());
        }
    }

    private void doJson(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // optInt gives 0 when end is absent; a stored 0 makes the next getStart fall back to
            // getFromOld.
            int end = json.optInt("end");

            String dayFlag = json.optString("list");
            // The cursor is saved before the list is parsed, so it moves forward even when the
            // list is empty or fails to parse.
            saveStart(end);

            // list arrives as a string and is parsed again; if it is not array text, the
            // JSONException is caught below and no handler message is sent.
            JSONArray timeJsonArray = new JSONArray(dayFlag);
            int length = timeJsonArray.length();
            // 若无可解析数据
            if (length == 0) {
                mHandler.sendEmptyMessage(LIST_EMPTY);
            } else {
                // t counts only entries accepted by the filter, not the array length, so an array
                // made only of unknown commands still ends in LIST_EMPTY.
                int t = 0;
                String[] cmds = mContext.getResources().getStringArray(
                        R.array.origin_cmd);
                List<String> originalCmds = Arrays.asList(cmds);
                // 用来存储所有语音,录音的bean
                ArrayList<TimeLineBean> voicesList = new ArrayList<TimeLineBean>();
                for (int i = 0; i < length; i++) {
                    JSONObject time = timeJsonArray.getJSONObject(i);
                    String currentText = time.optString("text");
                    String token = time.optString("token");
                    String cmd = time.optString("cmd");
                    String by = time.optString("by");
                    long ts = time.optLong("ts");

                    // Entries whose cmd is not in origin_cmd are skipped entirely: no bean, no
                    // token save, no database row.
                    if (originalCmds.contains(cmd)) {
                        TimeLineBean bean = new TimeLineBean();
                        bean.setText(currentText);
                        bean.setToken(token);
                        bean.setCmd(cmd);
                        bean.setBy(by);
                        bean.setTs(ts);
                        bean.setSendFailer(false);
                        // 保存推送Token
                        InteractiveFragment.savePushTk(mContext, mPid, token);
                        t++;

                        // Audio commands have their server text replaced; for example cmd "voice"
                        // takes the CMD_VOICE text from getTextMsg, gets needProgress true and is
                        // queued for download.
                        if (cmd.equals(CMD_VOICE) || cmd.equals(CMD_RECORD) || cmd.equals(CMD_HELLO_RECORD) || cmd.equals(CMD_SOS_RECORD)) {
                            bean.setText(getTextMsg(cmd));
                            bean.setNeedProgress(true);
                            voicesList.add(bean);
                        }

                        // Sleep mode only swaps the display text and is not added to the download
                        // list.
                        if (cmd.equals(SLEEP_MODE)) {
                            // 针对睡眠做单独处理,让文本消息显示为睡眠设置
                            bean.setText(getTextMsg(cmd));

                        }

                        // The caller's list gets the bean before the database insert; the insert
                        // happens whether or not the list is null.
                        if (beanList != null) {
                            beanList.add(bean);
                        }

                        // 保存至数据库
                        TimeLineDBManager.getInstance(mContext).insert(mPid, bean);

                    }

                }

                // 若无消息
                if (t == 0) {
                    // The array had entries, but none of them passed the origin_cmd filter.
                    mHandler.sendEmptyMessage(LIST_EMPTY);
                } else {
                    mHandler.sendEmptyMessage(LIST_EXIST);

                    // 解析语音和录音，取文件列表
                    DownloadFnRMultiTask task = new DownloadFnRMultiTask(
                            mContext, voicesList);
                    // This task receives the file lists through resultOfFn$R; the download task is
                    // started even when voicesList is empty.
                    task.setOnGetDownloadResult(this);
                    task.execute();

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a cursor from SPUtils only when it was stored today and is not 0; otherwise it falls
     * back to the timeline_start file. Example: stored date equals today with start 57 returns 57,
     * while a stored date from yesterday leaves num at 0 and calls getFromOld.
     */
    private int getStart() {
        getDate = (String) SPUtils.get(mContext, "start_date" + username + "_" + mPid, "");
        int num = 0;
        if (getDate.equals(currentDate))
            num = (int) SPUtils.get(mContext, "start_" + username + "_" + mPid, 0);
        if (num == 0)
            return getFromOld();
        return num;
    }

    /**
     * Reads the same keys from the timeline_start preference file, then clears that whole file, so
     * that file can supply a value at most once; a different date gives 0.
     */
    private int getFromOld() {
        int num = 0;
        SharedPreferences startData = mContext.getSharedPreferences("timeline_start", 0);
        if (startData.getString("start_date" + username + "_" + mPid, "").equals(currentDate))
            num = startData.getInt("start_" + username + "_" + mPid, 0);
        startData.edit().clear().apply();
        return num;
    }


    /**
     * Depends on getDate having been read by getStart in the constructor.
     */
    private void saveStart(int end) {
        if (!getDate.equals(currentDate))
            SPUtils.put(mContext, "start_date" + username + "_" + mPid, currentDate);
        SPUtils.put(mContext, "start_" + username + "_" + mPid, end);
    }

    @Override
    public void resultOfFn$R(List<DownloadParam> downParams,
                             HashMap<String, DownloadParam> ref) {
        // When both arguments are null, mHandler gets code 70 and no download starts.
        if (downParams == null && ref == null) {
            mHandler.sendEmptyMessage(70);
        } else {
            // 下载语音，文件
            DownLoadMultiFilesRunnable runnable = new DownLoadMultiFilesRunnable(
                    mContext, mHandler);
            runnable.setRefMap(ref);
            runnable.setParamsList(downParams);
            // Downloaded files are placed under the app's record path.
            runnable.setPrifixPath(Config.getAppFilePath(Config.recordPath));
            EventHandlingPoolUtils.newInstance().execute(runnable);
        }
    }


    /**
     * Maps a command to a fixed display string, and each check stands alone; any other command,
     * VOC_STUDY included, gives an empty string. message must be non-null because equals is called
     * on it.
     */
    public static String getTextMsg(String message) {
        String textMsg = "";
        if (message.equals(CMD_VOICE)) {
            textMsg = "发送了一段语音";
        }
        if (message.equals(CMD_RECORD)) {
            textMsg = "发起一次环境监听";
        }
        if (message.equals(CMD_HELLO_RECORD)) {
            textMsg = "发来一段录音";
        }
        if (message.equals(CMD_SOS_RECORD)) {
            textMsg = "发来紧急求救录音";
        }
        if (message.equals(SLEEP_MODE)) {
            textMsg = "手表已修改休眠时间";
        }
        return textMsg;
    }

}
