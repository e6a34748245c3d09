/*
 * Holds a watch's SIM status as two parallel twelve-slot arrays, so index i of getTitles labels
 * index i of getValues.
 */
package utils.objects;

/**
 * The SIM status of a watch: twelve values and, set apart, the title of each, in the same order:
 * balance, minutes, pack minutes in and out, pack count, call state, deduct time, end date,
 * messages, calls, records and command mode.
 */
public class QueryStatusBean {
    /**
     * Fixed at construction in parameter order. getValues hands out this very array, so writes to
     * it change the bean.
     */
    private final String[] values;
    /**
     * Twelve nulls until setTitleName runs, so a caller that reads titles first sees null labels.
     */
    private String[] titles = new String[12];

    public QueryStatusBean(String money, String minute, String pkg_in_mins, String pkg_out_mins,
                           String pkg_num, String voice_tag, String deduct_mins, String end_day,
                           String sen_num, String call_num, String record_num, String cmd) {
        values = new String[]{money, minute, pkg_in_mins, pkg_out_mins, pkg_num, voice_tag,
                deduct_mins, end_day, sen_num, call_num, record_num, cmd};
    }

    public void setTitleName(String money, String minute, String pkg_in_mins, String pkg_out_mins,
                             String pkg_num, String voice_tag, String deduct_mins, String end_day,
                             String sen_num, String call_num, String record_num, String cmd) {
        // Replaces the array rather than writing into it, so an array taken earlier from getTitles
        // keeps its old labels.
        titles = new String[]{money, minute, pkg_in_mins, pkg_out_mins, pkg_num, voice_tag,
                deduct_mins, end_day, sen_num, call_num, record_num, cmd};
    }

    public String[] getValues() {
        return values;
    }

    public String[] getTitles() {
        return titles;
    }

    /**
     * Slot 1, which is the second constructor argument.
     */
    public String getMinute() {
        return values[1];
    }
}
