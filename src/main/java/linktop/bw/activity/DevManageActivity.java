/*
 * Shows and edits the settings of the currently selected watch: the user's relation to it, time
 * format, N/S mode, volume, notification sound, vibration, trajectory, remote upgrade and
 * rejection of unfamiliar calls, and lets the user unbind or unfollow it. Time format and volume
 * first run IsCMDLondConn, whose getState callback picks either a network task or an SMS to
 * simCode. SMS results come back through SmsResultReceiver into sendSmsResult, and sendTag records
 * which command is pending. Unbinding runs UnBindDeviceRunnable on a thread pool, which reports
 * back through mHandler. After a successful unbind or unfollow, AdapterUpdate edits the shared
 * device list and closes the screen.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zendatro.csslibrary.GeneralSetting;
import com.zendatro.csslibrary.GeneralSettingInf;
import com.zendatro.newbonbonbear.R;
import com.zendatro.oauth.MiscUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.broadcast.SmsResultReceiver;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.BottomWindow;
import linktop.bw.uis.BottomWindow_NorS;
import linktop.bw.uis.ToastUtil;

import utils.cmd.IsCMDLondConn;
import utils.common.DelDevInfo;
import utils.common.DevListUtil;
import utils.common.DevicePermission;
import utils.common.LogUtils;
import utils.common.NotifyUtils;
import utils.common.SPUtils;
import utils.common.TelUtils;
import utils.db.DeviceDBManager;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.GeneralSettingManager;
import utils.nets.HttpUtils;
import utils.nets.SelectNorSModeTask;
import utils.nets.SelectTimeModeTask;
import utils.nets.UnBindDeviceRunnable;
import utils.nets.UploadDevInfoRunnable;
import utils.nets.VolumeCtrl;
import utils.objects.Device;
import utils.objects.ProfileBean;

/**
 * 我的 - 设备设置 - 设备管理
 */
