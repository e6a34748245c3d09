/*
 * Downloads the voice or image file behind a ChatMessage, or the voice file behind a
 * DynamicMessage, and saves it under the app's record or image directory. It then stores the
 * recording length on the message and writes it back with updateAll. Work runs on RxJava's io
 * scheduler, and each download ends by clearing the message's downloading flag, saving it again
 * and posting it on the default EventBus. The list overload keeps only messages whose file is
 * absent and feeds them into the single-message overload. The DynamicMessage overload first
 * fetches its file name, reference and length from the server by token when the local file is
 * missing.
 */
package utils.nets;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.Config;
import utils.common.FileUtil;
import utils.common.LogUtils;
import utils.common.Utils;
import utils.objects.ChatMessage;
import utils.objects.DynamicMessage;

public class DownloadFileUtils {
    private static final String TAG = "yyyy_" + DownloadFileUtils.class.getSimpleName();

    /**
     * Emits one Boolean, which is true whenever the server returned bytes, even if they were not
     * saved. The listener and EventBus work run on the main thread. If anything in subscribe
     * throws, the empty onError runs instead, so neither the listener call nor the flag reset
     * happens.
     */
    public void excute(final Context context, final String deviceId, final ChatMessage bean, final OnDownloadResultListener listener) {
        Log.e(TAG, "excute chatMessage=" + bean.toString());
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                DownloadParam downloadParam = new DownloadParam();
                downloadParam.deviId = deviceId;
                downloadParam.fn = bean.getFn();
                downloadParam.r = bean.getR();
                downloadParam.src = "4";
                downloadParam.share = FileEnum.SHAREDFILE;
                byte[] data = HttpUtils.newInstance(context).download(downloadParam);
                // The target path is chosen by MIME substring: "audio/amr" goes to the record
                // directory and "image/jpeg" to the image directory, while any other type leaves
                // the path empty.
                String saveFileName = "";
                String mime = bean.getMime();
                if (mime.contains("audio")) {
                    saveFileName = Config.getAppFilePath(Config.recordPath, bean.getFn());
                } else if (mime.contains("image")) {
                    saveFileName = Config.getAppFilePath(Config.imagePath, bean.getFn());
                }
                // Bytes are written only when fn is a bare file name, so a name such as
                // "sub/a.amr" is fetched but never saved.
                if (data != null && isPlainFileName(bean.getFn())) {
                    LogUtils.e(TAG, saveFileName + " download file yes");
                    FileUtil.saveFile(saveFileName, data);
                }
                // The length is recomputed from the target path even when nothing was saved in
                // this call, and the update matches every row with the same fn and r.
                bean.setLen(Utils.getRecordLen(context, saveFileName));
                bean.updateAll("fn = ? and r = ?", bean.getFn(), bean.getR());
                e.onNext(data != null);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        Log.e(TAG, "excute onNext isSuccess=" + isSuccess);
                        if (listener != null)
                            listener.onDownloadResult(isSuccess);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        Log.e(TAG, "excute onComplete ");
                        // Writes the row again to persist the cleared downloading flag before the
                        // bean is posted.
                        bean.setDownloading(false);
                        bean.updateAll("fn = ? and r = ?", bean.getFn(), bean.getR());
                        EventBus.getDefault().post(bean);
                    }
                });
    }

    /**
     * Filters on Schedulers.io, keeping messages with cat 1 whose target file is absent; a MIME
     * other than audio or image gives an empty path, which counts as absent. Each kept message
     * starts its own single-message download with a null listener, so results arrive only as
     * EventBus posts.
     */
    public void excute(final Context context, final String deviceId, List<ChatMessage> chatMessageList, final OnDownloadResultListener listener) {

        Observable.fromIterable(chatMessageList)
                .filter(new Predicate<ChatMessage>() {
                    @Override
                    public boolean test(ChatMessage chatMessage) throws Exception {
                        Log.e(TAG, "excute test chatMessage=" + chatMessage.toString());
                        String filePathName = "";
                        String mime = chatMessage.getMime();
                        if (mime.contains("audio")) {
                            filePathName = Config.getAppFilePath(Config.recordPath, chatMessage.getFn());
                        } else if (mime.contains("image")) {
                            filePathName = Config.getAppFilePath(Config.imagePath, chatMessage.getFn());
                        }
                        return !isFileExist(filePathName) && chatMessage.getCat() == 1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<ChatMessage>() {
                    @Override
                    public void accept(ChatMessage chatMessage) throws Exception {
                        // This only starts each download: the nested call subscribes on
                        // Schedulers.io and does not block this thread.
                        excute(context, deviceId, chatMessage, null);
                    }
                });
    }


    private boolean isFileExist(String filePathName) {
        if (TextUtils.isEmpty(filePathName))
            return false;
        return new File(filePathName).exists();
    }

    /**
     * Accepts "rec.amr" but rejects empty names, "." and "..", anything containing '/' or '\\',
     * and any name that File.getName would shorten.
     */
    private boolean isPlainFileName(String fn) {
        if (TextUtils.isEmpty(fn) || ".".equals(fn) || "..".equals(fn))
            return false;
        return fn.indexOf('/') < 0 && fn.indexOf('\\') < 0 && new File(fn).getName().equals(fn);
    }


    /**
     * Both stages run on Schedulers.io. The map stage refreshes fn, r and len from the server only
     * when the local record file is missing and the reply has status 200 with a body other than
     * "{}". The consumer stage downloads when fn is set and the file is still absent, then clears
     * the downloading flag, saves the message and posts it on EventBus. Rows are matched by pid,
     * by and ts, with ts passed as text.
     */
    public void excute(final Context context, final String deviceId, DynamicMessage notification, final OnDownloadResultListener listener) {
        Observable.just(notification)
                .map(new Function<DynamicMessage, DynamicMessage>() {
                    @Override
                    public DynamicMessage apply(DynamicMessage dynamicMessage) throws Exception {
                        // The check uses the fn the message had before any refresh, so an existing
                        // file skips the server query entirely.
                        if (!isFileExist(Config.getAppFilePath(Config.recordPath, dynamicMessage.getFn()))) {
                            dynamicMessage.setDownloading(false);
                            dynamicMessage.updateAll("pid = ? and by = ? and ts = ?", dynamicMessage.getPid(), dynamicMessage.getBy(), dynamicMessage.getTs() + "");

                            CSSResult<Integer, String> cssResult = HttpUtils.newInstance(context).getRecordFileInfos(deviceId, dynamicMessage.getToken());
                            if (cssResult != null && cssResult.getStatus() == 200) {
                                String jsonStr = cssResult.getResp();
                                if (!"{}".equals(jsonStr)) {
                                    try {
                                        // optString returns the entry's JSON text whether it is a
                                        // nested object or a string, and that text is parsed
                                        // again. A missing token yields "", whose parse throws
                                        // JSONException and falls through to the reset below.
                                        String result = new JSONObject(jsonStr).optString(dynamicMessage.getToken());
                                        JSONObject jsonObject = new JSONObject(result);
                                        String fn = jsonObject.optString("fn");
                                        String r = jsonObject.optString("r");
                                        String len = jsonObject.optString("len");
                                        dynamicMessage.setFn(fn);
                                        dynamicMessage.setRef(r);
                                        dynamicMessage.setLen(len);
                                        dynamicMessage.updateAll("pid = ? and by = ? and ts = ?", dynamicMessage.getPid(), dynamicMessage.getBy(), dynamicMessage.getTs() + "");
                                        return dynamicMessage;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Reached when the file exists, the query fails or is not 200, the body is
                        // "{}", or the JSON is unreadable; in those cases fn, r and len stay as
                        // they were.
                        dynamicMessage.setDownloading(false);
                        dynamicMessage.updateAll("pid = ? and by = ? and ts = ?", dynamicMessage.getPid(), dynamicMessage.getBy(), dynamicMessage.getTs() + "");
                        return dynamicMessage;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<DynamicMessage>() {
                    @Override
                    public void accept(DynamicMessage dynamicMessage) throws Exception {
                        if (dynamicMessage != null && !TextUtils.isEmpty(dynamicMessage.getFn()) && !isFileExist(Config.getAppFilePath(Config.recordPath, dynamicMessage.getFn()))) {
                            DownloadParam downloadParam = new DownloadParam();
                            // The download uses the message's pid as the device id; the deviceId
                            // argument only feeds the file information query.
                            downloadParam.deviId = dynamicMessage.getPid();
                            downloadParam.fn = dynamicMessage.getFn();
                            downloadParam.r = dynamicMessage.getRef();
                            downloadParam.src = "4";
                            downloadParam.share = FileEnum.SHAREDFILE;
                            byte[] data = HttpUtils.newInstance(context).download(downloadParam);
                            String saveFileName = Config.getAppFilePath(Config.recordPath, dynamicMessage.getFn());
                            if (data != null && isPlainFileName(dynamicMessage.getFn())) {
                                LogUtils.e(TAG, saveFileName + " download file yes");
                                FileUtil.saveFile(saveFileName, data);
                            }
                            dynamicMessage.setLen(Utils.getRecordLen(context, saveFileName));
                        }
                        dynamicMessage.setDownloading(false);
                        dynamicMessage.updateAll("pid = ? and by = ? and ts = ?", dynamicMessage.getPid(), dynamicMessage.getBy(), dynamicMessage.getTs() + "");
                        EventBus.getDefault().post(dynamicMessage);
                    }
                });

    }


    /**
     * In this file it is called only by the ChatMessage overload, on the main thread, with true
     * when the server returned bytes.
     */
    public interface OnDownloadResultListener {
        void onDownloadResult(boolean isSuccess);
    }
}
