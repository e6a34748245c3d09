/*
 * Wraps one static CSSApi shared by every instance. Each public method packs its arguments into a
 * form with form() and sends it with post(), requestBytes() or pay(). api() builds the API lazily
 * from the account stored in SPUtils, and SetUserInfo swaps in new credentials. getToken saves
 * those credentials once the cloud accepts them, so a later start can rebuild the same account
 * from storage. nullCssApi drops the API, and the next request rebuilds it from whatever is
 * stored.
 */
package utils.nets;

import android.content.Context;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;
import com.zendatro.oauth.MiscUtil;

import java.util.HashMap;

import utils.common.SPUtils;

/**
 * The app's requests to the watch cloud, each a post through the shared CSSApi of the signed-in
 * account. Results are CSSResult: status 200 with the cloud's JSON, -1 without a network.
 */
public class HttpUtils {
    /**
     * Static, so it outlives instances: a new HttpUtils from newInstance keeps using the same
     * account.
     */
    private static CSSApi cssApi;
    /**
     * Only one instance is kept. It is replaced when a different application context comes in.
     */
    private static HttpUtils instance;
    private final Context context;

    private HttpUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The requests of the application that the context belongs to. */
    public static synchronized HttpUtils newInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compared by identity. Within one process the application context is the same object, so
        // the instance is normally reused.
        if (instance == null || instance.context != app) {
            instance = new HttpUtils(app);
        }
        return instance;
    }

    /** Builds the API of the stored account, when there is none. */
    public void newCSSApi() {
        // The password key is built from the user with MiscUtil.getNumber, the same way getToken
        // stores it, so the two must stay in step.
        String user = SPUtils.getAccountString(context, "_userI");
        // Called directly, this replaces the current API, including one set by SetUserInfo whose
        // credentials are not stored yet.
        cssApi = new CSSApi(user, SPUtils.getAccountString(context, MiscUtil.getNumber(user) + "_passW"));
    }

    public boolean isCSSApiIsNull() {
        return cssApi == null;
    }

    public void nullCssApi() {
        cssApi = null;
    }

    private CSSApi api() {
        // Because the API is created lazily, a request after nullCssApi signs in again with
        // whatever account is stored.
        if (cssApi == null) {
            newCSSApi();
        }
        return cssApi;
    }

    /** The form of a request from key, value pairs. */
    private static HashMap<String, String> form(String... kv) {
        HashMap<String, String> form = new HashMap<>();
        // Reads the arguments two at a time, so an odd trailing key is dropped. For example,
        // form("id","7","x") gives {id=7}. A null value is kept as a null entry.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            form.put(kv[i], kv[i + 1]);
        }
        return form;
    }

    private CSSResult<Integer, String> post(String path, String... kv) {
        // Every post goes through api(), so it uses whichever account is current at the moment of
        // the call.
        return api().request(path, form(kv));
    }

    // ---- accounts ----

    /** Sets the account that the following requests are made for. */
    public HttpUtils SetUserInfo(String user, String pwd) {
        cssApi = new CSSApi(user, pwd);
        // The password is kept here because getToken reads the user back from the API but the
        // password only from this field.
        pendingPwd = pwd;
        return this;
    }

    /**
     * Set only by SetUserInfo and never cleared, so every later successful getToken stores it
     * again.
     */
    private String pendingPwd;

    /** Gets the token; on success the account and its password are stored for the next start. */
    public CSSResult<Integer, String> getToken() {
        CSSResult<Integer, String> result = api().getToken();
        // Without an earlier SetUserInfo nothing is stored, since then the API came from the
        // stored account already.
        if (result.getStatus() == 200 && pendingPwd != null) {
            String user = api().getUser();
            SPUtils.storeAccountString(context, "_userI", user);
            // Written under the same keys newCSSApi reads, so the next start rebuilds this
            // account.
            SPUtils.storeAccountString(context, MiscUtil.getNumber(user) + "_passW", pendingPwd);
        }
        return result;
    }

    // ---- schedules ----

    /** The watch's sleep time: start and end "HH:mm:ss", the stable time and the report interval. */
    public CSSResult<Integer, String> addSleepMode(String id, String in_ts, String out_ts, String stable_ts, String up_freq) {
        // All four values are sent as the strings given, so the times must already be formatted,
        // such as "21:00:00".
        return post("sleep/set", "id", id, "in_ts", in_ts, "out_ts", out_ts, "stable_ts", stable_ts, "up_freq", up_freq);
    }

    // ---- devices ----

    /** The account's watches: 200 with [{"p":1 binder|0 follower,"id":...}]. */
    public CSSResult<Integer, String> deviceListSync() {
        // Posts an empty form, so the list is that of the account the current API holds.
        return post("dev/list");
    }

    /** Refreshes the device list in the background. */
    public void deviceList() {
        // The result is thrown away. This only starts the request on the EventHandlingPoolUtils
        // pool.
        EventHandlingPoolUtils.newInstance().execute(this::deviceListSync);
    }

    /** Profiles of the comma separated ids: {pid:{vip,iot,cmd_s,tel,tid}}. */
    public CSSResult<Integer, String> getProfile(String ids) {
        return post("dev/profile", "ids", ids);
    }

    /** Checks a watch before binding: {"state":0 SIM number needed|1,3 bind|2 invalid,"id","tel"}. */
    public CSSResult<Integer, String> checkIOT(String qr) {
        return post("dev/check_iot", "qr", qr);
    }

    /**
     * Same path as the QR form, but sends "id" and "akey" in place of "qr". bindByPid,
     * sendWatchNum and follow_req pair up the same way.
     */
    public CSSResult<Integer, String> checkIOT(String pid, String akey) {
        return post("dev/check_iot", "id", pid, "akey", akey);
    }

    /** Binds a watch: {"state":0 bound|1 binding|2 invalid|4 bound by another,"id"}. */
    public CSSResult<Integer, String> bindByQr(String qr) {
        return post("dev/bind", "qr", qr);
    }

    public CSSResult<Integer, String> bindByPid(String pid, String akey) {
        return post("dev/bind", "id", pid, "akey", akey);
    }

    /** Sets the SIM number of a watch. */
    public CSSResult<Integer, String> sendWatchNum(String sim, String qr) {
        return post("dev/sim", "sim", sim, "qr", qr);
    }

    public CSSResult<Integer, String> sendWatchNum(String sim, String pid, String akey) {
        return post("dev/sim", "sim", sim, "id", pid, "akey", akey);
    }

    /** Asks to follow a watch; its binder gets a code by SMS: {"state","id","account","mobile"}. */
    public CSSResult<Integer, String> follow_req(String qr) {
        return post("dev/follow_req", "qr", qr);
    }

    public CSSResult<Integer, String> follow_req(String pid, String akey) {
        return post("dev/follow_req", "id", pid, "akey", akey);
    }

    /** Follows with the code the binder received: {"state":0 ok|3,5 wrong code}. */
    public CSSResult<Integer, String> check_val_code(String devid, String account, String code) {
        return post("dev/check_code", "id", devid, "account", account, "code", code);
    }

    /** Sets the account's relation to the kid ({"id","alias"}). */
    public CSSResult<Integer, String> sendAlias(HashMap<String, String> dict) {
        // The map is sent as it is, so the caller must supply every key.
        return api().request("dev/alias", dict);
    }

    /** {"list":{account:relation},"me","primary","cus_wl":{account:name},"invitation":[account]}. */
    public CSSResult<Integer, String> getFamilyMember(String pid) {
        return post("dev/members", "id", pid);
    }

    public int unbindDevice(String id) {
        // Only the status is returned; the body of the reply is dropped.
        return post("dev/unbind", "id", id).getStatus();
    }

    public int unbindNunfollowDevice(String id) {
        return post("dev/unfollow", "id", id).getStatus();
    }

    /** The device document kept by the cloud; local (when not null) is kept when it has none. */
    public CSSResult<Integer, byte[]> syncFromServer(String id, String fn, byte[] local, int ver) {
        // The local bytes go along with the request. A non-200 answer comes back with a null body,
        // so an error body is never taken for a document.
        CSSResult<Integer, byte[]> r = api().requestBytes(com.zendatro.API.LTConfig.HOST, "dev/doc_get", form("id", id), local);
        return r.getStatus() == 200 ? r : new CSSResult<>(r.getStatus(), null);
    }

    /**
     * Callers take the result as bytes or as text; only its status counts, for the cloud's reply
     * ("{}") carries nothing, so it comes without a body.
     */
    public <R> CSSResult<Integer, R> syncToServer(String id, String fn, String owner, byte[] doc, int ver) {
        // The generic R lets one call be assigned to either result type. That works only because
        // the body is always null.
        return new CSSResult<>(api().requestBytes(com.zendatro.API.LTConfig.HOST, "dev/doc_put", form("id", id), doc).getStatus(), null);
    }

    /** Binds the account to the push registration id. */
    public CSSResult<Integer, String> sendPushPara(String rid) {
        return post("push/bind", "rid", rid);
    }

    // ---- location ----

    /**
     * The watch's last position: 200 with {timestamp (s), from (1 GPS, 2 wifi, 3 mix, 4 LBS), range,
     * latitude, longitude (WGS-84 when from is 1), addr, battery, cmd, token}, or "{}" with none.
     */
    public CSSResult<Integer, String> getGPSLoc(String pid, boolean latest) {
        return post("loc/gps", "id", pid);
    }

    /** The position the watch reported for a command or event token, "{}" until it has. */
    public CSSResult<Integer, String> getGPSLoc(String pid, String tk, boolean latest) {
        return post("loc/gps", "id", pid, "ctk", tk);
    }

    /** Asks the watch for a wifi fix; it arrives later as a wifi_loc push. */
    public CSSResult<Integer, String> getWifiLoc(String pid) {
        return post("loc/wifi", "id", pid);
    }

    /** The watch commands answer {"na":"0" sent|else busy,"tk","op"}, with "arr":"1" when unpaid. */
    public CSSResult<Integer, String> startGPSLocOnce(String pid, boolean wait) {
        return post("loc/once", "id", pid);
    }

    public CSSResult<Integer, String> startEmergencyLoc(String pid, int minutes, boolean wait) {
        return post("loc/urgent", "id", pid, "min", String.valueOf(minutes));
    }

    public CSSResult<Integer, String> startRecord(String pid, int seconds, boolean wait) {
        return post("loc/record", "id", pid, "sec", String.valueOf(seconds));
    }

    /** The recording of a listen command: {fn, r, len, ts}, or "{}". */
    public CSSResult<Integer, String> getAudioResource(String pid, String tk, boolean wait) {
        return post("loc/record_file", "id", pid, "ctk", tk);
    }

    /** The files of the comma separated tokens: {"<tk>":{fn, r, len}}, "{}" with none. */
    public CSSResult<Integer, String> getRecordFileInfos(String pid, String tk) {
        // The caller joins the tokens; DownloadFnRMultiTask sends all of its beans' tokens in one
        // call this way.
        return post("loc/files", "id", pid, "ctk", tk);
    }

    /** The watch's zone and battery events: [{"cb":"status:event:token","desc","ts"}]. */
    public CSSResult<Integer, String> getSZEvents(String pid, boolean all) {
        return post("loc/events", "id", pid);
    }

    /** One day's (yyyy-MM-dd) positions: {"purged":bool,"list":[position as getGPSLoc]}. */
    public CSSResult<Integer, String> getHistoryLoc(String pid, String date) {
        return post("loc/day", "id", pid, "date", date);
    }

    /** Sends a timeline text to the watch: {"na":"0","tk","op"} or "arr":"1" when unpaid. */
    public CSSResult<Integer, String> sendHelloMsg(String pid, String text) {
        return post("loc/hello", "id", pid, "text", text);
    }

    /** Turns the watch's volume "Add" or "Reduce": {"na":"0"} or "arr":"1" when unpaid. */
    public CSSResult<Integer, String> volumeControl(String pid, String word) {
        return post("loc/volume", "id", pid, "v", word);
    }

    // ---- settings ----

    /** Sets the watch's clock to "12" or "24" hours: {"na":"0" sent|"1" watch offline}, "arr":"1" unpaid. */
    public CSSResult<Integer, String> setTimeFormat(String id, String tf) {
        return post("set/time_format", "id", id, "tf", tf);
    }

    /**
     * probe 1 asks whether the watch takes commands over its connection, probe 0 sets mode 1
     * interactive or 0 power saving: {"state":0 yes|1 no}.
     */
    public CSSResult<Integer, String> setNorSMode(String id, int mode, int probe) {
        // Both ints are sent as text. For example, mode 1 with probe 0 posts mode=1 and probe=0.
        return post("set/nors", "id", id, "mode", String.valueOf(mode), "probe", String.valueOf(probe));
    }

    /** Turns the watch off: {"na":"0" sent|"1" watch offline}, "arr":"1" unpaid. */
    public CSSResult<Integer, String> shutdownDevice(String id) {
        return post("set/power_off", "id", id);
    }

    /** Has the watch take the newest software: {"state":0 sent|1 no other version}. */
    public CSSResult<Integer, String> remoteUpgrade(String id) {
        return post("set/upgrade", "id", id);
    }

    /** The kid's name shown on the watch: {"state":0}. */
    public CSSResult<Integer, String> setDevName(String id, String name) {
        return post("set/name", "id", id, "name", name);
    }

    /** The versions the watch reported: {"hw","sw"}. */
    public CSSResult<Integer, String> getDevVersion(String id) {
        return post("set/version", "id", id);
    }

    /** The text of the watch's QR code: {"qr"}. */
    public CSSResult<Integer, String> getQRCode(String id) {
        return post("set/qr", "id", id);
    }

    /** Uploads the watch's portrait: {code, body}, the body {"r": receipt} on 200. */
    public String[] uploadFile(String id, String fn, String type, byte[] data) {
        // Sent to DOWNHOST rather than HOST, with the image bytes as the payload of the request.
        CSSResult<Integer, byte[]> r = api().requestBytes(com.zendatro.API.LTConfig.DOWNHOST, "set/file_up",
                form("id", id, "fn", fn, "type", type), data);
        // The status becomes text and the body is decoded as UTF-8, so a success gives {"200", the
        // JSON text}.
        return new String[]{String.valueOf(r.getStatus()), new String(r.getResp(), java.nio.charset.StandardCharsets.UTF_8)};
    }

    /** The portrait of that receipt, null when there is none. */
    public byte[] downloadFile(String id, String receipt) {
        CSSResult<Integer, byte[]> r = api().requestBytes(com.zendatro.API.LTConfig.DOWNHOST, "set/file_down",
                form("id", id, "r", receipt), null);
        // An empty 200 body counts as no portrait, the same as an error status.
        return r.getStatus() == 200 && r.getResp().length > 0 ? r.getResp() : null;
    }

    // ---- members ----

    /** type "0" invites the number, "1" revokes the invitation: {"state":0 ok|2 bad number,"result":{phone:ok}}. */
    public CSSResult<Integer, String> invitation(String id, String type, String phone) {
        return post("mem/invite", "id", id, "type", type, "phone", phone);
    }

    /** Changes the watch's phonebook: list [{"account","name","action":1 delete|2 add}]. */
    public CSSResult<Integer, String> editWhiteList(String id, String list) {
        return post("mem/whitelist", "id", id, "list", list);
    }

    // ---- start ----

    /** The document of the account of that phone number: {accName, gender, email, img_r}, empty when none. */
    public CSSResult<Integer, byte[]> syncAccountFromServer(String phone) {
        return api().requestBytes(com.zendatro.API.LTConfig.HOST, "acc/doc_get", form("acc", phone), null);
    }

    /** Stores the signed-in account's document. */
    public CSSResult<Integer, byte[]> syncAccountToServer(byte[] doc) {
        // No form is passed, so the document is stored for whichever account the current API
        // holds.
        return api().requestBytes(com.zendatro.API.LTConfig.HOST, "acc/doc_put", null, doc);
    }

    /** Puts a file in the cloud's file store: {status, body}, the body {r, mt, sms_token, bi_token, arr}. */
    public String[] upload(com.zendatro.requestParam.UploadParam param, byte[] data) {
        CSSResult<Integer, byte[]> r = api().requestBytes(com.zendatro.API.LTConfig.DOWNHOST, "upload",
                form("deviId", param.deviId, "fn", param.fn, "src", param.src, "usage", param.usage,
                        "share", param.share == null ? null : param.share.name()), data);
        return new String[]{String.valueOf(r.getStatus()), new String(r.getResp(), java.nio.charset.StandardCharsets.UTF_8)};
    }

    /** The bytes of a file of the store, null when there is none. */
    public byte[] download(com.zendatro.requestParam.DownloadParam param) {
        CSSResult<Integer, byte[]> r = api().requestBytes(com.zendatro.API.LTConfig.DOWNHOST, "download",
                form("deviId", param.deviId, "fn", param.fn, "r", param.r, "src", param.src,
                        "share", param.share == null ? null : param.share.name()), null);
        // Unlike downloadFile, an empty 200 body is returned as it is; DownLoadMultiFilesRunnable
        // treats that the same as null.
        return r.getStatus() == 200 ? r.getResp() : null;
    }

    /** Stops the pushes to this account's phone. */
    public CSSResult<Integer, String> unbindPush(String rid) {
        return post("push/unbind", "rid", rid);
    }

    // ---- extras: safe zones, steps, rewards, packs ----

    /** The watch's safe zones: {"<id>": {"p": {addr, alias, days, in_ts, out_ts, latitude, longitude, radius}}}. */
    public CSSResult<Integer, String> getSafeZone(String pid) {
        // These paths name the device "pid", where the earlier sections use "id".
        return post("zone/list", "pid", pid);
    }

    /** Adds a zone (p as in getSafeZone): {"id": new id}. */
    public CSSResult<Integer, String> addSafeZone(String pid, String p) {
        return post("zone/add", "pid", pid, "p", p);
    }

    public CSSResult<Integer, String> updateSafeZone(String pid, int id, String p) {
        // The zone id is sent as text, and p must be the zone JSON already serialized by the
        // caller.
        return post("zone/update", "pid", pid, "id", String.valueOf(id), "p", p);
    }

    public CSSResult<Integer, String> delSafeZone(String pid, int id) {
        return post("zone/del", "pid", pid, "id", String.valueOf(id));
    }

    /** Steps of the dates (yyyy-MM-dd, comma separated): {"<date>": {steps, rank}}; 403 for a watch not bound. */
    public CSSResult<Integer, String> getDailySteps(String pid, String dates) {
        // Several days go as one comma separated string, such as "d1,d2" for two dates.
        return post("steps/days", "pid", pid, "dates", dates);
    }

    private CSSResult<Integer, byte[]> postBytes(String path, String... kv) {
        // Like post, but it keeps the raw bytes for callers that decode the reply themselves.
        return api().requestBytes(com.zendatro.API.LTConfig.HOST, path, form(kv), null);
    }

    /** The award wish: {"tar": wish}. */
    public CSSResult<Integer, byte[]> getAwardTarget(String pid, String key) {
        return postBytes("award/target", "pid", pid, "key", key);
    }

    public CSSResult<Integer, String> setAwardTarget(String pid, String key, String target) {
        return post("award/target_set", "pid", pid, "key", key, "tar", target);
    }

    /** The hearts: {"top": target, "cur": got}. */
    public CSSResult<Integer, String> getBonusStat(String pid) {
        return post("award/bonus", "pid", pid);
    }

    /** Sets the heart target: {"top"}, or {"arr":1} for a watch in arrears. */
    public CSSResult<Integer, String> setBonusTop(String pid, int top) {
        return post("award/bonus_top", "pid", pid, "top", String.valueOf(top));
    }

    /** Sends hearts to the watch: {"cur"}, or {"arr":1} for a watch in arrears. */
    public CSSResult<Integer, String> addBonus(String pid, int n) {
        return post("award/bonus_add", "pid", pid, "n", String.valueOf(n));
    }

    /** The award record: {total, count, award}, "{}" when none is stored. */
    public CSSResult<Integer, byte[]> getAwardInfo(String pid, float total, float count, String award) {
        return postBytes("award/info", "pid", pid);
    }

    public CSSResult<Integer, String> setAwardInfo(String pid, float total, float count, String award) {
        // The floats go through String.valueOf, so a total of 3 is sent as "3.0".
        return post("award/info_set", "pid", pid, "total", String.valueOf(total), "count", String.valueOf(count), "award", award);
    }

    /** A request to the payment host. */
    private CSSResult<Integer, String> pay(String path, String... kv) {
        CSSResult<Integer, byte[]> r = api().requestBytes(
                com.zendatro.API.LTConfig.PAYMENT_HOST.replaceFirst("^https?://", ""), path, form(kv), null);
        // The body is decoded as UTF-8, so every payment method returns the same String result
        // shape as post.
        return new CSSResult<>(r.getStatus(), new String(r.getResp(), java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The packs on sale: {"state":0, "all_list":[{code, name, describe, price, minute, rec_num, img_ref, img_fn, month_num}]}. */
    public CSSResult<Integer, String> goods_info(String pid, String type) {
        return pay("pay/goods", "pid", pid, "type", type);
    }

    /** The watch SIM's status: {"title": {key: label}, key: value...}. */
    public CSSResult<Integer, String> query_cms_status(String pid) {
        return pay("pay/sim_status", "pid", pid);
    }

    /**
     * Orders of the signed-in account (type "account") or of a watch (type "dev", id) between two
     * dates: {"state":0|1, "trade_result":{no: state}, "trade_info":{no: goods JSON},
     * "trade_pid"|"trade_account":{no: ...}}.
     */
    public CSSResult<Integer, String> trade_info(String type, String id, String from, String to) {
        // from and to are sent unchanged, so the caller's date format is the one the cloud
        // receives.
        return pay("pay/trades", "type", type, "id", id, "from", from, "to", to);
    }

    /** {"report_url", "id", "account"}. */
    public CSSResult<Integer, String> alipay_merchant() {
        return pay("pay/merchant");
    }

    /** Signs an order string: {"state":0, "sign"} or {"state":1}. */
    public CSSResult<Integer, String> alipay_sign(String content) {
        return pay("pay/sign", "content", content);
    }

    /** Opens an unpaid order of the goods (JSON list) for the watch: {"state":0, "trade_no"}. */
    public CSSResult<Integer, String> create_tradeno(String pid, String account, String goods) {
        return pay("pay/order", "pid", pid, "account", account, "goods", goods);
    }

    /** Has the cloud check a payment result; a paid order credits its pack: {"state": order state}. */
    public CSSResult<Integer, String> check_pay(String pid, String account, String content, String sign, String price, String tradeNo) {
        // Every value is sent as text exactly as given; nothing is checked here before the cloud
        // sees it.
        return pay("pay/check", "pid", pid, "account", account, "content", content, "sign", sign,
                "price", price, "trade_no", tradeNo);
    }

    // ---- chat ----

    /**
     * The watch's timeline from the cursor start: {end (the next cursor), list:[{text, token,
     * cmd, by, ts}]}.
     */
    public CSSResult<Integer, String> timeline(String pid, int start, boolean all) {
        // To page through the timeline, pass 0 first and then each reply's end as the next start.
        return post("chat/timeline", "id", pid, "start", String.valueOf(start));
    }

    // ---- end of sections ----
}
