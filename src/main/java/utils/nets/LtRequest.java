/*
 * Wraps a singleton client for routing, long-connection, chat and upload calls. The chat, history,
 * like and group calls run their blocking client work on an RxJava io thread, and listener errors
 * are delivered on the Android main thread. Most of them first check that the long connection
 * reports alive; if it does not, they fail or do nothing at once. uploadFile chains two steps: an
 * HTTP upload, then a MIME chat message carrying the returned id through chatApp2DeviceMIME.
 * LtLongConnectUtil drives the close, register, init and reconnect methods.
 */
package utils.nets;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zendatro.API.CSSResult;
import com.zendatro.LongConn.SOCKETSTATE;
import com.zendatro.csslibrary.CssHttpUtils;
import com.zendatro.infs.OnChatListener;
import com.zendatro.infs.OnTcpInitListener;
import com.zendatro.infs.OnTcpReBuildListener;
import com.zendatro.moudles.ChatBackBean;
import com.zendatro.requestParam.FileEnum;
import com.zendatro.requestParam.UploadParam;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.SPUtils;
import utils.objects.ChatMessage;

public class LtRequest {

    /**
     * Log tag made of a fixed prefix followed by the class's simple name.
     */
    private static final String TAG = "yyyy_"+LtRequest.class.getSimpleName();
    private CssHttpUtils mCssHttpUtils;

    /**
     * Reads BearApplication.getInstance(), so the application object must exist before the first
     * getInstance call.
     */
    private LtRequest() {
        mCssHttpUtils = CssHttpUtils.getInstance(BearApplication.getInstance());
    }

    /**
     * 单例模式
     */
    private static class SingletonHolder {
        /**
         * Holder idiom: INSTANCE is created on the first access from getInstance, and JVM class
         * initialisation makes that creation happen once even with concurrent callers.
         */
        private static final LtRequest INSTANCE = new LtRequest();
    }

    public static LtRequest getInstance() {
        return LtRequest.SingletonHolder.INSTANCE;
    }

    /**
     * 在子线程中检测路由
     */
    public void checkrOUTES(final Context context, final boolean isdev) {
        // Runs on a new plain thread so the caller is not blocked. An IndexOutOfBoundsException is
        // logged and dropped, and any other exception ends that thread.
        new Thread(){
            @Override
            public void run() {
                try {
                    mCssHttpUtils.checkrOUTES(context, isdev);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("checkrOUTES","Exception IndexOutOfBoundsException" );

                }
            }
        }.start();


    }

