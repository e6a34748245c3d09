/*
 * Helper that takes the local part out of account strings.
 */
package com.zendatro.oauth;

public class MiscUtil {

    /** The phone number of an account: "13800000000@domain" gives "13800000000"; never null. */
    public static String getNumber(String account) {
        if (account == null) {
            return "";
        }
        int at = account.indexOf('@');
        // With no '@' the whole account is returned, and "@host" gives an empty string.
        return at < 0 ? account : account.substring(0, at);
    }
}
