/*
 * A single callback pairing a status code with a LocBean for one location request.
 */
package utils.interfaces;

import utils.objects.LocBean;

/**
 * Result of a watch location request: the status (200 ok, -1 no network) and the fix, or null.
 */
public interface OnGetGpsLocResultListener {
    void onResult(int status, LocBean bean);
}
