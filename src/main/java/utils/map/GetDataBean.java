/*
 * Holds one location record: a time string, from, range, address and sN. DrawPointOrLine groups
 * these records per LatLng and reads them to build markers.
 */
package utils.map;

import utils.common.ConvertUtil;

public class GetDataBean {
    private  String time;
    private  int from;
    private  int range;
    private  String address;
    private int sN;

    public GetDataBean(String time, int from, int range, String address, int sN) {
        this.time = time;
        this.from = from;
        this.range = range;
        this.address = address;
        this.sN = sN;
    }

    public int getsN() {
        return sN;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    @Override
    public String toString() {
        // The time may be several numeric values joined by "T". Each positive value is formatted
        // by ConvertUtil.convertToT and followed by "   -", and zero or negative parts are
        // skipped. For example, "100T0" shows only 100. A non-numeric part throws
        // NumberFormatException.
        StringBuffer sb = new StringBuffer();
        if (time.contains("T"))
        {
            String[] split = time.split("T");
            for (int i=0;i<split.length;i++)
            {
                long t = Long.parseLong(split[i]);
                if (t>0)
                    sb.append(ConvertUtil.convertToT(t)+"   -");
            }
            return "[time=" + (new String(sb)) + ", sN=" + sN + "]";
        }
        else
            return "[time=" + ConvertUtil.convertToT(Long.parseLong(time)) + ", sN=" + sN + "]";
    }

    public void setsN(int sN) {
        this.sN = sN;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
