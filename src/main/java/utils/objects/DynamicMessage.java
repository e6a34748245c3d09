/*
 * Each instance is one database row through LitePal and one list item through data binding. Most
 * setters only store the value. Only setDownloading notifies observers, so a bound view refreshes
 * itself when a download starts or stops but must be rebound for other changes. The static helpers
 * check the record folder on disk to decide whether an audio entry can be played or must be
 * fetched again. Title and time formatting are shared with TimeLineBean.
 */
package utils.objects;

import android.content.Context;

import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;

import org.litepal.crud.LitePalSupport;

import java.io.File;

import utils.common.Config;

/**
 * A timeline entry or zone event of a watch, stored with LitePal: the LitePal twin of
 * TimeLineBean plus the location of the event. Observable for the message list's binding.
 */
public class DynamicMessage extends LitePalSupport implements Observable {
    private String pid;
    private String cmd;
    private String by;
    private String text;
    private String token;
    private String fn;
    private String ref;
    private String len;
    private long ts;
    /** "from" is an SQL keyword, so the column has another name. */
    private int fromType;
    private int range;
    private int battery;
    private double latitude;
    private double longitude;
    private String address;
    /**
     * Runtime download state; setDownloading is the only setter that tells observers.
     */
    private boolean downloading;

    /**
     * Created lazily for the first observer and guarded by this object's lock.
     */
    private transient PropertyChangeRegistry callbacks;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    /**
     * The accessors keep the name "from" while the field is stored as fromType.
     */
    public int getFrom() {
        return fromType;
    }

    public void setFrom(int from) {
        this.fromType = from;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
        notifyAllChanged();
    }

    private void notifyAllChanged() {
        PropertyChangeRegistry registry;
        // The registry is copied under the lock and notified outside it. A callback that adds or
        // removes an observer therefore does not run into the lock.
        synchronized (this) {
            registry = callbacks;
        }
        if (registry != null) {
            // Field id 0 tells data binding that all properties changed.
            registry.notifyChange(this, 0);
        }
    }

    public static String getTitleByCmd(Context context, String cmd) {
        return TimeLineBean.getTitleByCmd(context, cmd);
    }

    public static String getTime(long timestamp) {
        return TimeLineBean.getTime(timestamp);
    }

    /** True for an audio entry whose file is on disk. */
    public static boolean isCanPlayRecord(DynamicMessage message) {
        // Checks the disk on every call. Example: cmd "voice" with fn set and the file present
        // gives true; the same row with the file gone gives false.
        return message != null && isAudio(message.getCmd()) && !isEmpty(message.getFn())
                && new File(Config.getAppFilePath(Config.recordPath, message.getFn())).exists();
    }

    /** True for an audio entry that is not downloading and whose file is missing. */
    public static boolean isNeedReload(DynamicMessage message) {
        // An entry already downloading is left alone, so a second fetch is not started for it.
        return message != null && isAudio(message.getCmd()) && !message.isDownloading()
                && !isCanPlayRecord(message);
    }

    private static boolean isAudio(String cmd) {
        // Only these four cmd values count as audio. Any other cmd, null included, is never
        // playable or reloadable.
        return "voice".equals(cmd) || "record".equals(cmd) || "hello_record".equals(cmd) || "sos_record".equals(cmd);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    @Override
    public synchronized void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        if (callbacks == null) {
            callbacks = new PropertyChangeRegistry();
        }
        callbacks.add(callback);
    }

    @Override
    public synchronized void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    @Override
    public String toString() {
        // Leaves out range, battery, address and the download state.
        return "DynamicMessage [pid=" + pid + ", cmd=" + cmd + ", by=" + by + ", text=" + text
                + ", token=" + token + ", fn=" + fn + ", ref=" + ref + ", len=" + len + ", ts=" + ts
                + ", from=" + fromType + ", lat=" + latitude + ", lng=" + longitude + "]";
    }
}
