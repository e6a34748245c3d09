/*
 * Keeps the in-memory device list for the signed-in account and drives the downloads that fill it.
 * A single shared instance holds the raw device rows, the distinct device ids, the Device objects
 * by id and the accounts already fetched; clear() empties all four. Device lists arrive from the
 * server as JSON through setDevListJson, or from the local database through onReading. Each device
 * then triggers info and member downloads whose callbacks land back here. The listener is told
 * only when data for the selected BearApplication.deviceId arrives, and member callbacks fetch
 * each member's profile once, save it and fetch the head image.
 */
package utils.common;

import android.content.Context;
import android.os.Handler;

import com.zendatro.oauth.MiscUtil;
import com.zendatro.requestParam.FileEnum;

import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.db.DeviceDBManager;
import utils.db.UserInfoManager;
import utils.interfaces.OnDevInfoDownLoadLitener;
import utils.interfaces.onGetInfoWithCssResultListenner;
import utils.nets.AccountInfoTask;
import utils.nets.DownloadDevRunnable;
import utils.nets.DownloadFileRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.GetDevIDList;
import utils.nets.GetMemberTask;
import utils.nets.GetProfileRunnable;
import utils.objects.CssDocumentObject;
import utils.objects.Device;
import utils.objects.MemberBean;
import utils.objects.UserInfo;

