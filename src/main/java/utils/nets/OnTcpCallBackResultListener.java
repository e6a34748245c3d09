/*
 * Callback for whether group chat push messages exist and for delivering fetched chat history.
 */
package utils.nets;

import java.util.ArrayList;

import utils.objects.ChatMessage;

public interface OnTcpCallBackResultListener {
    /*
    是否拥有群聊推送消息
     */
    void onHasPushChatMessage(boolean hasPushMessage);
    /*
   拉取群聊历史纪录
    */
    void onChatHistory( ArrayList<ChatMessage> msg);
}
