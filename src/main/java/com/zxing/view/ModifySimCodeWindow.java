/*
 * Shows a top-of-screen overlay that asks for a device's new SIM phone number, uploads it, and on
 * success stores it locally. getInstance hands out one instance, keeping the current one only
 * while it is shown. Construction builds the window parameters, loads the child's display name and
 * the device's cached QR code, starts a background download when none is cached, and inflates the
 * view. Confirm validates the number, checks the QR code again, shows a blocking progress dialog
 * and runs the upload task. Its success callback writes the number to the device table, the
 * profile and the app-wide current SIM code.
 */
package com.zxing.view;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.ToastUtil;

import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.db.DeviceDBManager;
import utils.db.ProfileDBManager;
import utils.interfaces.OnAddNewDeviceResultListener;
import utils.nets.DownloadQRCodeRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.UploadWatchSimCodeAsync;
import utils.objects.ProfileBean;

public class ModifySimCodeWindow implements DownloadQRCodeRunnable.onGetDownLoadQRCode {

    private static final String TAG = "ModifySimCodeWindow";

    /**
     * Static and shared by every instance. It is set when the window is added and cleared 200 ms
     * after hiding, and getInstance reads it to decide whether to rebuild.
     */
    public static boolean isShown = false;
    private ProgressDialog progressDialog;
    private String newSimNum;
    private String qrCode;
    private Context mContextApp = null;
    private Context mContext = null;
    private View mView = null;
    private WindowManager.LayoutParams params;
    private WindowManager mWindowManager = null;
    private String devid;
    // 点走的View
    private View viewMessage;
    private EditText mETNewPhone;
    private static ModifySimCodeWindow instance;
    

    /**
     * Private; instances come only from getInstance.
     */
    private ModifySimCodeWindow(Context context, String devid) {
        mContextApp = context.getApplicationContext();
        mContext = context;
        this.devid = devid;
        mWindowManager = (WindowManager) mContextApp.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Unlike MessageWindow, the window is focusable, so the number field can take keyboard
        // input. It also shows over the keyguard and turns the screen on.
        params.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        params.format = PixelFormat.TRANSLUCENT;

        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;

        String kidName = BearApplication.getInstance().getNameOfkid(mContext, devid);
        // The placeholder default name is replaced by an empty string, so the prompt text omits
        // it.
        if (mContext.getString(R.string.name_of_kid_default).equals(kidName)) {
            kidName = "";
        }
        // 获取二维码
        qrCode = DeviceDBManager.getInstance(mContext).getDeviceQRcode(mContext, devid);
        // The boolean result is ignored here; a missing code only triggers the background
        // download.
        checkQrcode();
        mView = setUpView(kidName);
    }

    /**
     * While a window is shown, the existing instance is returned even if devid differs, and the
     * arguments are ignored. Otherwise every call builds a fresh instance, so a window for device
     * A stays open when B is requested during that time.
     */
    public static ModifySimCodeWindow getInstance(Context context, String devid) {
        if(instance==null){
            //还未实例化
            instance = new ModifySimCodeWindow(context, devid);
        }else{
            //如果之前实例化过
            if(!isShown){
                //窗口非显示状态，重新创建新的实例
                instance = new ModifySimCodeWindow(context, devid);
            }
        }
        return instance;
    }

    /**
     * Returns true only for a non-empty cached code. Otherwise it queues a download whose callback
     * fills qrCode and returns false, so a later confirm tap can succeed.
     */
    private boolean checkQrcode() {
        if (qrCode == null || "".equals(qrCode)) {
            // 没有缓存，下载
            DownloadQRCodeRunnable downloadQRCodeRunnable = new DownloadQRCodeRunnable(mContext, devid);
            downloadQRCodeRunnable.setOnGetDownLoadQRCode(this);
            EventHandlingPoolUtils.newInstance().execute(downloadQRCodeRunnable);
            return false;
        }
        return true;
    }

    @Override
    public void getDownLoadQRCode(int what, String qrCode) {
        // Stores the downloaded code whatever the result code is.
        this.qrCode = qrCode;
    }

