/*
 * Plain Serializable holder that does no validation or conversion, so only callers keep the
 * encodings. The no-argument constructor gives an id, both times and workDay of -1, radius and
 * safeLevel of 0, and null strings.
 */
package utils.objects;

import java.io.Serializable;

/**
 * One safe zone of a device. Times are hour * 100 + minute, workDay is a bit mask (Monday = 1 ...
 * Sunday = 64); -1 in a time or in workDay means unset.
 */
public class GeofenceBean implements Serializable {

    /**
     * Kept fixed so that serialized zones stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String devID;
    /**
     * -1 until an id is assigned.
     */
    private int geofenceID = -1;
    private String geofenceName;
    private String geofenceAddr;
    private double latitude;
    private double longitude;
    /**
     * Example: 830 is 8:30 and 1745 is 17:45; the hour is value / 100 and the minute is value %
     * 100.
     */
    private int enterTime = -1;
    private int leaveTime = -1;
    /**
     * Example: Monday to Friday is 1 + 2 + 4 + 8 + 16 = 31, and Saturday with Sunday is 32 + 64 =
     * 96.
     */
    private int workDay = -1;
    private int radius;
    private int safeLevel;

    public GeofenceBean() {
    }

    /**
     * Arguments are stored as given; pass -1 for an unset time or workDay.
     */
    public GeofenceBean(String devID, int geofenceID, String geofenceName, String geofenceAddr,
                        double latitude, double longitude, int enterTime, int leaveTime,
                        int workDay, int radius, int safeLevel) {
        this.devID = devID;
        this.geofenceID = geofenceID;
        this.geofenceName = geofenceName;
        this.geofenceAddr = geofenceAddr;
        this.latitude = latitude;
        this.longitude = longitude;
        this.enterTime = enterTime;
        this.leaveTime = leaveTime;
        this.workDay = workDay;
        this.radius = radius;
        this.safeLevel = safeLevel;
    }

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public int getGeofenceID() {
        return geofenceID;
    }

    public void setGeofenceID(int geofenceID) {
        this.geofenceID = geofenceID;
    }

    public String getGeofenceName() {
        return geofenceName;
    }

    public void setGeofenceName(String geofenceName) {
        this.geofenceName = geofenceName;
    }

    public String getGeofenceAddr() {
        return geofenceAddr;
    }

    public void setGeofenceAddr(String geofenceAddr) {
        this.geofenceAddr = geofenceAddr;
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

    public int getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(int enterTime) {
        this.enterTime = enterTime;
    }

    public int getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(int leaveTime) {
        this.leaveTime = leaveTime;
    }

    public int getWorkDay() {
        return workDay;
    }

    public void setWorkDay(int workDay) {
        this.workDay = workDay;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getSafeLevel() {
        return safeLevel;
    }

    public void setSafeLevel(int safeLevel) {
        this.safeLevel = safeLevel;
    }

    @Override
    public String toString() {
        return "GeofenceBean [devID=" + devID + ", geofenceID=" + geofenceID + ", name="
                + geofenceName + ", addr=" + geofenceAddr + ", lat=" + latitude + ", lng="
                + longitude + ", in=" + enterTime + ", out=" + leaveTime + ", days=" + workDay
                + ", radius=" + radius + ", safeLevel=" + safeLevel + "]";
    }
}
