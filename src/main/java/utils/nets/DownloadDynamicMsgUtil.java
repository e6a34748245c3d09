/*
 * Downloads a watch's timeline messages and event messages, stores them as DynamicMessage rows
 * through LitePal, and reports the outcome to a listener on the main thread. Each download method
 * runs its request and parsing on an RxJava io thread, then emits one value to a main-thread
 * consumer. The timeline download resumes from a per-user, per-device start offset kept in
 * preferences, which resets to 0 when the stored day differs from today. Voice and recording
 * entries start a file download, and event entries are enriched with a location lookup per token.
 * If the server status is not 200, nothing is emitted and the listener is not called.
 */
package utils.nets;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.objects.DynamicMessage;

/**
 * 动态消息下载工具类
 */
public class DownloadDynamicMsgUtil {
    private static final int STATUS_OK = 200;
    /**
     * The timeline count that makes the consumer call onResultEmpty instead of onHasNewMessage.
     */
    private static final int RESULT_EMPTY = 0;

    /**
     * Either method may be called with a null listener; results are then only stored, and events
     * are still posted.
     */
    public interface OnDownloadResuleListener {
        void onHasNewMessage();

        void onResultEmpty();
    }

    private Context mContext;
    private final String mPid;
    private final OnDownloadResuleListener mListener;
    private String time_str = "timestamp"; // 时间戳
    private String jingdu_str = "longitude"; // 经度
    private String weidu_str = "latitude"; // 维度
    private String signal_str = "from"; // 信号
    private String range_str = "range"; // 范围
    private String bat = "battery";
    private String getDate;
    private String currentDate;
    private String username;
    /**
     * Offset sent to the timeline request; set by getStart before the request.
     */
    private int start;

    public DownloadDynamicMsgUtil(Context context, String pid, OnDownloadResuleListener listener) {
        this.mContext = context;
        this.mPid = pid;
        this.mListener = listener;
    }

