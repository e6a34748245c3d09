/*
 * Runs on a worker thread to copy a batch of stored files to disk. The setters are called first.
 * Then run walks the list and, for each file that is missing or empty, fetches its bytes with
 * HttpUtils.download and writes them under the prefix path. Files already on disk with content are
 * skipped, so a second run only fetches what is still missing.
 */
package utils.nets;

import android.content.Context;
import android.os.Handler;

import com.zendatro.requestParam.DownloadParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.common.LogUtils;

/**
 * Downloads the files of a list (else of the map by receipt) into the prefix folder, skipping
 * those already there, then tells the handler 71.
 */
public class DownLoadMultiFilesRunnable implements Runnable {
    private final Context context;
    private final Handler handler;
    private HashMap<String, DownloadParam> refMap;
    private List<DownloadParam> paramsList;
    private String prifixPath;

    public DownLoadMultiFilesRunnable(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setRefMap(HashMap<String, DownloadParam> refMap) {
        this.refMap = refMap;
    }

    public void setParamsList(List<DownloadParam> paramsList) {
        this.paramsList = paramsList;
    }

    public void setPrifixPath(String prifixPath) {
        this.prifixPath = prifixPath;
    }

    @Override
    public void run() {
        // The list wins over the map when both are set. With neither set, the loop does nothing
        // and only the message is sent.
        List<DownloadParam> params = paramsList != null ? paramsList
                : refMap != null ? new ArrayList<>(refMap.values()) : new ArrayList<>();
        for (DownloadParam p : params) {
            // The prefix is joined to the name with no separator added, so it must end with its
            // own.
            File file = new File(prifixPath + p.fn);
            if (file.exists() && file.length() > 0) {
                continue;
            }
            byte[] data = HttpUtils.newInstance(context).download(p);
            if (data == null || data.length == 0) {
                LogUtils.e("DownLoadMultiFilesRunnable", p.fn + " is empty");
                continue;
            }
            // Creates any missing parent folders first. A failed write is only printed and the
            // loop goes on, so message 71 is sent even when some files did not arrive.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        handler.sendEmptyMessage(71);
    }
}
