/*
 * Holds one timeline entry, such as a command or a voice record, for display through data binding,
 * and offers static helpers for such entries. getTime formats a timestamp in seconds as today's
 * time, yesterday or a full date. isNeedReload and isCanPlayRecord check whether a record's voice
 * file exists under the app record path. getTitleByCmd passes a command to Utils.getLocalString
 * together with the origin_cmd and local_cmd array resources.
 */
package utils.objects;

import android.content.Context;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zendatro.newbonbonbear.R;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import utils.common.Config;
import utils.common.Utils;

public class TimeLineBean extends BaseObservable implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;

    private String cmd;// 指令

    private String fn;// 语音文件名

    private String len;// 录音长度

    private String ref;

    private String token;// 记录ID

    private String smsToken;

    private long ts;// 时间戳

    private String by; // 发起人

    private boolean isSendFailer;

    private boolean needProgress;

    private String isRead;

    @Bindable
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Bindable
    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    @Bindable
    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    @Bindable
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Bindable
    public String getSmsToken() {
        return smsToken;
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }

    @Bindable
    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    @Bindable
    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    @Bindable
    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    @Bindable
    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public boolean isSendFailer() {
        return isSendFailer;
    }

    public void setSendFailer(boolean sendFailer) {
        isSendFailer = sendFailer;
    }

    public boolean isNeedProgress() {
        return needProgress;
    }

    public void setNeedProgress(boolean needProgress) {
        this.needProgress = needProgress;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    @Override
    public String toString() {
        return "TimeLineBean [cmd=" + cmd + ", by=" + by + ", smsToken="
                + smsToken + ", token=" + token + ", fn=" + fn + ", ref=" + ref
                + ", len=" + len + ", isRead=" + isRead + ", text=" + text
                + ", ts=" + ts + ", isSendFailer=" + isSendFailer
                + ", needProgress=" + needProgress + "]";
    }

    public static String getTitleByCmd(Context mContext, String cmd) {
        return Utils.getLocalString(mContext, cmd, R.array.origin_cmd,
                R.array.local_cmd);
    }

    /**
     * The today pattern holds literal text before the hour and minute; SimpleDateFormat copies
     * characters outside A–Z and a–z unchanged.
     */
    private static final String PATTERN_TODAY = "今天 HH:mm";
    private static final String PATTERN_YEAR = "yyyy/MM/dd";

    /**
     * timestamp is in seconds and is scaled to milliseconds, and both days are compared by year
     * and day-of-year in the default time zone. Example: a timestamp from the last day of last
     * year, checked on the first day of this year, is not today; adding one day rolls it into day
     * 1 of this year, so the result is "昨天". A future timestamp matches neither case and gets the
     * yyyy/MM/dd form.
     */
    public static String getTime(long timestamp) {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(PATTERN_YEAR);
        long mLong = timestamp * 1000;
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(mLong);
        int checkYear = calendar.get(Calendar.YEAR);
        int checkDay = calendar.get(Calendar.DAY_OF_YEAR);
        if (nowYear == checkYear && nowDay == checkDay) {
            format.applyPattern(PATTERN_TODAY);
        } else {
            // the day after the timestamp being today means it was yesterday
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            if (calendar.get(Calendar.YEAR) == nowYear && calendar.get(Calendar.DAY_OF_YEAR) == nowDay) {
                return "昨天";
            }
        }
        return format.format(mLong);
    }

    /**
     * True only for a "record" entry whose voice file is absent and whose needProgress flag is
     * false; entries flagged needProgress are excluded.
     */
    public static boolean isNeedReload(TimeLineBean bean) {
        boolean isNeedReload = false;
        if ("record".equals(bean.getCmd())) {
            String path = Config.getAppFilePath(Config.recordPath, bean.getFn());
            File file = new File(path);
            if (!bean.isNeedProgress() && !file.exists()) {
                isNeedReload = true;
            }
        }
        return isNeedReload;
    }

    /**
     * Checks the same path as isNeedReload but ignores needProgress. For a record entry with
     * needProgress false, the two results are always opposite.
     */
    public static boolean isCanPlayRecord(TimeLineBean bean) {
        boolean isCanPlay = false;
        if ("record".equals(bean.getCmd())) {
            String path = Config.getAppFilePath(Config.recordPath, bean.getFn());
            File file = new File(path);
            if (file.exists()) {
                isCanPlay = true;
            }
        }
        return isCanPlay;
    }

}
