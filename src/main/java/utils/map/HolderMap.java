/*
 * Holds the data behind one history marker. The lists are kept as passed in, not copied, and only
 * the address and its searched flag can change after construction.
 */
package utils.map;

import java.util.ArrayList;

/**
 * What one history marker stands for: the sample numbers and times merged into it, their source,
 * accuracy and address (searched or not yet).
 */
public class HolderMap {
    private ArrayList<Integer> sNs;
    private ArrayList<Long> times;
    private int from;
    private int range;
    private String address;
    private boolean isSearch;

    public HolderMap(ArrayList<Integer> sNs, ArrayList<Long> times, int from, int range, String address, boolean isSearch) {
        this.sNs = sNs;
        this.times = times;
        this.from = from;
        this.range = range;
        this.address = address;
        this.isSearch = isSearch;
    }

    public ArrayList<Long> getTimes() {
        return times;
    }

    public int getFrom() {
        return from;
    }

    public int getRange() {
        return range;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The address and the search flag are set separately, and nothing here ties one to the other.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }
}
