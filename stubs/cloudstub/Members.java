/*
 * Stand-in for the watch cloud's guardians of a watch: the numbers its binder invites (each gets
 * an SMS through the gateway) and the watch's phonebook (white list), kept on the watch records of
 * Devices, which lists them with the members at dev/members.
 * Routes: mem/invite (id, type "0" invite|"1" revoke, phone) -> {"state":0|2 bad number,
 * "result":{phone:done}}; mem/whitelist (id, list [{"account","name","action":1 delete|2 add}]).
 * Admin (the watch): admin/members (id) -> {"members","invitations","phonebook"}.
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONObject;

public class Members {

    public static void register(CloudStub cloud) {
        cloud.route("mem/invite", req -> {
            Devices.Watch w = Devices.watches(cloud).get(req.p("id"));
            if (w == null || !req.account.equals(w.admin)) return CloudStub.Reply.of(403, "not the binder");
            String phone = req.p("phone");
            boolean done;
            synchronized (w) {
                if ("1".equals(req.p("type"))) {
                    done = w.invitations.remove(phone);
                } else if (!phone.matches("1\\d{10}")) {
                    return CloudStub.Reply.ok(new JSONObject().put("state", 2).put("result", new JSONObject()));
                } else {
                    done = w.members.keySet().stream().noneMatch(a -> Accounts.number(a).equals(phone));
                    if (done && !w.invitations.contains(phone)) {
                        w.invitations.add(phone);
                        Accounts.sms(cloud, phone, Accounts.number(w.admin) + " invites you to follow the watch "
                                + w.id + " as a guardian.");
                    }
                }
            }
            return CloudStub.Reply.ok(new JSONObject().put("state", 0).put("result", new JSONObject().put(phone, done)));
        });
        cloud.route("mem/whitelist", req -> {
            Devices.Watch w = Devices.watches(cloud).get(req.p("id"));
            if (w == null || !w.members.containsKey(req.account)) return CloudStub.Reply.of(403, "not a member");
            JSONArray list = new JSONArray(req.p("list"));
            synchronized (w) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject e = list.getJSONObject(i);
                    if (e.getInt("action") == 1) {
                        w.whiteList.remove(e.getString("account"));
                    } else {
                        w.whiteList.put(e.getString("account"), e.getString("name"));
                    }
                }
            }
            return CloudStub.Reply.ok(new JSONObject().put("state", 0));
        });

        cloud.route("admin/members", req -> {
            Devices.Watch w = Devices.watches(cloud).get(req.p("id"));
            if (w == null) return CloudStub.Reply.of(404, "no such watch");
            return CloudStub.Reply.ok(new JSONObject().put("members", new JSONObject(w.members))
                    .put("invitations", new JSONArray(w.invitations)).put("phonebook", new JSONObject(w.whiteList)));
        });
    }
}
