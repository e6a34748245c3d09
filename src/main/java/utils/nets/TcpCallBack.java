/*
 * Receives events from the long connection and turns them into app state. Connection-status
 * changes are recorded in BearApplication and posted on EventBus, while chat pushes and chat
 * history go to an OnTcpCallBackResultListener. Chat history is converted into ChatMessage rows on
 * an IO thread, and new rows are saved with LitePal and handed to a file downloader. The list of
 * new rows is then delivered on the main thread. The heart callbacks do nothing, and the reconnect
 * and file callbacks only log.
 */
package utils.nets;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zendatro.LongConn.interfaces.FileSocketReadyCallback;
import com.zendatro.moudles.ChatHisBean;
import com.zendatro.moudles.ChatHistoryBean;
import com.zendatro.moudles.ChatHistoryMimeAndActBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import linktop.bw.activity.BearApplication;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import utils.common.SPUtils;
import utils.objects.ChatMessage;
import utils.objects.CmdPushBean;
import utils.objects.LongConnectStatus;

/**
 * 实现TCP的回调接口,来监听是否TCP的连接状态
 */
public class TcpCallBack implements FileSocketReadyCallback {
    private static final String TAG = "yyyy_" + TcpCallBack.class.getSimpleName();
    private static final boolean DEBUG = true;
    /**
     * Chat pushes are parsed only if this is non-null when the push arrives. History is always
     * parsed and saved, and only its final delivery needs a listener.
     */
    private OnTcpCallBackResultListener tcbListener;

    public TcpCallBack(OnTcpCallBackResultListener listener) {
        this.tcbListener = listener;
    }

    Handler mHangler = new Handler();


