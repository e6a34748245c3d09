/*
 * Keeps one TCP long connection to the cloud and serves the watch's schedules and settings over
 * HTTP through CSSApi. checkrOUTES finds the socket's address, and open signs in with a fresh
 * token and starts a reader thread. That thread passes pushes and history to the registered
 * FileSocketReadyCallback and completes chat acks and request replies by seq. After a drop it
 * rebuilds the socket every 3 s until stopLongConnet. The HTTP calls read the stored account on
 * each call and block their thread.
 */
package com.zendatro.csslibrary;

import android.content.Context;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSHttpUtil;
import com.zendatro.API.CSSLog;
import com.zendatro.API.CSSResult;
import com.zendatro.API.HttpResponse;
import com.zendatro.API.LTConfig;
import com.zendatro.LongConn.SOCKETSTATE;
import com.zendatro.LongConn.interfaces.FileSocketReadyCallback;
import com.zendatro.infs.OnChatListener;
import com.zendatro.infs.OnTcpInitListener;
import com.zendatro.infs.OnTcpReBuildListener;
import com.zendatro.moudles.ChatBackBean;
import com.zendatro.moudles.ChatHisBean;
import com.zendatro.moudles.ChatHistoryBean;
import com.zendatro.moudles.ChatHistoryMimeAndActBean;
import com.zendatro.oauth.MiscUtil;
import com.zendatro.requestParam.UploadParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import utils.common.SPUtils;

/**
 * The cloud library's requests that go beyond plain REST: the routes check, the long connection
 * and what travels on it, and the watch's general settings.
 */
public class CssHttpUtils {
    /**
     * One instance per process; the context given to the first getInstance is the one kept, and
     * later contexts are ignored.
     */
    private static CssHttpUtils instance;
    private final Context context;

    private CssHttpUtils(Context context) {
        this.context = context;
    }

    public static synchronized CssHttpUtils getInstance(Context context) {
        if (instance == null) {
            instance = new CssHttpUtils(context);
        }
        return instance;
    }

    // ---- long connection ----
    // One TCP socket to the cloud (SETVER_IP_ADDR, the port after HOST's), one JSON object a
    // line. The app signs in with {"op":"auth","tk"}, then sends requests carrying a "seq"; the
    // cloud answers a request with the same seq ("ack", "reply" or "history") and sends
    // {"op":"push","list":[...]} at any time.

    private static final String TAG = "CssHttpUtils";
    /**
     * Set by checkrOUTES; open runs that first while longHost is still null, so the route is
     * looked up once per instance.
     */
    private String longHost;
    private int longPort;
    private FileSocketReadyCallback tcpListener;
    private volatile SOCKETSTATE socketState = SOCKETSTATE.socket_closed;
    private volatile Socket socket;
    private volatile PrintWriter writer;
    /**
     * True until a sign-in succeeds and again after stopLongConnet; the reader thread stops
     * reconnecting while it is set.
     */
    private volatile boolean stopped = true;
    /**
     * Source of the seq numbers; the first is 1, so an ack or reply without seq, read as 0, finds
     * no waiter.
     */
    private final AtomicInteger seq = new AtomicInteger();
    /**
     * Chat listeners and reply queues waiting on a seq; an entry leaves when it is answered or
     * failed, or, for replies, when the wait ends.
     */
    private final Map<Integer, OnChatListener> chatWaiting = new ConcurrentHashMap<>();
    private final Map<Integer, BlockingQueue<JSONObject>> replyWaiting = new ConcurrentHashMap<>();

    /** The API of the stored account. */
    private CSSApi api() {
        // Reads the account on every call, so a change of stored account takes effect at the next
        // request; the password key is built from MiscUtil.getNumber(user).
        String user = SPUtils.getAccountString(context, "_userI");
        return new CSSApi(user, SPUtils.getAccountString(context, MiscUtil.getNumber(user) + "_passW"));
    }

