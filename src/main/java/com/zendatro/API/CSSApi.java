/*
 * Signs in to the cloud and sends requests carrying the resulting token. The token and the user it
 * belongs to live in static fields, so all instances share one token until clearCache runs or
 * another user signs in. requestBytes fetches a token first when none is held for this user, posts
 * through CSSHttpUtil, and on a 401 refreshes the token and tries once more. request is the same
 * call to HOST, with the answer decoded as UTF-8 text.
 */
package com.zendatro.API;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The client of the watch cloud: it gets the account's token from GET_TOKEN_HOST and posts each
 * request to HOST (files to DOWNHOST) with that token. The hosts come from LTConfig.
 */
public class CSSApi {
    /** The token of the signed-in account, shared by every instance until clearCache. */
    private static String token;
    /**
     * The user the cached token was issued to; a CSSApi for another user fetches its own token
     * even though one is cached.
     */
    private static String tokenUser;

    private final String user, pwd;
    private final CSSHttpUtil http = new CSSHttpUtil();

    public CSSApi(String user, String pwd) {
        this.user = user;
        this.pwd = pwd;
    }

    public String getUser() {
        return user;
    }

    /** Asks for the account's token: 200 with {"token": ...}, else the cloud's code (1010 unknown user, 1011 wrong password). */
    public CSSResult<Integer, String> getToken() {
        HashMap<String, String> form = new HashMap<>();
        form.put("usr", user);
        form.put("pwd", pwd);
        form.put("tk", LTConfig.TK);
        HttpResponse r = http.httpPost("http://" + LTConfig.GET_TOKEN_HOST + "/token", form, null, null);
        if (r.getCode() == 200) {
            try {
                token = new JSONObject(r.getContent()).getString("token");
                tokenUser = user;
            } catch (Exception e) {
                CSSLog.e("CSSApi", "token " + e);
            }
        }
        return new CSSResult<>(r.getCode(), r.getContent());
    }

    /** Posts a request to HOST/path with the token, getting the token first when there is none. */
    public CSSResult<Integer, String> request(String path, Map<String, String> form) {
        CSSResult<Integer, byte[]> r = requestBytes(LTConfig.HOST, path, form, null);
        return new CSSResult<>(r.getStatus(), new String(r.getResp(), java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Posts to host/path with the token and, when body is not null, the body as raw bytes. */
    public CSSResult<Integer, byte[]> requestBytes(String host, String path, Map<String, String> form, byte[] body) {
        // If signing in fails, the call returns 401 with an empty body and nothing is posted; a
        // failed getToken leaves any older token in place.
        if ((token == null || !user.equals(tokenUser)) && getToken().getStatus() != 200) {
            return new CSSResult<>(401, new byte[0]);
        }
        HttpResponse r = post(host, path, form, body);
        // A 401 is taken as an expired token: a fresh one is fetched and the post is sent once
        // more. If the refresh fails, the first 401 answer is returned.
        if (r.getCode() == 401 && getToken().getStatus() == 200) {
            r = post(host, path, form, body);
        }
        return new CSSResult<>(r.getCode(), r.getBytes());
    }

    private HttpResponse post(String host, String path, Map<String, String> form, byte[] body) {
        // Copies the form so that adding tk does not change the caller's map; a null form sends
        // only the token.
        HashMap<String, String> f = form == null ? new HashMap<>() : new HashMap<>(form);
        f.put("tk", token);
        return http.httpPost("http://" + host + "/" + path, f, null, body);
    }

    /**
     * Checks the gateway: true when HOST answers its host and ports check. The app goes on either
     * way.
     */
    public static boolean checkHostports(Context context, boolean isdev) {
        HttpResponse r = new CSSHttpUtil().httpPost("http://" + LTConfig.HOST + "/hostports", new HashMap<>(), null, null);
        CSSLog.e("CSSApi", "hostports " + r.getCode() + " " + r.getContent());
        return r.getCode() == 200;
    }

    /** Drops the cached token. */
    public static void clearCache(Context context) {
        token = null;
        tokenUser = null;
    }
}