    // 给window填充View
    public void showMessageWindow() {
        if (isShown) {
            LogUtils.i(TAG, "return cause already shown");
            return;
        }

        isShown = true;
        LogUtils.i(TAG, "showPopupWindow");
        mWindowManager.addView(mView, params);
        viewMessage.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContextApp, R.anim.anim_popup_open);
        viewMessage.startAnimation(animation);
        LogUtils.i(TAG, "add view");
    }

    // 剔除View
    public void hidePopupWindow() {
        // The keyboard is dismissed first, even when the window is not shown.
        if (KeyBoardUtils.isKeyBoardShow) {
            KeyBoardUtils.hideKeybord(mContext, mETNewPhone);
        }
        LogUtils.i(TAG, "hide " + isShown + ", " + mView);
        if (isShown && mView != null) {
            LogUtils.i(TAG, "hidePopupWindow");
            Animation animation = AnimationUtils.loadAnimation(mContextApp, R.anim.anim_popup_close);
            viewMessage.startAnimation(animation);
            // The delay lets the 200 ms close animation play before the view is removed; a removal
            // failure for a never-added view is ignored.
            viewMessage.postDelayed(new Runnable() {

                @Override
                public void run() {
                    viewMessage.setVisibility(View.GONE);
                    try {
                        mWindowManager.removeView(mView);
                    } catch (Exception e) {
                        // ignore car never add;
                    }
                    isShown = false;
                }
            }, 200L);

        }
    }

    private View setUpView(String kidName) {
        LogUtils.i(TAG, "setUp view");
        View view = LayoutInflater.from(mContextApp).inflate(R.layout.layout_change_sim_window, null);
        viewMessage = view.findViewById(R.id.message_window);
        mETNewPhone = view.findViewById(R.id.editText1);
        TextView tvLyInner = view.findViewById(R.id.textView1);
        // The kid name, possibly empty, fills the format slot of the prompt string.
        tvLyInner.setText(String.format(mContext.getString(R.string.sim_change_msg), kidName));
        View tvCancel = view.findViewById(R.id.btn_nag);
        View tvConfirm = view.findViewById(R.id.btn_pos);

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hidePopupWindow();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (KeyBoardUtils.isKeyBoardShow) {
                    // 如果键盘,则关闭软键盘
                    KeyBoardUtils.hideKeybord(mContext, mETNewPhone);
                }
                // Validation checks only for an empty value and a leading "1". "13812345678"
                // passes, "0138..." is rejected, and length is not checked.
                newSimNum = mETNewPhone.getText().toString().trim();
                if (newSimNum == null || "".equals(newSimNum)) {
                    ToastUtil.show(mContext, R.string.phone_empty);
                } else {
                    // 简单校验，开头须为1
                    if (!newSimNum.startsWith("1")) {
                        ToastUtil.show(mContext, R.string.input_not_11phone);
                        return;
                    }
                    // When no code is cached yet, this call also starts a download, so the user
                    // can tap again after it arrives.
                    if (!checkQrcode()) {
                        ToastUtil.show(mContext, R.string.get_qr_code_fail);
                        return;
                    }
                    progressDialog = new ProgressDialog(mContext);
                    progressDialog.setMessage(mContext.getString(R.string.uploading_number));
                    // The dialog cannot be cancelled; it is passed to the upload task, and the
                    // success callback dismisses it.
                    progressDialog.setCancelable(false);
                    // The window may come from a receiver, so the dialog shows as an overlay too.
                    progressDialog.getWindow().setType(params.type);
                    progressDialog.show();
                    // The field is read and trimmed again here, giving the same value as
                    // newSimNum.
                    UploadWatchSimCodeAsync uploadWatchSimCodeAsync = new UploadWatchSimCodeAsync(mContext,
                            mETNewPhone.getText().toString().trim(), qrCode, null, null, progressDialog,
                            resultListener);
                    uploadWatchSimCodeAsync.execute();

                }
            }
        });
        return view;
    }

    /**
     * Of these callbacks, only onUploadWatchNumSuc does any work.
     */
    private OnAddNewDeviceResultListener resultListener = new OnAddNewDeviceResultListener() {

        @Override
        public void onBinding(String status) {
        }

        @Override
        public void onBindSuccess(String status) {
        }

        @Override
        public void onHasBeenBind(String status) {
        }

        @Override
        public void onIotResult(int result, String accesskey, String thingName, String clientId, String status) {
        }

        @Override
        public void onUploadWatchNumSuc(String status, String clientId, String accesskey) {
            // The window hides before the local writes, which all use newSimNum captured at
            // confirm time.
            ToastUtil.show(mContext, R.string.upload_watch_num_suc);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            hidePopupWindow();
            // 更新deviceDB
            ContentValues cv = new ContentValues();
            cv.put("sim_code", newSimNum);
            // Updates the sim_code column only for the row whose devID matches this window's
            // device.
            DeviceDBManager.getInstance(mContext).update(cv, "devID=?", new String[] { devid });
            // 更新profile中的号码
            ProfileBean profile = BearApplication.getInstance().getProfile(devid);
            if (profile != null) {
                // The new number is stored both as the profile's phone number and as its tid
                // before the profile row is rewritten.
                profile.setTel(newSimNum);
                profile.setTid(newSimNum);
                // update database
                ProfileDBManager.getInstance(mContext).updateDB(profile);
            }
            // 如果是当前选择的device，同步当前号码
            if (devid.equals(BearApplication.deviceId)) {
                BearApplication.simCode = newSimNum;
            }
        }

    };

    
}
