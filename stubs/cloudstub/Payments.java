/*
 * Stand-in for the watch cloud's payment host (PAYMENT_HOST, base+9): the packs on sale (added
 * through the admin entry), the orders the app opens, their Alipay signature, the check of a
 * payment result and each watch SIM's status. An order is unpaid (state 5) until a check shows a
 * paid result (success="true") with the sign this host issued for it; then it is paid (0), or 1
 * when the price differs, and only a paid order credits its packs to the SIM and pushes pay_order
 * to the buyer. Setting a SIM balance below 0 puts the watch in arrears (shared state "arrears").
 * Routes: pay/goods -> {"state":0,"all_list":[goods]}; pay/merchant -> {report_url, id, account};
 * pay/sign (content) -> {"state":0,"sign"} or {"state":1}; pay/order (pid, goods JSON list) ->
 * {"state":0,"trade_no"}; pay/check (pid, content, sign, price, trade_no) -> {"state"};
 * pay/trades (type account|dev, id, from, to) -> {state, trade_result, trade_info,
 * trade_pid|trade_account}; pay/sim_status (pid) -> {"title":{key: label}, key: value}.
 * Admin: admin/pay/goods (code, name, describe, price, minute, rec_num, month_num, img_ref,
 * img_fn) adds a pack; admin/pay/sim (id, any status key) sets SIM values; admin/pay/orders
 * (id) lists the watch's orders.
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Payments {
    static final String[] KEYS = {"money", "minute", "pkg_in_mins", "pkg_out_mins", "pkg_num", "call_state",
            "deduct_time", "end_time", "sen_num", "rec_num", "record_num", "cmd"};
    static final String[] TITLES = {"Balance", "Call minutes left", "Pack minutes in", "Pack minutes out",
            "Packs", "Calls", "Next deduction", "Pack ends", "Messages left", "Calls made", "Recordings",
            "Command mode"};

    private final Map<String, JSONObject> goods = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** The sign issued for each trade number. */
    private final Map<String, String> signs = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> sims = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger();
    private final byte[] key = new byte[32];

    Payments() {
        new SecureRandom().nextBytes(key);
    }

    /**
     * Signs with HMAC-SHA256 under a 32-byte key drawn at random when this object is built. Alipay
     * instead signs order strings with RSA, using the merchant's private key, and checks them with
     * the matching public key. A sign from here therefore matches only in the same running stub,
     * and pay/check compares it with the stored string rather than verifying it cryptographically.
     */
    private String sign(String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    private static String field(String content, String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=\"([^\"]*)\"").matcher(content);
        return m.find() ? m.group(1) : "";
    }

    private JSONObject sim(String pid) {
        return sims.computeIfAbsent(pid, k -> {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String key : KEYS) m.put(key, "");
            return new JSONObject(m);
        });
    }

    private static int num(JSONObject o, String key) {
        try {
            return Integer.parseInt(o.optString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Adds the packs of a paid order to the watch's SIM. */
    private void credit(JSONObject order) throws Exception {
        JSONObject s = sim(order.getString("pid"));
        JSONArray lines = new JSONArray(order.getString("goods"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        synchronized (s) {
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                int n = Math.max(1, num(l, "num"));
                s.put("pkg_num", String.valueOf(num(s, "pkg_num") + n));
                s.put("minute", String.valueOf(num(s, "minute") + n * num(l, "minute")));
                s.put("pkg_out_mins", String.valueOf(num(s, "pkg_out_mins") + n * num(l, "minute")));
                s.put("sen_num", String.valueOf(num(s, "sen_num") + n * num(l, "rec_num")));
                Calendar end = Calendar.getInstance();
                Date was = s.optString("end_time").isEmpty() ? null : day.parse(s.getString("end_time"));
                if (was != null && was.after(end.getTime())) end.setTime(was);
                end.add(Calendar.MONTH, n * num(l, "month_num"));
                s.put("end_time", day.format(end.getTime()));
            }
        }
    }

    public static void register(CloudStub cloud) {
        Payments pay = cloud.state("payments", Payments::new);
        Set<String> arrears = cloud.state("arrears", ConcurrentHashMap::newKeySet);
        cloud.route("pay/goods", req -> {
            synchronized (pay.goods) {
                return CloudStub.Reply.ok(new JSONObject().put("state", 0).put("all_list", new JSONArray(pay.goods.values())));
            }
        });
        cloud.route("pay/merchant", req -> CloudStub.Reply.ok(new JSONObject()
                .put("report_url", "http://127.0.0.1:" + (cloud.base() + 9) + "/pay/notify")
                .put("id", "standin-partner").put("account", "merchant@standin")));
        cloud.route("pay/sign", req -> {
            String no = field(req.p("content"), "out_trade_no");
            if (!pay.orders.containsKey(no)) return CloudStub.Reply.ok(new JSONObject().put("state", 1));
            String sign = pay.sign(req.p("content"));
            pay.signs.put(no, sign);
            return CloudStub.Reply.ok(new JSONObject().put("state", 0).put("sign", sign));
        });
        cloud.route("pay/order", req -> {
            JSONArray lines = new JSONArray(req.p("goods"));
            BigDecimal total = BigDecimal.ZERO;
            for (int i = 0; i < lines.length(); i++) {
                JSONObject g;
                synchronized (pay.goods) {
                    g = pay.goods.get(lines.getJSONObject(i).optString("code"));
                }
                if (g == null) return CloudStub.Reply.ok(new JSONObject().put("state", 1));
                total = total.add(new BigDecimal(g.getString("price")).multiply(new BigDecimal(Math.max(1, num(lines.getJSONObject(i), "num")))));
            }
            long now = System.currentTimeMillis();
            String no = String.format("%d%04d", now / 1000, pay.seq.incrementAndGet() % 10000);
            pay.orders.put(no, new JSONObject().put("no", no).put("pid", req.p("pid")).put("account", req.account)
                    .put("goods", req.p("goods")).put("total", total.toPlainString()).put("state", 5).put("ts", now));
            return CloudStub.Reply.ok(new JSONObject().put("state", 0).put("trade_no", no));
        });
        cloud.route("pay/check", req -> {
            JSONObject order = pay.orders.get(req.p("trade_no"));
            if (order == null) return CloudStub.Reply.of(404, "no such order");
            String content = req.p("content");
            synchronized (order) {
                boolean paid = "true".equals(field(content, "success"))
                        && req.p("trade_no").equals(field(content, "out_trade_no"))
                        && req.p("sign").equals(pay.signs.get(req.p("trade_no")));
                if (paid && order.getInt("state") == 5) {
                    String fee = field(content, "total_fee");
                    boolean amount = !fee.isEmpty() && new BigDecimal(fee).compareTo(new BigDecimal(order.getString("total"))) == 0;
                    order.put("state", amount ? 0 : 1);
                    if (amount) {
                        pay.credit(order);
                        Pushes.of(cloud).event(order.getString("account"), order.getString("pid"), "pay_order", order.getString("no"),
                                "Top-up", "Pack credited to " + order.getString("pid"));
                    }
                }
                return CloudStub.Reply.ok(new JSONObject().put("state", order.getInt("state")));
            }
        });
        cloud.route("pay/trades", req -> {
            boolean dev = "dev".equals(req.p("type"));
            if (dev && !Devices.accountsOf(cloud, req.p("id")).contains(req.account)) {
                return CloudStub.Reply.of(403, "not a member of the watch");
            }
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            long from = req.p("from").isEmpty() ? 0 : day.parse(req.p("from")).getTime();
            long to = req.p("to").isEmpty() ? Long.MAX_VALUE : day.parse(req.p("to")).getTime();
            JSONObject result = new JSONObject(), info = new JSONObject(), who = new JSONObject();
            for (JSONObject o : pay.orders.values()) {
                boolean mine = dev ? o.getString("pid").equals(req.p("id")) : o.optString("account").equals(req.account);
                if (!mine || o.getLong("ts") < from || o.getLong("ts") >= to) continue;
                result.put(o.getString("no"), o.getInt("state"));
                info.put(o.getString("no"), o.getString("goods"));
                who.put(o.getString("no"), dev ? o.optString("account") : o.getString("pid"));
            }
            return CloudStub.Reply.ok(new JSONObject().put("state", result.length() == 0 ? 1 : 0).put("trade_result", result)
                    .put("trade_info", info).put(dev ? "trade_account" : "trade_pid", who));
        });
        cloud.route("pay/sim_status", req -> {
            JSONObject s = pay.sim(req.p("pid"));
            JSONObject title = new JSONObject();
            for (int i = 0; i < KEYS.length; i++) title.put(KEYS[i], TITLES[i]);
            synchronized (s) {
                return CloudStub.Reply.ok(new JSONObject(s.toString()).put("title", title));
            }
        });
        cloud.route("admin/pay/goods", req -> {
            JSONObject g = new JSONObject();
            for (String k : new String[]{"code", "name", "describe", "price", "minute", "rec_num", "month_num", "img_ref", "img_fn"}) {
                g.put(k, req.p(k));
            }
            synchronized (pay.goods) {
                pay.goods.put(req.p("code"), g);
            }
            return CloudStub.Reply.ok(g);
        });
        cloud.route("admin/pay/sim", req -> {
            JSONObject s = pay.sim(req.p("id"));
            synchronized (s) {
                for (String k : KEYS) if (req.params.containsKey(k)) s.put(k, req.p(k));
                try {
                    if (Double.parseDouble(s.optString("money")) < 0) arrears.add(req.p("id"));
                    else arrears.remove(req.p("id"));
                } catch (NumberFormatException ignored) {
                    arrears.remove(req.p("id"));
                }
                return CloudStub.Reply.ok(new JSONObject(s.toString()).put("arrears", arrears.contains(req.p("id"))));
            }
        });
        cloud.route("admin/pay/orders", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : pay.orders.values()) if (o.getString("pid").equals(req.p("id"))) list.add(o);
            return CloudStub.Reply.ok(new JSONArray(list));
        });
    }
}