    public void closeLinkTopTcp() {
        // Stops the socket only when the client reports it alive, so calling this on a closed link
        // does nothing.
        if (mCssHttpUtils.isLongConnetClose() == SOCKETSTATE.socket_alive) {
            try {
                mCssHttpUtils.stopLongConnet();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void registerTcpListener(TcpCallBack tcpCallback){
        mCssHttpUtils.registerTcpListener(tcpCallback);
    }

    public void initLongConnectSyn(OnTcpInitListener listener){
        mCssHttpUtils.initLongConnectSyn(listener);
    }

    public void reConnectLongConnectSyn(OnTcpReBuildListener listener, Context context){
        mCssHttpUtils.reConnectLongConnectSyn(listener,context);
    }
    /**
     * synchronized covers only building the chain; the request itself runs later on an io thread,
     * outside the lock. When the link is not alive, nothing is requested and no callback is made.
     */
    public synchronized void getHistoryMsgList(final String groupName, final int timestamp) {
        Log.e(TAG,"getHistoryMsgList " );
        if (isLongConnetAlive()) {
            Observable.create(new ObservableOnSubscribe<Object>() {  // 1. 创建被观察者 & 生产事件
                @Override
                public void subscribe(ObservableEmitter<Object> e) throws Exception {
                    try {
                        // A non-empty groupName fetches that group's history, and a null or empty
                        // one fetches the current device's history from the given timestamp. An
                        // IOException is printed and the stream still completes.
                        if (!TextUtils.isEmpty(groupName)) {
                            mCssHttpUtils.getHistoryOfChat_grp(groupName, timestamp);
                        } else {
                            String deviceId = BearApplication.deviceId;
                            mCssHttpUtils.getHistoryOfChat_dev(deviceId, timestamp);
                        }
                    } catch (IOException ep) {
                        ep.printStackTrace();
                    }
                    e.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())            // 3. 指定被观察者 生产事件运行在子线程
                    .observeOn(AndroidSchedulers.mainThread())  // 4. 指定观察者 默认就是主线程，指定观察者接收  &  响应事件的线程是主线程
                    .subscribe(o -> { }, t -> t.printStackTrace());
        }
    }

    public boolean isLongConnetAlive() {
        return mCssHttpUtils.isLongConnetClose() == SOCKETSTATE.socket_alive;
    }

    /**
     * Empty or null groupname sends straight to deviceid, otherwise to that group.
     * onChatListener.OnError runs on the caller's thread when the link is down, or on the main
     * thread when the send throws.
     */
    public synchronized void chatApp2Device(final String deviceid, final String groupname, final String content, final OnChatListener onChatListener) {
        if (isLongConnetAlive()) {
            Observable.create(new ObservableOnSubscribe<String>() {  // 1. 创建被观察者 & 生产事件
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    if (TextUtils.isEmpty(groupname)) {
                        mCssHttpUtils.chat_app2dev(deviceid, content, onChatListener);
                    } else {
                        mCssHttpUtils.chat_app2group(deviceid, groupname, content, onChatListener);
                    }
                    e.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())            // 3. 指定被观察者 生产事件运行在子线程
                    .observeOn(AndroidSchedulers.mainThread())  // 4. 指定观察者 默认就是主线程，指定观察者接收  &  响应事件的线程是主线程
                    .subscribe(o -> { }, t -> onChatListener.OnError());
        } else {
            onChatListener.OnError();
        }
    }

    /**
     * 上传文件，成功后以MIME消息发送
     */
    public void uploadFile(ChatMessage msg, String groupname, String fileName, OnUploadAudioResultListener listener) {
        // The emitted item's type carries the outcome: a String is the mt id from a 200 response,
        // and false means a non-200 status or an unparseable body.
        Observable.create(e -> {
            UploadParam uploadParam = new UploadParam();
            uploadParam.deviId = BearApplication.deviceId;
            uploadParam.fn = msg.getFn();
            uploadParam.share = FileEnum.SHAREDFILE;
            // Fixed upload parameters; the file is marked shared and tied to the current
            // BearApplication.deviceId.
            uploadParam.src = "4";
            uploadParam.usage = "defer";
            // result[0] holds the status as text and result[1] the response body; the bytes come
            // from getByteFile.
            String[] result = mCssHttpUtils.upload(uploadParam, getByteFile(fileName));
            if (result[0].equals("200")) {
                try {
                    JSONObject object = new JSONObject(result[1]);
                    String r = object.optString("r");
                    // optString defaults to "", so a 200 body without mt still emits a String and
                    // takes the MIME-send path.
                    e.onNext(object.optString("mt", ""));
                } catch (JSONException e1) {
                    e.onNext(false);
                    e1.printStackTrace();
                }
            } else {
                e.onNext(false);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Runs on the main thread. listener may be null, so each branch checks it before
                // calling.
                if (o instanceof Boolean) {
                    if (listener != null) {
                        listener.onUploadResult(false, msg);
                    }
                } else if (o instanceof String) {
                    String mt = (String) o;
                    // The uploaded id goes out as a MIME message from the current device. Success
                    // is reported only when that send completes, not when the upload ends.
                    chatApp2DeviceMIME(BearApplication.deviceId, groupname, mt, new OnChatListener() {
                        @Override
                        public void OnError() {
                            if (listener != null) {
                                listener.onUploadResult(false, msg);
                            }
                        }

                        @Override
                        public void OnComplete(ArrayList<ChatBackBean> chatBackBeans) {
                            if (listener != null) {
                                listener.onUploadResult(true, msg);
                            }
                        }

                        @Override
                        public void OnWait() {

                        }
                    });
                }
            }
        }, e -> {
            // Reached when the upload step throws, and reported as a failure with the same msg.
            if (listener != null) {
                listener.onUploadResult(false, msg);
            }
        });
    }

    /**
     * Same routing and link check as chatApp2Device, but it sends a MIME id instead of text.
     * OnError is raised here only for a dead link or an exception; other results come back through
     * the client call.
     */
    public synchronized void chatApp2DeviceMIME(final String deviceid, final String groupname, final String MIMEID, final OnChatListener onChatListener) {
        if (isLongConnetAlive()) {
            Observable.create(new ObservableOnSubscribe<Object>() {  // 1. 创建被观察者 & 生产事件
                @Override
                public void subscribe(ObservableEmitter<Object> e) throws Exception {
                    if (TextUtils.isEmpty(groupname)) {
                        mCssHttpUtils.chat_app2devMIME(deviceid, MIMEID, onChatListener);
                    } else {
                        mCssHttpUtils.chat_app2groupMIME(deviceid, groupname, MIMEID, onChatListener);
                    }

                }
            })
                    .subscribeOn(Schedulers.io())            // 3. 指定被观察者 生产事件运行在子线程
                    .observeOn(AndroidSchedulers.mainThread())  // 4. 指定观察者 默认就是主线程，指定观察者接收  &  响应事件的线程是主线程
                    .subscribe(o -> { }, t -> onChatListener.OnError());
        } else {
            onChatListener.OnError();
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks, and returns null if the file is
     * missing or a read fails.
     */
    private byte[] getByteFile(String fileName) {
        File file = new File(fileName);
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int temp = -1;
            // read returns how many bytes it filled, so only that many are copied; -1 marks the
            // end of the file.
            while ((temp = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, temp);
            }
            fileInputStream.close();
            byteArrayOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the chat calls, this does not check the link state. It asks for deviceid's chat
     * groups for the account stored under "_userI" and saves a group name under "key_group_name"
     * plus deviceid.
     */
    public synchronized void getGroupList(final String deviceid) {
        Observable.create(new ObservableOnSubscribe<Object>() {  // 1. 创建被观察者 & 生产事件
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                String account = SPUtils.getAccountString(BearApplication.getInstance(), "_userI");
                CSSResult<Integer,String> chatGrp = mCssHttpUtils.getChatGrp(deviceid, account);
                if (chatGrp.getStatus() == 200) {
                    if (chatGrp.getResp() != null && !chatGrp.getResp().equals("")) {
                        try {
                            JSONObject object = new JSONObject(chatGrp.getResp());
                            Iterator<String> keys = object.keys();
                            // Each key overwrites the same preference, so with several groups only
                            // the last key the iterator returns is kept; an empty object stores
                            // nothing.
                            while (keys.hasNext()) {
                                String s = "" + keys.next();
                                SPUtils.put(BearApplication.getInstance(), "key_group_name" + deviceid, s);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())            // 3. 指定被观察者 生产事件运行在子线程
                .observeOn(AndroidSchedulers.mainThread())  // 4. 指定观察者 默认就是主线程，指定观察者接收  &  响应事件的线程是主线程
                .subscribe(o -> { }, t -> t.printStackTrace());
    }


    /**
     * Sends a like to the device, or to the group when groupname is non-empty, with the same link
     * check and error routing as chatApp2Device.
     */
    public synchronized void chatZan(final String deviceid, final String groupname, final OnChatListener onChatListener) {
        if (isLongConnetAlive()) {
            Observable.create(new ObservableOnSubscribe<String>() {  // 1. 创建被观察者 & 生产事件
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    if (TextUtils.isEmpty(groupname)) {
                        mCssHttpUtils.chat_like2dev(deviceid, onChatListener);
                    } else {
                        mCssHttpUtils.chat_like2grp(deviceid, groupname, onChatListener);
                    }
                    e.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())            // 3. 指定被观察者 生产事件运行在子线程
                    .observeOn(AndroidSchedulers.mainThread())  // 4. 指定观察者 默认就是主线程，指定观察者接收  &  响应事件的线程是主线程
                    .subscribe(o -> { }, t -> onChatListener.OnError());
        } else {
            onChatListener.OnError();
        }
    }

    /**
     * Called on the main thread with the outcome and the same ChatMessage that was passed to
     * uploadFile.
     */
    public interface OnUploadAudioResultListener {
        void onUploadResult(boolean isSuccess, ChatMessage chatMessage);
    }
}
