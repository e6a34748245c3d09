/*
 * Reads an entry whose txt is a nested JSON object. Its fn, r and op strings are copied into Txt,
 * and an optional nested params object into Params.
 */
package com.zendatro.moudles;

import org.json.JSONObject;

/** A file (voice, picture) or action (like) entry of the chat history; txt describes it. */
public class ChatHistoryMimeAndActBean extends ChatHisBean {
    private Txt txt;

    public Txt getTxt() {
        return txt;
    }

    @Override
    public void fill(JSONObject o) {
        super.fill(o);
        JSONObject t = o.optJSONObject("txt");
        // optJSONObject gives null when the key is absent or is not an object, so getTxt() and
        // getParams() may return null.
        if (t != null) {
            txt = new Txt();
            txt.fn = t.optString("fn");
            txt.r = t.optString("r");
            txt.op = t.optString("op");
            JSONObject p = t.optJSONObject("params");
            if (p != null) {
                txt.params = new Params();
                // Only the inner string is kept. A txt of {"params":{"params":"x"}} gives
                // getParams().getParams() equal to "x".
                txt.params.params = p.optString("params");
            }
        }
    }

    public static class Txt {
        private String fn, r, op;
        private Params params;

        public String getFn() {
            return fn;
        }

        public String getR() {
            return r;
        }

        public String getOp() {
            return op;
        }

        public Params getParams() {
            return params;
        }
    }

    public static class Params {
        private String params;

        public String getParams() {
            return params;
        }
    }
}
