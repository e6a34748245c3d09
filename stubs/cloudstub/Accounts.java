/*
 * Stand-in for the cloud's account service and file store. Accounts are kept by phone number.
 * Open routes (before sign in): token (usr, pwd) -> 200 {"token"} for the right password, 1010
 * unknown user, 1011 wrong password; the RegisterInterface requests 3rd_reg, active/sms,
 * pwd_lost_2 and pwd_new_2, whose parameters come RC4-encrypted in "a" and HMAC-SHA1-signed in
 * "h" with the secret of the app key "k"; each answers 200 {"state"}. With a token: acc/doc_get
 * [acc] and acc/doc_put (the account document as the body), upload (deviId, fn, usage, share, src;
 * body = bytes) -> {r, mt, sms_token, bi_token, arr}, download (fn, r) -> the bytes.
 * Admin: admin/sms?phone= -> the texts the SMS gateway sent to that phone, oldest first;
 * admin/acc?phone= -> that account's document.
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Accounts {
    /** The app keys and their secrets (BearApplication.appKey / appSecret). */
    static final Map<String, String> APPS = Map.of("YOUR_APP_KEY", "YOUR_APP_SECRET");
    static final long CODE_GAP_MS = 60_000;

    static class Account {
        String pwd;
        boolean active;
        String code;
        long codeAt;
        byte[] doc;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    static String number(String account) {
        return account == null ? "" : account.split("@")[0];
    }

    /** The SMS gateway: the text is kept for the phone, to be read at admin/sms. */
    public static void sms(CloudStub cloud, String phone, String text) {
        Map<String, List<String>> outbox = cloud.state("sms.outbox", ConcurrentHashMap::new);
        outbox.computeIfAbsent(phone, k -> new ArrayList<>()).add(text);
    }

    /** The parameters of a signed request, or null when "a" or "h" does not check out. */
    static Map<String, String> signed(CloudStub.Req req) throws Exception {
        String secret = APPS.get(req.p("k"));
        if (secret == null) return null;
        byte[] key = secret.getBytes(StandardCharsets.ISO_8859_1);
        byte[] plain = rc4(key, Base64.getMimeDecoder().decode(req.p("a")));
        String joined = new String(plain, StandardCharsets.ISO_8859_1);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String h = Base64.getEncoder().encodeToString(mac.doFinal(joined.getBytes(StandardCharsets.UTF_8)));
        if (!h.equals(req.p("h").replace("\r", "").replace("\n", ""))) return null;
        Map<String, String> params = new HashMap<>();
        for (String pair : joined.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) params.put(pair.substring(0, i), pair.substring(i + 1));
        }
        return params;
    }

    static byte[] rc4(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    static CloudStub.Reply state(int state) throws Exception {
        return CloudStub.Reply.ok(new JSONObject().put("state", state));
    }

    static String newCode(CloudStub cloud, String phone, Account a) {
        a.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        a.codeAt = System.currentTimeMillis();
        sms(cloud, phone, "Your BonbonBear verification code is " + a.code);
        return a.code;
    }

    interface Signed {
        CloudStub.Reply handle(Map<String, String> params) throws Exception;
    }

    static void signedRoute(CloudStub cloud, String path, Signed handler) {
        cloud.openRoute(path, req -> {
            Map<String, String> params = signed(req);
            return params == null ? CloudStub.Reply.of(400, "bad signature") : handler.handle(params);
        });
    }

    public static void register(CloudStub cloud) {
        Map<String, Account> accounts = cloud.state("accounts", ConcurrentHashMap::new);
        Map<String, byte[]> files = cloud.state("files", ConcurrentHashMap::new);
        Map<String, byte[]> receipts = cloud.state("files.r", ConcurrentHashMap::new);
        AtomicLong seq = new AtomicLong();

        // 3rd_reg: acc [mp] -> 1 bad number, 2 registered; else 0 (with mp: a code is sent to mp)
        signedRoute(cloud, "3rd_reg", p -> {
            String phone = number(p.get("acc"));
            if (!phone.matches("\\d{11}")) return state(1);
            Account a = accounts.computeIfAbsent(phone, k -> new Account());
            if (a.active) return state(2);
            if (p.containsKey("mp")) newCode(cloud, number(p.get("mp")), a);
            return state(0);
        });
        // active/sms: acc, pwd, code -> 0 active, 1 already, 3 bad number, 4 wrong code, 5 no code
        signedRoute(cloud, "active/sms", p -> {
            String phone = number(p.get("acc"));
            if (!phone.matches("\\d{11}")) return state(3);
            Account a = accounts.get(phone);
            if (a != null && a.active) return state(1);
            if (a == null || a.code == null) return state(5);
            if (!a.code.equals(p.get("code"))) return state(4);
            a.pwd = p.get("pwd");
            a.active = true;
            a.code = null;
            return state(0);
        });
        // pwd_lost_2: acc -> 0 code sent, 1 too fast, 3 unknown account
        signedRoute(cloud, "pwd_lost_2", p -> {
            String phone = number(p.get("acc"));
            Account a = accounts.get(phone);
            if (a == null || !a.active) return state(3);
            if (a.code != null && System.currentTimeMillis() - a.codeAt < CODE_GAP_MS) return state(1);
            newCode(cloud, phone, a);
            return state(0);
        });
        // pwd_new_2: acc, new_pwd, val -> 0 done, 4 wrong code
        signedRoute(cloud, "pwd_new_2", p -> {
            Account a = accounts.get(number(p.get("acc")));
            if (a == null || !a.active || a.code == null || !a.code.equals(p.get("val"))) return state(4);
            a.pwd = p.get("new_pwd");
            a.code = null;
            return state(0);
        });
        // token: usr, pwd -> {"token"}; the token names the account as the app wrote it
        cloud.openRoute("token", req -> {
            Account a = accounts.get(number(req.p("usr")));
            if (a == null || !a.active) return CloudStub.Reply.of(1010, "no such user");
            if (!a.pwd.equals(req.p("pwd"))) return CloudStub.Reply.of(1011, "wrong password");
            byte[] b = new byte[16];
            RANDOM.nextBytes(b);
            StringBuilder tk = new StringBuilder();
            for (byte x : b) tk.append(String.format("%02x", x));
            cloud.tokens.put(tk.toString(), req.p("usr"));
            return CloudStub.Reply.ok(new JSONObject().put("token", tk));
        });
        // acc/doc_get [acc] -> that account's document ({accName, gender, email, img_r}), empty when none
        cloud.route("acc/doc_get", req -> {
            Account a = accounts.get(number(req.p("acc").isEmpty() ? req.account : req.p("acc")));
            return new CloudStub.Reply(200, a == null || a.doc == null ? new byte[0] : a.doc);
        });
        // acc/doc_put: body = the document -> stored
        cloud.route("acc/doc_put", req -> {
            Account a = accounts.get(number(req.account));
            if (a == null) return CloudStub.Reply.of(404, "no such account");
            a.doc = req.body;
            return CloudStub.Reply.ok("{}");
        });
        // upload: deviId, fn, usage, share, src; body -> {r, mt, ...}; kept by fn and by r
        cloud.route("upload", req -> {
            String fn = req.p("fn");
            if (fn.isEmpty()) return CloudStub.Reply.of(400, "fn");
            String r = "r" + seq.incrementAndGet();
            files.put(fn, req.body);
            receipts.put(r, req.body);
            String mt = "mt" + r;
            LongConn lc = LongConn.of(cloud);
            if (lc != null) {
                lc.mimes.put(mt, new JSONObject().put("fn", fn).put("r", r).put("mime", Chats.mimeOf(fn, req.body)));
            }
            return CloudStub.Reply.ok(new JSONObject().put("r", r).put("mt", mt).put("sms_token", "")
                    .put("bi_token", "").put("arr", "0"));
        });
        // download: fn [r] -> the bytes of that receipt, else the latest under fn
        cloud.route("download", req -> {
            byte[] data = receipts.get(req.p("r"));
            if (data == null) data = files.get(req.p("fn"));
            return data == null ? CloudStub.Reply.of(404, "no such file") : new CloudStub.Reply(200, data);
        });
        cloud.route("admin/acc", req -> {
            Account a = accounts.get(req.p("phone"));
            return new CloudStub.Reply(200, a == null || a.doc == null ? new byte[0] : a.doc);
        });
        cloud.route("admin/sms", req -> {
            Map<String, List<String>> outbox = cloud.state("sms.outbox", ConcurrentHashMap::new);
            return CloudStub.Reply.ok(new JSONArray(outbox.getOrDefault(req.p("phone"), new ArrayList<>())));
        });
    }
}
