/*
 * Hosts the app's main screen: four tab pages (track, chat/interactive, settings, more) in a
 * pager, with a bottom tab bar and a toolbar whose content changes with the current tab. Launch
 * and notification intents pass through onIntent into detalAction, which switches tabs, hands
 * location or record data to the fragments, or opens message windows and other activities.
 * Location polling is scheduled on CmdTimer with LocTimers, which is given `handler`; results land
 * in that handler on the UI thread and drive the progress dialog through the hasGetGpsLoc flag.
 * While the activity is visible, a self-rescheduling loop downloads timeline and fence messages
 * every 30 seconds. Per-device preference flags decide the red dot on the chat tab. Most methods
 * read the shared currentTab, isActivityPause and BearApplication.deviceId, so device switches
 * always re-run toolbar setup and getGpsLoc for the new id.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;
import com.zxing.view.MessageWindow;
import com.zxing.view.ModifySimCodeWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import linktop.bw.adapters.TabsAdapter;
import linktop.bw.broadcast.MainReceiver;
import linktop.bw.broadcast.NetWorkConnectionStateReceiver;
import linktop.bw.broadcast.SmsResultReceiver;
import linktop.bw.controller.PushCb;
import linktop.bw.fragment.ChatFragment;
import linktop.bw.fragment.InteractiveFragment;
import linktop.bw.fragment.MoreFragment;
import linktop.bw.fragment.RealTimeTrackFragment;
import linktop.bw.fragment.SettingFragment;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.CustomViewPager;
import linktop.bw.uis.DevicePopupWindow;
import linktop.bw.uis.ToastUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.BitmapUtil;
import utils.common.ConvertUtil;
import utils.common.DevListUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.NotifyUtils;
import utils.common.PermissionUtils;
import utils.common.SPUtils;
import utils.common.SimCodeUtil;
import utils.db.DeviceDBManager;
import utils.interfaces.OnDevInfoDownLoadLitener;
import utils.interfaces.OnResultListener;
import utils.nets.DownloadDynamicMsgUtil;
import utils.nets.GetDevIDList;
import utils.nets.HttpUtils;
import utils.nets.LtLongConnectUtil;
import utils.nets.PushManage;
import utils.objects.CmdTimer;
import utils.objects.Device;
import utils.objects.LocBean;
import utils.objects.PushMsgBRObject;
import utils.objects.TimeLineBean;
import utils.objects.loc.LocTimers;

public class MainActivity extends AppCompatActivity implements
        DevicePopupWindow.getCurrentPid, OnDevInfoDownLoadLitener,
        SmsResultReceiver.OnSmsResult, OnResultListener, DownloadDynamicMsgUtil.OnDownloadResuleListener, ChatFragment.OnChatFragmentInteractionListener {
    /**
     * Time in milliseconds of the last back press that showed the exit toast; onKeyDown compares
     * the next press against it.
     */
    private long firstTime;

    private TabsAdapter mTabsAdapter;
    /**
     * Built once in initTabsView from the id arrays below, indexed by tab position; changeTabIcon
     * swaps between the normal and pressed sets.
     */
    private VectorDrawableCompat[] mTabVectorDrawableNorArray;
    private VectorDrawableCompat[] mTabVectorDrawablePreArray;

    /**
     * Tab positions. They must match the order of addFragments, the TabsListener indices and the
     * icon arrays, because all of them are indexed by the same number.
     */
    public static final int TAB_TRACK = 0;
    public static final int TAB_INTERAC = 1;
    public static final int TAB_SETTINGS = 2;
    public static final int TAB_MORE = 3;

    /**
     * tab3 and tab4 are the views for pages 2 and 3; initTabs wires them with TabsListener(2) and
     * TabsListener(3).
     */
    private View tab0;
    private View tab1;
    private View tab3;
    private View tab4;
    private ImageView iv_tab0;
    private ImageView iv_tab1;
    private ImageView iv_tab3;
    private ImageView iv_tab4;
    /**
     * Red dot on the chat tab, shown by detalAction, showTabRedDot and showOrHideTabChatRedDot,
     * and handed to MessageWindow in showMsg.
     */
    private ImageView ivtab1Dot;
    private TextView tv_tab0;
    private TextView tv_tab1;
    private TextView tv_tab3;
    private TextView tv_tab4;

    static {
        // Runs once when the class loads, before any layout inflates, so vector drawables from
        // resources can be loaded through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Final and created with the activity, so handler code and callbacks can reach a fragment
     * before its page is attached; such calls then only reach the fragment object.
     */
    private final RealTimeTrackFragment rlTimeFragment = new RealTimeTrackFragment();
    private final ChatFragment chatFragment = new ChatFragment();
    private final SettingFragment settingFragment = new SettingFragment();
    private final MoreFragment moreFragment = new MoreFragment();

    /**
     * Pressed-state icons, in tab order; must have the same length as mTabIconNorArray, since
     * initTabsView sizes both drawable arrays from that one.
     */
    private final int[] mTabIconPreArray = new int[]{R.drawable.ic_main_tab_loc_pre,
            R.drawable.ic_main_tab_chat_pre,
            R.drawable.ic_main_tab_set_pre,
            R.drawable.ic_main_tab_more_pre};

    private final int[] mTabIconNorArray = new int[]{R.drawable.ic_main_tab_loc_nor,
            R.drawable.ic_main_tab_chat_nor,
            R.drawable.ic_main_tab_set_nor,
            R.drawable.ic_main_tab_more_nor};
    /**
     * Public so other classes can reach the pager; swiping is turned off while the track page is
     * shown.
     */
    public CustomViewPager mTabs_viewPager;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Index of the selected page. changeTabIcon reads it as the previous tab, so onTabChanged must
     * call changeTabIcon before assigning the new index.
     */
    public int currentTab = 0;
    /**
     * 30 000 ms between loop runs; the first run happens after loopTime / 3, i.e. 10 000 ms.
     */
    private static int loopTime = 30 * 1000;// 定时时间
    /**
     * Helper that owns the toolbar views; onCreate sets its context and registers the toolbar
     * before any setToolbar call.
     */
    public LQMBaseActivity base;
    private boolean isLooping;
    /**
     * Message codes handled by `handler`; addRec is posted by detalAction with a TimeLineBean as
     * obj.
     */
    private final int getLoc = -77;
    private final int addRec = -78;

    private NetWorkConnectionStateReceiver mWorkConnectionStateReceiver;
    private SmsResultReceiver mSmsResultReceiver;
    private MainReceiver mainReceiver;// 接受广播的receiver
    /**
     * True from onCreate until the first location message; while it is true,
     * setInternetConnectState does not start a second fetch on reconnect.
     */
    private boolean isFirstGetLoc;
    /**
     * Guards downLoadDevInfoDone so only one wifi-location request runs; cleared when a locMessage
     * with cmd "wifi_loc" arrives.
     */
    private boolean isWifiLoc = false;
    private ProgressDialog mProgressDialog;

    private PermissionUtils mPermissionUtils;

    /**
     * Created on the main thread as a field of the activity, so handleMessage runs on the UI
     * thread and may touch views and fragments directly.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The bean is always stored in the fragment so it can draw it later; the view is
                // redrawn now only if the fragment is resumed.
                case getLoc:
                    LocBean locBean = (LocBean) msg.obj;
                    rlTimeFragment.setmInitLocBean(locBean);
                    if (rlTimeFragment.isResumed()) {
                        rlTimeFragment.resetView(locBean);
                    }
                    // A bean whose cmd names the new-sim location command also opens the SIM code
                    // window for the current device.
                    if (PushCb.new_sim_loc.getName().equals(locBean.cmd)) {
                        ModifySimCodeWindow modifySimCodeWindow = ModifySimCodeWindow.getInstance(MainActivity.this, BearApplication.deviceId);
                        modifySimCodeWindow.showMessageWindow();
                    }
                    // Marks the result as received so the delayed check in getGpsLoc does not show
                    // the spinner; clearing isFirstGetLoc lets reconnects trigger refetches.
                    hasGetGpsLoc = true;
                    isFirstGetLoc = false;
                    dismissProgressDialog();
                    break;
                // Same value as addRec; the record goes to the track fragment's timeline view.
                case -78:
                    TimeLineBean timeLineBean = (TimeLineBean) msg.obj;
                    if (rlTimeFragment != null) {
                        rlTimeFragment.reflashREC(timeLineBean);
                    }
                    break;
                // These codes carry no bean; they still end the first-fetch state and close the
                // spinner so it cannot stay up.
                case -13:
                case -12:
                case -1:
                    hasGetGpsLoc = true;
                    isFirstGetLoc = false;
                    dismissProgressDialog();
                    break;
                // Also reached by codes 166 and 167 that onTabChanged sends, so for those the only
                // effect is closing the progress dialog.
                default:
                    dismissProgressDialog();
                    break;
            }
        }
    };

    public GeocodeSearch geocodeSearch;

    /**
     * Created once and reused; getGpsLoc passes it to every new LocTimers.
     */
    private void initGeoSearch() {
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(this);
        }
    }

    /**
     * Handles one pushed action. isRunning selects how the "data" extra is read and whether to
     * show an in-app window or navigate; onIntent always passes false. ontabNeedChangeIterFrag is
     * passed negated to the tabs adapter before switching to the chat tab.
     */
    public void detalAction(Intent intent, String action, boolean isRunning, boolean ontabNeedChangeIterFrag) {
        // When opened from a notification, the track toolbar is rebuilt for the current device,
        // except for record messages.
        if (!isRunning) {
            changeTabandTittle(action);
        }
        switch (action) {
            case "locMessage":
                // isNeededStopAnim clears the flag set by neededStopAnim, so only the first action
                // after a device switch hides the running animation here.
                if (isNeededStopAnim()) {
                    if (rlTimeFragment != null) {
                        rlTimeFragment.hide();
                        RealTimeTrackFragment.isStartCmd = false;
                    }
                }
                LocBean extras = null;
                if (isRunning) {
                    extras = (LocBean) intent.getSerializableExtra("data");
                } else {
                    extras = (LocBean) intent.getExtras().getSerializable("data");
                }
                // Defaults to "" because a switch on a null String throws NullPointerException; a
                // missing bean or cmd then matches no case.
                String action1 = "";
                if (extras != null && extras.getCmd() != null) {
                    action1 = extras.getCmd();
                }
                // The progress dialog is dismissed only when the fragment is resumed and has
                // redrawn; otherwise it stays until the handler or a later call closes it.
                if (rlTimeFragment != null) {
                    hasGetGpsLoc = true;
                    rlTimeFragment.setmInitLocBean(extras);
                    if (rlTimeFragment.isResumed()) {
                        rlTimeFragment.resetView(extras);
                        dismissProgressDialog();
                    }
                }
                switch (action1) {
                    // Clearing the guard lets the next downLoadDevInfoDone start another
                    // wifi-location request.
                    case "wifi_loc":
                        isWifiLoc = false;
                        LogUtils.e("wifi_loc", "wifi loc finish");
                        break;
                    case "normal_loc":
                        if (rlTimeFragment != null) {
                            rlTimeFragment.hide();
                            RealTimeTrackFragment.isStartCmd = false;
                        }
                        break;
                    // An urgent result ends the command animation only on the notification path
                    // with the flag set; in other cases the animation keeps running.
                    case "urgent_loc":
                        if (rlTimeFragment != null && ontabNeedChangeIterFrag && !isRunning) {
                            rlTimeFragment.hide();
                            RealTimeTrackFragment.isStartCmd = false;
                        }
                        break;
                }
                break;
            case "listenerMsg":
                if (isNeededStopAnim()) {
                    if (rlTimeFragment != null) {
                        rlTimeFragment.hide();
                        RealTimeTrackFragment.isStartCmd = false;
                    }
                }
                // Listen messages always end the track animation, whether or not a device switch
                // was flagged.
                if (rlTimeFragment != null) {
                    rlTimeFragment.hide();
                    RealTimeTrackFragment.isStartCmd = false;
                }
                // From a notification the chat tab is opened; in the running app the record is
                // posted to the handler, which hands it to reflashREC on the UI thread.
                if (!isRunning) {
                    mTabsAdapter.setOntabNeedChangeIterFrag(!ontabNeedChangeIterFrag);
                    changeCurrentTab(TAB_INTERAC);
                } else {
                    TimeLineBean timeLineBean = (TimeLineBean) intent.getSerializableExtra("data");
                    if (timeLineBean != null) {
                        Message message = new Message();
                        message.what = addRec;
                        message.obj = timeLineBean;
                        handler.sendMessage(message);
                    }
                }
                break;
            // Running: play the notification sound and show a style-1 window. From a notification:
            // open the map screen directly with the bean's coordinates, radius, source and time.
            case "systemMsg":
                if (isRunning) {
                    NotifyUtils.notify(getBaseContext());
                    showSys3user(intent, isRunning);
                } else {
                    Bundle bundle = intent.getExtras();
                    LocBean locationBean = (LocBean) bundle.getSerializable("data");
                    String title = bundle.getString("title");
                    String msg = bundle.getString("des");
                    Intent mapIntent = new Intent(this, LogsSysMapsActivity.class);
                    mapIntent.putExtra("lat", locationBean.getLatitude());
                    mapIntent.putExtra("lng", locationBean.getLongitude());
                    mapIntent.putExtra("radius", locationBean.getRange());
                    mapIntent.putExtra("from", locationBean.getFrom());
                    mapIntent.putExtra("time", locationBean.getTimestamp());
                    mapIntent.putExtra("title", title);
                    mapIntent.putExtra("message", msg);
                    startActivity(mapIntent);
                }
                break;
            case "recordMessage":
                if (isNeededStopAnim()) {
                    if (rlTimeFragment != null) {
                        rlTimeFragment.hide();
                        RealTimeTrackFragment.isStartCmd = false;
                    }
                }
                // Nothing is marked when the chat tab is already showing; the notification sound
                // plays in every case.
                if (currentTab != TAB_INTERAC) {
                    ivtab1Dot.setVisibility(View.VISIBLE);
                    if (isRunning) {
                        showMsg(intent, isRunning);
                    } else {
                        mTabsAdapter.setOntabNeedChangeIterFrag(!ontabNeedChangeIterFrag);
                        changeCurrentTab(TAB_INTERAC);
                        initInteractiveToolBar(BearApplication.deviceId);
                    }
                }
                NotifyUtils.notify(getBaseContext());
                break;
            // Only feedback for the current device marks the dot, and only when the chat tab is
            // not on screen.
            case "action_msg_feedback":
                String pid = intent.getStringExtra("pid");
                if (pid.equals(BearApplication.deviceId) && currentTab != TAB_INTERAC) {
                    ivtab1Dot.setVisibility(View.VISIBLE);
                    NotifyUtils.notify(getBaseContext());
                }
                break;
            case "refresh_or_stop_record":
                stopRecord(false);
                break;
            // FLAG_ACTIVITY_SINGLE_TOP reuses a PackActivity already on top of the task instead of
            // stacking a second one.
            case "goto_PackAty":
                Intent i = new Intent(this, PackActivity.class);
                i.putExtra("type", "Query");
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
        }
    }

    /**
     * Builds the in-app window for a system message. The window's "look" action receives the
     * location fields, so the bean in "data" must be present.
     */
    private void showSys3user(Intent intent, boolean isRunning) {
        LocBean locationBean = (LocBean) intent.getSerializableExtra("data");
        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("des");
        MessageWindow messageWindow = new MessageWindow(this);
        messageWindow.setWindowStyle(1);
        messageWindow.setLookClickListenner(locationBean.getLatitude(), locationBean.getLongitude(),
                locationBean.getRange(), locationBean.getTimestamp(), title, msg, locationBean.from);
        // Timestamps are in seconds: a zero value falls back to the current millis divided by
        // 1000, e.g. 1 700 000 000 000 ms becomes 1 700 000 000.
        long ts = locationBean.getTimestamp();
        String time = "";
        if (ts == 0) {
            time = ConvertUtil.convertToTime(System.currentTimeMillis() / 1000);
        } else {
            time = ConvertUtil.convertToTime(ts);
        }
        messageWindow.showMessageWindow(title, time, msg);
    }

    /**
     * Builds the record alert. hello_record and sos_record get a text naming the child (SOS also
     * switches the window to its SOS look); any other cmd leaves the text empty. The file name and
     * token let the window play the record, and the dot view is passed along.
     */
    private void showMsg(Intent intent, boolean isRunning) {
        PushMsgBRObject pushMsg = null;
        if (isRunning) {
            pushMsg = (PushMsgBRObject) intent.getSerializableExtra("data");
        } else {
            pushMsg = (PushMsgBRObject) intent.getExtras().getSerializable(
                    "data");
        }
        String cmd = pushMsg.getCmd();
        String pid = pushMsg.getPid();
        BearApplication app = BearApplication.getInstance();
        String nameOfkid = app.getNameOfkid(pid);

        MessageWindow mMessageWindow = new MessageWindow(this);
        long ts = pushMsg.getTs();
        String time = "";
        String msg = "";
        mMessageWindow.setWindowStyle(0);
        if (ts == 0) {
            time = ConvertUtil.convertToTime(System.currentTimeMillis() / 1000);
        } else {
            time = ConvertUtil.convertToTime(ts);
        }
        // Same seconds rule as in showSys3user: zero means now.
        if ("hello_record".equals(cmd)) {// 发来一段最新录音
            msg = "您的" + nameOfkid + "发来一段最新录音。";
        } else if ("sos_record".equals(cmd)) {
            msg = "您的" + nameOfkid + "发来紧急求救录音。";
            mMessageWindow.showSOS();
        }

        mMessageWindow.setRecordListenner(pushMsg.getFn(), pushMsg.getToken(), ivtab1Dot);
        mMessageWindow.showMessageWindow("录音提醒", time, msg);
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the toolbar and tabs are built before onIntent, because detalAction uses
        // mTabsAdapter, ivtab1Dot and the toolbar helper.
        super.onCreate(savedInstanceState);
        // The helper is created before setContentView but only gets its context and toolbar
        // afterwards; setToolbar calls must come after findAndRegisterView.
        base = new LQMBaseActivity();
        setContentView(R.layout.layout_main);
        base.mContext = this;
        Toolbar toolbar = findViewById(R.id._toolbar1);
        base.findAndRegisterView(toolbar);
        initGeoSearch();
        // Registering in the application's list lets finishActivities, called on the second back
        // press, close this screen.
        BearApplication.getInstance().activities.add(this);
        findViewById(R.id.ll_main);
        SimCodeUtil.instance().modifyApplicationSimCode();
        // Builds views, fragment list and pager, then selects the track tab and draws its toolbar.
        setTabsVPager();
        DevListUtil.getInstance().setOnDownDevInfoDoneLitener(this);
        isFirstGetLoc = true;
        checkDevList();
        // First location run after 1000 ms; the spinner may appear 1500 ms after scheduling if no
        // result has come back by then.
        getGpsLoc(1000, true);
        initReciever();
        // true is forwarded to detalAction as ontabNeedChangeIterFrag; onNewIntent passes false.
        onIntent(getIntent(), true);
        PushManage pushManage = new PushManage();
        // Binds the push registration id of this install to the account; JPush may return an empty
        // id before it has registered.
        pushManage.executeBindPush(this, JPushInterface.getRegistrationID(this));
        LtLongConnectUtil.getInstance().connect();
        // 申请权限
        mPermissionUtils = new PermissionUtils();
    }

    /**
     * Each receiver registered here is unregistered in onDestroy through unregisterReceivers.
     */
    private void initReciever() {
        mainReceiver = new MainReceiver(this);
        IntentFilter filter = mainReceiver.getIntentFilter();
        registerReceiver(mainReceiver, filter);

        mSmsResultReceiver = new SmsResultReceiver();
        IntentFilter intentFilter = mSmsResultReceiver.getIntentFilter();
        mSmsResultReceiver.setOnSendSmsResultListener(this);
        registerReceiver(mSmsResultReceiver, intentFilter);

        mWorkConnectionStateReceiver = new NetWorkConnectionStateReceiver(this);
        registerReceiver(mWorkConnectionStateReceiver, mWorkConnectionStateReceiver.getIntentFilter());
    }

    /**
     * Only when no device ids are cached: refresh the list and fetch ids, with this activity
     * passed as the listener for the result.
     */
    private void checkDevList() {
        if (DevListUtil.getInstance().pidList.isEmpty()) {
            DevListUtil.getInstance().refresh(getBaseContext(), true);
            new GetDevIDList(getBaseContext(), this, true).execute();
        }
    }

    /**
     * @param intent
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Runs the same routing as onCreate with false for the tab flag; the geocoder is created
        // again only if it was not created before.
        super.onNewIntent(intent);
        initGeoSearch();
        onIntent(intent, false);
    }

    /**
     * Reads the notify and foreground flags and the target pid, then records whether the pid names
     * another device so the next action can end the track animation.
     */
    private void onIntent(Intent intent, boolean ontabNeedChangeIterFrag) {
        boolean isNotifyView = intent.getBooleanExtra("notify", false);
        boolean isForeground = intent.getBooleanExtra("isForeground", false);
        String pid = intent.getStringExtra("pid");
        neededStopAnim(pid);
        // A foreground intent without a pid returns before any notification handling.
        if (isForeground) {
            if (TextUtils.isEmpty(pid)) {
                return;
            }
            BearApplication.getInstance().setCurrentDevice(pid);
            initInteractiveToolBar(pid);
        }
        if (isNotifyView) {
            String action = intent.getAction();
            // A notification for another watch switches the current device first and reschedules
            // polling after 10 ms without a spinner.
            if (!TextUtils.isEmpty(pid) && !BearApplication.deviceId.equals(pid)) {
                BearApplication.getInstance().setCurrentDevice(pid);
                getGpsLoc(10, false);
            }
            detalAction(intent, action, false, ontabNeedChangeIterFrag);
        }
    }

    /**
     * Set by neededStopAnim, read and cleared by isNeededStopAnim.
     */
    private boolean needstopAnimOfRlt;

    /**
     * True when the intent names a pid other than the current device (a switch); a null pid is none.
     */
    private void neededStopAnim(String pid) {
        needstopAnimOfRlt = pid != null && !pid.equals(BearApplication.deviceId);
    }

    /**
     * Read-and-clear: the first call after a switch returns true, later calls return false until
     * the next intent.
     */
    private boolean isNeededStopAnim() {
        boolean b = needstopAnimOfRlt;
        needstopAnimOfRlt = false;
        return b;
    }

    /**
     * The pager must be found before initTabs, which builds the adapter on it and on the fragment
     * list filled by addFragments.
     */
    private void setTabsVPager() {
        initTabsView();
        addFragments();
        mTabs_viewPager = this.findViewById(R.id.tabs_viewPager);
        initTabs();
    }

    /**
     * 申请常规权限（浮窗权限）
     *
     * @param paramContext
     */
    private static void applyCommonPermission(Context paramContext) {
        try {
            Class clazz = Settings.class;
            // The intent action is read from the Settings constant by reflection; any exception,
            // such as the field not existing, ends in a toast telling the user to open the setting
            // by hand.
            Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
            Intent intent = new Intent(field.get(null).toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + paramContext.getPackageName()));
            paramContext.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(paramContext, "进入设置页面失败，请手动设置", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each icon is inflated as a VectorDrawableCompat with the current theme, so the pressed and
     * normal sets are built once and reused by changeTabIcon.
     */
    private void initTabsView() {
        tab0 = findViewById(R.id.tab0);
        tab1 = findViewById(R.id.tab1);
        tab3 = findViewById(R.id.tab3);
        tab4 = findViewById(R.id.tab4);
        iv_tab0 = findViewById(R.id.iv_tab0_icon);
        iv_tab1 = findViewById(R.id.iv_tab1_icon);
        iv_tab3 = findViewById(R.id.iv_tab3_icon);
        iv_tab4 = findViewById(R.id.iv_tab4_icon);
        tv_tab0 = findViewById(R.id.tv_tab0_name);
        tv_tab1 = findViewById(R.id.tv_tab1_name);
        tv_tab3 = findViewById(R.id.tv_tab3_name);
        tv_tab4 = findViewById(R.id.tv_tab4_name);
        ivtab1Dot = findViewById(R.id.iv_tab1_dot);
        mTabVectorDrawableNorArray = new VectorDrawableCompat[mTabIconNorArray.length];
        mTabVectorDrawablePreArray = new VectorDrawableCompat[mTabIconNorArray.length];
        for (int i = 0; i < mTabIconNorArray.length; i++) {
            mTabVectorDrawableNorArray[i] = VectorDrawableCompat.create(getResources(),
                    mTabIconNorArray[i], getTheme());
            mTabVectorDrawablePreArray[i] = VectorDrawableCompat.create(getResources(),
                    mTabIconPreArray[i], getTheme());
        }
    }

    /**
     * Insertion order defines each page's index; keep it in step with the TAB_ constants.
     */
    private void addFragments() {
        fragments.add(rlTimeFragment);
        fragments.add(chatFragment);
        fragments.add(settingFragment);
        fragments.add(moreFragment);
    }

    /**
     * Click handler for one bottom tab; it holds the page index it switches to.
     */
    private class TabsListener implements View.OnClickListener {
        private int index = 0;

        public TabsListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // The adapter flag is set to true before the switch; the track page disables swiping
            // and the other pages allow it.
            mTabsAdapter.setOntabNeedChangeIterFrag(true);
            mTabs_viewPager.setCurrentItem(index, false);
            if (index == TAB_TRACK) {
                mTabs_viewPager.setCanScroll(false);
            } else {
                mTabs_viewPager.setCanScroll(true);
            }
        }
    }

    /**
     * tab3 and tab4 map to pages 2 and 3.
     */
    private void initTabs() {
        tab0.setOnClickListener(new TabsListener(0));
        tab1.setOnClickListener(new TabsListener(1));
        tab3.setOnClickListener(new TabsListener(2));
        tab4.setOnClickListener(new TabsListener(3));
        mTabsAdapter = new TabsAdapter(this,
                mTabs_viewPager, fragments);
        mTabs_viewPager.setPageMargin(12);
        mTabs_viewPager.setAdapter(mTabsAdapter);
        // Selects the track page first, then draws its toolbar for the current device.
        changeCurrentTab(TAB_TRACK);
        initTrackToolBar(BearApplication.deviceId);
        mTabs_viewPager.setOffscreenPageLimit(5);
    }

    /**
     * Only the track toolbar is rebuilt; record messages keep the current toolbar because they
     * move to the chat tab.
     */
    private void changeTabandTittle(String action) {
        if (!"recordMessage".equals(action)) {
            initTrackToolBar(BearApplication.deviceId);
        }
    }

    @Override
    protected void onStart() {
        // Clears the pause flag so dialogs and record stopping work again; the long-connect check
        // then runs in the background on every start.
        super.onStart();
        isActivityPause = false;
        //如果message没有消息数字显示为0
        isDeviceCanLongConnect();
        // The launcher badge is reset to 0 only when a count is pending and the launcher supports
        // badges.
        if (BearApplication.badgeCount != 0 && ShortcutBadger.isBadgeCounterSupported(this)) {
            BearApplication.badgeCount = 0;
            ShortcutBadger.applyCount(this, BearApplication.badgeCount);
        }
    }

    @Override
    protected void onResume() {
        // Refreshes tips and the chat dot, and restarts the message loop if a pause ended it.
        super.onResume();
        isActivityPause = false;
        if (rlTimeFragment != null) {
            rlTimeFragment.isShowOrHideTips();
        }
        showOrHideTabChatRedDot();
        looping();

        // Permissions are checked only on the first resume; the flag stays false afterwards.
        if (isNeedCheck) {
            mPermissionUtils.checkPermissions(MainActivity.this);
            isNeedCheck = false;
        }
    }

    // 是否检测权限
    public boolean isNeedCheck = true;

    /**
     * 请求权限结果，对应于 {@link Activity#requestPermissions(String[], int)}
     *
     * @param requestCode  Activity 中的分类码
     * @param permissions  不同的权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Single-thread executor created on the first onStart and reused, so checks from repeated
     * starts run one after another.
     */
    private ExecutorService pool;

    /**
     * For each device whose stored mode is -1 (unknown), asks the server once. The answer is
     * stored per device as 2 or 3; every failure stores -1 again, so that device is retried on the
     * next onStart.
     */
    private void isDeviceCanLongConnect() {
        if (pool == null) {
            pool = Executors.newSingleThreadExecutor();
        }
        // Runs off the main thread because HttpUtils is called synchronously inside the loop.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> pidList = DevListUtil.getInstance().pidList;
                if (pidList != null && pidList.size() > 0) {
                    for (int i = 0; i < pidList.size(); i++) {
                        String pid = pidList.get(i);
                        int canDevMode = SPUtils.getCanDevMode(getApplicationContext(), pid);
                        if (canDevMode == -1) {
                            doGetDevStaetOfLongc(pid);
                        }
                    }
                }
            }

            private void doGetDevStaetOfLongc(String pid) {
                // Blocking request on the pool thread; status and response body come back together
                // in the result.
                CSSResult<Integer, String> nSMode = HttpUtils.newInstance(getApplicationContext()).setNorSMode(pid, 1, 1);
                String resp = nSMode.getResp();
                Integer status = nSMode.getStatus();
                LogUtils.wtf("doGetDevStaetOfLongc",resp+":::::"+status);
                // Only status 200 with a non-empty JSON body is parsed. optInt returns 0 when
                // "state" is missing, so a body without it is stored as 3, the same as state 0.
                if (200 == status) {
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            int state = jsonObject.optInt("state");
                            //不支持长连接
                            if (state == 1) {
                                SPUtils.storeCanDevMode(getApplicationContext(), pid, 2);
                            } else if (state == 0) {
                                //支持长连接
                                SPUtils.storeCanDevMode(getApplicationContext(), pid, 3);
                            } else {
                                SPUtils.storeCanDevMode(getApplicationContext(), pid, -1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SPUtils.storeCanDevMode(getApplicationContext(), pid, -1);
                        }
                    } else {
                        SPUtils.storeCanDevMode(getApplicationContext(), pid, -1);
                    }
                } else {
                    SPUtils.storeCanDevMode(getApplicationContext(), pid, -1);
                }
            }
        });
    }

    /**
     * Replaces any running poll with a new one for the current device: first run after `time` ms,
     * then every 10 × 60 × 1000 = 600 000 ms. 1500 ms later, if no result has arrived, on the
     * track tab and with the flag set, a spinner is shown.
     */
    private void getGpsLoc(int time, final boolean isshowProgressDialog) {
        try {
            // A failure from cancel is ignored so scheduling still goes ahead.
            CmdTimer.getInstanse().cancel();
        } catch (Exception e) {
        }

        // LocTimers takes deviceId as it is now, so every device switch must call getGpsLoc again;
        // changeCurrentPid, onIntent and onResult do so.
        LocTimers locTimers = new LocTimers(this, handler,
                BearApplication.deviceId, geocodeSearch);
        CmdTimer.getInstanse().schedule(locTimers, time, 10 * 60 * 1000);
        // If a result already arrived, the flag is only reset to false for the next poll and no
        // spinner is shown. Example: getGpsLoc(1000, true) with a result at 1200 ms shows nothing.
        if (handler != null) {
            handler.postDelayed(() -> {
                if (hasGetGpsLoc) {
                    hasGetGpsLoc = false;
                } else if (currentTab == 0 && isshowProgressDialog) {
                    showProgressDialog("获取手表位置中...", false);
                }
            }, 1500);
        }

    }

    /**
     * Paints the tab in currentTab as normal, then the tab at currentTabIndex as pressed. Called
     * with currentTab itself, the same tab ends up pressed.
     */
    private void changeTabIcon(int currentTabIndex) {
        // Deliberately uses the field (the tab being left), not the argument.
        switch (currentTab) {
            case 0:
                iv_tab0.setImageDrawable(mTabVectorDrawableNorArray[0]);
                tv_tab0.setTextColor(getResources().getColor(R.color.color_tab_text_nor));
                break;
            case 1:
                iv_tab1.setImageDrawable(mTabVectorDrawableNorArray[1]);
                tv_tab1.setTextColor(getResources().getColor(R.color.color_tab_text_nor));
                break;
            case 2:
                iv_tab3.setImageDrawable(mTabVectorDrawableNorArray[2]);
                tv_tab3.setTextColor(getResources().getColor(R.color.color_tab_text_nor));
                break;
            case 3:
                iv_tab4.setImageDrawable(mTabVectorDrawableNorArray[3]);
                tv_tab4.setTextColor(getResources().getColor(R.color.color_tab_text_nor));
                break;
        }
        switch (currentTabIndex) {
            case 0:
                iv_tab0.setImageDrawable(mTabVectorDrawablePreArray[0]);
                tv_tab0.setTextColor(getResources().getColor(R.color.color_tab_text_pre));
                break;
            case 1:
                iv_tab1.setImageDrawable(mTabVectorDrawablePreArray[1]);
                tv_tab1.setTextColor(getResources().getColor(R.color.color_tab_text_pre));
                break;
            case 2:
                iv_tab3.setImageDrawable(mTabVectorDrawablePreArray[2]);
                tv_tab3.setTextColor(getResources().getColor(R.color.color_tab_text_pre));
                break;
            case 3:
                iv_tab4.setImageDrawable(mTabVectorDrawablePreArray[3]);
                tv_tab4.setTextColor(getResources().getColor(R.color.color_tab_text_pre));
                break;
        }
        hideTabRedDot(currentTabIndex);
    }

    private void hideTabRedDot(int currentTabIndex) {
        switch (currentTabIndex) {
            case TAB_TRACK:
                break;
            case TAB_INTERAC:
                break;
            case TAB_SETTINGS:
                break;
            case TAB_MORE:
                break;
        }
    }

    /**
     * Runs when the page changes. Icons are updated before currentTab is overwritten, and the
     * keyboard is hidden on every change.
     */
    public void onTabChanged(int index, boolean ontabNeedChangeIterFrag) {
        changeTabIcon(index);
        currentTab = index;
        KeyBoardUtils.hideKeybord(this);
        // Swiping is enabled for every page and then turned off again for the track page.
        mTabs_viewPager.setCanScroll(true);
        if (currentTab == TAB_TRACK) {
            initTrackToolBar(BearApplication.deviceId);
            base.isModeInCall(false);
            mTabs_viewPager.setCanScroll(false);
        } else if (currentTab == TAB_INTERAC) {
            initInteractiveToolBar(BearApplication.deviceId);
            // 166 and 167 fall to the handler's default case, which only closes the progress
            // dialog.
            handler.sendEmptyMessage(166);
            isActivityPause = false;
            // Opened from a notification in onCreate, the pages are not attached yet; the fragment's own onResume follows.
            if (chatFragment.isAdded()) chatFragment.onResume();// 重要
        } else if (currentTab == TAB_SETTINGS) {
            initSettingsToolBar();
            base.isModeInCall(false);
            settingFragment.updateBabyInfo(true, null);
        }
        else if (currentTab == TAB_MORE) {
            initMoreToolBar();
            base.isModeInCall(false);
        }
        if (currentTab != 1) {
            handler.sendEmptyMessage(167);
        }
        // Record playback on the track page stops on every tab change unless the activity is
        // paused.
        stopRecord(true);
    }

    /**
     * Stops the track fragment's record playback only while the activity is not paused; the
     * argument does not change the outcome.
     */
    private void stopRecord(boolean isTabchanged) {
        if (!isActivityPause) {
            rlTimeFragment.stopPlayRecord();
        }
    }

    /**
     * Builds the track toolbar. Name and portrait come from the cached device map. An empty id or
     * a device not in the map keeps the default name and a null icon.
     */
    private void initTrackToolBar(String deviceId) {
        final HashMap<String, Device> deviceMap = DevListUtil.getInstance().deviceMap;
        String nameOfKid = getString(R.string.name_of_kid_default);
        Drawable icon = null;
        // A null nameOfKid also falls back to the default, because "".equals(null) is false and
        // the second test catches it.
        if (!"".equals(deviceId)) {
            Device device = deviceMap.get(deviceId);
            if (device != null) {
                nameOfKid = device.getNameOfKid();
                if ("".equals(nameOfKid) || nameOfKid == null) {
                    nameOfKid = getString(R.string.name_of_kid_default);
                }
                // A saved portrait on external storage wins; without one a default picture is
                // chosen by sex.
                Bitmap bitmapFromSdCard = BitmapUtil.getBitmapFromSdCard(deviceId);
                if (bitmapFromSdCard == null) {// 无效图片或没有图片
                    String sex = device.getSex();
                    // Empty, the literal "null" and the boy string all select the boy picture (1);
                    // any other value selects the girl picture (0).
                    int sexIndex = "null".equals(sex) || TextUtils.isEmpty(sex) || getString(R.string.boy).equals(sex) ? 1 : 0;// boy:1
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        icon = getResources().getDrawable(sexIndex == 0 ? R.drawable.ic_portrait_default_girl
                                : R.drawable.ic_portrait_default_boy, getTheme());
                    } else {
                        icon = getResources().getDrawable(sexIndex == 0 ? R.drawable.ic_portrait_default_girl
                                : R.drawable.ic_portrait_default_boy);
                    }
                } else {
                    icon = new BitmapDrawable(getResources(), bitmapFromSdCard);
                }
            }
        }
        // Left opens the device picker anchored to the toolbar anchor view; right opens the
        // history screen.
        base.setToolbar(LQMBaseActivity.TOOL_CENTER, 0, getString(R.string.loc), null, this);
        base.setLeftWithPortrait(R.drawable.icon_device_list, nameOfKid, icon,
                view -> showChangeDevicePopWindow(base.viewToolAnchor));
        base.setRight(R.drawable.ic_trajectory, R.drawable.ic_trajectory_nor, "", view -> {
            Intent mIntent = new Intent(this, HistoryActivity.class);
            startActivity(mIntent);
        });
    }

    /**
     * Clears the left and right toolbar slots and sets the chat title; the id argument does not
     * change the result.
     */
    private void initInteractiveToolBar(String deviceId) {
        base.setToolbar(LQMBaseActivity.TOOL_LEFT, 0, "", null, this);
        base.setToolbar(LQMBaseActivity.TOOL_CENTER, 0, getString(R.string.interactive), null, this);
        base.setToolbar(LQMBaseActivity.TOOL_RIGHT, 0, "", null, this);
    }

    private void initMoreToolBar() {
        base.setToolbar(LQMBaseActivity.TOOL_LEFT, 0, "", null, this);
        base.setToolbar(LQMBaseActivity.TOOL_CENTER, 0, getString(R.string.more), null, this);
        base.setToolbar(LQMBaseActivity.TOOL_RIGHT, 0, "", null, this);
    }

    private void initSettingsToolBar() {
        base.setToolbar(LQMBaseActivity.TOOL_LEFT, 0, "", null, this);
        base.setToolbar(LQMBaseActivity.TOOL_CENTER, 0, getString(R.string.menu_settings), null, this);
        base.setToolbar(LQMBaseActivity.TOOL_RIGHT, 0, "", null, this);
    }

    /**
     * Separate from `handler` and used only by looping, so loop runs and location messages do not
     * share codes.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set by location results and consumed by the delayed check in getGpsLoc.
     */
    private boolean hasGetGpsLoc;
    /**
     * True from onPause until onStart or onResume; the loop also clears it when it stops on a
     * pause.
     */
    private boolean isActivityPause;

    /**
     * Starts at most one delayed chain: the first run after 10 s, then every 30 s, until a run
     * sees the activity paused.
     */
    public void looping() {
        // onResume calls this every time, so the flag keeps a second chain from starting while one
        // is already pending.
        if (isLooping) {
            return;
        }
        LogUtils.wtf("looping*****", "isLooping start");
        isLooping = true;
        //looping start once
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A pause ends the loop. Both flags are reset so the next looping() call, from
                // onResume, can start a new one. A run still pending when the activity resumes
                // keeps going, because onResume has already cleared isActivityPause.
                if (isActivityPause) {
                    LogUtils.e("***********looping",
                            "looping stop, activity pause|");
                    isActivityPause = false;
                    isLooping = false;
                    return;
                }
                if (!isLooping) {
                    LogUtils.e("***********looping", "looping stop");
                    return;
                }
                LogUtils.e("looping***********", "looping one time");
                // Each run builds new downloaders for the device current at that moment, with this
                // activity as the result listener.
                new DownloadDynamicMsgUtil(MainActivity.this, BearApplication.deviceId,
                        MainActivity.this).downloadTimeLineMessage();// 同步记录动态，历史记录
                new DownloadDynamicMsgUtil(MainActivity.this, BearApplication.deviceId,
                        MainActivity.this).downloadSzEventMessage();// 同步电子栅栏事件，历史记录

                // Reschedules the same Runnable, keeping the 30 s period until a pause stops it.
                mHandler.postDelayed(this, loopTime);
            }
        }, loopTime / 3);
    }

    /**
     * Selection in the popup comes back through changeCurrentPid, because this activity is
     * registered as its callback.
     */
    private void showChangeDevicePopWindow(View v) {
        DevicePopupWindow popWindow = new DevicePopupWindow(this,
                DevListUtil.getInstance().pidList, DevListUtil.getInstance().deviceMap);
        popWindow.setOnGetCurrentPid(this);
        popWindow.windowShow(v);
    }

    /**
     * onStop cancelled the timer, so polling is rescheduled after 1000 ms without a spinner.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getGpsLoc(1000, false);
    }

    @Override
    protected void onPause() {
        // From now on the loop stops at its next run, showProgressDialog does nothing and
        // stopRecord is skipped.
        super.onPause();
        isActivityPause = true;
    }

    @Override
    protected void onStop() {
        // Stops location polling while the screen is not visible; onRestart schedules it again.
        super.onStop();
        CmdTimer.getInstanse().cancel();
    }

    @Override
    protected void onDestroy() {
        // Work is done before super.onDestroy so timers, receivers and dialogs are released while
        // the activity is still valid.
        isActivityPause = true;
        CmdTimer.getInstanse().cancel();
        // Broadcasts "window_close" to any receiver registered for that action.
        sendBroadcast(new Intent("window_close"));
        unregisterReceivers();// 反注册
        if (rlTimeFragment != null) {
            rlTimeFragment.stopLocation();
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Null checks cover receivers never created; each one registered in initReciever is
     * unregistered once here.
     */
    private void unregisterReceivers() {
        if (mainReceiver != null) {
            unregisterReceiver(mainReceiver);
        }
        if (mSmsResultReceiver != null) {
            unregisterReceiver(mSmsResultReceiver);
        }
        if (mWorkConnectionStateReceiver != null) {
            unregisterReceiver(mWorkConnectionStateReceiver);
        }
    }

    /**
     * Back must be pressed twice within 2000 ms to exit. Example: a press at 10 000 ms shows the
     * toast; a second at 11 500 ms (1 500 apart) cancels every notification and finishes all
     * registered activities.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // firstTime starts at 0, so the first press always exceeds 2000 and only shows the
            // toast.
            if (secondTime - firstTime > 2000) {
                ToastUtil.show(this, "再按一次退出");
                firstTime = secondTime;
                return true;
            } else {
                try {
                    NotificationManager nm = (NotificationManager) this
                            .getSystemService(NOTIFICATION_SERVICE);
                    nm.cancelAll();// 取消通知栏
                } catch (Exception e) {
                }
                BearApplication app = BearApplication.getInstance();
                app.finishActivities();// 退出
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by the device picker. A switch is refused while the watch runs a command, and
     * choosing the current device does nothing.
     */
    @Override
    public void changeCurrentPid(String pid) {
        // Otherwise sets the new device, refreshes views, and reschedules polling after 10 ms with
        // the spinner allowed.
        if (RealTimeTrackFragment.isStartCmd()) {
            ToastUtil.show(this, "手表正在执行命令,请稍候切换");
            return;
        }
        if (BearApplication.deviceId.equals(pid)) {
            return;
        }
        BearApplication.getInstance().setCurrentDevice(pid);
        changeMainInfo(pid);
        getGpsLoc(10, true);

    }

    /**
     * Refreshes the toolbar of the visible tab for the new device, then resets the track page:
     * markers, location, and call button.
     */
    private void changeMainInfo(String pid) {
        if (currentTab == TAB_INTERAC) {
            initInteractiveToolBar(pid);
            // onResume is called directly so the chat page reloads for the new device without a
            // lifecycle change.
            chatFragment.onResume();
        }
        if (currentTab == TAB_TRACK) {
            initTrackToolBar(pid);
        }
        if (rlTimeFragment != null) {
            rlTimeFragment.cleanMarker();
            rlTimeFragment.stopLocation();
            rlTimeFragment.initLoaction(false);
            rlTimeFragment.initCallButton();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 20 from any started activity refreshes the main views for the current
        // device.
        if (resultCode == 20) {
            changeMainInfo(BearApplication.deviceId);
        }
    }

    /**
     * Toolbars are rebuilt on the UI thread, directly or through runOnUiThread, because this
     * callback may arrive from another thread. Afterwards a single wifi-location request is
     * started.
     */
    @Override
    public void downLoadDevInfoDone(String id) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (currentTab == TAB_INTERAC) {
                initInteractiveToolBar(BearApplication.deviceId);
            }
            if (currentTab == TAB_TRACK) {
                initTrackToolBar(BearApplication.deviceId);
            }
        } else {
            runOnUiThread(() -> {
                if (currentTab == TAB_INTERAC) {
                    initInteractiveToolBar(BearApplication.deviceId);
                }
                if (currentTab == TAB_TRACK) {
                    initTrackToolBar(BearApplication.deviceId);
                }
            });
        }

        // While a wifi request is outstanding, further calls only refresh the toolbar.
        if (isWifiLoc) {
            return;
        }

        isWifiLoc = true;
        // The request runs in doInBackground; onPostExecute runs on the main thread and shows the
        // toast whether the call returned true or false.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                CSSResult<Integer, String> wifiLoc = HttpUtils.newInstance(getApplicationContext()).getWifiLoc(BearApplication.deviceId);
                if (wifiLoc != null && wifiLoc.getStatus() == 200) {
                    return true;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                ToastUtil.show(getApplicationContext(), "获取设备最新位置信息...");
                super.onPostExecute(aBoolean);
            }
        }.execute();
    }

    /**
     * Flags are stored per device id, so the dot follows the current device; the chat menu is then
     * updated for the new content.
     */
    @Override
    public void onHasNewMessage() {
        // 基于本地数据来确定tab上的小点
        SPUtils.put(this, BearApplication.deviceId, "key_has_unread_dynamic_msg", true);
        showOrHideTabChatRedDot();
        if (chatFragment != null) {
            chatFragment.upgradeItemMenu();
        }
    }

    @Override
    public void hasNewChatAloneMessage() {
        SPUtils.put(this, BearApplication.deviceId, "key_has_unread_chat_alone_msg", true);
        showOrHideTabChatRedDot();
    }

    @Override
    public void hasNewChatGroupMessage() {
        SPUtils.put(this, BearApplication.deviceId, "key_has_unread_chat_group_msg", true);
        showOrHideTabChatRedDot();
    }

    /**
     * Only the chat tab has a dot; other indexes do nothing.
     */
    public void showTabRedDot(int index) {
        switch (index) {
            case TAB_INTERAC:
                ivtab1Dot.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The dot is shown when any of the three per-device unread flags is set and hidden when none
     * is; a missing key counts as false.
     */
    private void showOrHideTabChatRedDot() {
        boolean hasUnreadDynamicMsg = (boolean) SPUtils.get(this, BearApplication.deviceId, "key_has_unread_dynamic_msg", false);
        boolean hasUnreadChatAlone = (boolean) SPUtils.get(this, BearApplication.deviceId, "key_has_unread_chat_alone_msg", false);
        boolean hasUnreadChatGroup = (boolean) SPUtils.get(this, BearApplication.deviceId, "key_has_unread_chat_group_msg", false);
        if (hasUnreadDynamicMsg || hasUnreadChatAlone || hasUnreadChatGroup) {
            ivtab1Dot.setVisibility(View.VISIBLE);
        } else {
            ivtab1Dot.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a notice dialog only when the music stream volume is 0.
     */
    private void checkStreamVolume() {
        AudioManager vo = ((AudioManager) this.getSystemService(Context.AUDIO_SERVICE));
        int streamVolume = vo.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (streamVolume == 0) {
            BaseDialog baseDialog = new BaseDialog(this);
            baseDialog.setTitle(R.string.comment);
            baseDialog.setMessage(R.string.stream_volume_comment);
            baseDialog.setNegativeButton("我知道了", null);
            baseDialog.hidePositiveButton();
        }
    }

    /**
     * Routes an SMS send result by the "tag" in the bundle: the track fragment, or the timeline
     * that lives inside the chat fragment.
     */
    @Override
    public void sendSmsResult(boolean sendSuccess, String action, Bundle bundle) {
        String tag = bundle.getString("tag");
        LogUtils.e("MainActivity - tag：" + tag, "sendSuccess =" + sendSuccess + "  action=" + action + "  bundle=" + bundle);
        // The timeline is looked up in the chat fragment's child manager only once that fragment
        // is added; otherwise the result is dropped.
        if ("RealTimeTrackFragment".equals(tag)) {
            rlTimeFragment.sendSmsResult(sendSuccess, action, bundle);
        } else if (InteractiveFragment.SMS_TAG.equals(tag) && chatFragment.isAdded()) {
            // The timeline lives in the chat tab.
            Fragment timeline = chatFragment.getChildFragmentManager().findFragmentById(R.id.fragment_interactive);
            if (timeline != null) ((InteractiveFragment) timeline).sendSmsResult(sendSuccess, action, bundle);
        }
    }

    /**
     * Moves the pager without animation, then repaints the tab icons from currentTab.
     */
    public void changeCurrentTab(int index) {
        mTabs_viewPager.setCurrentItem(index, false);
        changeTabIcon(currentTab);
    }

    /**
     * Does nothing while paused; the single dialog is reused and its message is replaced even when
     * it is already showing.
     */
    private void showProgressDialog(String msg, boolean canceledOnTouchOutside) {
        if (isActivityPause) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        mProgressDialog.setMessage(msg);
        if (mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog.show();
    }

    /**
     * Safe to call before any dialog exists or when none is showing.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog == null) {
            return;
        }
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Passes the network state to the track page. On reconnect after the first location, reloads
     * the map, refreshes the device list and polls at once with the spinner.
     */
    public void setInternetConnectState(boolean isInternetConnect) {
        rlTimeFragment.setInternetConnectState(isInternetConnect);
        //连接正常的情况下重新下载数据
        if (isInternetConnect && !isFirstGetLoc) {
            rlTimeFragment.initLoaction(false);
            DevListUtil.getInstance().refresh(getBaseContext(), false);
            getGpsLoc(0, true);
        }
    }

    @Override
    public void onResult(int status, String data) {
        // Handles the device-id list result: 200 with data, 200 without data, -1 for no network,
        // any other status.
        if (status == 200) {
            String oldPid = BearApplication.deviceId;
            final String account = SPUtils.getAccountString(this,
                    "_userI");
            String currentDeviceId = SPUtils.getCurrentDeviceId(this,
                    account);
            // Local device rows for the account are deleted before the current device is chosen
            // again.
            if (data != null) {// 获取到数据
                DeviceDBManager.getInstance(this).delete(DevListUtil.getInstance().getDevList(),
                        account);// 数据先删除
                // The stored current device is kept when its id appears anywhere in the raw
                // response text; this is a plain substring test.
                if (!"".equals(currentDeviceId)
                        && data.contains(currentDeviceId)) {
                    BearApplication.getInstance().setCurrentDevice(
                            currentDeviceId);
                    downLoadDevInfoDone("MainActivity - L1135");
                } else {
                    // Otherwise the first cached device becomes current; with none left, the guest
                    // screen opens and this activity finishes.
                    ArrayList<HashMap<String, String>> devList = DevListUtil
                            .getInstance().getDevList();
                    if (devList.size() == 0) {// 没数据了，就跳转到游客界面
                        Intent mIntent = new Intent(this,
                                GuestActivity.class);
                        mIntent.putExtra("login_no_dev", true);
                        startActivity(mIntent);
                        finish();
                    } else {
                        HashMap<String, String> hashMap = devList.get(0);
                        BearApplication.getInstance().setCurrentDevice(
                                hashMap.get("id"));
                        downLoadDevInfoDone("MainActivity - L1145");
                    }
                }
                // A changed device clears the map markers and reschedules polling after 10 ms
                // without a spinner.
                if (!oldPid.equals(BearApplication.deviceId)) {
                    rlTimeFragment.cleanMarker();
                    getGpsLoc(10, false);
                }

            } else {
                // 获取数据失败
                ToastUtil.show(this, R.string.get_data_fail);
            }
        } else if (status == -1) {// 无网络
            // -1 means no network.
            ToastUtil.show(this, R.string.check_net);
        } else {
            ToastUtil.show(this, R.string.get_data_fail);
        }
    }

    /**
     * An empty result needs no handling on this screen.
     */
    @Override
    public void onResultEmpty() {
    }

    public void doFailListen() {
    }

    /**
     * Not calling super leaves the bundle without view and fragment state, so a recreated activity
     * builds all fragments afresh in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
