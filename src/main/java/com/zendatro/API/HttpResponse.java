/*
 * Holds a response body that is never null: a null body becomes an empty array, so getContent
 * gives an empty string.
 */
package com.zendatro.API;

/** The HTTP code and the text of one response; code -1 when no response came. */
public class HttpResponse {
    private final int code;
    private final byte[] body;

    public HttpResponse(int code, byte[] body) {
        this.code = code;
        this.body = body == null ? new byte[0] : body;
    }

    public int getCode() {
        return code;
    }

    public byte[] getBytes() {
        return body;
    }

    public String getContent() {
        return new String(body, java.nio.charset.StandardCharsets.UTF_8);
    }
}
