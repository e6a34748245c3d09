/*
 * Mutable row holder filled field by field. dateOnly defaults to 0, so a row is a command row
 * until it is set to 1. The list setters keep the given list itself, so later changes to that list
 * show in the row.
 */
package utils.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the location and monitor log list: a date header (dateOnly 1) or a logged command
 * with its points and recording.
 */
public class MonitorLogInfo {
    private int id;
    private int dateOnly;
    private String date;
    private String time;
    private String tk;
    private String t;
    private ArrayList<LocBean> gpsList;
    private List<AudioRec> audioList;
    /**
     * Selection state of the row in the list, false until set.
     */
    private boolean choice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDateOnly() {
        return dateOnly;
    }

    public void setDateOnly(int dateOnly) {
        this.dateOnly = dateOnly;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public ArrayList<LocBean> getGpsList() {
        return gpsList;
    }

    public void setGpsList(ArrayList<LocBean> gpsList) {
        this.gpsList = gpsList;
    }

    public List<AudioRec> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<AudioRec> audioList) {
        this.audioList = audioList;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }

    @Override
    public String toString() {
        // Leaves out id, dateOnly, choice and both lists.
        return "MonitorLogInfo [date=" + date + ", time=" + time + ", tk=" + tk + ", t=" + t + "]";
    }
}
