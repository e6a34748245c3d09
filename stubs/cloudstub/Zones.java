/*
 * Stand-in for the watch cloud's safe zones: each watch's zones, kept by id, as the app adds,
 * updates and deletes them. A zone is {addr, alias, days, in_ts, out_ts, latitude, longitude,
 * radius}. Only the accounts of the watch (Devices) may see or change them (403 otherwise).
 * Routes: zone/list (pid) -> {"<id>": {"p": zone}}; zone/add (pid, p) -> {"id"};
 * zone/update (pid, id, p); zone/del (pid, id) -> {} or 404.
 * Admin (the watch): admin/zones (id) lists the zones; admin/zones/event (id, zone, enter 1|0)
 * the watch enters or leaves the zone: an "arrive" or "leave" event at the zone's centre, pushed
 * as the zone alert (Locations.event).
 */
package cloudstub;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Zones {
    private final Map<String, Map<Integer, JSONObject>> zones = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    private Map<Integer, JSONObject> of(String pid) {
        return zones.computeIfAbsent(pid, k -> new TreeMap<>());
    }

    private JSONObject list(String pid) throws Exception {
        JSONObject out = new JSONObject();
        synchronized (this) {
            for (Map.Entry<Integer, JSONObject> z : of(pid).entrySet()) {
                out.put(String.valueOf(z.getKey()), new JSONObject().put("p", z.getValue()));
            }
        }
        return out;
    }

    static boolean member(CloudStub cloud, CloudStub.Req req) {
        return Devices.accountsOf(cloud, req.p("pid")).contains(req.account);
    }

    public static void register(CloudStub cloud) {
        Zones z = cloud.state("zones", Zones::new);
        CloudStub.Reply forbidden = CloudStub.Reply.of(403, "not a member of the watch");
        cloud.route("zone/list", req -> member(cloud, req) ? CloudStub.Reply.ok(z.list(req.p("pid"))) : forbidden);
        cloud.route("zone/add", req -> {
            if (!member(cloud, req)) return forbidden;
            int id = z.ids.incrementAndGet();
            synchronized (z) {
                z.of(req.p("pid")).put(id, new JSONObject(req.p("p")));
            }
            return CloudStub.Reply.ok(new JSONObject().put("id", id));
        });
        cloud.route("zone/update", req -> {
            if (!member(cloud, req)) return forbidden;
            synchronized (z) {
                Map<Integer, JSONObject> m = z.of(req.p("pid"));
                int id = Integer.parseInt(req.p("id"));
                if (!m.containsKey(id)) return CloudStub.Reply.of(404, "no such zone");
                m.put(id, new JSONObject(req.p("p")));
            }
            return CloudStub.Reply.ok("{}");
        });
        cloud.route("zone/del", req -> {
            if (!member(cloud, req)) return forbidden;
            synchronized (z) {
                if (z.of(req.p("pid")).remove(Integer.parseInt(req.p("id"))) == null) {
                    return CloudStub.Reply.of(404, "no such zone");
                }
            }
            return CloudStub.Reply.ok("{}");
        });
        cloud.route("admin/zones", req -> CloudStub.Reply.ok(z.list(req.p("id"))));
        cloud.route("admin/zones/event", req -> {
            JSONObject zone;
            synchronized (z) {
                zone = z.of(req.p("id")).get(Integer.parseInt(req.p("zone")));
            }
            if (zone == null) return CloudStub.Reply.of(404, "no such zone");
            boolean enter = !"0".equals(req.p("enter"));
            JSONObject p = new JSONObject().put("timestamp", System.currentTimeMillis() / 1000).put("from", 1)
                    .put("range", 20).put("latitude", zone.optDouble("latitude")).put("longitude", zone.optDouble("longitude"))
                    .put("addr", zone.optString("addr")).put("battery", 80).put("cmd", enter ? "arrive" : "leave");
            String desc = (enter ? "Arrived at " : "Left ") + zone.optString("alias");
            return CloudStub.Reply.ok(Locations.event(cloud, req.p("id"), enter ? "arrive" : "leave", desc, p));
        });
    }
}
