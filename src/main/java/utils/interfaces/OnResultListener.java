/*
 * A generic single callback for a network call: a status plus the raw response text.
 */
package utils.interfaces;

/**
 * Result of a cloud request: the status (200 ok, -1 no network) and the body.
 */
public interface OnResultListener {
    void onResult(int status, String resp);
}
