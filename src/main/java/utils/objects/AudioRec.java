/*
 * Plain holder with no checks; both fields stay null until set and belong to one log row's audio
 * list.
 */
package utils.objects;

/**
 * One recording of a monitor log row: its file name and the download receipt.
 */
public class AudioRec {
    private String path;
    private String receipt;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }
}
