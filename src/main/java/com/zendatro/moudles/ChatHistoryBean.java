/*
 * Adds a text entry's body, read by fill after the shared fields. A missing txt key leaves an
 * empty string.
 */
package com.zendatro.moudles;

/** A text entry of the chat history. */
public class ChatHistoryBean extends ChatHisBean {
    private String txt;

    public String getTxt() {
        return txt;
    }

    @Override
    public void fill(org.json.JSONObject o) {
        super.fill(o);
        txt = o.optString("txt");
    }
}
