/*
 * Holds process-wide state: the current device id and SIM code, per-device support codes, member
 * and relation maps, child names, cached location arrays and a list of open activities. onCreate
 * sets up the local database, crash handler, push service, image loader and TCP callback. It then
 * publishes the instance for getInstance and restores the current device id stored for the
 * signed-in account. Lookups such as getCurrentDeviceSupport and getNameOfkid check in-memory maps
 * first, then fall back to helper utilities or the device database. getInstance returns null until
 * onCreate has run.
 */
package linktop.bw.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.zendatro.API.CSSLog;
import com.zendatro.newbonbonbear.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.uis.CrashHandler;

import org.json.JSONArray;
import org.litepal.LitePal;

import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.PidJudgeUtils;
import utils.common.SPUtils;
import utils.db.DeviceDBManager;
import utils.db.ProfileDBManager;
import utils.nets.GeneralSettingManager;
import utils.nets.LtRequest;
import utils.nets.OnTcpCallBackResultListener;
import utils.nets.TcpCallBack;
import utils.objects.LocBean;
import utils.objects.MemberBean;
import utils.objects.ProfileBean;

public class BearApplication extends MultiDexApplication {

    /* 是否和第三方绑定 */
    public static final boolean IS3RD = false;

    public static String EMOJI_LT = "lt-", EMOJI_KIDDY = "kiddy-";

    /** 是否显示青钻蓝眼界面 */
    public static final boolean SHOW_QZLY_FAQ = false;

    /*第三方账号*/
    public static final String ACC = "";

    /**
     * finishActivities finishes every activity in this list; nothing in this class adds to it.
     */
    public ArrayList<Activity> activities = new ArrayList<>();

    public static final String LOG_FILENAME = "normal_Log";

    private String updateContent;

    /**
     * 当前设备ID
     */
    public static String deviceId = "";
    /** 当前选中的Simcode */
    public static String simCode = "";

    public String appKey = "YOUR_APP_KEY", appSecret = "YOUR_APP_SECRET";
    /* account, info download */
    public HashMap<String, Boolean> infoDownloadFlag = new HashMap<>();
    /* headimg download */
    public HashMap<String, Boolean> headImgDownloadFlag = new HashMap<>();
    /*显示/隐藏切换功能的设备*/
    public HashMap<String, Integer> deviceSupport = new HashMap<>();
    // devid->members
    public HashMap<String, HashMap<String, MemberBean>> totMemberMaps = new HashMap<>();
    /**
     * Maps a device id to the child's name; setNameOfkid fills it and getNameOfkid reads it first.
     */
    public HashMap<String, String> kidNameMap = new HashMap<>();

    public boolean constantlymonitorAct = false;
    public ArrayList<LocBean> locBeans = new ArrayList<>();
    public String currentNameOfKid = "";

    /**
     * Static, so it is shared by all code in the process; onCreate replaces it with a new map and
     * insertMap creates it lazily if missing.
     */
    public static HashMap<String, JSONArray> loc_tk_map;

    /**
     * Stores the id under the current account key, refreshes the general settings, then copies the
     * SIM code from the stored profile, or empties it when that id has no profile.
     */
    public void setCurrentDevice(String devId) {
        deviceId = devId;
        SPUtils.storeCurrentDeviceId(this,
                SPUtils.getAccountString(this, "_userI"), deviceId);
        GeneralSettingManager.getInstance().refreshGeneralSettings(this, null);
        ProfileBean profileBean = this.getProfile(deviceId);
        if (profileBean != null) {
            simCode = profileBean.getTel();
        } else {
            simCode = "";
        }
    }

    /**
     * Clears the device list helper and sets constantlymonitorAct, then finishes every tracked
     * activity and empties the list so they are no longer held.
     */
    public void finishActivities() {
        DevListUtil.getInstance().clear();
        constantlymonitorAct = true;
        for (int i = 0; i < activities.size(); i++) {
            activities.get(i).finish();
        }
        activities.clear();
    }

    public void insertMap(String key, JSONArray value) {
        if (loc_tk_map == null) {
            loc_tk_map = new HashMap<>();
        }
        loc_tk_map.put(key, value);
    }

    public JSONArray getlocBytk(String key) {
        // Returns null when the map is missing, empty or lacks the key.
        if (loc_tk_map != null && loc_tk_map.size() >= 1) {
            return loc_tk_map.get(key);
        }
        return null;
    }

