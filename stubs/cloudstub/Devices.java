/*
 * Stand-in for the watch cloud's devices: the watches that came online through the admin entry,
 * who bound and who follows each one (with the relation each account set), the code a follower
 * needs from the binder (sent through the accounts area's SMS gateway to the binder's phone), and
 * each watch's profile and document. Other areas find a watch's accounts with accountsOf.
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Devices {

    /** One watch as the cloud knows it. */
    public static class Watch {
        public final String id;
        public String qr = "", sim = "", akey = "";
        public int vip = 1, iot = 0, cmd = 1;
        /** The account that bound it, null while unbound. */
        public String admin;
        /** Binder and followers, to the relation each set ("" until set). */
        public final Map<String, String> members = new LinkedHashMap<>();
        /** White list entries (account to name) and invited accounts, kept by the members area. */
        public final Map<String, String> whiteList = new LinkedHashMap<>();
        public final List<String> invitations = new ArrayList<>();
        /** Follow codes waiting to be checked, by account. */
        public final Map<String, String> codes = new ConcurrentHashMap<>();
        public byte[] doc;

        Watch(String id) {
            this.id = id;
        }

        JSONObject toJson() throws Exception {
            return new JSONObject().put("id", id).put("qr", qr).put("sim", sim).put("akey", akey)
                    .put("admin", admin == null ? "" : admin).put("members", new JSONObject(members))
                    .put("doc", doc == null ? "" : new String(doc, "UTF-8"));
        }
    }

    public static Map<String, Watch> watches(CloudStub cloud) {
        return cloud.state("devices.watches", ConcurrentHashMap::new);
    }

    /** The accounts that bound or follow the watch. */
    public static List<String> accountsOf(CloudStub cloud, String id) {
        Watch w = watches(cloud).get(id);
        return w == null ? new ArrayList<>() : new ArrayList<>(w.members.keySet());
    }

    /** The watch named by the request: by "qr", or by "id" with its "akey"; null when none. */
    private static Watch find(CloudStub cloud, CloudStub.Req req) {
        for (Watch w : watches(cloud).values()) {
            if (!req.p("qr").isEmpty() ? req.p("qr").equals(w.qr)
                    : w.id.equals(req.p("id")) && !w.akey.isEmpty() && w.akey.equals(req.p("akey"))) {
                return w;
            }
        }
        return null;
    }

    private static String phone(String account) {
        return account == null ? "" : account.split("@")[0];
    }

    private static CloudStub.Reply state(int state, Watch w) throws Exception {
        return CloudStub.Reply.ok(new JSONObject().put("state", state).put("id", w == null ? "" : w.id));
    }

    public static void register(CloudStub cloud) {
        Map<String, Watch> watches = watches(cloud);

        // dev/list -> [{"p":1 binder|0 follower,"id"}] for the account
        cloud.route("dev/list", req -> {
            JSONArray list = new JSONArray();
            for (Watch w : watches.values()) {
                if (w.members.containsKey(req.account)) {
                    list.put(new JSONObject().put("p", req.account.equals(w.admin) ? 1 : 0).put("id", w.id));
                }
            }
            return CloudStub.Reply.ok(list);
        });
        // dev/profile: ids "c1,c2" -> {id:{vip,iot,cmd_s,tel,tid}} for the account's watches
        cloud.route("dev/profile", req -> {
            JSONObject out = new JSONObject();
            for (String id : req.p("ids").split(",")) {
                Watch w = watches.get(id);
                if (w != null && w.members.containsKey(req.account)) {
                    out.put(id, new JSONObject().put("vip", w.vip).put("iot", w.iot).put("cmd_s", w.cmd)
                            .put("tel", w.sim).put("tid", ""));
                }
            }
            return CloudStub.Reply.ok(out);
        });
        // dev/check_iot: qr | id, akey -> {"state":0 no SIM number|1 known|3 IoT card|2 unknown,"id","tel"}
        cloud.route("dev/check_iot", req -> {
            Watch w = find(cloud, req);
            int state = w == null ? 2 : w.iot == 1 ? 3 : w.sim.isEmpty() ? 0 : 1;
            return CloudStub.Reply.ok(new JSONObject().put("state", state).put("id", w == null ? "" : w.id)
                    .put("tel", w == null ? "" : w.sim));
        });
        // dev/sim: sim, qr | id, akey -> 200, or 404 for an unknown watch
        cloud.route("dev/sim", req -> {
            Watch w = find(cloud, req);
            if (w == null) return CloudStub.Reply.of(404, "no such watch");
            w.sim = req.p("sim");
            return CloudStub.Reply.ok("{}");
        });
        // dev/bind: qr | id, akey -> {"state":0 bound|2 unknown|4 bound by another account,"id"}
        cloud.route("dev/bind", req -> {
            Watch w = find(cloud, req);
            if (w == null) return state(2, null);
            synchronized (w) {
                if (w.admin != null && !w.admin.equals(req.account)) return state(4, w);
                w.admin = req.account;
                w.members.putIfAbsent(req.account, "");
            }
            return state(0, w);
        });
        // dev/follow_req: qr | id, akey -> {"state":0 code sent|2 unknown|3 unbound|4 own watch|
        // 8 already following,"id","account","mobile" (the binder's phone)}
        cloud.route("dev/follow_req", req -> {
            Watch w = find(cloud, req);
            int state = w == null ? 2 : w.admin == null ? 3 : w.admin.equals(req.account) ? 4
                    : w.members.containsKey(req.account) ? 8 : 0;
            if (state != 0) return state(state, w);
            String code = String.format("%06d", new SecureRandom().nextInt(1000000));
            w.codes.put(req.account, code);
            Accounts.sms(cloud, phone(w.admin), "Verification code " + code + ": " + phone(req.account)
                    + " asks to follow watch " + w.id + ".");
            return CloudStub.Reply.ok(new JSONObject().put("state", 0).put("id", w.id)
                    .put("account", req.account).put("mobile", phone(w.admin)));
        });
        // dev/check_code: id, account, code -> {"state":0 now a follower|1 no request|2 unknown|3 wrong code}
        cloud.route("dev/check_code", req -> {
            Watch w = watches.get(req.p("id"));
            if (w == null) return state(2, null);
            String code = w.codes.get(req.p("account"));
            if (code == null) return state(1, w);
            if (!code.equals(req.p("code"))) return state(3, w);
            w.codes.remove(req.p("account"));
            w.members.putIfAbsent(req.p("account"), "");
            return state(0, w);
        });
        // dev/alias: id, alias -> the account's relation to the kid; 403 when not a member
        cloud.route("dev/alias", req -> {
            Watch w = watches.get(req.p("id"));
            if (w == null || !w.members.containsKey(req.account)) return CloudStub.Reply.of(403, "not a member");
            w.members.put(req.account, req.p("alias"));
            return CloudStub.Reply.ok("{}");
        });
        // dev/members: id -> {"list":{account:relation},"me","primary","cus_wl","invitation"}
        cloud.route("dev/members", req -> {
            Watch w = watches.get(req.p("id"));
            if (w == null || !w.members.containsKey(req.account)) return CloudStub.Reply.of(403, "not a member");
            return CloudStub.Reply.ok(new JSONObject().put("list", new JSONObject(w.members)).put("me", req.account)
                    .put("primary", w.admin).put("cus_wl", new JSONObject(w.whiteList))
                    .put("invitation", new JSONArray(w.invitations)));
        });
        // dev/unbind: id -> the binder gives the watch up, and its followers lose it too
        cloud.route("dev/unbind", req -> {
            Watch w = watches.get(req.p("id"));
            if (w == null || !req.account.equals(w.admin)) return CloudStub.Reply.of(403, "not the binder");
            w.admin = null;
            w.members.clear();
            w.codes.clear();
            return CloudStub.Reply.ok("{}");
        });
        // dev/unfollow: id -> the account stops following
        cloud.route("dev/unfollow", req -> {
            Watch w = watches.get(req.p("id"));
            if (w == null || w.members.remove(req.account) == null) return CloudStub.Reply.of(403, "not a member");
            return CloudStub.Reply.ok("{}");
        });
        // dev/doc_get: id, body = the app's copy -> the stored document (the app's copy when none,
        // an empty one when neither)
        cloud.route("dev/doc_get", req -> {
            Watch w = watches.get(req.p("id"));
            if (w == null) return CloudStub.Reply.of(404, "no such watch");
            if (w.doc == null && req.body.length > 0) w.doc = req.body;
            return new CloudStub.Reply(200, w.doc == null ? "{}".getBytes(StandardCharsets.UTF_8) : w.doc);
        });
        // dev/doc_put: id, body = the document -> stored
        cloud.route("dev/doc_put", req -> {
            Watch w = watches.get(req.p("id"));
            if (w == null) return CloudStub.Reply.of(404, "no such watch");
            w.doc = req.body;
            return CloudStub.Reply.ok("{}");
        });

        // admin/watch: id [qr, sim, akey, iot, cmd, vip] -> a watch comes online (or changes); its state
        cloud.route("admin/watch", req -> {
            String id = req.p("id");
            if (id.isEmpty()) return CloudStub.Reply.of(400, "id");
            Watch w = watches.computeIfAbsent(id, Watch::new);
            if (req.params.containsKey("qr")) w.qr = req.p("qr");
            if (req.params.containsKey("sim")) w.sim = req.p("sim");
            if (req.params.containsKey("akey")) w.akey = req.p("akey");
            if (req.params.containsKey("iot")) w.iot = Integer.parseInt(req.p("iot"));
            if (req.params.containsKey("cmd")) w.cmd = Integer.parseInt(req.p("cmd"));
            if (req.params.containsKey("vip")) w.vip = Integer.parseInt(req.p("vip"));
            return CloudStub.Reply.ok(w.toJson());
        });
    }
}
