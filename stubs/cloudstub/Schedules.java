/*
 * Stand-in for the watch cloud's schedules: each watch's alarm clocks and sleep time, as the app
 * sends them to the watch (the class-time period is a general setting, kept by Settings). Only an
 * account that binds or follows the watch may use them; a watch that is offline (Settings) takes
 * nothing, and one in arrears refuses the sleep time with "arr":"1".
 * Routes: alarm/set (id, alarms) -> {"ok"}; alarm/get (id) -> [alarm]; sleep/set (id, in_ts,
 * out_ts, stable_ts, up_freq) -> {"na","tk","op","arr"}.
 * Admin (the watch): admin/alarms (id) the alarms it holds; admin/sleep (id [in_ts, out_ts]) its
 * sleep time, which it sets itself when given, telling the phones by a sleep_mode push.
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Schedules {
    /** The watch keeps at most this many alarms and refuses a longer list. */
    static final int MAX_ALARMS = 3;

    public static void register(CloudStub cloud) {
        Map<String, JSONArray> alarms = cloud.state("alarms", ConcurrentHashMap::new);
        Map<String, JSONObject> sleep = cloud.state("sleep", ConcurrentHashMap::new);
        Set<String> arrears = cloud.state("arrears", ConcurrentHashMap::newKeySet);

        // alarm/set: alarms is the whole list, [{time "HHMM", mussicID, dol (Monday = bit 0), note, start}]
        cloud.route("alarm/set", req -> {
            if (!member(cloud, req)) return CloudStub.Reply.of(403, "not a member");
            JSONArray list = new JSONArray(req.p("alarms"));
            boolean ok = online(cloud, req.p("id")) && list.length() <= MAX_ALARMS;
            if (ok) alarms.put(req.p("id"), list);
            return CloudStub.Reply.ok(new JSONObject().put("ok", ok));
        });
        cloud.route("alarm/get", req -> member(cloud, req)
                ? CloudStub.Reply.ok(alarms.getOrDefault(req.p("id"), new JSONArray()))
                : CloudStub.Reply.of(403, "not a member"));
        // sleep/set: na "0" taken, "1" not; op is the revision of the watch's sleep time
        cloud.route("sleep/set", req -> {
            if (!member(cloud, req)) return CloudStub.Reply.of(403, "not a member");
            if (arrears.contains(req.p("id"))) return CloudStub.Reply.ok(new JSONObject().put("na", "1").put("arr", "1"));
            if (!online(cloud, req.p("id"))) return CloudStub.Reply.ok(new JSONObject().put("na", "1").put("arr", "0"));
            JSONObject s = setSleep(sleep, req);
            return CloudStub.Reply.ok(new JSONObject().put("na", "0").put("tk", s.getString("tk"))
                    .put("op", s.getString("op")).put("arr", "0"));
        });

        cloud.route("admin/alarms", req -> CloudStub.Reply.ok(alarms.getOrDefault(req.p("id"), new JSONArray())));
        cloud.route("admin/sleep", req -> {
            String id = req.p("id");
            if (!req.p("in_ts").isEmpty()) {
                push(cloud, id, setSleep(sleep, req));
            }
            JSONObject s = sleep.get(id);
            return s == null ? CloudStub.Reply.of(404, "no sleep time") : CloudStub.Reply.ok(s);
        });
    }

    private static boolean member(CloudStub cloud, CloudStub.Req req) {
        return Devices.accountsOf(cloud, req.p("id")).contains(req.account);
    }

    private static boolean online(CloudStub cloud, String id) {
        Map<String, Settings.Watch> watches = cloud.state("settings.watches", ConcurrentHashMap::new);
        Settings.Watch w = watches.get(id);
        return w == null || w.online;
    }

    private static JSONObject setSleep(Map<String, JSONObject> sleep, CloudStub.Req req) throws Exception {
        String id = req.p("id");
        JSONObject old = sleep.get(id);
        int op = old == null ? 1 : Integer.parseInt(old.getString("op")) + 1;
        JSONObject s = new JSONObject().put("in_ts", req.p("in_ts")).put("out_ts", req.p("out_ts"))
                .put("stable_ts", req.p("stable_ts")).put("up_freq", req.p("up_freq"))
                .put("op", String.valueOf(op)).put("tk", id + "-sleep-" + op);
        sleep.put(id, s);
        return s;
    }

    /** Tells the watch's phones by a sleep_mode push that carries the new time and revision. */
    private static void push(CloudStub cloud, String id, JSONObject s) throws Exception {
        JSONObject extra = new JSONObject().put("title", "Sleep time").put("description", "The watch changed its sleep time")
                .put("id", id).put("cb", "1:sleep_mode:" + s.getString("tk")).put("f", "0")
                .put("in_ts", s.getString("in_ts")).put("out_ts", s.getString("out_ts")).put("op", s.getString("op"));
        for (String account : Devices.accountsOf(cloud, id)) {
            Pushes.of(cloud).send(account, extra.getString("description"), extra.toString());
        }
    }
}
