/*
 * Success and failure callbacks with no data; they tell only whether the merge worked.
 */
package utils.interfaces;

/**
 * Result of merging a device document with the cloud's copy.
 */
public interface OnSyncResultListener {
    void onSyncResultSuc();

    void onSyncResultFail();
}