public class DevListUtil implements
        DownloadDevRunnable.onGetDownLoadDevInfo, GetMemberTask.OnGetMembers,
        DeviceDBManager.OnDoDeviceDb {

    private final static DevListUtil devListUtil = new DevListUtil();

    private DevListUtil() {

    }

    /**
     * One map per device as parsed by JsonUtils.parseDeviceJson, read here through the keys id and
     * p. Each setDevListJson call replaces the whole list.
     */
    public final ArrayList<HashMap<String, String>> devList = new ArrayList<HashMap<String, String>>();

    /**
     * Distinct device ids in first-seen order. setDevListJson and onReading only append, so ids
     * from earlier lists stay until clear().
     */
    public final ArrayList<String> pidList = new ArrayList<>();

    public final HashMap<String, Device> deviceMap = new HashMap<>();
    /**
     * Accounts whose profile was already requested. An account is added before its request runs,
     * so a failed request is not retried until clear().
     */
    private final ArrayList<String> hasDoneAccMap = new ArrayList<>();
    private OnDevInfoDownLoadLitener devInfoListener;

    public void clear() {
        pidList.clear();
        deviceMap.clear();
        devList.clear();
        hasDoneAccMap.clear();
    }

    public static DevListUtil getInstance() {
        return devListUtil;
    }

    // 设置设备列表
    public void setDevListJson(Context context, String data) {
        devList.clear();
        devList.addAll(JsonUtils.parseDeviceJson(data));
        // For each device the bind flag is stored and the info and member downloads start at once.
        // The support level is computed only the first time an id enters pidList.
        for (HashMap<String, String> device : devList) {
            String pid = device.get("id");
            SPUtils.setIsBindDev(context, pid, device.get("p"));
            downloadDevInfo(context, pid);
            downloadMembers(context, pid);
            if (!pidList.contains(pid)) {
                int support = PidJudgeUtils.getSupport(pid);
                BearApplication.getInstance().setDeviceSupport(pid, support);
                pidList.add(pid);
            }

        }
        // Runs after the loop so the batched profile requests cover every id now in pidList,
        // including ids kept from earlier calls.
        dowloadProfile(context);
    }

    /**
     * 刷新设备列表：为true时从数据库读取，否则从网络获取
     */
    public void refresh(Context context, boolean isFrom) {
        // true reads cached devices from the database, and its completion in onFinish still
        // fetches the list from the network. false goes to the network directly.
        if (isFrom) {
            GetTotalInfoFromDb(context);
        } else {
            GetDevIDList getDevIDList = new GetDevIDList(context, null, true);
            getDevIDList.execute();
        }
    }

    private void GetTotalInfoFromDb(Context context) {
        //设备信息
        DeviceDBManager deviceDBManager = DeviceDBManager.getInstance(context);
        deviceDBManager.getDeviceInfoList(this);
    }

    public void refresh(Context context, String pid) {
        downloadDevInfo(context, pid);
    }

    public ArrayList<HashMap<String, String>> getDevList() {
        return devList;
    }

    // 下载设备信息
    private void downloadDevInfo(Context context, String pid) {
        DownloadDevRunnable downlaodDev = new DownloadDevRunnable(context, pid);
        downlaodDev.setOnGetDownLoadDevInfo(this);
        // The result arrives through getDownLoadDevInfo because this instance is registered as the
        // runnable's callback.
        EventHandlingPoolUtils.newInstance().execute(downlaodDev);
    }

    private void downloadMembers(Context context, String pid) {
        GetMemberTask getMemberTask = new GetMemberTask(context, pid);
        getMemberTask.setOnGetMembers(this);
        getMemberTask.execute();
    }

    // 每4个设备一组下载资料
    private void dowloadProfile(Context context) {
        // Splits pidList into groups of at most four: a new group opens whenever i is a multiple
        // of 4, and gl is that group's 1-based index. Example: 9 ids give groups of 4, 4 and 1, so
        // three profile runnables are queued.
        int size = pidList.size();
        ArrayList<ArrayList<String>> groups = new ArrayList<>();
        int gl = 0;
        for (int i = 0; i < size; i++) {
            String pid = pidList.get(i);
            if (i % 4 == 0) {
                gl++;
                groups.add(new ArrayList<String>());
            }
            ArrayList<String> pidPs = groups.get(gl - 1);
            pidPs.add(pid);
        }
        final int groupSize = groups.size();
        for (int i = 0; i < groupSize; i++) {
            ArrayList<String> pidPs = groups.get(i);
            GetProfileRunnable getProfileRunnable = new GetProfileRunnable(
                    context, pidPs);
            EventHandlingPoolUtils.newInstance().execute(getProfileRunnable);
        }
    }

    @Override
    public void getDownLoadDevInfo(String pid, Device device) {
        deviceMap.put(pid, device);
        //更新指定或默认的设备的名称
        BearApplication.getInstance().setNameOfkid(pid, device.getNameOfKid());
        // BearApplication.deviceId is dereferenced, so it must be set before any download
        // completes. Other devices are stored but raise no callback.
        if (BearApplication.deviceId.equals(pid)) {
            if (devInfoListener != null) {
                devInfoListener.downLoadDevInfoDone("DevListUtil - L146");
            }
        }
    }

    public void setOnDownDevInfoDoneLitener(
            OnDevInfoDownLoadLitener onDownDevInfoDoneLitener) {
        this.devInfoListener = onDownDevInfoDoneLitener;
    }

    @Override
    public void getMember(Context context, int code, String pid,
                          String selfUserAccount,
                          HashMap<String, MemberBean> memberBeans) {
        // Only a 200 response is used. The relation map is recorded even when memberBeans is null,
        // and the current user's relation is stored only if that user appears among the members.
        if (code == 200) {
            BearApplication.getInstance().addReLationMap(pid, memberBeans);
            if (memberBeans == null)
                return;
            MemberBean memberBean = memberBeans.get(selfUserAccount);
            if (memberBean == null)
                return;
            String relation = memberBean.getRelation();
            SPUtils.storeUserNDevRelation(context, selfUserAccount, pid, relation);
        }
    }

    private UserInfo getUserInfo(Context context, String account) {
        UserInfoManager userInfoManager = new UserInfoManager.Builder(context).build();
        UserInfo userInfo = userInfoManager.queryUserInfo(account);
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        // The phone field is always reset from the account, even on a cached record, because it
        // keys the request and the later save.
        userInfo.setPhone(MiscUtil.getNumber(account));
        return userInfo;
    }

    @Override
    public void getMemberAccount(Context context, String userAccount) {
        // Deduplicates per account across all devices, so a member shared by several devices is
        // fetched once.
        final boolean contains = hasDoneAccMap.contains(userAccount);
        LogUtils.wtf("getMemberAccount", "contains:" + contains + ":" + userAccount);
        if (contains) return;
        hasDoneAccMap.add(userAccount);
        final UserInfo userInfo = getUserInfo(context, userAccount);
        String phoneNumber = userInfo.getPhone();
        // Eleven slots go to CssDocumentObject.getBytearray: phone, name, email, gender and head
        // image from the local record, then six nulls.
        String[] keys = {phoneNumber, userInfo.getName(),
                userInfo.geteMail(), userInfo.getGender(),
                userInfo.getHeadImgFile(), null, null,
                null, null, null, null};
        CssDocumentObject instance = CssDocumentObject
                .newInstance();
        byte[] bytearray = instance.getBytearray(true, keys);
        new AccountInfoTask(false, true, phoneNumber, bytearray, context, null, userInfo, new onGetInfoWithCssResultListenner() {
            @Override
            public void downResult(Context context, byte[] result, UserInfo userInfo) {
                if (result != null) {
                    try {
                        // Decoded with the platform default charset. optString returns an empty
                        // string for a missing key, so absent fields count as empty.
                        String str = new String(result);
                        JSONObject obj = new JSONObject(str);
                        LogUtils.wtf("downResult", "" + obj);
                        String name = obj.optString("accName");
                        String sex = obj.optString("gender");
                        String email = obj.optString("email");
                        String img = obj.optString("img_r");
                        // Returns only when name, gender, image and email are all empty. If any
                        // one is present, all four overwrite the local record, empty ones
                        // included.
                        if ("".equals(name) || name == null) {
                            if ("".equals(sex) || sex == null) {
                                if ("".equals(img) || img == null) {
                                    if ("".equals(email) || email == null) {
                                        return;
                                    }
                                }
                            }
                        }
                        userInfo.setName(name);
                        userInfo.setGender(sex);
                        userInfo.seteMail(email);
                        userInfo.setHeadImgFile(img);
                        setUserInfo(context, userInfo);
                        String headImgFile = userInfo.getHeadImgFile();
                        // An empty head image name means nothing to download. Otherwise the image
                        // is fetched as a private file into the image folder under the external
                        // files directory.
                        if ("".equals(headImgFile) || headImgFile == null) {
                            return;
                        }
                        DownloadFileRunnable downloadFileRunnable = new DownloadFileRunnable(context,
                                new Handler());
                        downloadFileRunnable.setParams(BearApplication.deviceId,
                                userInfo.getPhone(), headImgFile, "0",
                                FileEnum.PRIVATEFILE);
                        downloadFileRunnable.setPrifixPath(Config.getAppFilePath(Config.imagePath));
                        EventHandlingPoolUtils.newInstance().execute(
                                downloadFileRunnable);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void upResult(boolean b) {

            }
        }).execute();
    }


    private void setUserInfo(Context context, UserInfo userInfo) {
        LogUtils.wtf("setUserInfo", "userInfo:" + userInfo.toString());
        String phoneNumber = userInfo.getPhone();
        // The stored key is the phone number plus a fixed mail domain, so records are keyed by
        // phone. The existence check picks update or insert, keeping one row per account.
        String userAccount = phoneNumber + "@zendatro.com.cn";
        UserInfoManager userInfoManager = new UserInfoManager.Builder(context).build();
        boolean userInfoExist = userInfoManager.isUserInfoExist(userAccount);
        UserInfoManager userInfoManager2 = new UserInfoManager.Builder(context).build().setUserInfo(userInfo);
        if (userInfoExist) {
            //存在
            userInfoManager2.update(userAccount);
        } else {
            userInfoManager2.insert(userAccount);
        }
    }

    @Override
    public void onFinish(Context context) {
        LogUtils.e("onFinish", "..................................................");
        // Runs once the database read has finished, then refreshes the list from the network.
        GetDevIDList getDevIDList = new GetDevIDList(context, null, true);
        getDevIDList.execute();
    }

    @Override
    public void onReading(Device device) {
        String device_id = device.getDevice_id();
        // Skips ids already in pidList, so a database row never replaces a device added earlier.
        // The listener fires only for the selected device.
        if (!pidList.contains(device_id)) {
            pidList.add(device_id);
            deviceMap.put(device_id, device);
            LogUtils.e("onReading", "" + device.toString());
            if (BearApplication.deviceId.equals(device_id)) {
                if (devInfoListener != null) {
                    devInfoListener.downLoadDevInfoDone("DevListUtil - L269");
                }
            }
        }
    }

}
