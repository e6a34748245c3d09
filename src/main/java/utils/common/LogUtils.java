/*
 * Thin wrappers over android.util.Log that print only while DEBUG is true, using the fixed tag for
 * one-argument calls. saveDate writes a timestamped entry to a log file on a new background
 * thread.
 */
package utils.common;

import android.util.Log;

/**
 * 控制台日志输出
 */
public class LogUtils {
    /**
     * 设置Debug开关，debug阶段打开它，上线时设置为false
     */
    public static boolean DEBUG = true;

    /**
     * Tag used by the one-argument overloads.
     */
    private static final String TAG = "CYM";

    private LogUtils() {
        // Throws even if the private constructor is reached through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }


    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }


    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }


    public static void v(String msg) {
        if (DEBUG) {
            Log.v(TAG, msg);
        }
    }



    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }


    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }


    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }


    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }


    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }


    public static void wtf(String tag, String msg) {
        if (DEBUG) {
            Log.wtf(tag, msg);
        }
    }

    /**
     * 保存日志数据到文件
     *
     * @param data 数据
     */
    public static void saveDate(String data) {
        // Timestamp comes from ConvertUtil, and the entry is the time, CRLF, the data, CRLF.
        String currentTime = ConvertUtil.convertToSvsHistory(System.currentTimeMillis());
        String content = currentTime + "\r\n" + data + "\r\n";
        // Written off the calling thread, so the caller is not told whether the write succeeded.
        // Entries from quick successive calls may land in any order.
        new Thread(() -> FileUtil.saveFile(Config.getAppFilePath(Config.qrimgPath, "log.txt"), content.getBytes())).start();
    }
}
