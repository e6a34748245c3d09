/*
 * Stand-in for the watch cloud's steps and heart rewards. The watch reports its daily steps
 * through the admin entry; a day's rank is the share (in %) of the other watches that reported
 * fewer steps that day. Rewards per watch: the wish (tar), the heart target (top), the hearts
 * sent to the watch (cur) and the award record the app writes (total, count, award). A watch in
 * arrears (shared state "arrears", set when a run sets the SIM balance below 0, see Payments) is
 * answered {"arr":1} when a target is set or hearts are sent.
 * Routes: steps/days (pid, dates "d1,d2") -> {"<date>": {steps, rank}}, 403 for an account that
 * is not a member of the watch; award/target (pid) -> {"tar"}; award/target_set (pid, tar);
 * award/bonus (pid) -> {top, cur}; award/bonus_top (pid, top) a new target, cur back to 0;
 * award/bonus_add (pid, n) -> {cur}; award/info (pid) -> {total, count, award} or {};
 * award/info_set (pid, total, count, award).
 * Admin (the watch): admin/steps/report (id, steps, date yyyy-MM-dd, today when absent);
 * admin/steps/award (id) -> {tar, top, cur, info}.
 */
package cloudstub;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Steps {
    /** Watch id to date to steps. */
    private final Map<String, Map<String, Integer>> days = new ConcurrentHashMap<>();
    /** Watch id to its reward: tar, top, cur and info. */
    private final Map<String, JSONObject> awards = new ConcurrentHashMap<>();

    private JSONObject award(String pid) {
        return awards.computeIfAbsent(pid, k -> new JSONObject(new HashMap<>(Map.of("tar", "", "top", 0, "cur", 0))));
    }

    private int rank(String pid, String date, int steps) {
        int others = 0, fewer = 0;
        for (Map.Entry<String, Map<String, Integer>> w : days.entrySet()) {
            Integer s = w.getValue().get(date);
            if (w.getKey().equals(pid) || s == null) continue;
            others++;
            if (s < steps) fewer++;
        }
        return others == 0 ? 0 : Math.round(100f * fewer / others);
    }

    public static void register(CloudStub cloud) {
        Steps st = cloud.state("steps", Steps::new);
        Set<String> arrears = cloud.state("arrears", ConcurrentHashMap::newKeySet);
        cloud.route("steps/days", req -> {
            if (!Zones.member(cloud, req)) return CloudStub.Reply.of(403, "not a member of the watch");
            Map<String, Integer> mine = st.days.getOrDefault(req.p("pid"), new ConcurrentHashMap<>());
            JSONObject out = new JSONObject();
            for (String date : req.p("dates").split(",")) {
                if (date.isEmpty()) continue;
                int steps = mine.getOrDefault(date, 0);
                out.put(date, new JSONObject().put("steps", steps).put("rank", st.rank(req.p("pid"), date, steps)));
            }
            return CloudStub.Reply.ok(out);
        });
        cloud.route("award/target", req -> CloudStub.Reply.ok(new JSONObject().put("tar", st.award(req.p("pid")).getString("tar"))));
        cloud.route("award/target_set", req -> CloudStub.Reply.ok(st.award(req.p("pid")).put("tar", req.p("tar"))));
        cloud.route("award/bonus", req -> {
            JSONObject a = st.award(req.p("pid"));
            return CloudStub.Reply.ok(new JSONObject().put("top", a.getInt("top")).put("cur", a.getInt("cur")));
        });
        cloud.route("award/bonus_top", req -> {
            if (arrears.contains(req.p("pid"))) return CloudStub.Reply.ok(new JSONObject().put("arr", 1));
            JSONObject a = st.award(req.p("pid")).put("top", Integer.parseInt(req.p("top"))).put("cur", 0);
            return CloudStub.Reply.ok(new JSONObject().put("top", a.getInt("top")));
        });
        cloud.route("award/bonus_add", req -> {
            if (arrears.contains(req.p("pid"))) return CloudStub.Reply.ok(new JSONObject().put("arr", 1));
            JSONObject a = st.award(req.p("pid"));
            synchronized (a) {
                a.put("cur", a.getInt("cur") + Integer.parseInt(req.p("n")));
            }
            return CloudStub.Reply.ok(new JSONObject().put("cur", a.getInt("cur")));
        });
        cloud.route("award/info", req -> {
            JSONObject info = st.award(req.p("pid")).optJSONObject("info");
            return CloudStub.Reply.ok(info == null ? new JSONObject() : info);
        });
        cloud.route("award/info_set", req -> {
            JSONObject info = new JSONObject().put("total", req.p("total")).put("count", req.p("count")).put("award", req.p("award"));
            st.award(req.p("pid")).put("info", info);
            return CloudStub.Reply.ok(info);
        });
        cloud.route("admin/steps/report", req -> {
            String date = req.p("date").isEmpty() ? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : req.p("date");
            st.days.computeIfAbsent(req.p("id"), k -> new ConcurrentHashMap<>()).put(date, Integer.parseInt(req.p("steps")));
            return CloudStub.Reply.ok(new JSONObject().put("date", date).put("steps", Integer.parseInt(req.p("steps"))));
        });
        cloud.route("admin/steps/award", req -> CloudStub.Reply.ok(st.award(req.p("id"))));
    }
}
