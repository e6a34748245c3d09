/*
 * Adds a watch device to the account through one of two fragments, scanning a QR code or typing an
 * ID and verify code; both paths end in startBind, which shows a blocking progress dialog and runs
 * CheckIOTAsync. Every async step reports to the shared resultListener, which routes to a SIM code
 * prompt, an error toast, a bind request, device-list polling or a follow dialog. Success can also
 * arrive as a broadcast. bindSuccess then saves the device locally and on the server on a worker
 * thread and opens SetRelationActivity. The fields devicesId, isBindSuc, simCode, scanQrCode, pid
 * and akey carry state between these callbacks.
 */
package linktop.bw.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.zendatro.csslibrary.CssHttpUtils;
import com.zendatro.newbonbonbear.R;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import linktop.bw.fragment.AddByIDFragment;
import linktop.bw.fragment.AddByQRCodeFragment;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.DevListUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.DeviceDBManager;
import utils.interfaces.OnAddNewDeviceResultListener;
import utils.interfaces.OnBindListener;
import utils.nets.BindDeviceAsync;
import utils.nets.BindDeviceByPidAsync;
import utils.nets.CheckIOTAsync;
import utils.nets.DevAlarmManager;
import utils.nets.GetDevIDList;
import utils.nets.HttpUtils;
import utils.nets.UploadWatchSimCodeAsync;
import utils.objects.Device;

public class AddNewDeviceActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, OnBindListener {

