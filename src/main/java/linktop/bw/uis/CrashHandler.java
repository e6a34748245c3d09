/*
 * Keeps one handler for the whole process. init installs it as the default uncaught-exception
 * handler and remembers the handler that was there before. On a crash the stack trace is appended
 * to the log file, then the remembered handler runs. When no handler was remembered, nothing here
 * ends the process.
 */
package linktop.bw.uis;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import linktop.bw.activity.BearApplication;

/**
 * Writes the stack trace of an uncaught exception to BBBcrash/normal_Log on the external
 * storage (the log that UpLoadFileTask sends), then lets the default handler end the app.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly, so every init call installs the same object.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // another start in the same process finds this handler set already: keep the one before it
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            // Remembering itself here would make uncaughtException call itself without end.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Written first, so the trace is on disk before the previous handler runs.
        saveCrashInfo(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "BBBcrash");
            dir.mkdirs();
            // Opened in append mode, so each crash adds an entry: the time in milliseconds, CRLF,
            // the trace, then CRLF.
            FileOutputStream fos = new FileOutputStream(new File(dir, BearApplication.LOG_FILENAME), true);
            fos.write((System.currentTimeMillis() + "\r\n" + sw + "\r\n").getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
