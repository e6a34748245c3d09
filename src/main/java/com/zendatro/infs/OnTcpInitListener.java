/*
 * Reports each setup step, the final completion, or a failure code.
 */
package com.zendatro.infs;

/** The steps of setting up the long connection; an error stats below 15 may be retried soon. */
public interface OnTcpInitListener {
    void OnError(int stats);

    void OnNext();

    void OnComplete();
}