    private static final int REQUEST_CODE_SCAN_QR = 0;
    /**
     * Delay in milliseconds between device-list polls in checkIsBind.
     */
    private static final int LOOP_TIME = 3 * 1000;//这里设置为3秒检查一次
    /**
     * Starting value of the poll countdown. Because the test is reBindCount-- == 0, failure comes
     * on the poll that sees 0, so up to 61 polls run, roughly 183 s plus network time, before
     * bind_fail is shown.
     */
    private static final int MAX_BIND_COUND = 60;
    /**
     * Stays null on the ID path and holds the scanner result on the QR path; it is stored in the
     * Device and passed on to InputVerifyCodeActivity.
     */
    private String scanQrCode = null;
    private EditText mEtPhone;
    private ProgressDialog progressDialog;
    /**
     * Created on the main thread, so the delayed polls run there; onDestroy clears its pending
     * callbacks.
     */
    private Handler handler = new Handler();
    private String simCode;
    /**
     * Set by onBindSuccess or onBinding; incoming broadcasts must match it before they count as
     * success.
     */
    protected String devicesId;
    /**
     * Guards against running the success work twice when the broadcast and a poll both report the
     * bind.
     */
    private boolean isBindSuc;
    private String pid;
    private String akey;
    /**
     * Forwards the broadcast's devid to bindSuccess(String), which drops ids that do not match
     * devicesId.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String devId = intent.getStringExtra("devid");
            bindSuccess(devId);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BearApplication.getInstance().activities.add(this);
        setContentLayout(R.layout.activity_add_new_device);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zendatro.newbonbonbear.bind_success");
        // Registered before any bind can start so that an early success broadcast is not missed;
        // it is unregistered in onDestroy.
        this.registerReceiver(receiver, intentFilter);
        initView();
        initToolBar();
        // This first QR fragment is not kept in fragment1, so the first switch to radio0 creates a
        // new instance.
        reFragment(new AddByQRCodeFragment());
    }

    private void initToolBar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, getDefaultClickListener(AddNewDeviceActivity.this));
        setToolbar(TOOL_CENTER, 0, getString(R.string.add_dev), null);
    }

    private void initView() {
        RadioGroup radioGroup = findViewById(R.id.radioGroup1);
        radioGroup.setOnCheckedChangeListener(this);
    }

    private AddByQRCodeFragment fragment1;
    private AddByIDFragment fragment2;

    /**
     * commitAllowingStateLoss lets the swap go through even after the activity's state has been
     * saved.
     */
    private void reFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each fragment is built on its first selection and reused on later switches.
        switch (checkedId) {
            case R.id.radio0:
                if (fragment1 == null) {
                    fragment1 = new AddByQRCodeFragment();
                }
                reFragment(fragment1);
                break;
            case R.id.radio1:
                if (fragment2 == null) {
                    fragment2 = new AddByIDFragment();
                }
                reFragment(fragment2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiver);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindByQrCode() {
        Intent i = new Intent(AddNewDeviceActivity.this, CaptureActivity.class);
        startActivityForResult(i, REQUEST_CODE_SCAN_QR);
    }

    @Override
    public void onBindByID(String devId, String verifyCode) {
        LogUtils.e("onBindByID");
        // Clears any earlier scan so that a device bound by ID is not stored with a stale QR code.
        scanQrCode = null;
        // Passes two varargs, devId then verifyCode, where the QR path passes only the scanned
        // code.
        startBind(devId, verifyCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the QR fragment receives permission results, and only while it is the one in the
        // container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof AddByQRCodeFragment) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan starts a bind; a cancelled scan leaves the screen unchanged.
        if (requestCode == REQUEST_CODE_SCAN_QR && resultCode == Activity.RESULT_OK) {
            scanQrCode = data.getStringExtra("result");
            startBind(scanQrCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    OnAddNewDeviceResultListener resultListener = new OnAddNewDeviceResultListener() {
        // Held in the listener so the countdown survives from one poll to the next; it is reset
        // only when polling times out.
        private int reBindCount = MAX_BIND_COUND;

        @Override
        public void onIotResult(int result, String scode, String devId, String pid, String accessKey) {
            // Result 0 asks for a SIM code, 2 means a bad QR code, and 1 or 3 keep scode and bind
            // straight away; any other value is ignored here.
            switch (result) {
                case 0:
                    if (progressDialog != null)
                        progressDialog.cancel();
                    showUploadSimCodeDlg(devId, pid, accessKey);
                    break;
                case 2:
                    if (progressDialog != null)
                        progressDialog.cancel();
                    ToastUtil.show(AddNewDeviceActivity.this, R.string.error_qrcode);
                    break;
                case 1:
                case 3:
                    simCode = scode;
                    // devId goes in as the qrCode argument; if it is empty, bindDevices binds by
                    // pid and akey instead.
                    bindDevices(devId, pid, accessKey);
                    break;
            }

        }

        @Override
        public void onUploadWatchNumSuc(String scode, String pid, String akey) {
            bindDevices(scode, pid, akey);
        }

        @Override
        public void onBindSuccess(String devicesId) {
            AddNewDeviceActivity.this.devicesId = devicesId;
            bindSuccess();
        }

        @Override
        public void onBinding(String devicesId) {
            System.out.println("onBinding");
            AddNewDeviceActivity.this.devicesId = devicesId;
            // The server has not confirmed the bind yet, so start polling the account's device
            // list for this id.
            checkIsBind(devicesId);
        }

        private void checkIsBind(final String devId) {

            // Each poll is one GetDevIDList request, run LOOP_TIME after the previous one; on a
            // miss it schedules the next poll by calling itself.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    new GetDevIDList(AddNewDeviceActivity.this, (status, devIds) -> {
                        // Stops quietly if success was already handled by the broadcast or by an
                        // earlier poll.
                        if (isBindSuc)
                            return;
                        if (devIds != null && devIds.contains(devId)) {
                            bindSuccess();
                        } else {
                            LogUtils.e("", "reBindCount:" + reBindCount);
                            // Post-decrement example: a count of 1 passes the test and becomes 0,
                            // and the next miss sees 0, gives up and resets the count to 60.
                            if (reBindCount-- == 0) {
                                reBindCount = MAX_BIND_COUND;
                                // Avoids touching the dialog of an activity that is already
                                // closing.
                                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                                ToastUtil.show(AddNewDeviceActivity.this, R.string.bind_fail);
                            } else {
                                checkIsBind(devId);
                            }

                        }
                    }, false).execute();
                }
            }, LOOP_TIME);

        }

        @Override
        public void onHasBeenBind(String verifyCode) {
            System.out.println("onHasBeenBind");
            showHasBeenBindDlg();
        }
    };

