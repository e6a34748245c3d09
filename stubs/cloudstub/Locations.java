/*
 * Stand-in for the watch cloud's location side: the positions each watch reports (its track by
 * day), the commands the app sends it (locate once, urgent tracking, 10 s listening, a wifi fix,
 * the volume) with their tokens, the recordings it makes and its zone and battery events. The
 * watch's answers reach the app as pushes (Pushes) to the accounts of the watch (Devices).
 * A position is {timestamp (s), from (1 GPS, 2 wifi, 3 mix, 4 LBS), range, latitude, longitude
 * (WGS-84 for GPS), addr, battery, cmd, token}.
 * Routes (ctk: a command or event token): loc/gps (id, ctk) the last position, or the one reported for a token, "{}" with none;
 * loc/once, loc/urgent (min), loc/record (sec), loc/wifi, loc/hello (text), loc/volume (v) ->
 * {"na":"0"|"1" busy,"tk","op"} or {"arr":"1"} for a watch in arrears (state "arrears");
 * loc/record_file (id, ctk) -> {fn, r, len, ts}; loc/files (id, ctk a,b) -> {ctk:{fn, r, len}};
 * loc/events (id) -> [{cb "1:event:tk", desc, ts}]; loc/day (id, date yyyy-MM-dd) ->
 * {"purged" (older than KEEP_DAYS), "list":[position]}.
 * Admin (the watch): admin/loc/commands (id) the commands it was sent; admin/loc/report (id, lat,
 * lng, from, range, battery, addr, ts, tk) reports a position, answering the command tk (else every
 * open location command); admin/loc/record (id, tk, len, lat, lng, body = the audio)
 * answers a listen command (with op hello_record or sos_record: the watch records by itself);
 * admin/loc/event (id, event, desc, lat, lng, ...) a zone or battery
 * event; admin/loc/volume (id) the volume. Recording bytes go to the shared file store ("files"
 * by fn, "files.r" by receipt) that the download route serves.
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Locations {
    /** Days of track the cloud keeps; older days are purged. */
    static final int KEEP_DAYS = 90;
    /** A command not answered for this long leaves the watch free for another one. */
    static final long BUSY_MS = 30 * 1000;

    static class Cmd {
        String tk, id, op, account, text;
        long issued, until;
        boolean answered;

        JSONObject toJson() throws Exception {
            return new JSONObject().put("tk", tk).put("op", op).put("text", text).put("issued", issued / 1000).put("answered", answered);
        }
    }

    final Map<String, List<JSONObject>> positions = new ConcurrentHashMap<>();
    final Map<String, JSONObject> byToken = new ConcurrentHashMap<>();
    final Map<String, Cmd> commands = new ConcurrentHashMap<>();
    final Map<String, JSONObject> recordings = new ConcurrentHashMap<>();
    final Map<String, List<JSONObject>> events = new ConcurrentHashMap<>();
    final Map<String, Integer> volume = new ConcurrentHashMap<>();
    final AtomicInteger seq = new AtomicInteger();

    public static Locations of(CloudStub cloud) {
        return cloud.state("locations", Locations::new);
    }

    public static void register(CloudStub cloud) {
        Locations l = of(cloud);
        Set<String> arrears = cloud.state("arrears", ConcurrentHashMap::newKeySet);

        cloud.route("loc/gps", req -> {
            JSONObject p = req.p("ctk").isEmpty() ? l.last(req.p("id")) : l.byToken.get(req.p("ctk"));
            return CloudStub.Reply.ok(p == null ? "{}" : p);
        });
        for (String[] c : new String[][]{{"loc/once", "normal_loc"}, {"loc/urgent", "urgent_loc"},
                {"loc/record", "record"}, {"loc/wifi", "wifi_loc"}, {"loc/hello", "hello_lt"}}) {
            cloud.route(c[0], req -> {
                if (arrears.contains(req.p("id"))) return CloudStub.Reply.ok(new JSONObject().put("arr", "1"));
                if (l.busy(req.p("id"))) return CloudStub.Reply.ok(new JSONObject().put("na", "1").put("arr", "0"));
                Cmd cmd = l.command(req.p("id"), c[1], req.account);
                if (!req.p("min").isEmpty()) cmd.until = cmd.issued + Long.parseLong(req.p("min")) * 60 * 1000;
                cmd.text = req.p("text");
                cmd.answered = "hello_lt".equals(cmd.op);
                return CloudStub.Reply.ok(new JSONObject().put("na", "0").put("tk", cmd.tk).put("op", cmd.op).put("arr", "0"));
            });
        }
        cloud.route("loc/volume", req -> {
            String id = req.p("id");
            if (arrears.contains(id)) return CloudStub.Reply.ok(new JSONObject().put("arr", "1"));
            int v = l.volume.getOrDefault(id, 5) + ("Add".equals(req.p("v")) ? 1 : "Reduce".equals(req.p("v")) ? -1 : 0);
            l.volume.put(id, Math.max(0, Math.min(10, v)));
            return CloudStub.Reply.ok(new JSONObject().put("na", "0").put("arr", "0"));
        });
        cloud.route("loc/record_file", req -> {
            JSONObject r = l.recordings.get(req.p("ctk"));
            return CloudStub.Reply.ok(r == null ? "{}" : r);
        });
        cloud.route("loc/files", req -> {
            JSONObject out = new JSONObject();
            for (String tk : req.p("ctk").split(",")) {
                JSONObject r = l.recordings.get(tk.trim());
                if (r != null) out.put(tk.trim(), new JSONObject().put("fn", r.get("fn")).put("r", r.get("r")).put("len", r.get("len")).toString());
            }
            return CloudStub.Reply.ok(out);
        });
        cloud.route("loc/events", req -> CloudStub.Reply.ok(new JSONArray(l.events.getOrDefault(req.p("id"), new ArrayList<>()))));
        cloud.route("loc/day", req -> {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long start = f.parse(req.p("date")).getTime() / 1000;
            JSONObject out = new JSONObject().put("purged", start < System.currentTimeMillis() / 1000 - KEEP_DAYS * 24L * 3600);
            JSONArray list = new JSONArray();
            if (!out.getBoolean("purged")) {
                for (JSONObject p : l.track(req.p("id"))) {
                    long ts = p.getLong("timestamp");
                    if (ts >= start && ts < start + 24 * 3600) list.put(p);
                }
            }
            return CloudStub.Reply.ok(out.put("list", list));
        });

        cloud.route("admin/loc/commands", req -> {
            JSONArray a = new JSONArray();
            for (Cmd c : l.sorted(req.p("id"))) a.put(c.toJson());
            return CloudStub.Reply.ok(a);
        });
        cloud.route("admin/loc/volume", req -> CloudStub.Reply.ok(new JSONObject().put("volume", l.volume.getOrDefault(req.p("id"), 5))));
        cloud.route("admin/loc/report", req -> {
            String id = req.p("id");
            List<Cmd> open = l.open(id, req.p("tk"), "normal_loc", "urgent_loc", "wifi_loc");
            JSONObject p = position(req, open.isEmpty() ? "" : open.get(0).op, open.isEmpty() ? "" : open.get(0).tk);
            l.add(id, p);
            for (Cmd cmd : open) {
                JSONObject answer = new JSONObject(p.toString()).put("cmd", cmd.op).put("token", cmd.tk);
                if (!"urgent_loc".equals(cmd.op) || System.currentTimeMillis() > cmd.until) cmd.answered = true;
                l.byToken.put(cmd.tk, answer);
                push(cloud, cmd.account, id, cmd.op, cmd.tk, "定位", p.optString("addr"));
            }
            return CloudStub.Reply.ok(p);
        });
        cloud.route("admin/loc/record", req -> {
            String id = req.p("id");
            if (req.body.length == 0) return CloudStub.Reply.of(400, "no audio (post it as the raw body)");
            // op hello_record or sos_record: a recording the watch makes by itself, without a command
            List<Cmd> open = req.p("op").isEmpty() ? l.open(id, req.p("tk"), "record") : List.of(l.command(id, req.p("op"), null));
            if (open.isEmpty()) return CloudStub.Reply.of(404, "no listen command");
            Cmd cmd = open.get(0);
            JSONObject p;
            if (!req.p("lat").isEmpty()) {
                p = position(req, "record_loc", cmd.tk);
            } else if (l.last(id) != null) {
                p = new JSONObject(l.last(id).toString()).put("timestamp", System.currentTimeMillis() / 1000)
                        .put("cmd", "record_loc").put("token", cmd.tk);
            } else {
                return CloudStub.Reply.of(400, "no position");
            }
            l.add(id, p);
            l.byToken.put(cmd.tk, p);
            String fn = cmd.tk + ".amr";
            JSONObject r = new JSONObject().put("fn", fn).put("r", "r" + l.seq.incrementAndGet())
                    .put("len", req.p("len").isEmpty() ? "10" : req.p("len")).put("ts", p.getLong("timestamp"));
            l.recordings.put(cmd.tk, r);
            Map<String, byte[]> files = cloud.state("files", ConcurrentHashMap::new);
            Map<String, byte[]> receipts = cloud.state("files.r", ConcurrentHashMap::new);
            files.put(fn, req.body);
            receipts.put(r.getString("r"), req.body);
            cmd.answered = true;
            push(cloud, cmd.account, id, cmd.op, cmd.tk, "环境监听", "录音完成");
            return CloudStub.Reply.ok(r);
        });
        cloud.route("admin/loc/event", req -> CloudStub.Reply.ok(
                event(cloud, req.p("id"), req.p("event"), req.p("desc"), position(req, req.p("event"), ""))));
    }

    /** Records a zone or battery event of the watch at the position, and pushes it; the event. */
    public static JSONObject event(CloudStub cloud, String id, String event, String desc, JSONObject p) throws Exception {
        Locations l = of(cloud);
        String tk = "ev" + l.seq.incrementAndGet();
        p.put("token", tk);
        l.add(id, p);
        l.byToken.put(tk, p);
        JSONObject e = new JSONObject().put("cb", "1:" + event + ":" + tk).put("desc", desc).put("ts", p.getLong("timestamp"));
        l.events.computeIfAbsent(id, k -> Collections.synchronizedList(new ArrayList<>())).add(e);
        push(cloud, null, id, event, tk, desc, desc);
        return e;
    }

    private static JSONObject position(CloudStub.Req req, String cmd, String tk) throws Exception {
        return new JSONObject()
                .put("timestamp", req.p("ts").isEmpty() ? System.currentTimeMillis() / 1000 : Long.parseLong(req.p("ts")))
                .put("from", req.p("from").isEmpty() ? 1 : Integer.parseInt(req.p("from")))
                .put("range", req.p("range").isEmpty() ? 20 : Integer.parseInt(req.p("range")))
                .put("latitude", Double.parseDouble(req.p("lat")))
                .put("longitude", Double.parseDouble(req.p("lng")))
                .put("addr", req.p("addr"))
                .put("battery", req.p("battery").isEmpty() ? 80 : Integer.parseInt(req.p("battery")))
                .put("cmd", cmd).put("token", tk);
    }

    /** Pushes to the account that sent the command, else to every account of the watch. */
    private static void push(CloudStub cloud, String account, String id, String op, String tk, String title, String desc) throws Exception {
        List<String> to = new ArrayList<>();
        if (account != null) to.add(account);
        else to.addAll(Devices.accountsOf(cloud, id));
        if (to.isEmpty()) to.add(null);
        for (String a : to) Pushes.of(cloud).event(a, id, op, tk, title, desc == null ? "" : desc);
    }

    private Cmd command(String id, String op, String account) {
        Cmd c = new Cmd();
        c.tk = "t" + seq.incrementAndGet() + Long.toString(System.nanoTime() % 100000, 36);
        c.id = id;
        c.op = op;
        c.account = account;
        c.issued = System.currentTimeMillis();
        c.until = c.issued;
        commands.put(c.tk, c);
        return c;
    }

    private List<Cmd> sorted(String id) {
        List<Cmd> list = new ArrayList<>();
        for (Cmd c : commands.values()) if (c.id.equals(id)) list.add(c);
        list.sort((a, b) -> Long.compare(a.issued, b.issued));
        return list;
    }

    private boolean busy(String id) {
        long now = System.currentTimeMillis();
        for (Cmd c : sorted(id)) {
            if (!c.answered && now - c.issued < BUSY_MS && !byToken.containsKey(c.tk) && !"wifi_loc".equals(c.op)) return true;
        }
        return false;
    }

    /** The command tk of the watch, else its open commands of the ops, oldest first. */
    private List<Cmd> open(String id, String tk, String... ops) {
        List<Cmd> out = new ArrayList<>();
        for (Cmd c : sorted(id)) {
            if (tk.isEmpty() ? !c.answered && java.util.Arrays.asList(ops).contains(c.op) : c.tk.equals(tk)) out.add(c);
        }
        return out;
    }

    private void add(String id, JSONObject p) {
        List<JSONObject> list = positions.computeIfAbsent(id, k -> Collections.synchronizedList(new ArrayList<>()));
        synchronized (list) {
            list.add(p);
            list.sort((a, b) -> Long.compare(a.optLong("timestamp"), b.optLong("timestamp")));
        }
    }

    private List<JSONObject> track(String id) {
        List<JSONObject> list = positions.get(id);
        if (list == null) return new ArrayList<>();
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private JSONObject last(String id) {
        List<JSONObject> list = track(id);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
