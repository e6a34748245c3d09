/*
 * Splits an account request's outcome into three callbacks, so an implementer handles success,
 * HTTP failure and network error separately.
 */
package com.zendatro.intf;

/**
 * The result of an account request of AccountInlet, on the UI thread: success carries the
 * request's result code, fail the HTTP status, and a network error neither.
 */
public interface OnAccountResultListener {
    void onAccountResultSuccess(int code);

    void onAccountResultFail(int code);

    void onAccountNetError();
}
