/*
 * Holds one alarm as an observable data-binding model that can also be passed through a Parcel. It
 * converts to and from DevAlarm and formats repeat days and a 12-hour time for display. The week
 * pattern is a 7-character binary string that maps to DevAlarm's integer dol, and the time maps to
 * a four-digit HHmm string.
 */
package utils.objects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.util.Log;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zendatro.csslibrary.DevAlarm;
import com.zendatro.newbonbonbear.R;

import java.util.Calendar;
import java.util.Locale;

import utils.common.TextSpanUtils;

public class AlarmClock extends BaseObservable implements Parcelable {

    /**
     * Used as the log tag by the conversion and formatting helpers.
     */
    public static final String KEY = AlarmClock.class.getSimpleName();

    private int hour;
    private int minute;
    private String weeks;
    private String tag;
    private int ringtone;
    private boolean enable;

    public AlarmClock() {
        super();
    }

    public AlarmClock(int hour, int minute, String weeks, String tag, int ringtone, boolean enable) {
        super();
        this.hour = hour;
        this.minute = minute;
        this.weeks = weeks;
        this.tag = tag;
        this.ringtone = ringtone;
        this.enable = enable;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, with enable stored as
     * one byte.
     */
    private AlarmClock(Parcel in) {
        hour = in.readInt();
        minute = in.readInt();
        weeks = in.readString();
        tag = in.readString();
        ringtone = in.readInt();
        enable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeString(weeks);
        dest.writeString(tag);
        dest.writeInt(ringtone);
        dest.writeByte((byte) (enable ? 1 : 0));
    }

    @Bindable
    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
        // Each setter passes a literal id to notifyPropertyChanged; it has to equal the generated
        // binding id for that property or bound views do not refresh.
        notifyPropertyChanged(13);
    }

    @Bindable
    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
        notifyPropertyChanged(37);
    }

    @Bindable
    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
        notifyPropertyChanged(2);
    }

    @Bindable
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
        notifyPropertyChanged(21);
    }

    @Bindable
    public int getRingtone() {
        return ringtone;
    }

    public void setRingtone(int ringtone) {
        this.ringtone = ringtone;
        notifyPropertyChanged(33);
    }

    @Bindable
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        notifyPropertyChanged(14);
    }

    @Override
    public String toString() {
        return "AlarmClock{" +
                "hour='" + hour + '\'' +
                ", minute='" + minute + '\'' +
                ", weeks='" + weeks + '\'' +
                ", tag='" + tag + '\'' +
                ", ringtone=" + ringtone +
                ", enable=" + enable +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlarmClock> CREATOR = new Creator<AlarmClock>() {
        @Override
        public AlarmClock createFromParcel(Parcel in) {
            return new AlarmClock(in);
        }

        @Override
        public AlarmClock[] newArray(int size) {
            return new AlarmClock[size];
        }
    };

    /**
     * Uses the current hour and minute, no repeat days ("0000000"), ringtone 0, enabled.
     */
    public static AlarmClock getDefault(){
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return new AlarmClock(hour, minute,
                "0000000", "闹钟", 0, true);
    }

    /**
     * Expects time to start with four digits, HHmm: "0730" gives hour 7 and minute 30. A shorter
     * or non-numeric time throws. dol is written in binary and left-padded to seven characters.
     */
    public static AlarmClock devAlarm2This(DevAlarm devAlarm){
        String time = devAlarm.getTime();
        int hour = Integer.parseInt(time.substring(0, 2));
        int minute = Integer.parseInt(time.substring(2, 4));
        AlarmClock clock = new AlarmClock();
        clock.setHour(hour);
        clock.setMinute(minute);
        clock.setRingtone(devAlarm.getMussicID());
        String strDol = Integer.toBinaryString(devAlarm.getDol());
        //位数不足7位时,把无效位置补0
        StringBuilder weeks = new StringBuilder();
        // For dol 5, the binary string is "101", differ is 4, and weeks becomes "0000101". A
        // string already seven or more long gets no padding.
        for(int i=0, differ=7-strDol.length(); i<differ; i++){
            weeks.append(0);
        }
        clock.setWeeks(weeks.append(strDol).toString());
        clock.setEnable(devAlarm.isStart());
        clock.setTag(devAlarm.getNote());
        Log.e(KEY, clock.toString());
        return clock;
    }

    /**
     * Reverses devAlarm2This: hour 7 and minute 5 give time "0705", and weeks "0011111" parsed in
     * base 2 gives dol 31. Weeks that is null or not binary makes Integer.valueOf throw.
     */
    public static DevAlarm this2DevAlarm(AlarmClock clock){
        int mussicID = clock.getRingtone();
        String time = String.format(Locale.getDefault(), "%1$02d%2$02d",
                clock.getHour(), clock.getMinute());
        int dol = Integer.valueOf(clock.getWeeks(), 2);
        String note = clock.getTag();
        boolean enable = clock.isEnable();
        DevAlarm devAlarm = new DevAlarm(mussicID, time, dol, note, enable);
        Log.e(KEY, devAlarm.toString());
        return devAlarm;
    }

    /**
     * Three fixed patterns map to the once, weekdays and everyday strings; any other pattern lists
     * the selected days after a single "周" prefix.
     */
    public static String getWeekDesc(Context context, String sDay){
        Log.e(KEY, sDay);
        String result;
        switch (sDay) {
            case "0000000":
                result = context.getResources().getString(R.string.alarm_once);
                break;
            case "0011111":
                result = context.getResources().getString(R.string.alarm_weekdays);
                break;
            case "1111111":
                result = context.getResources().getString(R.string.alarm_everyday);
                break;
            default:
                String[] week = context.getResources().getStringArray(R.array.select_repeat_list);
                StringBuilder repeat = new StringBuilder();
                repeat.append("周");
                // Characters are scanned right to left, and index i maps to week[length - i - 1].
                // With seven entries, the last character (i = 6) selects week[0] and the first
                // selects week[6]. So "0000011" lists week[0] then week[1], each with "周" removed
                // and followed by a space.
                for (int i = sDay.length() - 1; i >= 0; i--) {
                    if (sDay.charAt(i) == '1') {
                        repeat.append(week[week.length - i - 1].replace("周","")).append(" ");
                    }
                }
                result = repeat.toString();
                break;
        }
        return result;
    }

    /**
     * Hours 12 to 23 are shifted down by 12: 13:05 gives "下午 01:05", and 12:30 gives "下午 00:30".
     * Morning hours are kept, so 0 stays 00.
     */
    public static String get12fTime(int hour, int minute){
        boolean isAM = hour<12;
        String aft = isAM?"上午":"下午";
        if(!isAM){
            hour -= 12;
        }
        return String.format(Locale.getDefault(), "%1$s %2$02d:%3$02d",aft, hour, minute);
    }

    /**
     * Builds the same text as get12fTime and passes the 上午/下午 prefix to
     * TextSpanUtils.getSpanString as the part to span.
     */
    public static SpannableStringBuilder get12fTimeSpan(int hour, int minute){
        boolean isAM = hour<12;
        String aft = isAM?"上午":"下午";
        return TextSpanUtils.getSpanString(get12fTime(hour, minute), aft, 0 , 16);
    }
}
