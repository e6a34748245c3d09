/*
 * Shows a fixed 15-entry settings list for the currently selected watch (BearApplication.deviceId)
 * and binds it, with the bind flag and device id, to the layout through data binding. A click on
 * an item either starts that item's activity for a result or runs an action in place: remote
 * upgrade, power off, or find device. Returned results, broadcasts and async callbacks (portrait
 * download via handler message 6, alarm count, sleep-mode broadcast, SMS delivery reports) each
 * update one list entry found by its ITEM_* position. Power off is two-stage: IsCMDLondConn
 * reports the link state to getState, and Shutdown then picks network or SMS delivery. initList
 * must run before anything indexes list.
 */
package linktop.bw.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableList;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;
import com.zendatro.newbonbonbear.databinding.FragmentSettingBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import linktop.bw.activity.AlarmClockListActivity;
import linktop.bw.activity.AwardActivity;
import linktop.bw.activity.BabyInfoActivity;
import linktop.bw.activity.BearApplication;
import linktop.bw.activity.ContactsActivity;
import linktop.bw.activity.DevInfoActivity;
import linktop.bw.activity.DevManageActivity;
import linktop.bw.activity.DisableClassActivity;
import linktop.bw.activity.GeofenceListActivity;
import linktop.bw.activity.LogsActivity;
import linktop.bw.activity.MemberActivity;
import linktop.bw.activity.PackActivity;
import linktop.bw.activity.PedometerActivity;
import linktop.bw.activity.SleepingModeActivity;
import linktop.bw.broadcast.SleepSetReceiver;
import linktop.bw.broadcast.SmsResultReceiver;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.cmd.IsCMDLondConn;
import utils.common.BitmapUtil;
import utils.common.DevListUtil;
import utils.common.DevicePermission;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.TelUtils;
import utils.nets.DevAlarmManager;
import utils.nets.DownloadImageRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.FindDeviceManager;
import utils.nets.GeneralSettingManager;
import utils.nets.HttpUtils;
import utils.nets.RemoteShutdown;
import utils.objects.AlarmClock;
import utils.objects.Device;
import utils.objects.DisableClassBean;
import utils.objects.ListItem;
import utils.objects.ProfileBean;