    /** Finds where the long connection answers: the host the gateway names, the port after its own. */
    public void checkrOUTES(Context context, boolean isdev) {
        String host = LTConfig.SETVER_IP_ADDR;
        // HOST must hold host:port; without a colon this line throws. The default port is HOST's
        // own.
        int port = Integer.parseInt(LTConfig.HOST.split(":")[1]);
        HttpResponse r = new CSSHttpUtil().httpPost("http://" + LTConfig.HOST + "/hostports", new HashMap<>(), null, null);
        if (r.getCode() == 200) {
            try {
                JSONObject o = new JSONObject(r.getContent());
                // Fields missing from the gateway's JSON, or a failed call, keep the defaults.
                host = o.optString("host", host);
                port = o.optInt("port", port);
            } catch (JSONException e) {
                CSSLog.e(TAG, "hostports " + e);
            }
        }
        longHost = host;
        // Example: HOST h:8080 with no port in the answer gives longPort 8081; a port of 9000 in
        // the answer gives 9001.
        longPort = port + 1;
    }

    public void registerTcpListener(FileSocketReadyCallback callback) {
        tcpListener = callback;
    }

    public SOCKETSTATE isLongConnetClose() {
        return socketState;
    }

    /** Opens the long connection and signs in; the listener hears OnNext then OnComplete, or OnError. */
    public void initLongConnectSyn(OnTcpInitListener listener) {
        // open does the token request, connect and sign-in on the caller's thread; its code is
        // passed to OnError unchanged.
        int stats = open();
        if (stats == 0) {
            listener.OnNext();
            listener.OnComplete();
        } else {
            listener.OnError(stats);
        }
    }

    public void reConnectLongConnectSyn(OnTcpReBuildListener listener, Context context) {
        // OnWait always gets 0; a failed reopen is not retried here, unlike a drop seen by the
        // reader thread.
        listener.OnWait(0);
        int stats = open();
        if (stats == 0) {
            listener.OnComplete();
        } else {
            listener.OnError(stats);
        }
    }

    /** Closes the long connection; it is not rebuilt until the next init. */
    public void stopLongConnet() throws IOException {
        Socket s;
        // The fields are cleared under the lock so that the reader thread, seeing the socket no
        // longer equal to its own, exits without reporting a drop or reconnecting.
        synchronized (this) {
            stopped = true;
            s = socket;
            socket = null;
            writer = null;
            socketState = SOCKETSTATE.socket_closed;
        }
        failWaiting();
        // Closing after the lock ends the reader's blocked readLine; the waiters have already been
        // failed.
        if (s != null) s.close();
    }