    private static BearApplication mInstance;

    public static BearApplication getInstance() {
        return mInstance;
    }

    public void setDeviceSupport(String deviceID,int funciton) {
        deviceSupport.put(deviceID,funciton);
    }

    /**
     * Reads the static current deviceId, and an empty id yields -1 without touching the cache.
     * Otherwise the first lookup computes the value through PidJudgeUtils and caches it, so later
     * calls read the cache.
     */
    public int getCurrentDeviceSupport() {
        String deviceID = deviceId;
        if (!TextUtils.isEmpty(deviceID)) {
            if (deviceSupport.containsKey(deviceID)) {
                return deviceSupport.get(deviceID);
            }
            // get the support
            int support = PidJudgeUtils.getSupport(deviceID);
            setDeviceSupport(deviceID, support);
            return support;
        }
        return -1;
    }

    public int getDeviceSupport(String deviceID) {
        // An empty argument also overwrites the static current deviceId with the id stored for the
        // account, a side effect getCurrentDeviceSupport does not have.
        if (TextUtils.isEmpty(deviceID)) {
            deviceId = SPUtils.getCurrentDeviceId(this, SPUtils.getAccountString(this, "_userI"));
            deviceID = deviceId;
        }
        if (deviceSupport.containsKey(deviceID)) {
            return deviceSupport.get(deviceID);
        }
        // get the support
        int support = PidJudgeUtils.getSupport(deviceID);
        setDeviceSupport(deviceID, support);
        return support;
    }

    public void addReLationMap(String pid, HashMap<String, MemberBean> map) {
        totMemberMaps.put(pid, map);
    }

    public boolean isBindDev(String deviceId) {
        return SPUtils.getIsBindDev(getApplicationContext(), deviceId);
    }

    // set the relation
    public void setRelation(String pid, String relation, int accountFlag) {
        // The signed-in account comes from preferences under the "_userI" key and serves as the
        // key into the member map.
        String account = SPUtils.getAccountString(getApplicationContext(),
                "_userI");
        HashMap<String, MemberBean> map = totMemberMaps.get(pid);
        // Creates the device's member map with one non-editable member for this account when none
        // exists. For an existing account only the relation changes, so its earlier flag and edit
        // setting are kept.
        if (map == null) {
            HashMap<String, MemberBean> newmap = new HashMap<>();
            MemberBean member = new MemberBean();
            member.setAccount(account);
            member.setCanEdit(false);
            member.setFlag(accountFlag);
            member.setRelation(relation);

            newmap.put(account, member);
            totMemberMaps.put(pid, newmap);
        } else {
            if (map.containsKey(account)) {
                MemberBean member = map.get(account);
                member.setRelation(relation);
            } else {
                MemberBean member = new MemberBean();
                member.setAccount(account);
                member.setCanEdit(false);
                member.setFlag(accountFlag);
                member.setRelation(relation);
                map.put(account, member);
            }
        }
    }

    public void setConnectStatus(boolean status) {
        connectStatus = status;
    }

    public boolean getConnectStatus() {
        return connectStatus;
    }

    /**
     * Declared after its accessors; false until setConnectStatus is called.
     */
    private boolean connectStatus;

    public HashMap<String, MemberBean> getMemberMap() {
        // Returns null when no current device is set or the device has no member map.
        if (!"".equals(deviceId)) {
            return totMemberMaps.get(deviceId);
        }
        return null;
    }

    public String getRelation(String pid, String account) {
        if (totMemberMaps.get(pid) != null) {
            MemberBean member = totMemberMaps.get(pid).get(account);
            if (member != null) {
                return member.getRelation();
            }
        }
        // Falls back to the default relation string when the device or account has no entry.
        return getString(R.string.elder);
    }


    public void setNameOfkid(String pid, String name) {
        LogUtils.e("pid:" + pid, "nameOfKid:" + name);
        // "".equals(name) returns false for null, so the null check that follows still runs; both
        // empty and null names become the default string.
        if ("".equals(name) || name == null) {
            name = getString(R.string.name_of_kid_default);
        }
        kidNameMap.put(pid, name);
    }