    @Override
    public void onCmdHasPush(List<String> pushLists, String pushClientId, long backgroundTime) {
        Log.w(TAG, "onCmdHasPush pushLists =" + Arrays.toString(pushLists.toArray()));
        if (tcbListener != null) {
            final Gson gson = new Gson();
            // Each push string is parsed on the main thread, in list order.
            Observable.fromIterable(pushLists).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String pushStr) throws Exception {
                    try {
                        CmdPushBean pushBean = gson.fromJson(pushStr, CmdPushBean.class);
                        if (pushBean.getPld() != null) {
                            String cb = pushBean.getCb();
                            if (!TextUtils.isEmpty(cb)) {
                                // cb is split on ':' and its second part is compared, so
                                // "x:cmn_chat" matches. A cb without ':' throws, and the catch
                                // below skips that push, as it does for malformed JSON.
                                String[] split_cb = cb.split(":");
                                if (split_cb[1].equals("cmn_chat")) {//表白通知
                                    //有grp为群组消息，否则为个人消息
                                    tcbListener.onHasPushChatMessage(TextUtils.isEmpty(pushBean.getPld().getGrp()) ? false : true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An error in one push is printed, and the remaining pushes in the list
                        // are still processed.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onChatHistory(ArrayList<ChatHisBean> chatHistoryBeans) {
        //回调返回结果,解析数据到SQLite数据库中
        Log.w(TAG, "历史消息1:" + chatHistoryBeans.toString());
        // Observable.just emits the whole list once. The map runs on the IO scheduler, where it
        // queries and writes the database, and the subscriber runs on the main thread.
        Observable.just(chatHistoryBeans).map(new Function<ArrayList<ChatHisBean>, ArrayList<ChatMessage>>() {
            @Override
            public ArrayList<ChatMessage> apply(ArrayList<ChatHisBean> chatHistoryBeans) throws Exception {
                List<ChatMessage> insertChatMessage = new ArrayList<>();
                for (ChatHisBean chatBean : chatHistoryBeans) {
                    ChatMessage chatHistoryMessage = new ChatMessage();
                    // A ChatHistoryBean keeps its text as it is. A ChatHistoryMimeAndActBean has a
                    // structured txt whose fn, r, op and params are unpacked, and it is marked as
                    // downloading and unread.
                    if (chatBean instanceof ChatHistoryBean) {
                        ChatHistoryBean chatHistoryBean = (ChatHistoryBean) chatBean;
                        chatHistoryMessage.setCat(chatHistoryBean.getCat());
                        chatHistoryMessage.setDev(chatHistoryBean.getDev());
                        chatHistoryMessage.setMime(chatHistoryBean.getMime());
                        chatHistoryMessage.setSndOpt(chatHistoryBean.getSndOpt());
                        chatHistoryMessage.setSnd(chatHistoryBean.getSnd());
                        chatHistoryMessage.setTxt(chatHistoryBean.getTxt());
                        chatHistoryMessage.setGrp(chatHistoryBean.getGrp());
                        chatHistoryMessage.setTs(chatHistoryBean.getTs());
                        chatHistoryMessage.setChatNum(chatHistoryBean.getChatNum());
                    } else if (chatBean instanceof ChatHistoryMimeAndActBean) {
                        ChatHistoryMimeAndActBean chatHistoryBean = (ChatHistoryMimeAndActBean) chatBean;
                        chatHistoryMessage.setCat(chatHistoryBean.getCat());
                        chatHistoryMessage.setDev(chatHistoryBean.getDev());
                        chatHistoryMessage.setMime(chatHistoryBean.getMime());
                        chatHistoryMessage.setSndOpt(chatHistoryBean.getSndOpt());
                        chatHistoryMessage.setSnd(chatHistoryBean.getSnd());
                        chatHistoryMessage.setGrp(chatHistoryBean.getGrp());
                        chatHistoryMessage.setTs(chatHistoryBean.getTs());
                        chatHistoryMessage.setChatNum(chatHistoryBean.getChatNum());
                        chatHistoryMessage.setDownloading(true);
                        chatHistoryMessage.setRead(false);//最新指令默认是未读状态
                        if (chatHistoryBean.getTxt() != null) {
                            chatHistoryMessage.setFn(chatHistoryBean.getTxt().getFn());
                            chatHistoryMessage.setR(chatHistoryBean.getTxt().getR());
                            chatHistoryMessage.setOp(chatHistoryBean.getTxt().getOp());
                            if (chatHistoryBean.getTxt().getParams() != null) {
                                chatHistoryMessage.setParams(chatHistoryBean.getTxt().getParams().getParams());
                            }
                        }
                    } else {
                        // Any other ChatHisBean subtype is dropped, so it is neither saved nor
                        // returned.
                        continue;
                    }
                    //判断数据库中是否存在每条消息
                    List<ChatMessage> messages =
                            LitePal.where("snd = ? and ts = ?",
                                    chatHistoryMessage.getSnd(), chatHistoryMessage.getTs() + "")
                                    .find(ChatMessage.class);
                    // snd plus ts identify a message. This lookup must come before saveOrUpdate
                    // below, or every message would be found and none counted as new. A stored
                    // row keeps its read, download and length state.
                    if (messages == null || messages.isEmpty()) {//如果数据库中没有找到该消息才插入
                        insertChatMessage.add(chatHistoryMessage);
                        //保存到数据库
                        chatHistoryMessage.saveOrUpdate("snd = ? and ts = ?",
                                chatHistoryMessage.getSnd(), chatHistoryMessage.getTs() + "");
                    }
                }
                //记录最新消息序号
                if (insertChatMessage.size() > 0) {
                    // The stored index is the chatNum of the first new message in list order. It
                    // goes under the group key or the device key, depending only on that message's
                    // grp.
                    ChatMessage chatMessage = insertChatMessage.get(0);
                    int chatNum = chatMessage.getChatNum();
                    if (TextUtils.isEmpty(chatMessage.getGrp())) {
                        SPUtils.put(BearApplication.getInstance(), BearApplication.deviceId, "key_chat_dev_index", chatNum);
                    } else {
                        SPUtils.put(BearApplication.getInstance(), BearApplication.deviceId, "key_chat_group_index", chatNum);
                    }
                }
                //异步下载文件
                new DownloadFileUtils().excute(BearApplication.getInstance(), BearApplication.deviceId, insertChatMessage, null);
                // Only new messages reach the downloader above and this return value, so stored
                // ones are not downloaded again. The downloader is called even when the list is
                // empty. The cast holds because the list was created as an ArrayList.
                return (ArrayList<ChatMessage>) insertChatMessage;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<ChatMessage>>() {
            @Override
            public void accept(ArrayList<ChatMessage> chatMessages) throws Exception {
                //异步回调历史消息接口,得到的是从服务器请求到的
                if (tcbListener != null) {
                    // Receives only newly inserted messages, which is an empty list when every
                    // history entry was already stored.
                    tcbListener.onChatHistory(chatMessages);
                }
            }
        });
    }


    /**
     * The heart-sum and heart-history callbacks are accepted and ignored.
     */
    @Override
    public void onGetPidHeart(ArrayList<Integer> pidHeartSum, String pidHeartDate, String rspKey, String sourceId) {
    }

    @Override
    public void onGetPidHeartHistory(String rspHisKey, HashMap<String, ArrayList<Integer>> pidHeartHistory) {
    }

    @Override
    public void onOAuthFailed() {
        // DEBUG is the constant true, so these status updates always run. Setting it to false
        // would stop the connection status from being recorded and posted, not just stop the
        // logging.
        if (DEBUG) {
            Log.w(TAG, "onOAuthFailed");
            // Failures in authentication, token retrieval, long-connection setup or file-socket
            // setup all mark the connection down and post LongConnectStatus(false).
            BearApplication.getInstance().setConnectStatus(false);
            EventBus.getDefault().post(new LongConnectStatus(false));
        }
    }

    @Override
    public void onCmdSocketReady() {
        if (DEBUG) {
            Log.w(TAG, "onCmdSocketReady");
            // Either socket becoming ready marks the whole connection up and posts
            // LongConnectStatus(true).
            BearApplication.getInstance().setConnectStatus(true);
            EventBus.getDefault().post(new LongConnectStatus(true));
        }
    }

    @Override
    public void onFileSocketReady() {
        if (DEBUG) {
            Log.w(TAG, "onFileSocketReady");
            BearApplication.getInstance().setConnectStatus(true);
            EventBus.getDefault().post(new LongConnectStatus(true));
        }
    }

    @Override
    public void onInitializeLongConnFailed() {
        if (DEBUG) {
            Log.w(TAG, "onInitializeLongConnFailed");
            BearApplication.getInstance().setConnectStatus(false);
            EventBus.getDefault().post(new LongConnectStatus(false));
        }
    }

    @Override
    public void onGetOauthTokenFailed() {
        if (DEBUG) {
            Log.w(TAG, "onGetOauthTokenFailed");
            BearApplication.getInstance().setConnectStatus(false);
            EventBus.getDefault().post(new LongConnectStatus(false));
        }
    }

    @Override
    public void onInitFileSocketFailed() {
        if (DEBUG) {
            Log.w(TAG, "onInitFileSocketFailed");
            BearApplication.getInstance().setConnectStatus(false);
            EventBus.getDefault().post(new LongConnectStatus(false));
        }
    }

    @Override
    public void onFileSocketReconnect() {
        // Reconnect events only log. The recorded status stays as it was until a ready or failure
        // callback arrives.
        if (DEBUG) {
            Log.w(TAG, "onFileSocketReconnect");
        }
    }

    @Override
    public void onCmdSocketReconnect() {
        if (DEBUG) {
            Log.w(TAG, "onCmdSocketReconnect");
        }
    }

    @Override
    public void onMaximumFileLength(int maxmumFileLength) {
        if (DEBUG) {
            Log.w(TAG, "onMaximumFileLength");
        }
    }

    @Override
    public void onFileBegined() {
        if (DEBUG) {
            Log.w(TAG, "onFileBegined");
        }
    }

    @Override
    public void onFileUploadSuccess() {
        if (DEBUG) {
            Log.w(TAG, "onFileUploadSuccess");
        }
    }

    @Override
    public void onFileUploadFailed() {
        if (DEBUG) {
            Log.w(TAG, "onFileUploadFailed");
        }
    }

    @Override
    public void onFileUploadEnd() {
        if (DEBUG) {
            Log.w(TAG, "onFileUploadEnd");
        }
    }


    /**
     * Replaces the listener given to the constructor. Passing null stops chat pushes from being
     * parsed and history from being delivered, although history is still saved.
     */
    public void setListenTcpCallBack(OnTcpCallBackResultListener listener) {
        this.tcbListener = listener;
    }

}
