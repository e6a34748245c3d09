/*
 * Stand-in for the cloud's push side (JPush): it binds registration ids to accounts and queues the
 * messages that the JPush stand-in (cn.jpush.android.api.JPushInterface) polls for its id.
 * A message is {msgId, message, extra}; a watch event's extra is
 * {"title","description","id":<watch>,"cb":"<status>:<event>:<token>","f"}, an operator message's
 * text is "custom:{ver, title, text, event}".
 * Routes: push/bind (rid), push/unbind; jpush/poll?rid= (open, drains the queue);
 * admin/push (dev, op, tk, status, title, description, f, cb, acc; to the watch's accounts unless
 * acc is given) and admin/push/custom (ver, title, text, event, acc; to every bound phone unless
 * acc is given) play the watch and the operator; admin/push/bound lists bindings.
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Pushes {
    /** Registration ids to the account that bound them. */
    private final Map<String, String> bound = new ConcurrentHashMap<>();
    /** The messages waiting for each registration id. */
    private final Map<String, List<JSONObject>> queues = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    public static Pushes of(CloudStub cloud) {
        return cloud.state("pushes", Pushes::new);
    }

    public static void register(CloudStub cloud) {
        Pushes p = of(cloud);
        cloud.route("push/bind", req -> {
            if (req.p("rid").isEmpty()) return CloudStub.Reply.of(400, "rid");
            p.bound.put(req.p("rid"), req.account);
            return CloudStub.Reply.ok(new JSONObject().put("rid", req.p("rid")));
        });
        cloud.route("push/unbind", req -> {
            p.bound.values().removeIf(req.account::equals);
            return CloudStub.Reply.ok("{}");
        });
        cloud.openRoute("jpush/poll", req -> {
            List<JSONObject> q;
            synchronized (p) {
                q = p.queues.remove(req.p("rid"));
            }
            return CloudStub.Reply.ok(q == null ? new JSONArray() : new JSONArray(q));
        });
        cloud.route("admin/push", req -> {
            String tk = req.p("tk").isEmpty() ? "tk" + p.ids.incrementAndGet() : req.p("tk");
            String cb = req.params.containsKey("cb") ? req.p("cb")
                    : (req.p("status").isEmpty() ? "1" : req.p("status")) + ":" + req.p("op") + ":" + tk;
            JSONObject extra = new JSONObject().put("title", req.p("title")).put("description", req.p("description"))
                    .put("id", req.p("dev")).put("cb", cb).put("f", req.p("f").isEmpty() ? "0" : req.p("f"));
            int n = 0;
            for (String a : req.p("acc").isEmpty() ? Devices.accountsOf(cloud, req.p("dev")) : List.of(req.p("acc"))) {
                n += p.send(a, req.p("description"), extra.toString());
            }
            return CloudStub.Reply.ok(new JSONObject().put("queued", n).put("cb", cb).put("tk", tk));
        });
        cloud.route("admin/push/custom", req -> {
            JSONObject m = new JSONObject().put("ver", req.p("ver").isEmpty() ? 1 : Integer.parseInt(req.p("ver")))
                    .put("title", req.p("title")).put("text", req.p("text"));
            if (!req.p("event").isEmpty()) m.put("event", req.p("event"));
            int n = p.send(req.p("acc").isEmpty() ? null : req.p("acc"), "custom:" + m, "");
            return CloudStub.Reply.ok(new JSONObject().put("queued", n));
        });
        cloud.route("admin/push/bound", req -> CloudStub.Reply.ok(new JSONObject(p.bound)));
    }

    /**
     * Queues a watch event for the bound phones of the account (all bound phones when null), as
     * other areas' admin routes do when the watch reports; the count of phones queued for.
     */
    public int event(String account, String dev, String op, String tk, String title, String description) throws JSONException {
        JSONObject extra = new JSONObject().put("title", title).put("description", description).put("id", dev)
                .put("cb", "1:" + op + ":" + tk).put("f", "0");
        return send(account, description, extra.toString());
    }

    /** Queues a message with its text and extra for the phones of the account (every bound phone when null). */
    public synchronized int send(String account, String message, String extra) throws JSONException {
        int n = 0;
        for (Map.Entry<String, String> b : new ArrayList<>(bound.entrySet())) {
            if (account != null && !account.equals(b.getValue())) continue;
            queues.computeIfAbsent(b.getKey(), k -> new ArrayList<>())
                    .add(new JSONObject().put("msgId", String.valueOf(ids.incrementAndGet())).put("message", message).put("extra", extra));
            n++;
        }
        return n;
    }
}