    /**
     * 下载指定手表的时间轴信息并保存
     */
    public void downloadTimeLineMessage() {

        // username and currentDate must be set before getStart, which builds its preference keys
        // from username and compares against currentDate.
        username = (String) SPUtils.getAccountString(mContext, "_userI");
        long ts = System.currentTimeMillis() / 1000l;
        // The timestamp is converted from milliseconds to seconds before it is formatted as a
        // date.
        currentDate = ConvertUtil.convertToDate(ts);
        start = getStart(mPid);


        ObservableOnSubscribe<Integer> observableOnSubscribe = new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                CSSResult<Integer, String> result = HttpUtils.newInstance(mContext)
                        .timeline(mPid, start, true);
                // On a non-200 status the emitter neither emits nor completes, so the listener is
                // silent.
                if (result.getStatus() == STATUS_OK) {
                    String resultData = result.getResp();
                    int i = doTimeLineJson(resultData);
                    e.onNext(i);
                    e.onComplete();
                }
            }


        };


        // Network work and parsing run on the io scheduler; only the listener callback runs on the
        // main thread.
        Observable.create(observableOnSubscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer i) throws Exception {
                        if (mListener != null) {
                            // i is the number of stored entries, so a reply whose entries all have
                            // unlisted cmds also reports empty.
                            if (i == RESULT_EMPTY) {
                                mListener.onResultEmpty();
                            } else {
                                mListener.onHasNewMessage();
                            }
                        }
                    }
                });
    }

    /**
     * Parses the timeline reply, saves the returned end offset, stores each entry whose cmd is in
     * the origin_cmd array, and returns the count stored. It returns 0 on an empty list or a JSON
     * error.
     */
    private int doTimeLineJson(String timeline) {
        int k = 0;
        LogUtils.e("doTimeLineJson ", timeline + " ");
        try {
            JSONObject max = new JSONObject(timeline);
            int end = (int) max.optInt("end");
            String jsonArr = max.optString("list");
            // The next offset is saved before the list is parsed, so it advances even when the
            // list is empty or malformed.
            saveStart(end);
            JSONArray jsonArray = new JSONArray(jsonArr);
            k = jsonArray.length();
            if (k == 0) {
                return 0;
            }
            Resources res = mContext.getResources();
            List<String> asList = Arrays.asList(res.getStringArray(R.array.origin_cmd));

            int realsize = 0;
            for (int i = 0; i < k; i++) {
                JSONObject tempjson = jsonArray.getJSONObject(i);
                String text = (String) tempjson.optString("text");
                String token = (String) tempjson.optString("token");
                String cmd = (String) tempjson.optString("cmd");
                String by = (String) tempjson.optString("by");
                long ts = (long) tempjson.optLong("ts");
                // Entries whose cmd is not in the origin_cmd resource array are skipped and not
                // counted.
                if (asList.contains(cmd)) {
                    //此处替换text
                    DynamicMessage msg = new DynamicMessage();
                    // Only dev_sms_ul keeps the server's text; other cmds get a fixed text from
                    // getTextMsg, which is "" for cmds it does not know.
                    if ("dev_sms_ul".equals(cmd)) {
                        msg.setText(text);
                    } else {
                        msg.setText(getTextMsg(cmd));
                    }
                    msg.setToken(token);
                    msg.setPid(mPid);
                    msg.setCmd(cmd);
                    msg.setBy(by);
                    msg.setTs(ts);
                    // pid, by and ts identify a row, so a repeated entry updates the existing row
                    // instead of adding one.
                    msg.saveOrUpdate("pid = ? and by = ? and ts = ?", msg.getPid(), msg.getBy(), msg.getTs() + "");
                    realsize++;
                    // These four recording cmds also start a file download for the saved message.
                    if (cmd.equals(CMD_VOICE)
                            || cmd.equals(CMD_RECORD)
                            || cmd.equals(CMD_HELLO_RECORD)
                            || cmd.equals(CMD_SOS_RECORD)) {
                        new DownloadFileUtils().excute(mContext, mPid, msg, null);
                    }
                }
            }
            k = realsize;
        } catch (JSONException e) {
            e.printStackTrace();
            k = 0;
        }
        return k;
    }

    public static final String CMD_VOICE = "voice";
    public static final String CMD_RECORD = "record";
    public static final String CMD_HELLO_RECORD = "hello_record";
    public static final String CMD_SOS_RECORD = "sos_record";

    /**
     * Maps a cmd to its display text with independent checks; any cmd not listed returns an empty
     * string.
     */
    public static String getTextMsg(String cmd) {
        String str = "";
        if (cmd.equals(CMD_VOICE)) {
            str = "发送了一段语音";
        }
        if (cmd.equals(CMD_RECORD)) {
            str = "发起一次环境监听";
        }
        if (cmd.equals(CMD_HELLO_RECORD)) {
            str = "发来一段录音";
        }
        if (cmd.equals(CMD_SOS_RECORD)) {
            str = "发来紧急求救录音";
        }
        if (cmd.equals("sleep_mode")) {
            str = "手表已修改休眠时间";
        }

        return str;
    }

    /**
     * 下载事件消息并保存
     */
    public void downloadSzEventMessage() {
        // Emits one DynamicMessage, posts it on the default EventBus, and tells the listener
        // whether it has a pid.
        ObservableOnSubscribe<DynamicMessage> observableOnSubscribe = new ObservableOnSubscribe<DynamicMessage>() {
            @Override
            public void subscribe(ObservableEmitter<DynamicMessage> e) throws Exception {
                CSSResult<Integer, String> result = HttpUtils.newInstance(mContext)
                        .getSZEvents(mPid, true);
                if (result.getStatus() == STATUS_OK) {
                    String resultData = result.getResp();
                    DynamicMessage msg = doSzEventJson(resultData);
                    e.onNext(msg);
                    e.onComplete();
                }
            }


        };


        Observable.create(observableOnSubscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DynamicMessage>() {
                    @Override
                    public void accept(DynamicMessage msg) throws Exception {
                        if (mListener != null) {
                            // A message with no pid comes from an empty or unparsable array, and
                            // is reported as empty.
                            if (!TextUtils.isEmpty(msg.getPid())) {
                                mListener.onHasNewMessage();
                            } else {
                                mListener.onResultEmpty();
                            }
                        }
                        // Posted whether or not any message was found, so subscribers also receive
                        // the empty message.
                        EventBus.getDefault().post(msg);
                    }
                });
    }

    /**
     * Walks the event array from last to first, so the returned msg is the one for element 0, or a
     * blank message if the array is empty. Any exception, including JSON errors or a short cb,
     * stops the loop and returns the msg reached so far.
     */
    private DynamicMessage doSzEventJson(String timeline) {
        LogUtils.e("doSzEventJson ", timeline + " ");
        DynamicMessage msg = new DynamicMessage();

        try {
            JSONArray jsonArray = new JSONArray(timeline);
            int length = jsonArray.length();
            for (int i = length - 1; i >= 0; i--) {
                JSONObject tempjson = jsonArray.getJSONObject(i);
                String desc = (String) tempjson.optString("desc");
                long ts = (long) tempjson.optLong("ts");
                String cb = (String) tempjson.optString("cb");
                // cb is split on ':', with cmd at index 1 and token at index 2. For example,
                // "x:sos:t9" gives cmd "sos" and token "t9", while fewer than three parts throws
                // and ends the loop.
                String[] split = cb.split(":");
                String cmd = split[1];
                String token = split[2];

                DynamicMessage savedMsg = LitePal.where("pid = ? and ts = ? and token = ?", mPid + "", ts + "", token + "").findFirst(DynamicMessage.class);
                msg = savedMsg == null ? new DynamicMessage() : savedMsg;
                // New events are saved with desc as text and then located. Stored events with any
                // nonzero from, latitude or longitude are skipped by continue, so only events
                // without a location get another lookup.
                if (savedMsg == null) {
                    msg.setText(desc);
                    msg.setToken(token);
                    msg.setPid(mPid);
                    msg.setCmd(cmd);
                    msg.setTs(ts);
                    msg.saveOrUpdate("pid = ? and ts = ? and token = ? and text = ?", msg.getPid() + "", msg.getTs() + "", msg.getToken(), msg.getText());
                } else if (!(savedMsg.getFrom() == 0 && savedMsg.getLatitude() == 0.0 && savedMsg.getLongitude() == 0.0)) {
                    continue;
                }

                // One location request is made for each event that still needs a location; a
                // non-200 status leaves the event saved without one.
                CSSResult<Integer, String> result = HttpUtils.newInstance(mContext)
                        .getGPSLoc(mPid, token, true);
                if (result.getStatus() == STATUS_OK) {
                    String data = result.getResp();
                    JSONObject data1 = new JSONObject(data);
                    int from = data1.optInt(signal_str);
                    long ts1 = data1.optLong(time_str);
                    int range = data1.optInt(range_str);
                    double longitude = data1.optDouble(jingdu_str);
                    double latitude = data1.optDouble(weidu_str);
                    int battery = (int) data1.optInt(bat);
                    String address = data1.optString("addr");
                    msg.setFrom(from);
                    msg.setRange(range);
                    msg.setLongitude(longitude);
                    msg.setLatitude(latitude);
                    msg.setBattery(battery);
                    msg.setAddress(address);
                    // When the text is null, "" is used in the match condition instead.
                    if (msg.getText() == null) {
                        msg.saveOrUpdate("pid = ? and ts = ? and token = ? and text = ?", msg.getPid() + "", msg.getTs() + "", msg.getToken(), "");
                    } else {
                        msg.saveOrUpdate("pid = ? and ts = ? and token = ? and text = ?", msg.getPid() + "", msg.getTs() + "", msg.getToken(), msg.getText());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Relies on getDate from the preceding getStart call. The date is rewritten only when the day
     * has changed, and end always becomes the next start.
     */
    private void saveStart(int end) {
        if (!getDate.equals(currentDate)) {
            SPUtils.put(mContext, "start_date" + username + "_" + mPid, currentDate);
        }
        SPUtils.put(mContext, "start_" + username + "_" + mPid, end);
    }

    /**
     * For example, if the stored date is yesterday, this returns 0 and the full timeline is
     * requested; later calls that same day resume from the saved end.
     */
    private int getStart(String pid) {
        getDate = (String) SPUtils.get(mContext, "start_date" + username + "_" + pid, "");
        if (getDate.equals(currentDate)) {
            return (Integer) SPUtils.get(mContext, "start_" + username + "_" + pid, 0);
        } else {
            return 0;
        }
    }
}
