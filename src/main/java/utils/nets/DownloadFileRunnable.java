/*
 * Downloads one file described by setParams and saves it under prifixPath + fn. The result is
 * reported either as a LOAD_RESULT handler message or through a DownloadFileListener, depending on
 * which constructor was used. setParams and setPrifixPath must be called before run, and
 * setPushFlag optionally sets a value echoed back in the message. A file name that resolves
 * outside the prefix folder is treated as a failed download.
 */
package utils.nets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import utils.common.FileUtil;
import utils.common.LogUtils;
import utils.interfaces.DownloadFileListener;

import java.io.File;
import java.io.IOException;

/**
 * 在服务器下载相应文件，并将其保存。
 */
public class DownloadFileRunnable implements Runnable {
    public static final int LOAD_RESULT = 60;
    private DownloadParam downloadParam;
    //下载成功标志
    private static boolean downsuc;
    private Handler mHandler;
    private Context mContext;
    private String prifixPath;


    public void setPrifixPath(String prifixPath) {
        this.prifixPath = prifixPath;
    }

    public DownloadFileRunnable(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        this.drListener = null;
    }

    /**
     * 无handler接口
     */
    public DownloadFileRunnable(Context context, DownloadFileListener listener) {
        mContext = context;
        drListener = listener;
    }

    /**
     * Builds a new DownloadParam each call, replacing any earlier one; file becomes the reference
     * r.
     */
    public void setParams(
            String deviceid, String fn, String file, String src, FileEnum share
    ) {
        downloadParam = new DownloadParam();
        downloadParam.deviId = deviceid;
        downloadParam.fn = fn;
        downloadParam.r = file;
        downloadParam.src = src;
        downloadParam.share = share;
    }

    /**
     * Echoed back unchanged as arg2 of the handler message; 0 unless setPushFlag was called.
     */
    private int flag;

    /**
     * 根据传递过来的参数，进行 http 请求，
     * 在得到数据之后，将数据保存。
     */
    public void run() {
        byte[] data = HttpUtils.newInstance(mContext)
                .download(downloadParam);
        String path = prifixPath + downloadParam.fn;
        // Discarding the data makes a path outside the folder follow the same failure branch as an
        // empty download, so nothing is written.
        if (data != null && !isInsideFolder(prifixPath, path)) {
            data = null;
        }
        // The listener constructor leaves mHandler null, and the handler constructor leaves
        // drListener null, so this choice follows the constructor used.
        if (drListener == null) {
            Message message = new Message();
            message.what = LOAD_RESULT;
            message.arg2 = flag;
            if (data == null) {
                // arg1 is 2 for a failure and 1 for a success.
                message.arg1 = 2;
                message.obj = downloadParam.fn + "is empty.";
                LogUtils.e("DownloadFileRunnable", "file no");
            } else {
                LogUtils.e("DownloadFileRunnable", "file yes");

                FileUtil.saveFile(path, data);
                downsuc = true;
                message.obj = downloadParam.fn + "is download " + downsuc;
                message.arg1 = 1;
            }
            mHandler.sendMessage(message);
        } else {
            // In listener mode, data shorter than 10 bytes is also reported as a failure and not
            // saved; handler mode saves any non-null data.
            if (data == null || data.length < 10) {
                drListener.isfail(downloadParam.fn + "is empty.");
            } else {
                LogUtils.e("DownloadFileRunnable", "file yes");
                FileUtil.saveFile(path, data);
                drListener.isSucuss(path);
            }
        }
    }

    public void setPushFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Returns true only if an ancestor of the canonical path equals the parent of prefix+"x". For
     * prefix "/a/rec/", fn "f.amr" passes and "../f.amr" fails, and an IOException also yields
     * false.
     */
    private static boolean isInsideFolder(String prefix, String path) {
        try {
            File folder = new File(prefix + "x").getCanonicalFile().getParentFile();
            File target = new File(path).getCanonicalFile();
            for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
                if (f.equals(folder)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    private DownloadFileListener drListener;
}