    /** 0 when the socket is up and signed in; else 1 (no token), 2 (no connection), 15 (sign-in refused). */
    private synchronized int open() {
        if (longHost == null) checkrOUTES(context, false);
        // Any old socket is closed and its waiters failed first; its reader thread then finds it
        // replaced and exits quietly.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            writer = null;
            failWaiting();
        }
        socketState = SOCKETSTATE.socket_connecting;
        String token = null;
        CSSResult<Integer, String> t = api().getToken();
        try {
            if (t.getStatus() == 200) token = new JSONObject(t.getResp()).getString("token");
        } catch (JSONException ignored) {
        }
        if (token == null) {
            socketState = SOCKETSTATE.socket_closed;
            if (tcpListener != null) tcpListener.onGetOauthTokenFailed();
            return 1;
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(longHost, longPort), 5000);
            // The 10 s read timeout covers only the sign-in reply; it is lifted before the reader
            // thread takes over, so an idle connection is not cut.
            s.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            out.println(new JSONObject().put("op", "auth").put("tk", token));
            String line = in.readLine();
            // The sign-in reply must be a JSON line with ok true; a closed stream or ok false
            // gives code 15 and onOAuthFailed.
            if (line == null || !new JSONObject(line).optBoolean("ok")) {
                s.close();
                socketState = SOCKETSTATE.socket_closed;
                if (tcpListener != null) tcpListener.onOAuthFailed();
                return 15;
            }
            s.setSoTimeout(0);
            socket = s;
            writer = out;
            stopped = false;
            socketState = SOCKETSTATE.socket_alive;
            // The reader gets this socket and reader as parameters, so it can later tell whether
            // its socket is still the current one.
            new Thread(() -> read(s, in), "long-conn").start();
        } catch (IOException | JSONException e) {
            CSSLog.e(TAG, "long connection " + e);
            try {
                s.close();
            } catch (IOException ignored) {
            }
            socketState = SOCKETSTATE.socket_closed;
            if (tcpListener != null) tcpListener.onInitializeLongConnFailed();
            return 2;
        }
        if (tcpListener != null) tcpListener.onCmdSocketReady();
        return 0;
    }

    /** Reads the cloud's lines; a dropped connection is reported and rebuilt every 3 s until stopped. */
    private void read(Socket s, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    handle(new JSONObject(line));
                } catch (JSONException e) {
                    CSSLog.e(TAG, "bad line " + line);
                }
            }
        } catch (IOException ignored) {
        }
        synchronized (this) {
            // A stale reader, whose socket was replaced or stopped, leaves without touching the
            // state.
            if (s != socket) return;
            socket = null;
            writer = null;
            socketState = SOCKETSTATE.socket_closed;
        }
        failWaiting();
        if (stopped) return;
        if (tcpListener != null) tcpListener.onInitializeLongConnFailed();
        // Each round waits 3 s, then reopens under the lock. A failed open leaves socket null and
        // the loop goes on; a successful one starts a new reader thread and this one ends.
        // Example: two failed attempts and then a success reconnect after about 9 s.
        while (!stopped && socket == null) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
            if (stopped || socket != null) return;
            if (tcpListener != null) tcpListener.onCmdSocketReconnect();
            synchronized (this) {
                // stopped is checked again under the lock, so a stop that lands during the sleep
                // is not undone by a reopen.
                if (stopped) return;
                open();
            }
        }
    }

    private void handle(JSONObject o) throws JSONException {
        String op = o.optString("op");
        JSONArray list = o.optJSONArray("list");
        if ("push".equals(op) && tcpListener != null) {
            List<String> pushes = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) pushes.add(list.getString(i));
            tcpListener.onCmdHasPush(pushes, o.optString("cid"), System.currentTimeMillis());
        } else if ("history".equals(op) && tcpListener != null) {
            ArrayList<ChatHisBean> beans = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject e = list.getJSONObject(i);
                // An entry whose txt is a JSON object becomes a ChatHistoryMimeAndActBean and any
                // other entry a ChatHistoryBean; both are filled from the same JSON.
                ChatHisBean bean = e.optJSONObject("txt") != null ? new ChatHistoryMimeAndActBean() : new ChatHistoryBean();
                bean.fill(e);
                beans.add(bean);
            }
            tcpListener.onChatHistory(beans);
        } else if ("ack".equals(op)) {
            // remove makes each ack complete its listener at most once; an ack for an unknown seq
            // is ignored.
            OnChatListener l = chatWaiting.remove(o.optInt("seq"));
            if (l == null) return;
            if (o.optBoolean("ok")) {
                ArrayList<ChatBackBean> back = new ArrayList<>();
                back.add(new ChatBackBean());
                l.OnComplete(back);
            } else {
                l.OnError();
            }
        } else if ("reply".equals(op)) {
            BlockingQueue<JSONObject> q = replyWaiting.get(o.optInt("seq"));
            // A reply whose requester has already given up finds no queue and is dropped.
            if (q != null) q.offer(o);
        }
    }

    /**
     * Runs whenever a socket goes away: every pending chat gets OnError, and every waiting request
     * is woken with an empty object instead of waiting out its 10 s.
     */
    private void failWaiting() {
        // Iterates over a copy of the keys and removes each one itself, so an ack racing with this
        // call reaches the listener at most once.
        for (Integer n : new ArrayList<>(chatWaiting.keySet())) {
            OnChatListener l = chatWaiting.remove(n);
            if (l != null) l.OnError();
        }
        for (BlockingQueue<JSONObject> q : replyWaiting.values()) q.offer(new JSONObject());
    }

    private void send(JSONObject o) throws IOException {
        // The writer is read once, so the check and the write use the same object even if a close
        // clears the field in between.
        PrintWriter w = writer;
        if (w == null || socketState != SOCKETSTATE.socket_alive) throw new IOException("long connection closed");
        // Locking the writer keeps lines from different threads whole; PrintWriter swallows
        // IOExceptions, so checkError is how a failed write shows.
        synchronized (w) {
            w.println(o);
            if (w.checkError()) throw new IOException("long connection write failed");
        }
    }

    /** A request and the cloud's reply to it, or an empty object after 10 s or a failure. */
    private JSONObject request(JSONObject o) {
        int n = seq.incrementAndGet();
        // The queue is registered before sending, so a reply that arrives before poll starts is
        // still kept.
        BlockingQueue<JSONObject> q = new LinkedBlockingQueue<>();
        replyWaiting.put(n, q);
        try {
            send(o.put("seq", n));
            JSONObject r = q.poll(10, TimeUnit.SECONDS);
            // A timeout, a closed connection or failWaiting all give an empty object, so callers
            // read fields with defaults.
            return r == null ? new JSONObject() : r;
        } catch (IOException | JSONException | InterruptedException e) {
            return new JSONObject();
        } finally {
            replyWaiting.remove(n);
        }
    }

    private void chat(String dev, String grp, int cat, String key, String value, OnChatListener listener) {
        int n = seq.incrementAndGet();
        chatWaiting.put(n, listener);
        // OnWait comes before sending, so a listener hears OnWait first and then at most one of
        // OnComplete or OnError.
        listener.OnWait();
        try {
            send(new JSONObject().put("op", "chat").put("seq", n).put("dev", dev).put("grp", grp)
                    .put("cat", cat).put(key, value));
        } catch (IOException | JSONException e) {
            // OnError is called only if the entry was still there, so a failWaiting that has
            // already reported it is not repeated.
            if (chatWaiting.remove(n) != null) listener.OnError();
        }
    }

    public void chat_app2dev(String dev, String txt, OnChatListener listener) {
        // cat 0 carries txt, cat 1 the upload's mt, and cat 2 act like; an empty dev or grp is
        // still sent as an empty string.
        chat(dev, "", 0, "txt", txt, listener);
    }

    public void chat_app2group(String dev, String grp, String txt, OnChatListener listener) {
        chat(dev, grp, 0, "txt", txt, listener);
    }

    /** Sends the file the upload answered with mt. */
    public void chat_app2devMIME(String dev, String mt, OnChatListener listener) {
        chat(dev, "", 1, "mt", mt, listener);
    }

    public void chat_app2groupMIME(String dev, String grp, String mt, OnChatListener listener) {
        chat(dev, grp, 1, "mt", mt, listener);
    }

    public void chat_like2dev(String dev, OnChatListener listener) {
        chat(dev, "", 2, "act", "like", listener);
    }

    public void chat_like2grp(String dev, String grp, OnChatListener listener) {
        chat(dev, grp, 2, "act", "like", listener);
    }

    /** Asks for the watch's chat from index idx on; it arrives on the listener's onChatHistory. */
    public void getHistoryOfChat_dev(String dev, int idx) throws IOException {
        // No listener is kept for this seq; the answer arrives as an op history line and reaches
        // onChatHistory. A closed connection throws IOException.
        history(dev, "", idx);
    }

    public void getHistoryOfChat_grp(String grp, int idx) throws IOException {
        history("", grp, idx);
    }

    private void history(String dev, String grp, int idx) throws IOException {
        try {
            send(new JSONObject().put("op", "history").put("seq", seq.incrementAndGet()).put("dev", dev)
                    .put("grp", grp).put("idx", idx));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The watch's chat groups for the account: a JSON object keyed by group name. */
    public CSSResult<Integer, String> getChatGrp(String dev, String acc) {
        JSONObject r;
        try {
            r = request(new JSONObject().put("op", "chat_grp").put("dev", dev).put("acc", acc));
        } catch (JSONException e) {
            r = new JSONObject();
        }
        // A missing or timed-out reply gives status -1 and an empty body.
        return new CSSResult<>(r.optInt("status", -1), r.optString("body"));
    }

    /** Uploads a file to DOWNHOST; {status, body} where the body is the cloud's JSON ({mt, r, ...}). */
    public String[] upload(UploadParam param, byte[] data) {
        HashMap<String, String> form = new HashMap<>();
        form.put("deviId", param.deviId);
        form.put("fn", param.fn);
        form.put("src", param.src);
        form.put("usage", param.usage);
        // A null share leaves the field out, since null form values are skipped when the form is
        // encoded.
        form.put("share", param.share == null ? null : param.share.name());
        // The form travels in the query string and data as the raw body, with the token added by
        // CSSApi; status -1 means no response came.
        CSSResult<Integer, byte[]> r = api().requestBytes(LTConfig.DOWNHOST, "upload", form, data);
        byte[] body = r.getResp() == null ? new byte[0] : r.getResp();
        return new String[]{String.valueOf(r.getStatus()), new String(body, StandardCharsets.UTF_8)};
    }

    // ---- schedules ----

    /** Sends the watch its whole alarm list; the answer is true when the watch took it. */
    public CSSResult<Integer, Boolean> devAlarm(String devId, List<DevAlarm> alarms) {
        JSONArray array = new JSONArray();
        try {
            for (DevAlarm a : alarms) {
                array.put(new JSONObject().put("time", a.getTime()).put("mussicID", a.getMussicID())
                        .put("dol", a.getDol()).put("note", a.getNote()).put("start", a.isStart()));
            }
        } catch (JSONException e) {
            // An alarm that cannot be written as JSON fails the whole call instead of a partial
            // list being sent.
            throw new IllegalArgumentException(e);
        }
        CSSResult<Integer, String> r = gsPost("alarm/set", "id", devId, "alarms", array.toString());
        boolean taken = false;
        if (r.getStatus() == 200) {
            try {
                // taken stays false for any non-200 status and for a body that is not JSON with ok
                // true.
                taken = new JSONObject(r.getResp()).optBoolean("ok");
            } catch (JSONException ignored) {
            }
        }
        return new CSSResult<>(r.getStatus(), taken);
    }

    /** The watch's alarms; the list is null when the request or its answer failed. */
    public CSSResult<Integer, List<DevAlarm>> getDevAlarm(String devId) {
        CSSResult<Integer, String> r = gsPost("alarm/get", "id", devId);
        List<DevAlarm> alarms = null;
        if (r.getStatus() == 200) {
            try {
                JSONArray array = new JSONArray(r.getResp());
                alarms = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // mussicID, time, dol and start are required, and one alarm missing any of
                    // them makes the whole list null; note defaults to an empty string.
                    alarms.add(new DevAlarm(o.getInt("mussicID"), o.getString("time"), o.getInt("dol"),
                            o.optString("note"), o.getBoolean("start")));
                }
            } catch (JSONException e) {
                alarms = null;
            }
        }
        return new CSSResult<>(r.getStatus(), alarms);
    }

    // ---- settings ----
    // The cloud keeps each watch's general settings as a list of {"act","type","value"}; a put
    // also sends that one setting to the watch.

    /** The watch's general settings as the cloud keeps them. */
    public List<GeneralSettingInf.GSobj> synSettingFromCss(String devId) throws JSONException {
        CSSResult<Integer, String> r = gsPost("set/gs_list", "id", devId);
        // A non-200 status gives null, while a malformed body throws JSONException to the caller.
        if (r.getStatus() != 200) return null;
        JSONArray array = new JSONArray(r.getResp());
        GeneralSetting setting = new GeneralSetting();
        List<GeneralSettingInf.GSobj> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            GeneralSettingInf.GSobj gs = setting.parse(o.getInt("type"), o.getString("act"), o.getString("value"));
            // Entries that GeneralSetting.parse returns null for are dropped.
            if (gs != null) list.add(gs);
        }
        return list;
    }

    /** Stores the whole list with the cloud. */
    public CSSResult<Integer, String> synSetting2Css(String devId, List<GeneralSettingInf.GSobj> list) {
        JSONArray array = new JSONArray();
        try {
            for (GeneralSettingInf.GSobj gs : list) array.put(gsJson(gs));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return gsPost("set/gs_save", "id", devId, "list", array.toString());
    }

    /** Sends one setting to the watch. */
    public CSSResult<Integer, String> putGeneralSet(String devId, GeneralSettingInf.GSobj gs) {
        // type is sent as its decimal string; a null act or value is left out of the form.
        return gsPost("set/gs_put", "id", devId, "act", gs.getAct(), "type", String.valueOf(gs.getType()), "value", gs.getValue());
    }

    /** Clears the watch's general settings, at the cloud and on the watch. */
    public CSSResult<Integer, String> resetGeneralSet(String devId) {
        return gsPost("set/gs_reset", "id", devId);
    }

    /** Has the watch ring: 200 with {"na":"0" sent|"1" watch offline}, "arr":"1" unpaid. */
    public CSSResult<Integer, String> findDev(String devId) {
        return gsPost("set/find", "id", devId);
    }

    private static JSONObject gsJson(GeneralSettingInf.GSobj gs) throws JSONException {
        return new JSONObject().put("act", gs.getAct()).put("type", gs.getType()).put("value", gs.getValue());
    }

    private CSSResult<Integer, String> gsPost(String path, String... kv) {
        HashMap<String, String> form = new HashMap<>();
        // Reads kv as key, value pairs; a trailing key without a value is ignored and a later
        // duplicate key wins. Example: ("id","7","x") gives {id=7}.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            form.put(kv[i], kv[i + 1]);
        }
        return api().request(path, form);
    }

    // ---- end of sections ----
}