    public String getNameOfkid(String pid) {
        // Checks the in-memory map, then the nickname in the device database, then the default
        // string; a database hit is not cached in kidNameMap.
        if (kidNameMap == null || TextUtils.isEmpty(pid)) {
            return getString(R.string.name_of_kid_default);
        }
        if (kidNameMap.containsKey(pid)) {
            return kidNameMap.get(pid);
        } else {
            String nickname = DeviceDBManager.getInstance(getApplicationContext()).getChildNickName(pid);
            if (nickname != null)
                return nickname;
            else
                return getString(R.string.name_of_kid_default);
        }
    }

    /**
     * Same lookup as getNameOfkid(String), but the database helper is obtained with the given
     * context.
     */
    public String getNameOfkid(Context context, String pid) {
        if (kidNameMap == null || TextUtils.isEmpty(pid)) {
            return getString(R.string.name_of_kid_default);
        }
        if (kidNameMap.containsKey(pid)) {
            return kidNameMap.get(pid);
        } else {
            String nickname = DeviceDBManager.getInstance(context).getChildNickName(pid);
            if (nickname != null)
                return nickname;
            else
                return getString(R.string.name_of_kid_default);
        }
    }


    public ProfileBean getProfile(String pid) {
        // Queries the profile database on every call; the result can be null, which
        // setCurrentDevice handles.
        return ProfileDBManager.getInstance(this).query(pid);
    }

    private TcpCallBack tcpCallBack;
    private OnTcpCallBackResultListener tcbListener;

    public TcpCallBack getTcpCallBack() {
        return tcpCallBack;
    }

    /**
     * tcpCallBack is only created in onCreate, so calling this earlier throws
     * NullPointerException.
     */
    public void listenTcpCallBack(
            OnTcpCallBackResultListener listener) {
        this.tcbListener = listener;
        tcpCallBack.setListenTcpCallBack(this.tcbListener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The database and crash handler are set up before the static instance is published, and
        // everything after can use getInstance.
        LitePal.initialize(this);
        CrashHandler.getInstance().init(getApplicationContext());

        mInstance = this;

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        try {
            // Forces the AsyncTask class to load now, on the thread running onCreate.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException ignore) {
            ignore.printStackTrace();
        }

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();

        ImageLoader.getInstance().init(config);

        loc_tk_map = new HashMap<>();
        deviceId = SPUtils.getCurrentDeviceId(this, SPUtils.getAccountString(this, "_userI"));

        // tcbListener is normally still null here, so the callback starts without a listener until
        // listenTcpCallBack supplies one.
        tcpCallBack = new TcpCallBack(tcbListener);

        LtRequest.getInstance().checkrOUTES(this, false);

    }

    public String getGroupName() {
        // Starts a group-list request for the current device and returns without waiting for it;
        // for device "123" the result is "123A".
        LtRequest.getInstance().getGroupList(deviceId);
        return (deviceId + "A");
    }



    public File getExternalFilesDir() {
        File sdDir;
        // From API 29 this returns the app's own external files directory, and below that the
        // shared external storage root.
        if (Build.VERSION.SDK_INT >= 29){
            sdDir = this.getExternalFilesDir(null);
        }else {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir;
    }

    public static int badgeCount = 0;

    protected void initUmengUpdate() {
    }

    public void saveLogs(String fileName) {

        StringBuilder sb = null;
        try {
            // logcat -d dumps the buffered log and exits, so the read loop below reaches end of
            // stream.
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine drops line breaks, so one is added back after each line.
                sb.append(line).append('\n');
            }
        } catch (IOException ignored) {

        }
        // If logcat cannot be started the buffer stays null and nothing is written; a failure
        // during reading still writes the lines collected so far.
        if (sb == null) return;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 如果SD卡不存在或无法使用，则无法把日志写入SD卡
            try {
                File dir = new File
                        (Environment.getExternalStorageDirectory().getAbsolutePath() +
                                File.separator + "BBBcrash");
                Log.e("", "dir=" + dir + "    filename=" + fileName);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // Overwrites any file of the same name in the BBBcrash folder under the external
                // storage root.
                FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
                fos.write(sb.toString().getBytes());
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected void toggleDebug() {
        // Turns on debug output in both logging helpers.
        LogUtils.DEBUG = true;
        CSSLog.DEBUG = true;
    }

    public static boolean isMainThread() {
        // True only on the main thread; a thread without a looper gets null from myLooper and
        // yields false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

}
