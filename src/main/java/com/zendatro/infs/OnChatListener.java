/*
 * Callbacks for one chat send, reporting a failure, the answer list, or that the caller must wait.
 */
package com.zendatro.infs;

import com.zendatro.moudles.ChatBackBean;

import java.util.ArrayList;

/** The outcome of one chat send; called off the main thread. */
public interface OnChatListener {
    void OnError();

    void OnComplete(ArrayList<ChatBackBean> chatBackBeans);

    void OnWait();
}
