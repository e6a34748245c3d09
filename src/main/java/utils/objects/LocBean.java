/*
 * Holds one location report for a device as a Serializable value: position, battery, address text,
 * signal source, error range, device id and command, plus fields for an attached voice file, its
 * token and whether it was played or searched. The fields are public and also wrapped by getters
 * and setters, so both paths read and write the same state. The two constructors fill only the
 * location part, and the voice and flag fields keep their defaults until they are set.
 */
package utils.objects;

import java.io.Serializable;

public class LocBean implements Serializable {

    /**
     * Kept fixed at 1 so serialized instances stay readable across builds; changing it makes
     * streams written earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Key strings for the location fields. Each one equals its field's name except ADDR, which is
     * "addr" while the field is address.
     */
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String BAT = "battery";
    public static final String SIGNAL_FROM = "from";
    public static final String ADDR = "addr";
    public static final String TIME = "timestamp";
    public static final String RANGE = "range";
    public static final String TK = "token";
    public static final String CMD = "cmd";


    public long timestamp; //时间戳
    public double longitude; //经度
    public double latitude; //纬度
    public int battery; //电量
    public String address; //定位地址(文字）
    public int from; //定位来源信号
    public int range; //定位误差范围
    public String deviceid;
    public String cmd; //操作指令

    public String recordFile;//语音文件名称
    public String token;//语音所属 记录token
    /**
     * Private, unlike the data fields above, so it is reached only through isIsplayed and
     * setIsplayed; it starts false.
     */
    private boolean isplayed = false;//是否已播放

    private boolean isSearch;

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public LocBean() {

    }


    /**
     * Takes longitude before latitude, and a swapped call still compiles because both are double.
     * cmd, recordFile and token stay null, and both flags stay false.
     */
    public LocBean(long timestamp, double longitude, double latitude,
                   int battery, String address, int from, int range, String deviceid) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.battery = battery;
        this.address = address;
        this.from = from;
        this.range = range;
        this.deviceid = deviceid;
    }

    /**
     * Same as the eight-argument constructor, but it also sets cmd.
     */
    public LocBean(long timestamp, double longitude, double latitude,
                   int battery, String address, int from, int range, String deviceid, String cmd) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.battery = battery;
        this.address = address;
        this.from = from;
        this.range = range;
        this.deviceid = deviceid;
        this.cmd = cmd;
    }


    /**
     * Prints every field, including the private flags, for logging.
     */
    @Override
    public String toString() {
        return "LocBean [timestamp=" + timestamp + ", longitude=" + longitude
                + ", latitude=" + latitude + ", battery=" + battery
                + ", address=" + address + ", from=" + from + ", range="
                + range + ", deviceid=" + deviceid + ", cmd=" + cmd
                + ", recordFile=" + recordFile + ", token=" + token
                + ", isplayed=" + isplayed + ", isSearch=" + isSearch + "]";
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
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

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isIsplayed() {
        return isplayed;
    }

    public void setIsplayed(boolean isplayed) {
        this.isplayed = isplayed;
    }

    public String getRecordFile() {
        return recordFile;
    }

    public void setRecordFile(String recordFile) {
        this.recordFile = recordFile;
    }


}
