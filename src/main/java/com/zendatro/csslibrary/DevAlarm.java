/*
 * Immutable value object for one watch alarm. The constructor sets every field once, and the
 * getters and toString only read them, so an instance can be shared without copying.
 */
package com.zendatro.csslibrary;

/**
 * One alarm clock as the watch keeps it: the ring, the time "HHMM", the repeat days as 7 bits
 * (Monday the lowest), the note shown when it rings, and whether it is on.
 */
public class DevAlarm {
    private final int mussicID;
    private final String time;
    /**
     * Repeat-day mask. With Monday as bit 0, a value of 1 repeats on Monday only and 127 sets all
     * seven bits.
     */
    private final int dol;
    private final String note;
    private final boolean start;

    public DevAlarm(int mussicID, String time, int dol, String note, boolean start) {
        this.mussicID = mussicID;
        this.time = time;
        this.dol = dol;
        this.note = note;
        this.start = start;
    }

    public int getMussicID() {
        return mussicID;
    }

    public String getTime() {
        return time;
    }

    public int getDol() {
        return dol;
    }

    public String getNote() {
        return note;
    }

    public boolean isStart() {
        return start;
    }

    @Override
    public String toString() {
        return "DevAlarm{mussicID=" + mussicID + ", time='" + time + "', dol=" + dol
                + ", note='" + note + "', start=" + start + '}';
    }
}
