/*
 * Holds the fields every chat history entry shares and fills them from one JSON object. Subclasses
 * override fill, call super.fill first, then read their own txt key.
 */
package com.zendatro.moudles;

/** One entry of the chat history: text (ChatHistoryBean) or file and action (ChatHistoryMimeAndActBean). */
public class ChatHisBean {
    protected int cat, sndOpt, ts, chatNum;
    protected String dev, mime, snd, grp;

    public int getCat() {
        return cat;
    }

    public String getDev() {
        return dev;
    }

    public String getMime() {
        return mime;
    }

    public int getSndOpt() {
        return sndOpt;
    }

    public String getSnd() {
        return snd;
    }

    public String getGrp() {
        return grp;
    }

    public int getTs() {
        return ts;
    }

    public int getChatNum() {
        return chatNum;
    }

    /** Reads the fields shared by every entry from the cloud's JSON. */
    public void fill(org.json.JSONObject o) {
        // optInt and optString do not throw on a missing key. An absent number reads as 0 and an
        // absent string as an empty string, so a partial object still loads.
        cat = o.optInt("cat");
        sndOpt = o.optInt("snd_opt");
        ts = o.optInt("ts");
        // The entry number comes from the JSON key "index".
        chatNum = o.optInt("index");
        dev = o.optString("dev");
        mime = o.optString("mime");
        snd = o.optString("snd");
        grp = o.optString("grp");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{cat=" + cat + ", dev='" + dev + "', snd='" + snd + "', grp='" + grp
                + "', ts=" + ts + ", chatNum=" + chatNum + ", mime='" + mime + "'}";
    }
}
