/*
 * Uploads one payload through HttpUtils.upload on a background thread and passes the outcome to a
 * listener. The type given to the constructor picks the byte source. Audio reads the file at the
 * prefix plus the param file name. Image encodes the set bitmap as PNG. Log reads a fixed file on
 * external storage. setParams must be called before execute because doInBackground reads
 * mUploadParam, and the listener set by setOnUploadFileListner is called from onPostExecute.
 */
package utils.nets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.zendatro.requestParam.FileEnum;
import com.zendatro.requestParam.UploadParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;

public class UpLoadFileTask extends AsyncTask<String, Void, String[]> {
    /**
     * Types 0, 1 and 3 select a byte source; any other value uploads a null buffer.
     */
    public static final int UPLOAD_TYPE_AUDIO = 0;
    public static final int UPLOAD_TYPE_IMAGE = 1;
    public static final int UPLOAD_TYPE_LOG = 3;
    private Context mContext;
    private int mUploadType;
    /**
     * Joined directly to fn with no separator, so it needs its own trailing slash; for example
     * "/rec/" plus "a.amr" gives "/rec/a.amr".
     */
    private String mPrifixPath;
    private UploadParam mUploadParam;
    private OnUploadFileListner mListener;
    private Bitmap mBitmap;

    public UpLoadFileTask(Context context, int type) {
        this.mContext = context;
        this.mUploadType = type;
    }

    public void setPrifixPath(String prifixPath) {
        this.mPrifixPath = prifixPath;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    /**
     * 上传参数（注意：按上传类型传参数）
     *
     * @param deviId 设备号（必填）
     * @param fn     要保存的文件名字（必填）
     * @param usage  类型（必填）
     * @param share  档次
     * @param src    seq
     */
    public void setParams(String deviId, String fn, String usage, FileEnum share,
                          String src) {
        mUploadParam = new UploadParam();
        mUploadParam.deviId = deviId;
        mUploadParam.fn = fn;
        mUploadParam.usage = usage;
        mUploadParam.share = share;
        mUploadParam.src = src;
    }

    @Override
    protected String[] doInBackground(String... params) {
        byte[] bmpBuffer = null;
        if (mUploadType == UPLOAD_TYPE_AUDIO) {
            // Reads the whole audio file into memory; a missing file gives null, which is passed
            // to upload as is.
            bmpBuffer = getByteFile(mPrifixPath + mUploadParam.fn);
        } else if (mUploadType == UPLOAD_TYPE_IMAGE) {
            bmpBuffer = getByteFile(mBitmap);
        } else if (mUploadType == UPLOAD_TYPE_LOG) {
            // The log upload ignores fn and always reads BBBcrash/normal_Log under external
            // storage.
            String logDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "BBBcrash";
            String logPath = logDir + "/normal_Log";
            bmpBuffer = getByteFile(logPath);
            LogUtils.e("---UploadFile", "path: " + logPath
                    + ", file: " + bmpBuffer);
        }

        return HttpUtils.newInstance(mContext).upload(mUploadParam,
                bmpBuffer);
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        // result[0] holds the status as text and result[1] holds the response body.
        LogUtils.e("", "send record to srv status=" + result[0] + "  resp=" + result[1]);

        String status = result[0];
        String resp = "";
        String r = "", bi_tk = "";
        // On 200 the sms_token, bi_token and r fields are passed on; an arr value of "1" changes
        // the status to -6226 even though the upload returned 200.
        if ("200".equals(status)) {
            try {
                JSONObject object = new JSONObject(result[1]);
                resp = object.optString("sms_token");
                bi_tk = object.optString("bi_token");
                r = object.optString("r");
                String arr = object.optString("arr");
                if (!TextUtils.isEmpty(arr) && arr.equals("1"))
                    status = "-6226";

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Integer.valueOf needs a numeric status string; sms_token goes into the listener's uuid
        // parameter and r into resp.
        mListener.getUploadResult(Integer.valueOf(status), resp, bi_tk, r);
    }

    // 把文件转换成字节数组
    private byte[] getByteFile(String path) {
        // Copies the file in 1024-byte chunks until read returns -1; returns null when the file is
        // missing or a read fails.
        File file = new File(path);
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);// 设置缓存区域大小
            byte[] b = new byte[1024];// 每次读取字节
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    // 把Bitmap转成byte
    private byte[] getByteFile(Bitmap bitmap) {
        // PNG is lossless, so the quality value 100 has no effect on the output.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public void setOnUploadFileListner(OnUploadFileListner listener) {
        this.mListener = listener;
    }

    public interface OnUploadFileListner {
        /**
         * resultStatus is the HTTP status or -6226; uuid is sms_token, bi_tk is bi_token and resp
         * is the r field, each empty when absent or not parsed.
         */
        void getUploadResult(int resultStatus, String uuid, String bi_tk, String resp);
    }
}
