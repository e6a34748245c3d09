/*
 * Serializable holder for one pushed recording, so it can travel as an intent extra. The pid is
 * fixed at construction, and every other field is filled through its setter. Fields left unset
 * stay null, or 0 for ts.
 */
package utils.objects;

import java.io.Serializable;

/** A recording pushed by the watch, as broadcast to the main screen ("recordMessage", extra "data"). */
public class PushMsgBRObject implements Serializable {
    /**
     * Kept fixed so that compatible changes to the fields do not by themselves stop older
     * serialized copies from reading back.
     */
    private static final long serialVersionUID = 1L;
    private final String pid;
    private String by;
    private String cmd;
    private String fn;
    private String len;
    private String ref;
    private String token;
    /**
     * This is the only numeric field, stored as a long rather than text, and it stays 0 until
     * setTs is called.
     */
    private long ts;
    private String isread;
    /**
     * It has only a setter, and serializing an instance whose locBean is non-null needs LocBean to
     * be Serializable as well.
     */
    private LocBean locBean;

    public PushMsgBRObject(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getIsread() {
        return isread;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public void setLocBean(LocBean locBean) {
        this.locBean = locBean;
    }
}