    /**
     * Builds a new non-cancellable dialog on every call, replacing the field, and passes it to the
     * async task together with either {qrCode} or {devId, verifyCode}.
     */
    private void startBind(String... param) {
        progressDialog = new ProgressDialog(AddNewDeviceActivity.this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new CheckIOTAsync(AddNewDeviceActivity.this, progressDialog, resultListener).execute(param);
    }

    /**
     * Ignores a null id, an id for another device, and any report that arrives after success.
     */
    public void bindSuccess(String devId) {
        if (devId != null && devId.equals(devicesId) && !isBindSuc) {
            bindSuccess();
        }
    }

    /**
     * The flag is set on the calling thread before the worker starts, so triggers that arrive
     * later see it.
     */
    private void bindSuccess() {
        this.isBindSuc = true;
        // Network and database work runs off the UI thread, with a 100 ms pause between the server
        // calls.
        new Thread(() -> {
            try {
                final Context apContext = AddNewDeviceActivity.this.getApplicationContext();
                HttpUtils.newInstance(apContext).setAwardInfo(devicesId, 0.0f, 0.0f, "");
                Thread.sleep(100);
                DevAlarmManager.destroy();
                // The new device starts with an empty alarm list and an empty settings list on the
                // server.
                CssHttpUtils.getInstance(apContext).devAlarm(devicesId, new ArrayList<>());
                Thread.sleep(100);
                CssHttpUtils.getInstance(apContext).synSetting2Css(devicesId, new ArrayList<>());
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String account = SPUtils.getAccountString(AddNewDeviceActivity.this, "_userI");
            Device dev = new Device.Builder(AddNewDeviceActivity.this, devicesId).admin(account).qrCode(scanQrCode).build();
            LogUtils.e("---AddByQRCode---", "simCode: " + simCode + ", account"
                    + account + ", scanQrCode" + scanQrCode);
            DeviceDBManager deviceDBManager = DeviceDBManager.getInstance(AddNewDeviceActivity.this);
            // The device is stored in the local database first; the packed database contents are
            // then uploaded as UTF-8 bytes.
            deviceDBManager.setDev(dev);
            String packDeviceFile = null;
            try {
                packDeviceFile = deviceDBManager.packDeviceFile();
                LogUtils.e("---AddByQRCode---",
                        "syncToServer: " + HttpUtils.newInstance(AddNewDeviceActivity.this).syncToServer(dev.getDevice_id(),
                                dev.getDevice_id(), dev.getDevice_id(), packDeviceFile.getBytes("UTF-8"), 1).getResp());
                // The toast and the dialog must be handled on the main thread.
                AddNewDeviceActivity.this.runOnUiThread(() -> {
                    ToastUtil.show(AddNewDeviceActivity.this, R.string.bind_suc);
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                });
                BearApplication.getInstance().setCurrentDevice(devicesId);
                BearApplication.simCode = simCode;
                DevListUtil.getInstance().deviceMap.put(devicesId, dev);
                final Intent intent = new Intent(AddNewDeviceActivity.this, SetRelationActivity.class);
                intent.putExtra("devid", devicesId);
                intent.putExtra("typeIntent", "noback");
                AddNewDeviceActivity.this.startActivity(intent);
                finish();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }).start();
    }

    /**
     * pid and akey are kept for showHasBeenBindDlg. A non-empty qrCode binds by code; otherwise
     * the bind uses pid and akey.
     */
    private void bindDevices(String qrCode, final String pid, String akey) {
        this.pid = pid;
        this.akey = akey;
        if (!TextUtils.isEmpty(qrCode)) {
            new BindDeviceAsync(AddNewDeviceActivity.this, qrCode, progressDialog, resultListener).execute();
        } else {
            new BindDeviceByPidAsync(AddNewDeviceActivity.this, pid, akey, progressDialog, resultListener).execute();
        }
    }

    /**
     * The confirm button reads the trimmed SIM code and uploads it; on success,
     * onUploadWatchNumSuc continues with bindDevices.
     */
    private void showUploadSimCodeDlg(String qrCode, final String pid, final String akey) {
        BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle(getString(R.string.set_simcode));
        baseDialog.setCustomView(initCustomView());
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(v -> {

            KeyBoardUtils.hideKeybord(AddNewDeviceActivity.this);

            simCode = mEtPhone.getText().toString().trim();

            new UploadWatchSimCodeAsync(AddNewDeviceActivity.this,
                    simCode, qrCode, pid, akey, progressDialog, resultListener)
                    .execute();
            baseDialog.dismiss();
        });
    }

    /**
     * mEtPhone is replaced each time the dialog is built, so the confirm button always reads the
     * newest field.
     */
    private View initCustomView() {
        final View view = getLayoutInflater().inflate(R.layout.layout_edittext, null);
        mEtPhone = view.findViewById(R.id.editText1);
        return view;
    }

    /**
     * Used when the device already belongs to another account; confirming opens
     * InputVerifyCodeActivity with the stored qrcode, pid and akey.
     */
    private void showHasBeenBindDlg() {
        BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle(R.string.add_dev);
        baseDialog.setMessage(R.string.msg_follow_dev);
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(v -> {
            Intent intent = new Intent(AddNewDeviceActivity.this, InputVerifyCodeActivity.class);
            intent.putExtra("qrcode", scanQrCode);
            intent.putExtra("pid", pid);
            intent.putExtra("akey", akey);
            startActivity(intent);
            baseDialog.dismiss();
        });
    }

}
