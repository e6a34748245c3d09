/*
 * Mutable holder of ten properties, with a getter and setter for each and a toString for logging.
 * There is no constructor beyond the default and no validation, so unset ints and the long read 0
 * and strings read null.
 */
package utils.objects;

public class Pld {
    private int index;
    private String snd;
    private String grp;
    private long ts;
    private String dev;
    private int cat;
    private int snd_opt;
    private String mime;
    private String at;
    private String txt;

    /**
     * String values are wrapped in single quotes, so a null field prints as 'null' and an empty
     * one as '', which keeps the two apart in logs. Numeric fields are printed bare.
     */
    @Override
    public String toString() {
        return "Pld{" +
                "index=" + index +
                ", snd='" + snd + '\'' +
                ", grp='" + grp + '\'' +
                ", ts=" + ts +
                ", dev='" + dev + '\'' +
                ", cat=" + cat +
                ", snd_opt=" + snd_opt +
                ", mime='" + mime + '\'' +
                ", at='" + at + '\'' +
                ", txt='" + txt + '\'' +
                '}';
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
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

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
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

    /**
     * The getter and setter keep the underscore of the field name, snd_opt, as it stands.
     */
    public int getSnd_opt() {
        return snd_opt;
    }

    public void setSnd_opt(int snd_opt) {
        this.snd_opt = snd_opt;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
