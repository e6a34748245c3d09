/*
 * Shows the current device's id, version, SIM code and QR code, and lets the user save that QR
 * code to the phone's gallery. onCreate builds the toolbar, then the views, then fills them in
 * initInfo. initInfo looks up the device in DevListUtil by BearApplication.deviceId. The version
 * is shown from the SPUtils cache first and then replaced by a GetDeviceVersionTask result. The QR
 * bitmap comes from the device's stored code, or from a DownloadQRCodeRunnable whose result
 * arrives in getDownLoadQRCode. mQrBimap is shared by the display, the bottom-window save action
 * and onDestroy, which recycles it.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import linktop.bw.uis.BottomWindow;
import linktop.bw.uis.ToastUtil;

import utils.common.BarcodeImage;
import utils.common.DevListUtil;
import utils.common.SDCardUtils;
import utils.common.SPUtils;
import utils.common.TextSpanUtils;
import utils.nets.DownloadQRCodeRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.GetDeviceVersionTask;
import utils.nets.UploadDevInfoRunnable;
import utils.objects.Device;

public class DevInfoActivity extends BaseActivity implements DownloadQRCodeRunnable.onGetDownLoadQRCode, View.OnClickListener {

    /**
     * Null when the device id is not in the DevListUtil map; initInfo then stops early, and
     * onClick refuses to open the save menu.
     */
    private Device device;
    private Handler handler;
    private TextView tvTitleInfo;
    private TextView tvPid;
    private ImageView ivQr;
    private ProgressBar progress;
    private TextView tvDevHardVer;
    private TextView tvSimName;
    private TextView tvSimCode;
    /**
     * The bitmap currently shown in ivQr; each setQRBtmap call replaces this reference, and it is
     * the source for saving to the gallery.
     */
    private Bitmap mQrBimap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_device_infos);
        initTitleBar();
        initView();
        // Must run after initView, because it writes into the views that initView looks up.
        initInfo();
    }


    private void initTitleBar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, getDefaultClickListener(this));
        setToolbar(TOOL_CENTER, 0, getString(R.string.watch_barcode), null);
    }

    private void initView() {
        ivQr = ((ImageView) findViewById(R.id.barcode_image));
        progress = findViewById(R.id.pb_progress);
        tvTitleInfo = ((TextView) findViewById(R.id.tv_title_info));
        tvPid = ((TextView) findViewById(R.id.tv_pid));
        tvDevHardVer = findViewById(R.id.tv_dev_hard_ver);
        tvSimName = findViewById(R.id.tv_sim_name);
        tvSimCode = findViewById(R.id.tv_sim_code);
        ivQr.setOnClickListener(this);
    }

    private void initInfo() {
        final String currPid = BearApplication.deviceId;
        device = DevListUtil.getInstance().deviceMap.get(currPid);
        // With no device, every field keeps its layout default and no QR download is started.
        if (device == null) return;
        String shortName = device.getNameOfKid();
        tvPid.setText(currPid);
        // 从缓存中读取pid对应的版本号
        tvDevHardVer.setText(SPUtils.getDevVersion(this, currPid));
        // 从服务器最新获取该版本号
        new GetDeviceVersionTask(this, currPid) {
            @Override
            protected void onPostExecute(String[] result) {
                super.onPostExecute(result);
                if (result != null) {
                    // Joins the first two result elements with a slash, e.g. {"X1","Y2"} becomes
                    // "X1/Y2".
                    String version = result[0] + "/" + result[1];
                    tvDevHardVer.setText(version);
                    // 更新缓存中的版本号
                    SPUtils.setDevVersion(getBaseContext(), currPid, version);
                }
            }
        }.execute();


        // A null or empty name falls back to the default kid-name string, so the formatted note
        // never shows a blank name.
        shortName = TextUtils.isEmpty(shortName) ? getString(R.string.name_of_kid_default) : shortName;
        String content = String.format(getString(R.string.watch_barcode_note), shortName);
        // Builds a span over the kid's name inside the note, using the title view's default text
        // colour.
        SpannableStringBuilder ss = TextSpanUtils.getSpanString(content, shortName, 0, 16, tvTitleInfo.getTextColors().getDefaultColor());
        tvTitleInfo.setText(ss);
        String qrCode = device.getQrCode();
        // A QR code already stored on the device is rendered directly; otherwise the progress bar
        // stays visible until getDownLoadQRCode hides it.
        if (qrCode != null) {
            setQRBtmap(qrCode);
        } else {
            showView(progress);
            DownloadQRCodeRunnable runnable = new DownloadQRCodeRunnable(this, currPid);
            runnable.setOnGetDownLoadQRCode(this);
            EventHandlingPoolUtils.newInstance().execute(runnable);
        }

        String simCode = BearApplication.simCode;
        // The SIM name and code rows are only shown when simCode differs from the empty string;
        // otherwise they stay in their layout state.
        if (!"".equals(simCode)) {
            showView(tvSimName);
            showView(tvSimCode);
            tvSimCode.setText(simCode);
        }
    }

    private void setQRBtmap(String content) {
        // BarcodeImage renders the text into a bitmap, which becomes the new shared mQrBimap.
        mQrBimap = BarcodeImage.bitmap(this, content);
        ivQr.setImageBitmap(mQrBimap);
    }

    @Override
    public void getDownLoadQRCode(final int code, final String content) {
        // The callback is invoked from the pool thread, so all view work is posted to the UI
        // thread.
        runOnUiThread(() -> {
            hideView(progress);
            // On 200 the code is rendered, stored on the device so later visits skip the download,
            // and the updated device is uploaded in the background with no callback.
            if (code == 200) {
                setQRBtmap(content);
                device.setQrCode(content);
                EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(mContext, device, null));

            } else if (code == -1) {
                // -1 reports a lost network, 503 a busy server, and any other code a generic
                // server error; in these cases no QR image is set.
                ToastUtil.show(getBaseContext(), "网络断开了,请检查网络连接");
            } else if (code == 503) {
                ToastUtil.show(getBaseContext(), "服务器繁忙,请稍后重试");
            } else {
                ToastUtil.show(getBaseContext(), "服务器异常");
            }
        });
    }

    // 保存二维码图片到系统相册
    private void saveImageToGallery(Bitmap bitmap) {
        // 首先判断是否插入SD卡
        if (!SDCardUtils.isSDCardEnable()) {
            // Saving stops here, and the bottom window stays open.
            ToastUtil.show(getBaseContext(), "请插入SD卡再保存图片");
            return;
        }
        // 根目录
        File appDir = new File(Environment.getExternalStorageDirectory(), "BonBonBear");
        // 若不存在，则创建文件夹
        if (!appDir.exists()) {
            // The result of mkdir is not checked; a failed write below is only printed to the log.
            appDir.mkdir();
        }
        // 文件名
        String fileName = BearApplication.deviceId + ".png";
        // The file name comes from the device id, so saving again for the same device writes to
        // the same file.
        File file = new File(appDir, fileName);
        // 写入本地
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest compression quality Bitmap.compress accepts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 写入系统相册
        try {
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
            ToastUtil.show(getBaseContext(), "图片保存成功");
            // The bottom window is only dismissed when the gallery insert succeeds; on failure it
            // stays open.
            qrImgWindow.dismiss();
        } catch (FileNotFoundException e) {
            ToastUtil.show(getBaseContext(), "图片保存失败");
            e.printStackTrace();
        }
        // 通知已插入系统相册-广播
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.barcode_image:
                // Without a device there is no QR code to save, so the menu is not shown.
                if (device == null) return;
                showBottomWindow();
                break;
            default:
        }
    }

    /**
     * Created anew on each showBottomWindow call and dismissed by saveImageToGallery after a
     * successful save.
     */
    private BottomWindow qrImgWindow;
    public void showBottomWindow() {
        View view = findViewById(R.id.view_anchor);
        qrImgWindow = new BottomWindow(DevInfoActivity.this);
        // 添加菜单种类
        qrImgWindow.setOneItem("保存到手机", v -> {
            // 保存到系统相册
            if (mQrBimap == null && device.getQrCode() != null)
                setQRBtmap(device.getQrCode());
            // Still null when the device has no QR code at all, e.g. while the download is pending
            // or after it failed.
            if (mQrBimap == null) {
                ToastUtil.show(getBaseContext(), "图片保存失败");
                return;
            }
            // Saves a bitmap made from mQrBimap through Bitmap.createBitmap, not the shared field
            // itself.
            Bitmap bmp = Bitmap.createBitmap(mQrBimap);
            saveImageToGallery(bmp);
        });
        // The window is anchored to the view_anchor view in the layout.
        qrImgWindow.show(view, 0);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mQrBimap!=null){
            // Frees the QR pixels once the screen is gone; nothing draws mQrBimap after this.
            mQrBimap.recycle();
        }
        super.onDestroy();
    }
}
