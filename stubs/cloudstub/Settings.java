/*
 * Stand-in for the watch cloud's settings of a watch, and for the watch as it takes them: the
 * general settings list the app keeps at the cloud and the ones sent to the watch, its clock
 * format, working mode, power, the kid's name it shows, its versions and software updates, the
 * find (ring) command, the QR text and the kid's portrait. A watch takes commands while it is
 * online; a watch in arrears (state "arrears") refuses them with "arr":"1".
 * Routes: set/gs_list, set/gs_save (list), set/gs_put (act, type, value), set/gs_reset,
 * set/time_format (tf), set/nors (mode, probe), set/power_off, set/find, set/upgrade, set/name
 * (name), set/version, set/qr, set/file_up (fn, type; body), set/file_down (r).
 * Admin (the watch): admin/settings (id [online, hw, sw, latest]) its state, changed by what is
 * given (a watch turned on again is online).
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Settings {

    /** One watch as its settings left it. */
    static class Watch {
        boolean online = true;
        boolean poweredOn = true;
        String timeFormat = "24", name = "", hw = "", sw = "", latest = "";
        /** 0 interactive, 1 power saving, as the app stores it (a request asks 1 for interactive). */
        int mode;
        int finds;
        /** The list the app keeps at the cloud, and the settings the watch took (act to value). */
        JSONArray list = new JSONArray();
        final Map<String, String> applied = new LinkedHashMap<>();
        /** Every command the watch was sent, oldest first. */
        final List<String> commands = new ArrayList<>();
        /** Portraits by receipt. */
        final Map<String, byte[]> files = new ConcurrentHashMap<>();

        JSONObject toJson() throws Exception {
            return new JSONObject().put("online", online).put("power", poweredOn ? "on" : "off")
                    .put("timeFormat", timeFormat).put("mode", mode).put("name", name).put("hw", hw).put("sw", sw)
                    .put("latest", latest).put("finds", finds).put("list", list)
                    .put("applied", new JSONObject(applied)).put("commands", new JSONArray(commands));
        }
    }

    public static void register(CloudStub cloud) {
        Map<String, Watch> watches = cloud.state("settings.watches", ConcurrentHashMap::new);
        Set<String> arrears = cloud.state("arrears", ConcurrentHashMap::newKeySet);

        cloud.route("set/gs_list", req -> member(cloud, watches, req, w -> CloudStub.Reply.ok(w.list)));
        cloud.route("set/gs_save", req -> member(cloud, watches, req, w -> {
            w.list = new JSONArray(req.p("list"));
            return CloudStub.Reply.ok("{}");
        }));
        cloud.route("set/gs_put", req -> member(cloud, watches, req, w -> {
            if (!w.online) return CloudStub.Reply.of(503, "watch offline");
            w.applied.put(req.p("act"), req.p("value"));
            w.commands.add(req.p("act") + "=" + req.p("value"));
            return CloudStub.Reply.ok("{}");
        }));
        // set/gs_reset: also for a watch its binder just gave up, so that the next one starts clean
        Handler reset = w -> {
            w.list = new JSONArray();
            w.applied.clear();
            w.commands.add("RESET");
            return CloudStub.Reply.ok("{}");
        };
        cloud.route("set/gs_reset", req -> {
            Devices.Watch d = Devices.watches(cloud).get(req.p("id"));
            return d != null && d.admin == null ? reset.handle(watches.computeIfAbsent(d.id, k -> new Watch()))
                    : member(cloud, watches, req, reset);
        });
        cloud.route("set/time_format", req -> command(cloud, watches, arrears, req, w -> {
            w.timeFormat = req.p("tf");
            return "TIME_FORMAT:" + w.timeFormat;
        }));
        cloud.route("set/power_off", req -> command(cloud, watches, arrears, req, w -> {
            w.poweredOn = false;
            w.online = false;
            return "POWER_OFF:NOW";
        }));
        cloud.route("set/find", req -> command(cloud, watches, arrears, req, w -> {
            w.finds++;
            return "FIND";
        }));
        // set/nors: probe 1 -> {"state":0 the watch takes commands online|1 not}; probe 0 sets the mode
        cloud.route("set/nors", req -> member(cloud, watches, req, w -> {
            if (w.online && "0".equals(req.p("probe"))) {
                w.mode = "1".equals(req.p("mode")) ? 0 : 1;
                w.commands.add("MODE:" + w.mode);
            }
            return CloudStub.Reply.ok(new JSONObject().put("state", w.online ? 0 : 1));
        }));
        // set/upgrade -> {"state":0 the watch takes the newest software|1 no other version or updates closed}
        cloud.route("set/upgrade", req -> member(cloud, watches, req, w -> {
            boolean ok = w.online && !w.latest.isEmpty() && !w.latest.equals(w.sw) && !"1".equals(w.applied.get("gs_otaclose"));
            if (ok) {
                w.sw = w.latest;
                w.commands.add("UPGRADE:" + w.sw);
            }
            return CloudStub.Reply.ok(new JSONObject().put("state", ok ? 0 : 1));
        }));
        cloud.route("set/name", req -> member(cloud, watches, req, w -> {
            w.name = req.p("name");
            return CloudStub.Reply.ok(new JSONObject().put("state", 0));
        }));
        cloud.route("set/version", req -> member(cloud, watches, req, w -> w.hw.isEmpty() && w.sw.isEmpty()
                ? CloudStub.Reply.of(404, "no version reported")
                : CloudStub.Reply.ok(new JSONObject().put("hw", w.hw).put("sw", w.sw))));
        cloud.route("set/qr", req -> member(cloud, watches, req, w -> {
            String qr = Devices.watches(cloud).get(req.p("id")).qr;
            return qr.isEmpty() ? CloudStub.Reply.of(404, "no QR code") : CloudStub.Reply.ok(new JSONObject().put("qr", qr));
        }));
        cloud.route("set/file_up", req -> member(cloud, watches, req, w -> {
            String r = req.p("fn") + "-" + (w.files.size() + 1);
            w.files.put(r, req.body);
            return CloudStub.Reply.ok(new JSONObject().put("r", r));
        }));
        cloud.route("set/file_down", req -> member(cloud, watches, req, w -> {
            byte[] data = w.files.get(req.p("r"));
            return data == null ? CloudStub.Reply.of(404, "no such file") : new CloudStub.Reply(200, data);
        }));

        cloud.route("admin/settings", req -> {
            String id = req.p("id");
            if (!Devices.watches(cloud).containsKey(id)) return CloudStub.Reply.of(404, "no such watch");
            Watch w = watches.computeIfAbsent(id, k -> new Watch());
            if (req.params.containsKey("online")) {
                w.online = "1".equals(req.p("online"));
                w.poweredOn |= w.online;
            }
            if (req.params.containsKey("hw")) w.hw = req.p("hw");
            if (req.params.containsKey("sw")) w.sw = req.p("sw");
            if (req.params.containsKey("latest")) w.latest = req.p("latest");
            return CloudStub.Reply.ok(w.toJson());
        });
    }

    interface Handler {
        CloudStub.Reply handle(Watch w) throws Exception;
    }

    interface Command {
        /** Applies the command to the watch and names it. */
        String apply(Watch w) throws Exception;
    }

    /** Runs the handler on the watch of "id" when the account binds or follows it. */
    private static CloudStub.Reply member(CloudStub cloud, Map<String, Watch> watches, CloudStub.Req req, Handler h) throws Exception {
        String id = req.p("id");
        if (!Devices.accountsOf(cloud, id).contains(req.account)) return CloudStub.Reply.of(403, "not a member");
        return h.handle(watches.computeIfAbsent(id, k -> new Watch()));
    }

    /** A command for the watch: {"na":"0" taken|"1" offline,"arr":"0"}, or "arr":"1" in arrears. */
    private static CloudStub.Reply command(CloudStub cloud, Map<String, Watch> watches, Set<String> arrears,
                                           CloudStub.Req req, Command c) throws Exception {
        return member(cloud, watches, req, w -> {
            if (arrears.contains(req.p("id"))) return CloudStub.Reply.ok(new JSONObject().put("na", "1").put("arr", "1"));
            if (!w.online) return CloudStub.Reply.ok(new JSONObject().put("na", "1").put("arr", "0"));
            w.commands.add(c.apply(w));
            return CloudStub.Reply.ok(new JSONObject().put("na", "0").put("arr", "0"));
        });
    }
}
