/*
 * Splash screen that decides where the user goes after launch. With phone and psw extras it checks
 * registration, fetches a token on a background thread and posts the resulting status code to
 * handler. The handler either continues or falls back to SMSLoginActivity with a toast. Without
 * those extras, or after a successful login, GetDevIDList loads the device list and onResult picks
 * the current device, then opens MainActivity or GuestActivity no sooner than two seconds after
 * onCreate. When launched with the notify extra, needSendIntent makes startMain forward the
 * notification's action and extras.
 */
package linktop.bw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;
import com.zendatro.account.AccountInlet;
import com.zendatro.intf.OnAccountResultListener;
import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.UserHeadIconUtils;
import utils.db.DeviceDBManager;
import utils.interfaces.OnResultListener;
import utils.nets.GetDevIDList;
import utils.nets.HttpUtils;

public class LoadingActivity extends Activity implements OnResultListener, OnAccountResultListener {


    /**
     * Receives the status code from the worker thread in VerifyUserPsw. A code of 200 continues,
     * to SMSUserNameActivity when the regist extra is set and to the device list otherwise. Every
     * other code shows its matching toast, or none for unknown codes, and returns to login. Codes
     * such as 1010, 1011, 503 and 1 can only arrive as raw statuses passed through by the last
     * else branch of VerifyUserPsw.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            runOnUiThread(() -> {
                switch (msg.what) {
                    case 200:
                        if (intentw.getBooleanExtra("regist", false)) {
                            startActivity(new Intent(LoadingActivity.this, SMSUserNameActivity.class)
                                    .putExtra("phone", loginPhone));
                            finish();
                        } else {
                            initData();
                        }
                        break;
                    case 1010:
                        ToastUtil.show(getBaseContext(), R.string.username_not_exist);
                        startLogin();
                        break;
                    case 1011:
                        ToastUtil.show(getBaseContext(), R.string.psw_error);
                        startLogin();
                        break;
                    case 201:
                        ToastUtil.show(getBaseContext(), R.string.server_returns_failure);
                        startLogin();
                        break;
                    case 401:
                        ToastUtil.show(getBaseContext(), R.string.psw_error_again);
                        startLogin();
                        break;
                    case 503:
                        ToastUtil.show(getBaseContext(), R.string.network_busy);
                        startLogin();
                        break;
                    case -1:
                        ToastUtil.show(getBaseContext(), R.string.check_network);
                        startLogin();
                        break;
                    case 400:
                        ToastUtil.show(getBaseContext(), R.string.server_check_error);
                        startLogin();
                        break;
                    case 1:
                        ToastUtil.show(getBaseContext(), R.string.try_agin);
                        startLogin();
                        break;
                    default:
                        startLogin();
                        break;
                }
            });
        }
    };
    /**
     * Set by VerifyUserPsw; only a true value stores the isNewLogin preference.
     */
    private boolean logoinissuccessful;
    /**
     * Launch time that startMain and startAddDev use to keep the splash visible for at least two
     * seconds.
     */
    private long startTime;
    private AccountInlet accountInlet;
    private String loginPhone;
    private String loginPwd;
    /**
     * True only on the notification path, telling startMain to copy the launching intent's action
     * and extras into the MainActivity intent.
     */
    private boolean needSendIntent=false;
    private Intent intentw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        accountInlet = new AccountInlet(this, false);
        //将Inlet添加监听
        accountInlet.setOnAccountResultListener(this);
        startTime = System.currentTimeMillis();
        intentw = getIntent();
        String phone = intentw.getStringExtra("phone");
        String psw = intentw.getStringExtra("psw");
        needSendIntent = false;
        // Only the part before the first @ is used as the login phone, so "abc@host" becomes "abc"
        // and a value without @ is used whole. The result of the registration check comes back
        // through onAccountResultSuccess.
        if (!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(psw)) {
            String[] phones = phone.split("@");
            loginPhone = phones[0];
            loginPwd = psw;
            accountInlet.checkIsRegister("" + loginPhone, loginPhone, psw);
        } else {
            boolean aBoolean = intentw.getBooleanExtra("notify",false);
            LogUtils.wtf("*************loading**************","notify:"+aBoolean);
            // The notify flag marks a launch from a notification, whose extras startMain forwards
            // later.
            if(aBoolean){
                initDataWithIntent();
            }else{
                initData();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending status messages and delayed startMain or startAddDev retries, so none of
        // them starts an activity after this one is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void initData() {
        GetDevIDList getDevIDList = new GetDevIDList(this, this, true);
        getDevIDList.execute();
    }

    private void initDataWithIntent() {
        GetDevIDList getDevIDList = new GetDevIDList(this, this, true);
        getDevIDList.execute();
        needSendIntent = true;
    }

    private void VerifyUserPsw(final String number, final String psw) {
        new Thread(() -> {
            // Runs on its own thread because getToken returns its result directly; the cache and
            // the API instance are cleared before SetUserInfo builds the request.
            CSSApi.clearCache(getBaseContext());
            HttpUtils.newInstance(getBaseContext()).nullCssApi();
            String username = number;
            // The account name needs a fixed domain suffix, which is appended only when missing,
            // so a name that already has it is not doubled.
            if(!number.contains("@zendatro.com.cn")){
                username = number +"@zendatro.com.cn";
            }
            CSSResult<Integer, String> cssResult = HttpUtils.newInstance(getBaseContext()).SetUserInfo(username+ "", psw).getToken();
            String tokenStr = "";
            // Starts as 401 and is overwritten by every branch below.
            int res = 401;
            if (cssResult.getStatus() == 200) {
                if (cssResult.getResp() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(cssResult.getResp());
                        tokenStr = jsonObject.optString("token");
                        // A token counts as valid only when it is longer than 11 characters; an
                        // empty or shorter token, a null body or unparseable JSON all become 201.
                        if (!"".equals(tokenStr) && tokenStr != null && tokenStr.length() > 11) {
                            logoinissuccessful = true;
                            res = 200;
                        } else {
                            logoinissuccessful = false;
                            res = 201;
                        }
                    } catch (JSONException e1) {
                        logoinissuccessful = false;
                        e1.printStackTrace();
                        res = 201;
                    }
                } else {
                    logoinissuccessful = false;
                    res = 201;
                }
            } else if (cssResult.getStatus() == -1) {
                logoinissuccessful = false;
                res = -1;
            } else if (cssResult.getStatus() == 400) {
                logoinissuccessful = false;
                res = 400;
            } else if (cssResult.getStatus() == 401) {
                logoinissuccessful = false;
                res = 401;
            } else {
                // Any other status is passed through unchanged and logoinissuccessful keeps its
                // earlier value, so the handler sees codes such as 503 or 1010 as they are.
                res = cssResult.getStatus();
            }
            if (logoinissuccessful) {
                SPUtils.put(this, "isNewLogin", true);
                System.out.println(" SPUtils.ISLOGIN");
            }
            Message message = new Message();
            message.what = res;
            handler.sendMessage(message);

        }).start();
    }

