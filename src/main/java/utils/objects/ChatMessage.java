/*
 * Stores one chat message as a LitePal row with plain getters and setters. LitePal maps each
 * non-ignored instance field to a column named after it, so renaming or retyping a field changes
 * the table schema. The flags isDownloading and isRead are not marked ignore, so they are stored
 * too. The two MIME constants are marked ignore=true so they are kept out of the table. toString
 * prints every field except id.
 */
package utils.objects;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class ChatMessage extends LitePalSupport {

    //语音
    @Column(ignore = true)
    public static final String MIME_AUDIO = "audio";
    //图片
    @Column(ignore = true)
    public static final String MIME_IMAGE = "image";

    /**
     * LitePal treats a field named id as the row id, so it is not an ordinary data column.
     */
    private int id ;
    /**
     * Persisted along with the message fields, so these flag values are saved to the table like
     * the rest.
     */
    private boolean isDownloading;
    private boolean isRead;
    private String len ;
    private String snd ;
    private String grp ;
    /**
     * ts is held as an int; a value written by setTs is stored unchanged.
     */
    private int ts ;
    private String dev ;
    private int cat ;
    private int sndOpt ;
    /**
     * Set through setMime; the MIME_AUDIO and MIME_IMAGE constants above are the two kinds this
     * class defines.
     */
    private String mime ;
    private int chatNum ;
    private String r ;
    private String fn ;
    private String params ;
    private String op ;
    private String txt ;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public String getSnd() {
        return snd;
    }

    public void setSnd(String snd) {
        this.snd = snd;
    }

    public String getGrp() {
        return grp;
    }

    public void setGrp(String grp) {
        this.grp = grp;
    }

    public int getTs() {
        return ts;
    }

    public void setTs(int ts) {
        this.ts = ts;
    }

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public int getCat() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    public int getSndOpt() {
        return sndOpt;
    }

    public void setSndOpt(int sndOpt) {
        this.sndOpt = sndOpt;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public int getChatNum() {
        return chatNum;
    }

    public void setChatNum(int chatNum) {
        this.chatNum = chatNum;
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    /**
     * Lists every field except id, so log output does not show the row id.
     */
    @Override
    public String toString() {
        return "ChatMessage{" +
                "snd='" + snd + '\'' +
                ", grp='" + grp + '\'' +
                ", ts=" + ts +
                ", dev='" + dev + '\'' +
                ", cat=" + cat +
                ", sndOpt=" + sndOpt +
                ", mime='" + mime + '\'' +
                ", chatNum=" + chatNum +
                ", r='" + r + '\'' +
                ", fn='" + fn + '\'' +
                ", params='" + params + '\'' +
                ", op='" + op + '\'' +
                ", txt='" + txt + '\'' +
                ", len='" + len + '\'' +
                ", isDownloading=" + isDownloading +
                ", isRead=" + isRead +
                '}';
    }
}
