/*
 * Stand-in for the cloud's chat and timeline side. The chat itself travels on the long
 * connection (LongConn keeps it); uploaded files are in the shared file store ("files" by fn,
 * "files.r" by receipt, served by the download route). The timeline of a watch is the commands
 * the app sent it (Locations) and what the watch reported (admin/timeline/add), oldest first.
 * Route: chat/timeline (id, start) -> {"end": entries so far, "list":[{text, token, cmd, by, ts}
 * from start]}.
 * Admin (the watch): admin/timeline/add (id, cmd, text, by, tk) adds an entry, e.g. dev_sms_ul
 * for a text the watch received; admin/timeline (id) all entries; admin/chat/voice (dev, grp,
 * acc, fn; body = the clip) the watch sends a voice clip to its chat or group (acc: only that
 * account is told); admin/chat/member (dev, grp, snd, txt) another family member (account snd)
 * writes a text to the group; admin/chat/history (dev, grp) the chat entries, each file one with its
 * "size" in the store; admin/chat/file (r) the bytes of a receipt. The watch's texts and likes
 * go by admin/chat (LongConn).
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Chats {
    /** Entries the watch reported, by watch: {text, token, cmd, by, ts, at (ms)}. */
    private final Map<String, List<JSONObject>> reported = new ConcurrentHashMap<>();
    private final AtomicLong seq = new AtomicLong();

    public static Chats of(CloudStub cloud) {
        return cloud.state("chats", Chats::new);
    }

    public static void register(CloudStub cloud) {
        Chats c = of(cloud);
        Map<String, byte[]> files = cloud.state("files", ConcurrentHashMap::new);
        Map<String, byte[]> receipts = cloud.state("files.r", ConcurrentHashMap::new);

        cloud.route("chat/timeline", req -> {
            List<JSONObject> all = c.timeline(cloud, req.p("id"));
            int start = req.p("start").isEmpty() ? 0 : Integer.parseInt(req.p("start"));
            JSONArray list = new JSONArray();
            for (int i = Math.max(0, start); i < all.size(); i++) list.put(all.get(i));
            return CloudStub.Reply.ok(new JSONObject().put("end", all.size()).put("list", list));
        });
        cloud.route("admin/timeline/add", req -> {
            JSONObject e = entry(req.p("text"), req.p("tk").isEmpty() ? "w" + c.seq.incrementAndGet() : req.p("tk"),
                    req.p("cmd"), req.p("by").isEmpty() ? req.p("id") : req.p("by"), System.currentTimeMillis());
            c.reported.computeIfAbsent(req.p("id"), k -> Collections.synchronizedList(new ArrayList<>())).add(e);
            return CloudStub.Reply.ok(e);
        });
        cloud.route("admin/timeline", req -> CloudStub.Reply.ok(new JSONArray(c.timeline(cloud, req.p("id")))));
        cloud.route("admin/chat/voice", req -> {
            String dev = req.p("dev");
            String fn = req.p("fn").isEmpty() ? "w" + dev + "_" + c.seq.incrementAndGet() + ".amr" : req.p("fn");
            String r = "rw" + c.seq.incrementAndGet();
            files.put(fn, req.body);
            receipts.put(r, req.body);
            JSONObject txt = new JSONObject().put("fn", fn).put("r", r).put("op", "")
                    .put("params", new JSONObject().put("params", ""));
            LongConn lc = LongConn.of(cloud);
            JSONObject e = lc.add(dev, req.p("grp"), dev, 1, 1, mimeOf(fn, req.body), txt);
            lc.notifyChat(e, req.p("acc").isEmpty() ? null : req.p("acc"), null);
            return CloudStub.Reply.ok(e);
        });
        cloud.route("admin/chat/member", req -> {
            LongConn lc = LongConn.of(cloud);
            JSONObject e = lc.add(req.p("dev"), req.p("grp"), req.p("snd"), 0, 0, "", req.p("txt"));
            lc.notifyChat(e, null, null);
            return CloudStub.Reply.ok(e);
        });
        cloud.route("admin/chat/history", req -> {
            JSONArray a = new JSONArray();
            for (JSONObject e : LongConn.of(cloud).entries(req.p("dev"), req.p("grp"))) {
                JSONObject o = new JSONObject(e.toString());
                JSONObject txt = e.optJSONObject("txt");
                if (txt != null && receipts.containsKey(txt.optString("r"))) o.put("size", receipts.get(txt.optString("r")).length);
                a.put(o);
            }
            return CloudStub.Reply.ok(a);
        });
        cloud.route("admin/chat/file", req -> {
            byte[] data = receipts.get(req.p("r"));
            return data == null ? CloudStub.Reply.of(404, "no such file") : new CloudStub.Reply(200, data);
        });
    }

    /** The timeline of a watch, oldest first: the app's commands and the watch's reports. */
    private List<JSONObject> timeline(CloudStub cloud, String id) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (Locations.Cmd cmd : Locations.of(cloud).commands.values()) {
            if (cmd.id.equals(id)) all.add(entry(cmd.text == null ? "" : cmd.text, cmd.tk, cmd.op, cmd.account, cmd.issued));
        }
        List<JSONObject> mine = reported.get(id);
        if (mine != null) {
            synchronized (mine) {
                all.addAll(mine);
            }
        }
        all.sort((a, b) -> Long.compare(a.optLong("at"), b.optLong("at")));
        return all;
    }

    private static JSONObject entry(String text, String token, String cmd, String by, long at) throws Exception {
        return new JSONObject().put("text", text).put("token", token).put("cmd", cmd).put("by", by)
                .put("ts", at / 1000).put("at", at);
    }

    /** The kind of an uploaded file: a picture by its first bytes or its name, else a voice clip. */
    public static String mimeOf(String fn, byte[] body) {
        if (body != null && body.length > 3) {
            int b0 = body[0] & 0xff, b1 = body[1] & 0xff, b2 = body[2] & 0xff;
            if ((b0 == 0xff && b1 == 0xd8) || (b0 == 0x89 && b1 == 'P' && b2 == 'N') || (b0 == 'G' && b1 == 'I' && b2 == 'F')
                    || (b0 == 'R' && b1 == 'I' && body.length > 11 && body[8] == 'W' && body[9] == 'E')) {
                return "image";
            }
        }
        return LongConn.mimeOf(fn);
    }
}
