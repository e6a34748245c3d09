/*
 * Builds signed, encrypted form posts for account registration, SMS activation and a two-step
 * password reset, sent to endpoints derived from HOST. Each public method fills a key-sorted
 * TreeMap and passes it to buildParam, which joins it into a query string, encrypts it with the
 * secret, signs it with HMAC-SHA1 and adds the public key and a version field. The result is
 * posted through the shared httpUtil. The methods are static, but httpUtil is only assigned in the
 * constructor, so an instance must be created before any request.
 */
package com.zendatro.csslibrary;

import com.zendatro.API.CSSHttpUtil;
import com.zendatro.API.CSSLog;
import com.zendatro.API.HttpResponse;
import com.zendatro.API.LTConfig;
import com.zendatro.oauth.RsyncUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RegisterInterface {
    /**
     * The configured token host is used whenever LTConfig.LOCAL is non-null; otherwise the fixed
     * default host applies. All endpoint URLs below are built from HOST once, when the class
     * loads.
     */
    static String HOST = LTConfig.LOCAL != null
            ? "http://" + LTConfig.GET_TOKEN_HOST + "/" : "http://api.example:8102/";
    static String path = HOST + "3rd_reg";
    static String PSWLOST = HOST + "pwd_lost_2";
    static String PSWNEW = HOST + "pwd_new_2";
    static String ACTIVE_SMS = HOST + "active/sms";
    private static CSSHttpUtil httpUtil = null;
    
    private static final String HMAC_SHA1 = "HmacSHA1";
    private static final String CARRIAGE_RETURN = "\r\n";
    private static final String EMPTY_STRING = "";
    private static String CHARSET = "UTF-8";
    
    /**
     * Every construction replaces the one static client that all the request methods share.
     */
    public RegisterInterface() {
        httpUtil = new CSSHttpUtil();
    }

    /**
     * 激活账号
     * 
     * @param k 公钥
     * @param a SecretKey密钥
     * @param acc 账号
     * @param pwd 密码未加密
     * @param val 验证码
     * @return 0:状态码，1:message
     */
    public static String[] activeAccount(String k, String a, String acc, String pwd, String val) {
        // TreeMap keeps keys sorted, so the joined string reads acc, code, pwd in that order
        // whatever the put order is.
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("acc", acc);
        paramMap.put("pwd", pwd);
        paramMap.put("code", val);
        HashMap<String, String> imap = buildParam(k, a, paramMap);
        HttpResponse httpResponse = httpUtil.httpPost(ACTIVE_SMS,
                imap, null, null);
        // Index 0 holds the status code as text and index 1 holds the response body; both are also
        // logged.
        String[] ret = new String[] {httpResponse.getCode()+"", httpResponse.getContent()};
        CSSLog.e(ret[0], ret[1]);
        return ret;
    }
    
    /**
     * 用户注册
     * 
     * @param k 公钥
     * @param s SecretKey密钥
     * @param acc 账号
     * @param mp 可选，为 null 时不提交
     * @param pwd 密码，可选，为 null 时不提交
     * @return 0:状态码，1:message
     */
    public static String[] register(String k, String s, String acc, String mp, String pwd) {
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("acc", acc);
        // A null mp or pwd is left out of the map rather than stored, because joinString returns
        // null for the whole map on any null value.
        if (mp != null)
            paramMap.put("mp", mp);
        if (pwd != null)
            paramMap.put("pwd", pwd);
        HashMap<String, String> imap = buildParam(k, s, paramMap);
        HttpResponse httpResponse = httpUtil.httpPost(path,
                imap, null, null);
        String[] ret = new String[] {httpResponse.getCode()+"", httpResponse.getContent()};
        CSSLog.e(ret[0], ret[1]);
        return ret;
    }

    private static HashMap<String, String> buildParam(String k, String s, TreeMap<String, String> param) {
        // Every value must be non-null, and the string is built without URL encoding. For example,
        // acc=a and pwd=p join to "acc=a&pwd=p".
        String str = joinString(param, false);
        
        HashMap<String, String> imap = new HashMap<String, String>();
        imap.put("k",k);
        
        // Both the secret and the plain string go through charToByteArray, so only the low byte of
        // each char reaches the cipher.
        RC4 rc4 = new RC4(charToByteArray(s.toCharArray()));
        byte[] rc4Str = rc4.encrypt(charToByteArray(str.toCharArray()));
        imap.put("a", RsyncUtils.stringToByteArray(rc4Str));
        
        // The signature covers the same unencoded string that was encrypted, keyed by the same
        // secret s.
        String signature = getSignature(str, s, "");
        imap.put("h", signature);
        imap.put("v", "1");
        return imap;
    }

    /**
     * 忘记密码时重置密码：第一步请求修改密码
     * 
     * @param k 公钥
     * @param a SecretKey密钥
     * @param acc 账号名（会附加邮箱域名）
     * @return 0:状态码，1:message
     */
    public static String[] requestNewPsw(String k, String a, String acc) {
        TreeMap<String, String> param = new TreeMap<String, String>();
        // The mail domain is appended here, so callers pass only the account name.
        param.put("acc", acc + "@mail.example");
        HashMap<String, String> imap = buildParam(k, a, param);
        HttpResponse httpResponse = httpUtil.httpPost(PSWLOST, imap, null, null);
        return new String[] {httpResponse.getCode()+"", httpResponse.getContent()};
    }

    /**
     * 忘记密码时重置密码：第二步根据验证码设置新密码
     * 
     * @param k 公钥
     * @param a SecretKey密钥
     * @param acc 账号名（会附加邮箱域名）
     * @param new_pwd 要修改成的密码
     * @param val 验证码
     * @return 0:状态码，1:message
     */
    public static String[] setNewPsw(String k, String a, String acc, String new_pwd, String val) {
        TreeMap<String, String> param = new TreeMap<String, String>();
        param.put("acc", acc + "@mail.example");
        param.put("new_pwd", new_pwd);
        param.put("val", val);
        HashMap<String, String> imap = buildParam(k, a, param);
        HttpResponse httpResponse = httpUtil.httpPost(PSWNEW, imap, null, null);
        return new String[] {httpResponse.getCode()+"", httpResponse.getContent()};
    }

    /**
     * Widens each byte to an unsigned char, so a byte of -1 becomes char 255; this is the reverse
     * of charToByteArray for chars below 256.
     */
    static StringBuilder byteArrayToStr(byte[] b) {
        StringBuilder ret = new StringBuilder();
        for (byte bb : b) {
            ret.append((char) (bb & 0xff));
        }
        return ret;
    }

    /**
     * Truncates each char to its low 8 bits. For example, 'A' (0x41) stays 0x41, while U+4E2D
     * becomes 0x2D.
     */
    static byte[] charToByteArray(char[] chars) {
        byte[] ret = new byte[chars.length];
        for (int i = 0, j = 0; i < chars.length; i++) {
            ret[j++] = (byte) chars[i];
        }
        return ret;
    }

    /**
     * Any failure while signing, such as a missing algorithm or a bad key, is swallowed, and the
     * method then returns null.
     */
    public static String getSignature(String source, String secret, String testMode) {
        try {
            return doSign(source, secret);
        } catch (Exception e) {
        }
        return null;
    }

    private static String doSign(String toSign, String signingKey) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(signingKey.getBytes(CHARSET), HMAC_SHA1);
        Mac mac = Mac.getInstance(HMAC_SHA1);
        mac.init(keySpec);
        byte[] rawHmac = mac.doFinal(toSign.getBytes(CHARSET));
        String result = RsyncUtils.stringToByteArray(rawHmac);
        // Any CRLF pairs in the encoded HMAC are stripped, so the signature goes out as a single
        // line.
        return result.replace(CARRIAGE_RETURN, EMPTY_STRING);
    }

    static String joinString(TreeMap<String, String> map, boolean urlEncode) {
        if (map == null) {
            return null;
        }

        StringBuffer stringBuffer = new StringBuffer();
        int count = 0;
        int size = map.size();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // One null value makes the whole result null rather than skipping that entry.
            if (entry.getValue() == null) {
                return null;
            }
            if (urlEncode) {
                try {
                    stringBuffer.append(String.format("%s=%s", URLEncoder.encode(entry.getKey(), CHARSET),
                        URLEncoder.encode(entry.getValue(), CHARSET)));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                stringBuffer.append(String.format("%s=%s", entry.getKey(), entry.getValue()));
            }
            count++;
            // The separator goes only between entries, so a map with one entry yields "k=v" with
            // no trailing '&', and an empty map yields an empty string.
            if (count != size) {
                stringBuffer.append("&");
            }
        }
        return stringBuffer.toString();
    }
}