    @Override
    public void onResult(int what, String json) {
        // Called by GetDevIDList. Only a what of 200 with a non-null body goes on; -1 shows a
        // network toast, anything else a data-failure toast, and every failure returns to login.
        if (what == 200) {//获取成功
            String devif = "";
            String phone = SPUtils.getAccountString(this, "_userI");
            String ID = SPUtils.getCurrentDeviceId(this, phone);
            if (json != null) {
                //每次下载列表时，删除之前的所有数据
                DeviceDBManager.getInstance(this).delete(DevListUtil.getInstance().getDevList(), phone);
                //若本地登录仍保存着之前的设备ID，并且请求的数据中也有该ID，则设为目标设备
                if (!"".equals(ID) && json.contains(ID)) {
                    // The saved ID is matched by a plain substring test on the raw JSON text, so
                    // it is reused whenever its characters appear anywhere in the response.
                    BearApplication.getInstance().setCurrentDevice(ID);
                    startMain();
                } else {
                    //不是最后退出软件所在的设备，则按设备列表逐个查找，并设第一个为目标设备
                    ArrayList<HashMap<String, String>> list = DevListUtil.getInstance().getDevList();
                    // An empty list means the account follows no device, so the guest add-device
                    // screen opens instead of MainActivity.
                    if (list.size() == 0) {
                        startAddDev();
                    } else {
                        // For example, with no usable saved ID, a list whose first entry has id
                        // "A" makes "A" the current device.
                        HashMap<String, String> h = list.get(0);
                        devif = h.get("id");
                        BearApplication.getInstance().setCurrentDevice(devif);
                        startMain();
                    }
                }
            } else {
                ToastUtil.show(this, R.string.get_data_fail);
                startLogin();
            }
        } else if (what == -1) {
            ToastUtil.show(this, R.string.check_net);
            startLogin();
        } else {
            ToastUtil.show(this, R.string.get_data_fail);
            startLogin();
        }
    }

