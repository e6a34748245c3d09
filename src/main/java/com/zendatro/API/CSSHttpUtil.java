/*
 * Sends one POST and returns its code and body without throwing. With a body, the form goes in the
 * query string and the body is sent as octet-stream; without one, the form is the url-encoded
 * body. Any IOException comes back as code -1 with an empty body.
 */
package com.zendatro.API;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP for the cloud: a form post, or raw bytes with the form in the query string.
 */
public class CSSHttpUtil {
    private static final int TIMEOUT = 15000;

    public HttpResponse httpPost(String url, Map<String, String> form, Map<String, String> headers, byte[] body) {
        HttpURLConnection conn = null;
        try {
            String query = encode(form);
            if (body != null && !query.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            byte[] out = body != null ? body : query.getBytes("UTF-8");
            conn.setRequestProperty("Content-Type", body != null ? "application/octet-stream"
                    : "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(out);
            }
            int code = conn.getResponseCode();
            // HttpURLConnection throws from getInputStream for codes of 400 and above, so error
            // answers are read from the error stream, which may be null and then reads as empty.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            return new HttpResponse(code, read(in));
        } catch (IOException e) {
            CSSLog.e("CSSHttpUtil", url + " " + e);
            return new HttpResponse(-1, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (form != null) {
            for (Map.Entry<String, String> e : form.entrySet()) {
                // Null values are left out, key included, so callers drop an optional field by
                // putting null.
                if (e.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (in == null) return bos.toByteArray();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end of the stream; because the buffer is not empty, it does not
        // return 0 here.
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }
}
