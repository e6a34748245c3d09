/*
 * Callbacks of the long connection. CssHttpUtils calls them from its reader thread or from
 * whichever thread opens the socket, so handlers must not assume the UI thread. onCmdHasPush gets
 * the pushed list, the push's cid, and the time of receipt in milliseconds.
 */
package com.zendatro.LongConn.interfaces;

import com.zendatro.moudles.ChatHisBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** What the long connection reports: pushes, chat history, and the state of its sockets. */
public interface FileSocketReadyCallback {
    void onCmdHasPush(List<String> pushLists, String pushClientId, long backgroundTime);

    void onChatHistory(ArrayList<ChatHisBean> chatHistoryBeans);

    void onGetPidHeart(ArrayList<Integer> pidHeartSum, String pidHeartDate, String rspKey, String sourceId);

    void onGetPidHeartHistory(String rspHisKey, HashMap<String, ArrayList<Integer>> pidHeartHistory);

    void onOAuthFailed();

    void onCmdSocketReady();

    void onFileSocketReady();

    void onInitializeLongConnFailed();

    void onGetOauthTokenFailed();

    void onInitFileSocketFailed();

    void onFileSocketReconnect();

    void onCmdSocketReconnect();

    void onMaximumFileLength(int maxmumFileLength);

    void onFileBegined();

    void onFileUploadSuccess();

    void onFileUploadFailed();

    void onFileUploadEnd();
}