    private void startMain() {
        long dif = System.currentTimeMillis() - startTime;
        // Enforces a minimum splash time: if the list arrives 500 ms after onCreate, the call is
        // reposted 2000 ms later and passes at about 2500 ms. Each retry waits a full 2000 ms, not
        // just the remaining time.
        if (dif > 2 * 1000) {
            UserHeadIconUtils.newInstance(this).doRandom();
            Intent intent = new Intent(this, MainActivity.class);
            intent.setClass(this, MainActivity.class);
            LogUtils.wtf("*************loading**************","needSendIntent:"+needSendIntent);
            if(needSendIntent){
                Bundle extras = intentw.getExtras();
                // The notification's pid replaces the device chosen in onResult when it differs
                // from BearApplication.deviceId.
                String notifyDeviceId = extras.getString("pid");
                if(!BearApplication.deviceId.equals(notifyDeviceId)){
                    BearApplication.getInstance().setCurrentDevice(notifyDeviceId);
                }
                String notifyAction = intentw.getAction();
                intent.putExtra("notify",true);
                // MainActivity receives notify set to true plus the original action and all the
                // original extras.
                intent.setAction(notifyAction);
                intent.putExtras(extras);
                LogUtils.wtf("startMain","action:"+notifyAction+"*******************"+extras.toString());
            }
            startActivity(intent);
            finish();
        } else {
            handler.postDelayed(this::startMain, 2 * 1000);
        }
    }

    private void startLogin() {
        startActivity(new Intent(this, SMSLoginActivity.class));
        finish();
        // A fade replaces the default animation for the switch to the login screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void startAddDev() {
        long dif = System.currentTimeMillis() - startTime;
        // Same two-second minimum as startMain; GuestActivity receives login_no_dev set to true.
        if (dif > 2 * 1000) {
            Intent intent = new Intent(this, GuestActivity.class);
            intent.putExtra("login_no_dev", true);
            startActivity(intent);
            finish();
        } else {
            handler.postDelayed(this::startAddDev, 2 * 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //account connect
    @Override
    public void onAccountResultSuccess(int i) {
        // Result code of checkIsRegister: 2 goes on to password verification, 1 and 0 are
        // phone-check and not-registered failures, and any other value shows a retry toast. Every
        // value other than 2 returns to login.
        switch (i) {
            case 2:
                VerifyUserPsw(loginPhone, loginPwd);
                break;
            case 1://手机号校验失败
                ToastUtil.show(getBaseContext(), R.string.phone_num_check);
                startLogin();
                break;
            case 0://手机号未注册
                ToastUtil.show(getBaseContext(), R.string.phone_not_registered);
                startLogin();
                break;
            default:
                ToastUtil.show(getBaseContext(), R.string.try_agin);
                startLogin();
                break;
        }
    }

    private void startRegister(String phone) {
        // Opens registration with the phone passed as reg_phone and closes this screen with the
        // same fade as startLogin.
        Intent intent = new Intent(this, SMSRegistActivity.class);
        intent.putExtra("reg_phone", phone);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onAccountResultFail(int i) {
        // Account-check failures and network errors both end on the login screen and differ only
        // in the toast shown.
        ToastUtil.show(getBaseContext(), R.string.try_agin);
        startLogin();
    }

    @Override
    public void onAccountNetError() {
        ToastUtil.show(getBaseContext(), R.string.check_network);
        startLogin();
    }
}
