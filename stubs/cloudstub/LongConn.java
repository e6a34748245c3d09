/*
 * Stand-in for the cloud's long connection (TCP on base+1): one JSON object a line. The app signs
 * in with {"op":"auth","tk"} (answered {"op":"auth","ok"}); each request carries an "op" and a
 * "seq" and is handled by the Op registered under its name (other areas may add or replace ops
 * with on()); pushes go to the connected apps as {"op":"push","list":["<json>",...]}.
 * The chat ops kept here: "chat" {dev, grp, cat 0 txt | 1 mt | 2 act} -> {"op":"ack","ok"};
 * "history" {dev, grp, idx} -> {"op":"history","list":[entry...]}; "chat_grp" {dev, acc} ->
 * {"op":"reply","status","body"}. An entry is {index, snd, snd_opt, grp, dev, ts, cat, mime, txt}
 * with txt a string (cat 0) or {fn, r, op, params} (cat 1, 2).
 * Admin: admin/longconn/drop [acc], admin/longconn/sessions, admin/chat (the watch sends).
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LongConn {
    /** Handles one request; returns the line to answer with, or null for none. */
    public interface Op {
        JSONObject handle(Session session, JSONObject req) throws Exception;
    }

    /** One signed-in app. */
    public static class Session {
        public final String account;
        private final Socket socket;
        private final PrintWriter out;

        Session(String account, Socket socket, PrintWriter out) {
            this.account = account;
            this.socket = socket;
            this.out = out;
        }

        public synchronized void send(JSONObject line) {
            out.println(line);
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final CloudStub cloud;
    private final ServerSocket server;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Map<String, Op> ops = new ConcurrentHashMap<>();
    /** Chat entries by "d:<dev>" (one-to-one) or "g:<grp>" (group). */
    private final Map<String, List<JSONObject>> chats = new ConcurrentHashMap<>();
    /** Uploaded chat files by the mt the upload answered: {fn, r, mime}; filled by the file store. */
    public final Map<String, JSONObject> mimes = new ConcurrentHashMap<>();

    private LongConn(CloudStub cloud) throws IOException {
        this.cloud = cloud;
        server = new ServerSocket(cloud.base() + 1, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "long-conn-stub");
        t.setDaemon(true);
        t.start();
    }

    public static LongConn of(CloudStub cloud) {
        return (LongConn) cloud.state.get("longconn");
    }

    public static void register(CloudStub cloud) throws IOException {
        LongConn lc = new LongConn(cloud);
        cloud.state.put("longconn", lc);
        cloud.onStop(lc::close);
        lc.on("chat", lc::chat);
        lc.on("history", lc::history);
        lc.on("chat_grp", (s, req) -> reply(req).put("status", 200)
                .put("body", new JSONObject().put(req.optString("dev") + "A", new JSONObject().put("dev", req.optString("dev"))).toString()));
        cloud.route("admin/longconn/drop", req -> {
            int n = 0;
            for (Session s : lc.sessions) {
                if (req.p("acc").isEmpty() || req.p("acc").equals(s.account)) {
                    s.close();
                    n++;
                }
            }
            return CloudStub.Reply.ok(new JSONObject().put("dropped", n));
        });
        cloud.route("admin/longconn/sessions", req -> {
            JSONArray a = new JSONArray();
            for (Session s : lc.sessions) a.put(s.account);
            return CloudStub.Reply.ok(a);
        });
        // The watch sends to its chat: dev, grp (empty for one-to-one), cat (0 text txt, 1 file fn r
        // mime, 2 action act), acc (only that account is told; else the watch's accounts).
        cloud.route("admin/chat", req -> {
            int cat = req.p("cat").isEmpty() ? 0 : Integer.parseInt(req.p("cat"));
            Object txt = req.p("txt");
            String mime = req.p("mime");
            if (cat == 1) {
                txt = new JSONObject().put("fn", req.p("fn")).put("r", req.p("r")).put("op", "")
                        .put("params", new JSONObject().put("params", ""));
                if (mime.isEmpty()) mime = mimeOf(req.p("fn"));
            } else if (cat == 2) {
                txt = new JSONObject().put("op", req.p("act").isEmpty() ? "like" : req.p("act"));
            }
            JSONObject e = lc.add(req.p("dev"), req.p("grp"), req.p("dev"), 1, cat, mime, txt);
            lc.notifyChat(e, req.p("acc").isEmpty() ? null : req.p("acc"), null);
            return CloudStub.Reply.ok(e);
        });
    }

    public void on(String op, Op handler) {
        ops.put(op, handler);
    }

    /** Sends a push entry to the apps of the account (every app when null); the count reached. */
    public int push(String account, JSONObject entry) throws JSONException {
        int n = 0;
        for (Session s : sessions) {
            if (account == null || account.equals(s.account)) {
                s.send(new JSONObject().put("op", "push").put("list", new JSONArray().put(entry.toString())).put("cid", s.account));
                n++;
            }
        }
        return n;
    }

    public static JSONObject reply(JSONObject req) throws JSONException {
        return new JSONObject().put("op", "reply").put("seq", req.optInt("seq"));
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "long-conn-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Session session = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            String line = in.readLine();
            JSONObject auth = line == null ? new JSONObject() : new JSONObject(line);
            String account = "auth".equals(auth.optString("op")) ? cloud.tokens.get(auth.optString("tk")) : null;
            out.println(new JSONObject().put("op", "auth").put("ok", account != null));
            if (account == null) {
                socket.close();
                return;
            }
            session = new Session(account, socket, out);
            sessions.add(session);
            while ((line = in.readLine()) != null) {
                JSONObject req = new JSONObject(line);
                Op op = ops.get(req.optString("op"));
                JSONObject answer;
                try {
                    synchronized (cloud) {
                        answer = op == null ? reply(req).put("status", 404) : op.handle(session, req);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    answer = reply(req).put("status", 500);
                }
                if (answer != null) session.send(answer);
            }
        } catch (Exception ignored) {
            // a closed or broken connection ends the session
        } finally {
            if (session != null) sessions.remove(session);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions) s.close();
    }

    static String mimeOf(String fn) {
        String f = fn.toLowerCase();
        return f.endsWith(".jpg") || f.endsWith(".jpeg") || f.endsWith(".png") || f.endsWith(".webp") || f.endsWith(".gif")
                ? "image" : "audio/amr";
    }

    private List<JSONObject> store(String dev, String grp) {
        return chats.computeIfAbsent(grp.isEmpty() ? "d:" + dev : "g:" + grp, k -> new CopyOnWriteArrayList<>());
    }

    /** Stores a chat entry and returns it. */
    public synchronized JSONObject add(String dev, String grp, String snd, int sndOpt, int cat, String mime, Object txt) throws JSONException {
        List<JSONObject> list = store(dev, grp);
        JSONObject e = new JSONObject().put("index", list.size() + 1).put("snd", snd).put("snd_opt", sndOpt)
                .put("grp", grp).put("dev", dev).put("ts", System.currentTimeMillis() / 1000).put("cat", cat)
                .put("mime", mime).put("txt", txt);
        list.add(e);
        return e;
    }

    /** The chat entries of a watch or group, in order. */
    public List<JSONObject> entries(String dev, String grp) {
        return new ArrayList<>(store(dev, grp));
    }

    /** Tells the apps (the account's, else the watch's accounts' but the sender's) that the chat has a new entry. */
    public void notifyChat(JSONObject e, String account, Session except) throws JSONException {
        JSONObject pld = new JSONObject(e.toString()).put("txt", String.valueOf(e.get("txt"))).put("at", "");
        JSONObject entry = new JSONObject().put("_pld", pld).put("_no_pop", 0).put("f", 0)
                .put("description", e.optString("snd")).put("id", e.optString("dev"))
                .put("cb", "1:cmn_chat:" + e.optInt("index"));
        List<String> to = account != null ? List.of(account) : Devices.accountsOf(cloud, e.optString("dev"));
        for (Session s : sessions) {
            if (s != except && to.contains(s.account)) {
                s.send(new JSONObject().put("op", "push").put("list", new JSONArray().put(entry.toString())).put("cid", s.account));
            }
        }
    }

    private JSONObject chat(Session s, JSONObject req) throws JSONException {
        int cat = req.optInt("cat");
        String mime = "";
        Object txt = req.optString("txt");
        if (cat == 1) {
            String mt = req.optString("mt");
            JSONObject f = mimes.get(mt);
            String fn = f != null ? f.optString("fn") : mt;
            txt = new JSONObject().put("fn", fn).put("r", f != null ? f.optString("r") : mt).put("op", "")
                    .put("params", new JSONObject().put("params", ""));
            mime = f != null && f.has("mime") ? f.optString("mime") : mimeOf(fn);
        } else if (cat == 2) {
            txt = new JSONObject().put("op", req.optString("act"));
        }
        JSONObject e = add(req.optString("dev"), req.optString("grp"), s.account, 0, cat, mime, txt);
        notifyChat(e, null, s);
        return new JSONObject().put("op", "ack").put("seq", req.optInt("seq")).put("ok", true);
    }

    private JSONObject history(Session s, JSONObject req) throws JSONException {
        List<JSONObject> list = entries(req.optString("dev"), req.optString("grp"));
        int idx = req.optInt("idx");
        int from = idx > 0 && idx <= list.size() ? idx - 1 : Math.max(0, list.size() - 50);
        return new JSONObject().put("op", "history").put("seq", req.optInt("seq"))
                .put("list", new JSONArray(list.subList(from, list.size())));
    }
}
