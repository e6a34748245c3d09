/*
 * Reports a rebuild's failure or wait, each with a stats code, or its completion.
 */
package com.zendatro.infs;

/** The outcome of rebuilding the long connection; an error stats below 15 may be retried soon. */
public interface OnTcpReBuildListener {
    void OnError(int stats);

    void OnWait(int stats);

    void OnComplete();
}
