/*
 * Two-valued storage choice that both transfer parameter classes carry in share.
 */
package com.zendatro.requestParam;

/** Where a file is kept at the cloud: shared with the watch's followers, or the account's own. */
public enum FileEnum {
    SHAREDFILE, PRIVATEFILE
}
