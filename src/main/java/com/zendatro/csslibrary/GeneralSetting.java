/*
 * Turns a general setting's type number, act key and stored string into a typed object, and back
 * again. parse picks the inner class by type, and each class keeps its decoded value. Each
 * getValue writes the value in the same string form parse reads, so parse(t, a, s.getValue())
 * rebuilds the same values. The setting classes are inner, not static, so code outside needs a
 * GeneralSetting instance to construct one, as in gs.new GS4(act, true). The shared bit helper
 * gives switches their "1"/"0" form.
 */
package com.zendatro.csslibrary;

/**
 * The kinds of general setting: GS2 the class-time periods, GS4 and GS17 switches, GS13 a number,
 * GS15 a time in epoch seconds.
 */
public class GeneralSetting implements GeneralSettingInf {

    /** The setting of that type, act and stored value; null for a type this app has not. */
    GSobj parse(int type, String act, String value) {
        // Unknown types fall through the switch to null, so callers must check for null. A number
        // type whose value is non-numeric or null throws NumberFormatException.
        switch (type) {
            case 2:
                // The limit -1 keeps trailing empty fields, so "a,b,c,5,,," still has seven
                // entries and its empty flags read as false. A value with fewer than seven fields
                // throws ArrayIndexOutOfBoundsException. Example:
                // "0800_1130,1400_1700,1900_2100,31,1,0,1" gives days 31 (bits 0 to 4 set), with
                // amstart and ntstart true and pmstart false.
                String[] v = value.split(",", -1);
                return new GS2(act, v[0], v[1], v[2], Integer.parseInt(v[3]),
                        "1".equals(v[4]), "1".equals(v[5]), "1".equals(v[6]));
            case 4:
                // Only the exact string "1" switches on. "true", "0", an empty string or null all
                // give false.
                return new GS4(act, "1".equals(value));
            case 13:
                return new GS13(act, Integer.parseInt(value));
            case 15:
                return new GS15(act, Long.parseLong(value));
            case 17:
                return new GS17(act, "1".equals(value));
        }
        return null;
    }

    private static String bit(boolean b) {
        return b ? "1" : "0";
    }

    /** Periods as "HHMM_HHMM", days as 7 bits with Monday the lowest. */
    public class GS2 extends GSobj {
        private final String am, pm, nt;
        private final int days;
        private final boolean amstart, pmstart, ntstart;

        public GS2(String act, String am, String pm, String nt, int days, boolean amstart, boolean pmstart, boolean ntstart) {
            super(act);
            this.am = am;
            this.pm = pm;
            this.nt = nt;
            this.days = days;
            this.amstart = amstart;
            this.pmstart = pmstart;
            this.ntstart = ntstart;
        }

        public String getam() {
            return am;
        }

        public String getpm() {
            return pm;
        }

        public String getnt() {
            return nt;
        }

        public int getDays() {
            return days;
        }

        public boolean isAmstart() {
            return amstart;
        }

        public boolean isPmstart() {
            return pmstart;
        }

        public boolean isNtstart() {
            return ntstart;
        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public String getValue() {
            // Writes the seven fields in parse's order, with parse's "1"/"0" flags, so the result
            // feeds straight back into parse.
            return am + "," + pm + "," + nt + "," + days + "," + bit(amstart) + "," + bit(pmstart) + "," + bit(ntstart);
        }
    }

    public class GS4 extends GSobj {
        private final boolean on;

        public GS4(String act, boolean on) {
            super(act);
            this.on = on;
        }

        @Override
        public int getType() {
            return 4;
        }

        @Override
        public String getValue() {
            return bit(on);
        }
    }

    public class GS13 extends GSobj {
        private final int target;

        public GS13(String act, int target) {
            super(act);
            this.target = target;
        }

        public int getTarget() {
            return target;
        }

        @Override
        public int getType() {
            return 13;
        }

        @Override
        public String getValue() {
            return String.valueOf(target);
        }
    }

    public class GS15 extends GSobj {
        private final long seconds;

        public GS15(String act, long seconds) {
            super(act);
            this.seconds = seconds;
        }

        @Override
        public int getType() {
            return 15;
        }

        @Override
        public String getValue() {
            return String.valueOf(seconds);
        }
    }

    public class GS17 extends GSobj {
        private final boolean on;

        public GS17(String act, boolean on) {
            super(act);
            this.on = on;
        }

        @Override
        public int getType() {
            return 17;
        }

        @Override
        public String getValue() {
            return bit(on);
        }
    }
}
