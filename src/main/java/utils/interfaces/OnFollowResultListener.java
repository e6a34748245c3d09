/*
 * A successful code request brings the device, account and mobile. A successful check brings the
 * pid. A failed request carries no arguments.
 */
package utils.interfaces;

/**
 * Results of following a watch that another account has bound: the code request, then the code
 * check.
 */
public interface OnFollowResultListener {
    void onFollowRequestSuccess(String devid, String account, String mobile);

    void onFollowSuccess(String pid);

    void onFollowRequestFail();
}