/**
 * 说明：我的设置
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener,
        FindDeviceManager.OnFindDeviceResultListener, SmsResultReceiver.OnSmsResult, IsCMDLondConn.onTcpState {

    /**
     * Each ITEM_* value is at once the item type, its position in list (initList adds items in
     * this numeric order, 0 to 14), and its index into icons and classes, so list.get(ITEM_X)
     * relies on all three staying aligned.
     */
    public static final int ITEM_ALARM_CLOCK = 8;
    public static final int ITEM_AWARD = 12;
    public static final int ITEM_BUSINESS_HALL = 14;
    public static final int ITEM_CONTACTS = 2;
    public static final int ITEM_DEV_MANAGEMENT = 4;

    public static final int ITEM_GUARDIAN = 1;
    public static final int ITEM_HEADER = 0;
    public static final int ITEM_LOG = 3;
    public static final int ITEM_PEDOMETER = 13;
    public static final int ITEM_POWER_OFF = 6;
    public static final int ITEM_POWER_SAVING = 5;
    public static final int ITEM_REMOTE_UPGRADE = 7;
    public static final int ITEM_SAFE_ZONE = 10;
    public static final int ITEM_SCHOOL_TIME = 9;
    public static final int ITEM_SEARCH_DEV = 11;
    /**
     * Indexed by ITEM_* value; entry 0 is only the initial header icon, which updateBabyInfo and
     * the handler replace.
     */
    private static final int[] icons = new int[]{
            R.drawable.ic_portrait_default_boy,
            R.drawable.ic_item_guardian,
            R.drawable.ic_item_contacts,
            R.drawable.ic_item_log,
            R.drawable.ic_item_device_management,
            R.drawable.ic_item_power_saving,
            R.drawable.ic_item_power_off,
            R.drawable.ic_item_remote_upgrade,
            R.drawable.ic_item_alarm_clock,
            R.drawable.ic_item_schooltime,
            R.drawable.ic_item_safe_zone,
            R.drawable.ic_item_search_device,
            R.drawable.ic_item_award,
            R.drawable.ic_item_pedometer,
            R.drawable.ic_item_business_hall,
    };
    /**
     * Indexed by ITEM_* value; a null entry (power off, remote upgrade, search device) makes
     * onItemClick handle the item in place instead of starting an activity.
     */
    private static final Class<?>[] classes = new Class[]{
            BabyInfoActivity.class,
            MemberActivity.class,
            ContactsActivity.class,
            LogsActivity.class,
            DevManageActivity.class,
            SleepingModeActivity.class,
            null,
            null,
            AlarmClockListActivity.class,
            DisableClassActivity.class,
            GeofenceListActivity.class,
            null,
            AwardActivity.class,
            PedometerActivity.class,
            PackActivity.class,
    };

    /**
     * Filled once by initList and read by position; the layout observes it, so setSub/setIcon on
     * an entry refreshes that row.
     */
    private final ObservableList<ListItem> list = new ObservableArrayList<>();

    /**
     * True when the current user is bound to the device (isBindDev); set in updateBabyInfo and
     * required before the school-time screen can open.
     */
    private final ObservableBoolean bindDev = new ObservableBoolean(false);
    /**
     * Takes BearApplication.deviceId at construction; updateBabyInfo overwrites it whenever a
     * non-empty id is present.
     */
    private final ObservableField<String> dataPid = new ObservableField<>(BearApplication.deviceId);
    /**
     * mode, inTime, isToday and outTime are filled only by initSleepMessage and forwarded as
     * extras when the power-saving screen opens; they stay null until initSleepMessage has run
     * with a device.
     */
    private Integer mode;
    private String inTime;
    private String isToday;
    private String outTime;
    /**
     * Set to "power_off" just before a shutdown SMS so sendSmsResult can tell its delivery report
     * apart; reset to empty after the toast.
     */
    private String sendTag = "";
    private Device mDevice;
    private SmsResultReceiver mSmsResultReceiver;
    /**
     * True only when the user is bound and the profile's cmd is 0; decides SMS versus network
     * shutdown when the link state is "-1" or "-2".
     */
    private boolean isCmdSMS;
    private boolean isActivityAlive = true;

    private SleepSetReceiver receiver;
    /**
     * Created without a Looper, so it uses the looper of the thread constructing the fragment;
     * DownloadImageRunnable posts message 6 here with "deviceId" and "image" in its data.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isActivityAlive)
                return;
            switch (msg.what) {
                case 6:
                    Bundle bundle = msg.getData();
                    String deviceId = bundle.getString("deviceId");
                    Bitmap bitmap = bundle.getParcelable("image");
                    // The header is position 0 in list (ITEM_HEADER).
                    Device device = DevListUtil.getInstance().deviceMap.get(deviceId);

                    ListItem header = list.get(0);
                    // No image downloaded: fall back to a default portrait. A sex value of the
                    // literal "null", empty, or the localized boy string gives the boy icon; any
                    // other value gives the girl icon.
                    if (bitmap == null) {
                        String sex = device.getSex();
                        boolean boy = "null".equals(sex) || TextUtils.isEmpty(sex) || getString(R.string.boy).equals(sex);
                        // getDrawable with a Theme argument exists from API 21; older devices use
                        // the single-argument form.
                        if (Build.VERSION.SDK_INT >= 21) {
                            header.setIcon(getResources().getDrawable(boy ?
                                    R.drawable.ic_portrait_default_boy : R.drawable.ic_portrait_default_girl, getContext().getTheme()));
                        } else {
                            header.setIcon(getResources().getDrawable(boy ?
                                    R.drawable.ic_portrait_default_boy : R.drawable.ic_portrait_default_girl));
                        }
                    } else {
                        header.setIcon(new BitmapDrawable(getResources(), bitmap));
                        // Saving under the device id lets a later updateBabyInfo load it with
                        // getBitmapFromSdCard without downloading again.
                        BitmapUtil.saveBitmap(bitmap, deviceId);
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment itself is passed as both context and QR-code click listener, so onClick
        // handles that click.
        FragmentSettingBinding binding = (FragmentSettingBinding) inflateDataBinding(inflater, R.layout.fragment_setting, container);
        binding.setContext(this);
        binding.setQrCodeClick(this);
        binding.setBindDev(bindDev);
        binding.setDataPid(dataPid);
        binding.setList(list);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must come before registering the receivers, because the sleep receiver writes into
        // list.get(ITEM_POWER_SAVING).
        initList();

        // On each sleep-settings broadcast the power-saving subtitle is recomputed from stored and
        // device values.
        receiver = new SleepSetReceiver() {
            @Override
            public void received() {
                String sleepMessage = initSleepMessage();
                list.get(ITEM_POWER_SAVING).setSub(sleepMessage);
            }
        };
        getActivity().registerReceiver(receiver, receiver.getFilter());

        // This fragment receives the SMS send/delivery results through sendSmsResult.
        mSmsResultReceiver = new SmsResultReceiver();
        mSmsResultReceiver.setOnSendSmsResultListener(this);
        getActivity().registerReceiver(mSmsResultReceiver, mSmsResultReceiver.getIntentFilter());

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        isActivityAlive = true;

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // This is cleared only here, so getState and the portrait handler ignore results that
        // arrive after destruction, but not those that arrive while paused.
        isActivityAlive = false;

        // The null checks cover destruction before onActivityCreated has registered anything.
        if (mSmsResultReceiver != null) {
            getActivity().unregisterReceiver(mSmsResultReceiver);
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    private void initList() {
        List<ListItem> items = new ArrayList<>();
        // The string array must hold at least 15 names, read by ITEM_* index 0 to 14.
        final String[] names = getResources().getStringArray(R.array.setting_list);

        items.add(ListItem.create(getContext(), ITEM_HEADER, icons[0], names[0], "", classes[0]));
        items.add(ListItem.create(getContext(), ITEM_GUARDIAN, icons[1], names[1], "", classes[1]));
        items.add(ListItem.create(getContext(), ITEM_CONTACTS, icons[2], names[2], "", classes[2]));
        items.add(ListItem.create(getContext(), ITEM_LOG, icons[3], names[3], "", classes[3]));
        items.add(ListItem.create(getContext(), ITEM_DEV_MANAGEMENT, icons[4], names[4], "", classes[4], true));
        // Power saving, alarm clock and school time start as "unset" until updateBabyInfo or a
        // returned result fills in their subtitles.
        items.add(ListItem.create(getContext(), ITEM_POWER_SAVING, icons[5], names[5], getString(R.string.unset), classes[5]));
        items.add(ListItem.create(getContext(), ITEM_POWER_OFF, icons[6], names[6], "", classes[6]));

        items.add(ListItem.create(getContext(), ITEM_REMOTE_UPGRADE, icons[7], names[7], "", classes[7], true));
        items.add(ListItem.create(getContext(), ITEM_ALARM_CLOCK, icons[8], names[8], getString(R.string.unset), classes[8]));
        items.add(ListItem.create(getContext(), ITEM_SCHOOL_TIME, icons[9], names[9], getString(R.string.unset), classes[9]));
        items.add(ListItem.create(getContext(), ITEM_SAFE_ZONE, icons[10], names[10], "", classes[10]));
        items.add(ListItem.create(getContext(), ITEM_SEARCH_DEV, icons[11], names[11], "", classes[11]));
        items.add(ListItem.create(getContext(), ITEM_AWARD, icons[12], names[12], "", classes[12]));
        items.add(ListItem.create(getContext(), ITEM_PEDOMETER, icons[13], names[13], "", classes[13]));

        items.add(ListItem.create(getContext(), ITEM_BUSINESS_HALL, icons[14], names[14], "", classes[14], true));

        // list is never cleared, so calling initList again would append a second set and break the
        // position-based lookups.
        list.addAll(items);
        items.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity is started with request code 0, so the returning screen is told apart by
        // resultCode. 99 reloads the header from the returned device without download, 100 shows
        // an alarm count (3 gives "3个闹钟", 0 gives "unset"), 101 marks school time set or unset, 21
        // reloads with a portrait download, 250 recomputes the sleep text.
        switch (resultCode) {
            case 99:
                // Cases 99, 100 and 101 read extras from data, so those results must carry an
                // Intent.
                Device device = (Device) data.getSerializableExtra("dev");
                updateBabyInfo(false, device);
                break;
            case 100:
                int newSize = data.getIntExtra("size", 0);
                list.get(ITEM_ALARM_CLOCK).setSub(newSize == 0 ? getString(R.string.unset) :
                        String.format(Locale.getDefault(), "%1$d个闹钟", newSize));
                break;
            case 101:
                boolean setEnable = data.getBooleanExtra("setEnable", false);
                list.get(ITEM_SCHOOL_TIME).setSub(getString(setEnable ? R.string.had_set : R.string.unset));
                break;
            case 21:
                updateBabyInfo(true, null);
                break;
            case 250:
                String sleepMessage = initSleepMessage();
                list.get(ITEM_POWER_SAVING).setSub(sleepMessage);
                break;
        }
    }

    public void onItemClick(ListItem listItem) {
        Class<?> cls = listItem.getCls();
        if (cls != null) {
            Intent intent = new Intent(getActivity(), cls);
            switch (listItem.getItemType()) {
                case ITEM_POWER_SAVING:
                    // Values from the last initSleepMessage call; they are null if it has not yet
                    // run with a device.
                    intent.putExtra("mode", mode);
                    intent.putExtra("intime", inTime);
                    intent.putExtra("isToday", isToday);
                    intent.putExtra("outtime", outTime);
                    break;
                case ITEM_SCHOOL_TIME:
                    // Non-bound users are stopped with a toast before the screen opens.
                    if (!bindDev.get()) {
                        ToastUtil.show(getContext(), "抱歉！只有管理者才能设置此选项。");
                        return;
                    }
                    break;
            }

            startActivityForResult(intent, 0);
        } else {
            switch (listItem.getItemType()) {
                case ITEM_REMOTE_UPGRADE:
                    showRemoteeUpgradeDialog();
                    break;
                case ITEM_POWER_OFF:
                    // The request code -10000 comes back in getState.
                    new IsCMDLondConn(getContext(), BearApplication.deviceId, this).execute(-10000);
                    break;
                case ITEM_SEARCH_DEV:
                    showFindWatchDialog();
                    break;
            }
        }
    }

    private void showRemoteeUpgradeDialog() {
        // The positive button runs the upgrade request and then dismisses; cancel has no handler.
        final BaseDialog dialog = new BaseDialog(getContext());
        dialog.setTitle(R.string.remote_upgrade);
        dialog.setMessage(R.string.remote_upgrade_text);
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.setPositiveButton(getString(R.string.ok), view -> {
            remoteUpgrade();
            dialog.dismiss();
        });
    }

    /**
     * Refreshes the header and the permission-dependent subtitles. With an empty device id nothing
     * changes; with no dev given the device comes from DevListUtil's map, and if neither yields a
     * device the method returns before touching any item.
     */
    public void updateBabyInfo(boolean downloadImage, Device dev) {
        // 1 means the school-time subtitle reads "had set"; it drops to 0 only when the
        // disable-in-class settings have no period checked.
        int defaultResId = 1;
        String deviceId = BearApplication.deviceId;
        if (!TextUtils.isEmpty(deviceId)) {
            dataPid.set(deviceId);

            mDevice = dev == null ? DevListUtil.getInstance().deviceMap.get(deviceId) : dev;
            if (mDevice == null)
                return;
            ProfileBean profile = BearApplication.getInstance().getProfile(deviceId);
            // A missing profile gives cmd -1, which keeps isCmdSMS false.
            int cmd = profile == null ? -1 : profile.getCmd();

            boolean isBind = BearApplication.getInstance().isBindDev(deviceId);
            isCmdSMS = isBind && cmd == 0;

            ListItem listItem = list.get(ITEM_HEADER);
            listItem.setTitle(mDevice.getNameOfKid());
            listItem.setSub(BearApplication.simCode == null ? "" : BearApplication.simCode);

            // The cached portrait (or the default icon) shows at once; when downloadImage is true
            // the handler later replaces it with the downloaded one.
            Bitmap bitmap = BitmapUtil.getBitmapFromSdCard(deviceId);
            if (bitmap == null) {
                String sex = mDevice.getSex();
                boolean boy = "null".equals(sex) || TextUtils.isEmpty(sex) || getString(R.string.boy).equals(sex);
                if (Build.VERSION.SDK_INT >= 21) {
                    listItem.setIcon(getResources().getDrawable(boy ?
                            R.drawable.ic_portrait_default_boy : R.drawable.ic_portrait_default_girl, getContext().getTheme()));
                } else {
                    listItem.setIcon(getResources().getDrawable(boy ?
                            R.drawable.ic_portrait_default_boy : R.drawable.ic_portrait_default_girl));
                }
            } else {
                listItem.setIcon(new BitmapDrawable(getResources(), bitmap));
            }

            if (downloadImage) {
                final DownloadImageRunnable runnable = new DownloadImageRunnable(getContext(), handler, deviceId);
                runnable.setReceipt(mDevice.getReceipt());
                EventHandlingPoolUtils.newInstance().execute(runnable);
            }

            bindDev.set(isBind);
            // Only bound users get the sleep text; for others the subtitle keeps its previous
            // value.
            if (isBind) {
                String sleepMessage = initSleepMessage();
                list.get(ITEM_POWER_SAVING).setSub(sleepMessage);
            }

            if (DevicePermission.isCanEditAlarmClock(deviceId)) {
                // The alarm count arrives asynchronously; a null list counts as 0 and shows
                // "unset".
                DevAlarmManager.getInstance().get(getContext(), new DevAlarmManager.OnDevAlarmResult() {
                    @Override
                    protected void onGetResult(List<AlarmClock> alarms) {
                        int size = alarms == null ? 0 : alarms.size();
                        SettingFragment.this.list.get(ITEM_ALARM_CLOCK).setSub(size == 0 ? getString(R.string.unset) :
                                String.format(Locale.getDefault(), "%1$d个闹钟", size));
                    }
                });
            }

            if (DevicePermission.isCanEditDisableInClass(deviceId)) {
                DisableClassBean disableClassBean = DisableClassBean.parseGSobj2Bean(GeneralSettingManager.getInstance().getGeneralSetting("gs_discl"));
                // Set when any one of the morning, afternoon or night periods is checked; e.g.
                // only the afternoon checked still gives "had set".
                boolean had_set = disableClassBean != null && (disableClassBean.isAmChecked() || disableClassBean.isPmChecked() || disableClassBean.isNightChecked());
                if (!had_set) {
                    defaultResId = 0;
                }
                list.get(ITEM_SCHOOL_TIME).setSub(getString(defaultResId != 0 ? R.string.had_set : R.string.unset));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the QR-code click is routed here, so any click opens DevInfoActivity.
        startActivity(new Intent(getContext(), DevInfoActivity.class));
    }

    @Override
    public void onFindDeviceResultSuccess() {
        /*do nothing*/
    }

    @Override
    public void onFindDeviceResultFailed(String msg) {
        // Success shows nothing; a failure shows the message the manager supplies.
        ToastUtil.show(getContext(), msg);
    }


    public void showFindWatchDialog() {
        final BaseDialog dialog = new BaseDialog(getContext());
        dialog.setTitle(R.string.comment);
        dialog.setMessage(R.string.find_dev_text);
        dialog.setNegativeButton(getString(R.string.cancel), null);
        // The find request is sent only on confirm, with this fragment receiving the
        // success/failure callbacks.
        dialog.setPositiveButton(getString(R.string.ok), view -> {
            FindDeviceManager.getInstance().findDevice(getContext(), BearApplication.deviceId, this);
            dialog.dismiss();
        });
    }

    /**
     * 发送短信结果
     */
    @Override
    public void sendSmsResult(boolean isSuccess, String action, Bundle bundle) {
        // Reports from SMS sent elsewhere carry another tag and are ignored; sendCodeBySms stamps
        // "devmanage" on its own.
        String tag = bundle.getString("tag");
        if (!"devmanage".equals(tag))
            return;
        // Only a successful delivery report for a pending power-off shows the toast; send reports
        // and failures do nothing.
        if (isSuccess && "action_msm_delivered".equals(action)) {
            if ("power_off".equals(sendTag)) {
                ToastUtil.show(getContext(), "手表关机成功");
                sendTag = "";
            }
        }
    }


    @Override
    public void getState(Integer requestCode, final String result) {
        if (!isActivityAlive)
            return;
        // -10000 is the power-off query started in onItemClick; other codes are ignored.
        switch (requestCode) {
            case -10000:
                Shutdown(result);
                break;
        }
    }

    /**
     * Maps the link state to a delivery path: "1" gives network shutdown, "0" gives SMS, and "-1"
     * or "-2" let isCmdSMS choose, with "-2" also showing a network-error toast. Any other string
     * leaves argAct at -1, so the dialog gets only its title and no action.
     */
    private void Shutdown(String status) {
        final BaseDialog dialog = new BaseDialog(getContext());
        dialog.setTitle(R.string.shut_down);
        int argAct = -1;
        switch (status) {
            case "1":
                argAct = 0;
                break;
            case "0":
                argAct = 1;
                break;
            case "-1":
            case "-2":
                argAct = 2;
                break;
        }
        switch (argAct) {
            case 2:
                if (status.equals("-2")) {
                    ToastUtil.show(getContext(), R.string.netError1);
                }
                dialog.setMessage(isCmdSMS ? R.string.shut_down_sms_warn : R.string.shut_down_warn);
                dialog.setPositiveButton(view -> {
                    if (isCmdSMS) {
                        // sendTag marks the shutdown so that its SMS delivery report shows a toast.
                        sendTag = "power_off";
                        // "POWER_OFF:NOW" is the SMS command text sent to the watch's SIM number.
                        sendCodeBySms("POWER_OFF:NOW", null);
                    }
                    else {
                        new RemoteShutdown(getContext(), BearApplication.deviceId).execute();
                    }
                    dialog.dismiss();
                });
                break;
            case 0:
                dialog.setMessage(R.string.shut_down_warn);
                dialog.setPositiveButton(view -> {
                    new RemoteShutdown(getContext(), BearApplication.deviceId).execute();

                    dialog.dismiss();
                });
                break;
            case 1:
                dialog.setMessage(R.string.shut_down_sms_warn);
                dialog.setPositiveButton(view -> {
                    sendTag = "power_off";
                    sendCodeBySms("POWER_OFF:NOW", null);

                    dialog.dismiss();
                });
                break;
        }
    }

    /**
     * Stamps the bundle with tag "devmanage" so sendSmsResult accepts the reports, and carries tf
     * alongside. An IllegalArgumentException from sending is only logged, and the "sending" toast
     * appears either way.
     */
    public void sendCodeBySms(String cmd, String tf) {
        Bundle bundle = new Bundle();
        bundle.putString("tag", "devmanage");
        bundle.putString("tf", tf);
        try {
            LogUtils.e("---sendMsmToWatch", "simCode: " + BearApplication.simCode + "msg: " + cmd);
            TelUtils.sendMsmToWatch(getContext(), BearApplication.simCode, cmd, bundle);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        ToastUtil.show(getContext(), "指令发送中...");
    }

    // 根据解析的时间设置字符串
    public String initSleepMessage() {

        // Without a device there is no id to look settings up by, so the subtitle is empty and the
        // mode fields stay unset.
        if (mDevice == null) {
            return "";
        }
        int argAct = 0;
        // The locally stored value wins unless it is null or "0"; then the device's value is used,
        // and if that is also null or empty the default "3-22:00-次日-06:00-0" applies.
        String sleepSttings = SPUtils.getSleepMode(getContext(), mDevice.getDevice_id());
//        如果本地值为空或0，以网路上获取的值为准
        if (sleepSttings == null || "0".equals(sleepSttings)) {
            sleepSttings = mDevice.getSleepTime();
        }
//        如果有网络上和本地都没设为默认值
        if (sleepSttings == null || "".equals(sleepSttings)) {
            sleepSttings = "3-22:00-次日-06:00-0";
        }
        // The string needs at least four dash-separated fields, with a numeric first field. The
        // default gives mode 3, inTime "22:00", isToday "次日", outTime "06:00", and mode 3 shows
        // "默认".
        String[] split = sleepSttings.split("-");
//        模式 1：全天不休眠 2：自动睡眠（自定义） 其他：默认
        mode = Integer.valueOf(split[0]);
        inTime = split[1];
        isToday = split[2];
        outTime = split[3];
        switch (mode) {
            case 1:
                argAct = 1;
                break;
            case 2:
                argAct = 2;
                break;
        }
        switch (argAct) {
            case 0:
                return "默认";

            case 1:
                return "从不休眠";
            case 2:
                // "今日" drops the day marker: "2-21:30-今日-23:00-0" gives "21:30-23:00", whereas
                // "2-22:00-次日-06:00-0" gives "22:00-次日06:00".
                String day = "今日".equals(isToday) ? "" : isToday;
                return inTime + "-" + day + outTime;
        }

        return "";
    }

    /**
     * Sends the upgrade request off the main thread and reports in onPostExecute. A null result or
     * an unexpected status shows "命令下发失败", status -1 asks the user to check the network, and
     * status 200 is read as JSON.
     */
    private void remoteUpgrade() {
        new AsyncTask<Void, Void, CSSResult<Integer, String>>() {
            @Override
            protected CSSResult<Integer, String> doInBackground(Void... params) {
                CSSResult<Integer, String> result = HttpUtils.newInstance(getContext()).remoteUpgrade(BearApplication.deviceId);
                return result;
            }

            @Override
            protected void onPostExecute(CSSResult<Integer, String> cssResult) {
                super.onPostExecute(cssResult);
                if (cssResult == null) {
                    ToastUtil.show(getContext(), "命令下发失败");
                    return;
                }
                if (cssResult.getStatus() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(cssResult.getResp());
                        // optInt yields 0 when "state" is absent, so a reply without it shows the
                        // success toast; states other than 0 and 1 show nothing.
                        int state = jsonObject.optInt("state");
                        if (state == 0) {
                            ToastUtil.show(getContext(), "命令下发成功");
                        } else if (state == 1) {
                            ToastUtil.show(getContext(), "版本号不正确");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (cssResult.getStatus() == -1) {
                    ToastUtil.show(getContext(), R.string.check_net);
                } else {
                    ToastUtil.show(getContext(), "命令下发失败");
                }
            }
        }.execute();
    }
}