public class DevManageActivity extends BaseActivity implements View.OnClickListener, SmsResultReceiver.OnSmsResult,
        IsCMDLondConn.onTcpState {
    /**
     * Stored in sendTag when a time-format SMS is sent, so that sendSmsResult knows to apply the
     * new format once the send succeeds.
     */
    private static final String TAG_TIME_FORMAT = "time_format";
    /**
     * When sendTag equals this value, a delivery report for this screen's SMS tag produces the
     * power-off success toast and clears sendTag.
     */
    public static final String TAG_POWER_OFF = "power_off";

    private TextView dev_manage_who, dev_manage_time, tv_ringName;
    private View view_anchor, item_voice;
    private SwitchCompat dev_manage_voice, dev_manage_vibrate, dev_manage_line;
    private Button dev_manage_unbind;
    private View dev_manage_mors, dev_reject_call, dev_change_volume, dev_allow_upgrade;

    /**
     * Looked up from DevListUtil.deviceMap by BearApplication.deviceId in initData and
     * dereferenced without a null check, so that id must be in the map when the screen opens.
     */
    private Device currentDev;
    /**
     * account is read in initSystemSetting and keys both the per-account switch settings and the
     * relation lookup; relation falls back to "家长" when nothing is stored.
     */
    private String account, relation;

    private TextView tv_nors_mode;

    /**
     * Put under "tag" in every SMS bundle sent from here; sendSmsResult returns early for any
     * other tag, so results from other senders on the same receiver are ignored.
     */
    public static final String SMS_TAG = "devmanage";
    private SmsResultReceiver mSmsResultReceiver;
    /**
     * The watch's number for SMS commands: the profile's tel, or its tid when tel is empty. It
     * stays null when no profile exists.
     */
    private String simCode;
    /**
     * True when the user is the device's binder; non-binders are blocked from the two
     * general-setting switches and see "解除关注" instead of "解除绑定".
     */
    private boolean isBindDev;

    public static final int CHANGE_AVA = 20;
    /**
     * Passed to setResult by AdapterUpdate just before the screen finishes after an unbind or
     * unfollow.
     */
    public static final int REMOVE_DEV = 21;
    /**
     * True only for a binder whose profile cmd is 0. It shows the volume row and, when the
     * connection state is "-1" or "-2", sends time and volume commands by SMS instead of over the
     * network.
     */
    private boolean isCmdSMS = false;
    private String sendTag = "";
    /**
     * Set in onResume and cleared only in onDestroy, so getState still acts while the screen is
     * paused but not after it is destroyed.
     */
    private boolean isActivityAlive = false;

    SwitchCompat swAllowUpgrade, swRejectUnfamiliarCall;

    // 解绑 / 取消关注的结果
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 7) {
                int result = msg.getData().getInt("unbindDevice");
                String unbindDevId = msg.getData().getString("unbindDevId");
                if (result == 200) {
                    SPUtils.useropenTips(getApplicationContext(), unbindDevId);
                    SPUtils.cleanCmdMode(getApplicationContext(), unbindDevId);
                    if (msg.arg1 == 0) {
                        unbindDeviceSuccess(unbindDevId);
                    } else if (msg.arg1 == 1) {
                        unfollowSuccess(unbindDevId);
                    }
                } else {
                    if (msg.arg1 == 0) {
                        ToastUtil.show(DevManageActivity.this, "解绑失败");
                    }
                    if (msg.arg1 == 1) {
                        ToastUtil.show(DevManageActivity.this, "取消关注失败");
                    }
                }
                // Runs for both success and failure, closing the dialog opened by the unbind
                // confirmation.
                dismissProgressDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_dev_manage);
        // Registering in the application's activity list lets finishActivities close this screen
        // too when the last device is removed.
        BearApplication.getInstance().activities.add(this);

        initToolbar();
        initUI();

        // Must run before initData because it assigns account. initData passes account to the
        // relation lookup, which would otherwise use null.
        initSystemSetting();

        initData();
        // Registered after initData so simCode is already set before any SMS result can arrive;
        // unregistered in onDestroy.
        initBroadcast();
    }

    /**
     * Maps the stored mode 0 to nors_n and 1 to nors_s. Any other value leaves the label
     * untouched, and a null device is treated as mode 0.
     */
    private void setDevModeText() {
        int devMode = 0;
        if (currentDev != null) {
            devMode = SPUtils.getDevMode(this, currentDev.getDevice_id());
        }
        if (devMode == 0) {
            tv_nors_mode.setText(getString(R.string.nors_n));
        } else if (devMode == 1) {
            tv_nors_mode.setText(getString(R.string.nors_s));
        }
    }


    private void initBroadcast() {
        mSmsResultReceiver = new SmsResultReceiver();
        mSmsResultReceiver.setOnSendSmsResultListener(this);//接收短信发送结果
        registerReceiver(mSmsResultReceiver, mSmsResultReceiver.getIntentFilter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityAlive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityAlive = false;
        unregisterReceiver(mSmsResultReceiver);
        // Drops any unbind result still queued so handleMessage cannot touch views or finish the
        // activity after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化返回按钮
     */
    private void initToolbar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT,
                getDefaultClickListener(this));
        setToolbar(TOOL_CENTER, 0, getString(R.string.device_management), null);
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        dev_manage_who = findViewById(R.id.dev_manage_who);        //设置关系
        dev_manage_time = findViewById(R.id.dev_manage_time);    //时间格式
        tv_ringName = findViewById(R.id.tv_ring_name);

        swRejectUnfamiliarCall = findViewById(R.id.reject_unfamiliar_call);
        swAllowUpgrade = findViewById(R.id.allow_upgrade);
        dev_manage_voice = findViewById(R.id.dev_manage_voice);
        dev_manage_vibrate = findViewById(R.id.dev_manage_vibrate);
        dev_manage_line = findViewById(R.id.dev_manage_line);
        dev_change_volume = findViewById(R.id.dev_change_volume);

        item_voice = findViewById(R.id.item_voice);
        view_anchor = findViewById(R.id.view_anchor);

        tv_nors_mode = findViewById(R.id.tv_nors_mode);
        dev_manage_unbind = findViewById(R.id.dev_manage_unbind);    //解绑设备
        dev_manage_mors = findViewById(R.id.dev_manage_mors);
        dev_reject_call = findViewById(R.id.dev_reject_call);
        dev_allow_upgrade = findViewById(R.id.dev_allow_upgrade);

        // Uses BearApplication.deviceId directly because currentDev is not loaded until initData.
        if (!DevicePermission.isCanSetRemoteUpgrade(BearApplication.deviceId)) {
            dev_allow_upgrade.setVisibility(View.GONE);
        }

        findViewById(R.id.dev_layout_who).setOnClickListener(this);
        findViewById(R.id.dev_manage_code).setOnClickListener(this);
        findViewById(R.id.dev_set_time).setOnClickListener(this);
        findViewById(R.id.dev_time_layout).setOnClickListener(this);
        dev_manage_mors.setOnClickListener(this);
        dev_change_volume.setOnClickListener(this);
        // isChecked already returns the new state when the click arrives. A non-binder gets the
        // switch flipped back, and on the failure callbacks it is reset to !checked, its state
        // before the tap.
        swAllowUpgrade.setOnClickListener(v -> {
            final boolean checked = swAllowUpgrade.isChecked();
            if (!isBindDev) {
                swAllowUpgrade.setChecked(!checked);
                ToastUtil.show(getBaseContext(), "抱歉！只有管理者才能设置此选项。");
                return;
            }
            GeneralSetting allowUpgrade = new GeneralSetting();
            // The key is a close flag, so the negated switch state is sent: switching upgrades on
            // sends false for gs_otaclose. initData shows the switch on when the stored value is
            // empty or "0".
            GeneralSetting.GS17 gs17 = allowUpgrade.new GS17("gs_otaclose", !checked);
            GeneralSettingManager.getInstance().setupGeneralSettings(v.getContext(),
                    currentDev.getDevice_id(), gs17,
                    new GeneralSettingManager.OnGeneralSettingsSetupResultListener() {
                        @Override
                        public void onPutGeneralSetSuccess() {
                            Log.e("GeneralSettingManager", "onPutGeneralSetSuccess");
                            // The success toast is tied to the put step; a successful upload is
                            // only logged.
                            ToastUtil.show(getBaseContext(), checked ? "设置成功，设备将授权允许升级" : "设置成功，设备将不允许升级");
                        }

                        @Override
                        public void onPutGeneralSetFailed() {
                            Log.e("GeneralSettingManager", "onPutGeneralSetFailed");
                            ToastUtil.show(getBaseContext(), "设置失败，请重试！");
                            swAllowUpgrade.setChecked(!checked);
                        }

                        @Override
                        public void onGeneralSettingUploadFailed() {
                            Log.e("GeneralSettingManager", "onGeneralSettingUploadFailed");
                            ToastUtil.show(getBaseContext(), "设置失败，请重试！");
                            swAllowUpgrade.setChecked(!checked);
                        }

                        @Override
                        public void onGeneralSettingUploadSuccess() {
                            Log.e("GeneralSettingManager", "onGeneralSettingUploadSuccess");
                        }

                    });
        });
        // Same flow as the upgrade switch, but gs_refph takes the switch state unnegated: checked
        // sends true, meaning calls from unknown numbers are rejected.
        swRejectUnfamiliarCall.setOnClickListener(v -> {
            final boolean checked = swRejectUnfamiliarCall.isChecked();
            if (!isBindDev) {
                swRejectUnfamiliarCall.setChecked(!checked);
                ToastUtil.show(getBaseContext(), "抱歉！只有管理者才能设置此选项。");
                return;
            }
            GeneralSetting allowReject = new GeneralSetting();
            GeneralSetting.GS4 gs4 = allowReject.new GS4("gs_refph", checked);
            GeneralSettingManager.getInstance().setupGeneralSettings(v.getContext(),
                    currentDev.getDevice_id(), gs4,
                    new GeneralSettingManager.OnGeneralSettingsSetupResultListener() {
                        @Override
                        public void onPutGeneralSetSuccess() {
                            Log.e("GeneralSettingManager", "onPutGeneralSetSuccess");
                            ToastUtil.show(getBaseContext(), checked ? "设置成功，设备将拒绝陌生号码来电" : "设置成功，设备将允许陌生号码来电");
                        }

                        @Override
                        public void onPutGeneralSetFailed() {
                            Log.e("GeneralSettingManager", "onPutGeneralSetFailed");
                            ToastUtil.show(getBaseContext(), "设置失败，请重试！");
                            swRejectUnfamiliarCall.setChecked(!checked);
                        }

                        @Override
                        public void onGeneralSettingUploadFailed() {
                            Log.e("GeneralSettingManager", "onGeneralSettingUploadFailed");
                            ToastUtil.show(getBaseContext(), "设置失败，请重试！");
                            swRejectUnfamiliarCall.setChecked(!checked);
                        }

                        @Override
                        public void onGeneralSettingUploadSuccess() {
                            Log.e("GeneralSettingManager", "onGeneralSettingUploadSuccess");
                        }

                    });
        });
        dev_manage_unbind.setOnClickListener(this);
        // A test sound plays only when turning on. initVoiceItem then enables or greys out the
        // ringtone row, and the choice is saved per account under "voice".
        dev_manage_voice.setOnClickListener(v -> {
            boolean isOpen = dev_manage_voice.isChecked();
            if (isOpen) {
                NotifyUtils.voice(getBaseContext());
            }
            initVoiceItem(isOpen);
            SPstore("voice", isOpen);
        });

        dev_manage_vibrate.setOnClickListener(v -> {
            boolean isOpen = dev_manage_vibrate.isChecked();
            if (isOpen) {
                long[] mVibratePattern = new long[]{100, 200, 100, 200};
                NotifyUtils.Vibrate(getBaseContext(), mVibratePattern, false);
            }
            SPstore("vibrate", isOpen);
        });

        // Saves the trajectory flag per account and confirms with the open or close text matching
        // the new state.
        dev_manage_line.setOnClickListener(v -> {
            boolean isOpen = dev_manage_line.isChecked();
            int showText = isOpen ? R.string.open_trajectory : R.string.close_trajectory;
            SPstore("trajectory", isOpen);
            ToastUtil.show(this, showText);
        });
    }

    private void initData() {
        // currentDev is fetched from the shared map, so the device's changes made here (such as
        // time format) are visible to other screens that use the same map.
        currentDev = DevListUtil.getInstance().deviceMap.get(BearApplication.deviceId);
        String devID = currentDev.getDevice_id();
        setDevModeText();

        String nameOfKid = currentDev.getNameOfKid();
        isBindDev = BearApplication.getInstance().isBindDev(devID);

        relation = SPUtils.getUserNDevRelation(this, account, devID, "家长");
        ProfileBean profileBean = BearApplication.getInstance().getProfile(devID);

        int dialType = SPUtils.getCanDevMode(getApplicationContext(), devID);

        // A dial type of 2 hides the N/S mode row; every other value shows it.
        dev_manage_mors.setVisibility(2 == dialType ? View.GONE : View.VISIBLE);

        dev_reject_call.setVisibility(DevicePermission.isCanRejectCall(devID) ? View.VISIBLE : View.GONE);
        // A missing profile gives -1, so isCmdSMS is false and the volume row stays hidden.
        int cmd = profileBean == null ? -1 : profileBean.getCmd();        //获取命令模式
        isCmdSMS = isBindDev && cmd == 0;    //是否管理者 & 是否指令短信模式
        dev_change_volume.setVisibility(isCmdSMS ? View.VISIBLE : View.GONE);

        // simCode is filled only while still empty. Example: tel "" and tid "X" gives "X"; tel
        // "138…" gives that number.
        if (profileBean != null && (simCode == null || "".equals(simCode))) {
            String sim = profileBean.getTel();
            if (sim == null || "".equals(sim)) {
                simCode = profileBean.getTid();
            } else {
                simCode = sim;
            }
        }
        // Published on BearApplication so other screens can use the same target number, even when
        // it is null.
        BearApplication.simCode = simCode;
        LogUtils.e("---DevManage", "devID: " + devID + " ,currentId: " + devID + " ,account: " + account
                + " ,relation:" + relation + ", nameOfKid: " + nameOfKid + ", simCode: " + simCode);

        dev_manage_unbind.setText(isBindDev ? "解除绑定" : "解除关注");
        dev_manage_who.setText(relation);

        String timeFormat = currentDev.getTimeFormat();
        // Only the exact string "12" selects the 12-hour label; null or any other value shows
        // 24-hour.
        dev_manage_time.setText("12".equals(timeFormat) ? R.string.time_12 : R.string.time_24);

        GeneralSettingInf.GSobj refpObj = GeneralSettingManager.getInstance().getGeneralSetting("gs_refph");
        String refph = refpObj == null ? "" : refpObj.getValue();
        // Empty or "1" shows rejection on, so a device with no stored gs_refph starts with the
        // switch checked.
        swRejectUnfamiliarCall.setChecked(TextUtils.isEmpty(refph) || "1".equals(refph));
        GeneralSettingInf.GSobj otacloseObj = GeneralSettingManager.getInstance().getGeneralSetting("gs_otaclose");
        String otaclose = otacloseObj == null ? "" : otacloseObj.getValue();
        // Empty or "0" shows upgrades allowed, the inverse encoding of the value sent by the
        // switch listener.
        swAllowUpgrade.setChecked(TextUtils.isEmpty(otaclose) || "0".equals(otaclose));
    }


    private void initSystemSetting() {
        account = SPUtils.getAccountString(this, "_userI");

        boolean vibrate = SPUtils.getSysSetting(this, account, "vibrate");
        boolean voice = SPUtils.getSysSetting(this, account, "voice");
        boolean trajectory = SPUtils.getSysSetting(this, account, "trajectory");

        initVoiceItem(voice);

        dev_manage_voice.setChecked(voice);
        dev_manage_vibrate.setChecked(vibrate);
        dev_manage_line.setChecked(trajectory);
    }

    /**
     * When isOpen is false the row is greyed and its click listener removed, so the ringtone
     * picker can only open while sound is on. The ring name is read from the "ring_name_" key for
     * the account's number, defaulting to follow_system.
     */
    private void initVoiceItem(boolean isOpen) {
        if (isOpen) {
            tv_ringName.setTextColor(Color.BLACK);
            item_voice.setOnClickListener(this);
        } else {
            tv_ringName.setTextColor(Color.parseColor("#c0c0c0"));
            item_voice.setOnClickListener(null);
        }
        String account = SPUtils.getAccountString(this, "_userI");
        String number = MiscUtil.getNumber(account);
        String ringName = (String) SPUtils.get(this, "ring_name_" + number, getString(R.string.follow_system));
        tv_ringName.setText(ringName);
    }

    @Override
    public void onClick(View v) {

        // The volume and time-layout rows do not act directly; they start an IsCMDLondConn check
        // with their view id, and the answer comes back through getState to pick the window to
        // show.
        switch (v.getId()) {

            case R.id.dev_layout_who:
                SetRelation();
                break;
            case R.id.dev_set_time:
                startActivity(new Intent(this, SetTimeActivity.class));
                break;
            case R.id.dev_manage_code:
                startActivity(new Intent(this, DevInfoActivity.class));
                break;
            case R.id.dev_manage_mors:
                SelevtNorSMode();
                break;
            case R.id.dev_change_volume:
                IsCMDLondConn isCMDLondConn = new IsCMDLondConn(this, currentDev.getDevice_id(), this);
                isCMDLondConn.execute(v.getId());
                break;
            case R.id.dev_manage_unbind:
                UnbindDev();
                break;
            case R.id.dev_time_layout:
                IsCMDLondConn isCMDLondConn1 = new IsCMDLondConn(this, currentDev.getDevice_id(), this);
                isCMDLondConn1.execute(v.getId());
                break;

            case R.id.item_voice:
                Intent intent = new Intent();
                intent.setClass(DevManageActivity.this, SelectRingsActivity.class);
                // Request code 0 is shared with SetRelation; onActivityResult tells the two apart
                // by result code (165 here).
                startActivityForResult(intent, 0);
                break;

            default:
                break;
        }
    }

    /**
     * The first item (nors_n) starts SelectNorSModeTask with 1 and the second (nors_s) with 0. The
     * task receives tv_nors_mode and currentDev to update them itself.
     */
    private void SelevtNorSMode() {
        BottomWindow_NorS bottomWindow_NorS = new BottomWindow_NorS(this);

        bottomWindow_NorS.setOneItem(getString(R.string.nors_n), v -> {
            new SelectNorSModeTask(DevManageActivity.this, currentDev.getDevice_id(), 1,
                    tv_nors_mode, currentDev).execute();
            bottomWindow_NorS.dismiss();
        });
        bottomWindow_NorS.setTwoItem(getString(R.string.nors_s), v -> {
            new SelectNorSModeTask(DevManageActivity.this, currentDev.getDevice_id(), 0,
                    tv_nors_mode, currentDev).execute();
            bottomWindow_NorS.dismiss();
        });

        bottomWindow_NorS.show(tv_nors_mode, 0);
    }

    /**
     * On confirm, a non-cancellable progress dialog is shown and UnBindDeviceRunnable runs on the
     * pool with isBindDev, which decides unbind versus unfollow. The outcome comes back only
     * through mHandler.
     */
    private void UnbindDev() {
        BaseDialog mBaseDialog = new BaseDialog(this);
        if(isBindDev){
            mBaseDialog.setTitle("解除绑定");
        }else{
            mBaseDialog.setTitle("解除关注");
        }
        mBaseDialog.setMessage("即将清除所有与宝贝的手表绑定的号码和数据，请谨慎操作!");
        mBaseDialog.setPositiveButton(view -> {
            showProgressDialog("解绑中...", false);
            UnBindDeviceRunnable unBindDeviceHandler = new UnBindDeviceRunnable(this, isBindDev, currentDev.getDevice_id(), mHandler);
            EventHandlingPoolUtils.newInstance().execute(unBindDeviceHandler);
            mBaseDialog.dismiss();
        });

    }

    /**
     * Removes local data, reloads the device list, clears the whitelist flag, then builds a device
     * record with personal fields nulled and defaults (24-hour, cmdmode "1", cmdtime "0"). It
     * uploads that record in the background before AdapterUpdate finishes the screen.
     */
    protected void unbindDeviceSuccess(String unbindDevId) {
        DelDevInfo.del(getApplicationContext(), unbindDevId);
        HttpUtils.newInstance(getApplicationContext()).deviceList();
        SPUtils.setWhiteList(getApplicationContext(), unbindDevId, false);
        LogUtils.e("--DevManage--", "unbindDevId: " + unbindDevId);
        ToastUtil.show(getApplicationContext(), "解绑成功");

        Device device = new Device.Builder(getApplicationContext(), unbindDevId).admin(null).birthday(null).grade(null).nameOfKid(null)
                .qrCode(null).receipt(null).sex(null).timeFormat("24").cmdmode("1").cmdtime("0").build();

        // The reset record is for the cloud only: UploadDevInfoRunnable would write the deleted
        // local row again.
        byte[] reset = DeviceDBManager.getInstance(getApplicationContext()).setDev(device)
                .packDeviceFile().getBytes(StandardCharsets.UTF_8);
        EventHandlingPoolUtils.newInstance().execute(() -> HttpUtils.newInstance(getApplicationContext())
                .syncToServer(unbindDevId, unbindDevId, unbindDevId, reset, 1));
        AdapterUpdate(unbindDevId);
    }

    /**
     * Same cleanup as unbindDeviceSuccess but without the whitelist reset or cloud reset record,
     * since an unfollowing user does not own the device data.
     */
    protected void unfollowSuccess(String unbindDevId) {
        DelDevInfo.del(getApplicationContext(), unbindDevId);
        HttpUtils.newInstance(getApplicationContext()).deviceList();
        LogUtils.e("--DevManage--", "unbindDevId: " + unbindDevId);
        ToastUtil.show(getApplicationContext(), "取消关注");
        AdapterUpdate(unbindDevId);
    }

    /**
     * Edits the shared pidList and deviceMap in place. Example: list [A, B], removing A makes B
     * the current device; with list [A], removing A opens GuestActivity and closes every
     * registered activity. Both paths then refresh, set REMOVE_DEV and finish.
     */
    private void AdapterUpdate(String unbindDevId) {
        ArrayList<String> pidList = DevListUtil.getInstance().pidList;
        HashMap<String, Device> deviceMap = DevListUtil.getInstance().deviceMap;
        pidList.remove(unbindDevId);
        deviceMap.remove(unbindDevId);

        if (pidList.size() > 0) {
            BearApplication.getInstance().setCurrentDevice(pidList.get(0));
        }
        if (pidList.size() == 0) {
            startActivity(new Intent(this, GuestActivity.class));
            BearApplication.getInstance().finishActivities();
        }
        DevListUtil.getInstance().refresh(this, false);
        setResult(REMOVE_DEV);
        finish();
    }

    /**
     * state comes from IsCMDLondConn. "1" starts SelectTimeModeTask, "0" asks to send by SMS, and
     * "-1" or "-2" use SMS only when isCmdSMS is true ("-2" also shows a network error first). Any
     * other state just closes the window.
     */
    private void SelectTimeMode(String state) {
        BottomWindow bottomWindow = new BottomWindow(this);

        bottomWindow.setOneItem("24小时", v -> {
            switch (state) {
                case "1":
                    new SelectTimeModeTask(DevManageActivity.this, 24, dev_manage_time, currentDev).execute();
                    break;
                case "0":
                    showPromptDialog("24");
                    break;
                case "-1":
                case "-2":
                    if (state.equals("-2")) {
                        ToastUtil.show(mContext, R.string.netError1);
                    }
                    if (isCmdSMS) {
                        showPromptDialog("24");
                    } else {
                        new SelectTimeModeTask(DevManageActivity.this, 24, dev_manage_time, currentDev).execute();
                    }
                    break;
            }
            bottomWindow.dismiss();
        });
        bottomWindow.setTwoItem("12小时", v -> {
            switch (state) {
                case "1":
                    new SelectTimeModeTask(DevManageActivity.this, 12, dev_manage_time, currentDev).execute();
                    break;
                case "0":
                    showPromptDialog("12");
                    break;
                case "-1":
                case "-2":
                    if (state.equals("-2")) {
                        ToastUtil.show(mContext, R.string.netError1);
                    }
                    if (isCmdSMS) {
                        showPromptDialog("12");
                    } else {
                        new SelectTimeModeTask(DevManageActivity.this, 12, dev_manage_time, currentDev).execute();
                    }
                    break;
            }
            bottomWindow.dismiss();
        });

        bottomWindow.show(dev_manage_time, 0);
    }


    /**
     * sendTag is set before sending so the send result is recognised as a time change. The format
     * travels twice: in the SMS body as "TIME_FORMAT:12" and in the bundle as "tf", which
     * sendSmsResult reads back.
     */
    private void showPromptDialog(final String timeFormat) {
        BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle(R.string.comment);
        baseDialog.setMessage(R.string.time_format_warn);
        baseDialog.setPositiveButton(view -> {
            sendTag = TAG_TIME_FORMAT;
            sendCodeBySms("TIME_FORMAT:" + timeFormat, timeFormat);
            baseDialog.dismiss();
        });
    }

    /**
     * Opened with request code 0; the relation page signals a change with result code 1314, and
     * onActivityResult then reloads the relation from preferences.
     */
    private void SetRelation() {
        Intent intent = new Intent(this, SetRelationActivity.class);
        intent.putExtra("devid", currentDev.getDevice_id());
        intent.putExtra("relation", relation);
        intent.putExtra("typeIntent", "back");
        startActivityForResult(intent, 0);
    }

    /**
     * The note shown depends on state ("0" and "1" each have their own text, others none); the
     * buttons follow the same routing as SelectTimeMode. Example: state "-2" with isCmdSMS false
     * shows the network error, then runs VolumeCtrl with "Add".
     */
    private void showVolumeWindow(String state) {
        BottomWindow bottomWindow = new BottomWindow(this);

        switch (state) {
            case "0":
                bottomWindow.showNotify(getString(R.string.change_volume_notify));
                break;
            case "1":
                bottomWindow.showNotify(getString(R.string.change_volume_notify_lc));
                break;
            default:
                bottomWindow.showNotify("");
                break;
        }

        bottomWindow.setOneItem("增大音量   +", v -> {
            switch (state) {
                case "1":
                    new VolumeCtrl(getApplicationContext(), currentDev.getDevice_id(), "Add").execute();
                    break;
                case "0":
                    sendCodeBySms("Volume:Add", null);
                    break;
                case "-1":
                case "-2":
                    if (state.equals("-2")) {
                        ToastUtil.show(mContext, R.string.netError1);
                    }
                    if (isCmdSMS) {
                        sendCodeBySms("Volume:Add", null);
                    } else {
                        new VolumeCtrl(getApplicationContext(), currentDev.getDevice_id(), "Add").execute();
                    }
                    break;
            }
            bottomWindow.dismiss();
        });
        bottomWindow.setTwoItem("减小音量   -", v -> {
            switch (state) {
                case "1":
                    new VolumeCtrl(getApplicationContext(), currentDev.getDevice_id(), "Reduce").execute();
                    break;
                case "0":
                    sendCodeBySms("Volume:Reduce", null);
                    break;
                case "-1":
                case "-2":
                    if (state.equals("-2")) {
                        ToastUtil.show(mContext, R.string.netError1);
                    }
                    if (isCmdSMS) {
                        sendCodeBySms("Volume:Reduce", null);
                    } else {
                        new VolumeCtrl(getApplicationContext(), currentDev.getDevice_id(), "Reduce").execute();
                    }
                    break;
            }
            bottomWindow.dismiss();
        });

        bottomWindow.show(view_anchor, 0);
    }

    /**
     * timeFormat may be null for volume commands. An IllegalArgumentException from sending is only
     * printed, and the "sending" toast appears in either case.
     */
    public void sendCodeBySms(String msg, String timeFormat) {
        Bundle bundle = new Bundle();
        bundle.putString("tag", SMS_TAG);
        bundle.putString("tf", timeFormat);
        try {
            LogUtils.e("---sendMsmToWatch", "simCode: " + simCode + "msg: " + msg);
            TelUtils.sendMsmToWatch(this, simCode, msg, bundle);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        ToastUtil.show(getBaseContext(), "指令发送中...");

    }

    /**
     * Stores the switch under the current account, so each logged-in account keeps its own sound,
     * vibration and trajectory choices.
     */
    private void SPstore(String range, boolean isOpen) {
        SPUtils.storeSysSetting(this, account, range, isOpen);
    }


    /**
     * Only results tagged with SMS_TAG are handled. On a successful send with a pending time
     * change, the label, stored format and device record are updated, the record is uploaded and
     * sendTag is cleared. Any send failure shows the failure toast whatever the result type.
     */
    @Override
    public void sendSmsResult(boolean isSuccess, String resultType, Bundle bundle) {
        String tag = bundle.getString("tag");
        if (!SMS_TAG.equals(tag)) return;
        if (isSuccess) {
            if ("action_msm_send".equals(resultType)) {
                String timeFormat = "24";
                if (TAG_TIME_FORMAT.equals(sendTag)) {
                    // Any tf other than "12" is displayed and stored as 24-hour, while
                    // setTimeFormat receives the raw bundle value.
                    timeFormat = bundle.getString("tf");
                    if ("12".equals(timeFormat)) {
                        dev_manage_time.setText("12小时");
                        SPUtils.storeTimeFormat(this, currentDev.getDevice_id(), 12);
                    } else {
                        dev_manage_time.setText("24小时");
                        SPUtils.storeTimeFormat(this, currentDev.getDevice_id(), 24);
                    }
                    currentDev.setTimeFormat(timeFormat);
                    EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(this, currentDev, null));
                    sendTag = "";
                }
                ToastUtil.show(getBaseContext(), "指令发送成功");
            }
            // Delivery reports only produce a toast when sendTag still names a pending command; a
            // time-format tag is already cleared on the send report before this runs.
            if ("action_msm_delivered".equals(resultType)) {
                if (TAG_POWER_OFF.equals(sendTag)) {
                    ToastUtil.show(getBaseContext(), "手表关机成功");
                    sendTag = "";
                }
                if (TAG_TIME_FORMAT.equals(sendTag)) {
                    ToastUtil.show(getBaseContext(), "时间格式设置成功");
                }
            }
        } else {
            ToastUtil.show(getBaseContext(), "指令发送失败");
        }
    }

    /**
     * Back finishes the activity and returns false rather than passing the key to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent intent) {
        // Branches on resultCode because both child screens are started with request code 0: 1314
        // comes from the relation page and 165 from ring selection, which carries the name under
        // "ring_name_". A null intent leaves the ring label unchanged.
        switch (resultCode) {
            case 1314: // 与宝贝的关系页面返回
                relation = SPUtils.getUserNDevRelation(this, account, currentDev.getDevice_id(), "家长");
                dev_manage_who.setText(relation);
                break;

            case 165:
                if (intent != null) {
                    String ringName = intent.getStringExtra("ring_name_");
                    tv_ringName.setText(ringName);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Callback from IsCMDLondConn with the clicked view id and the connection state string; the
     * state is passed unchanged to the time or volume window, which decides between network and
     * SMS.
     */
    @Override
    public void getState(Integer rId, String result) {
        if (!isActivityAlive) return;
        switch (rId) {
            case R.id.dev_time_layout:
                SelectTimeMode(result);
                break;
            case R.id.dev_change_volume:
                showVolumeWindow(result);
                break;
        }
    }
}
