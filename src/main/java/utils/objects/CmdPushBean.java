/*
 * Holds a push payload as mapped by Gson, with a getter and setter per field and a toString for
 * logging.
 */
package utils.objects;

import com.google.gson.annotations.SerializedName;

public class CmdPushBean {
    
    /**
     * Gson maps the JSON key "_pld" onto this field and "_no_pop" onto no_pop below; the remaining
     * fields use their own names as keys.
     */
    @SerializedName("_pld")
    private Pld   pld;
    @SerializedName("_no_pop")
    private int   no_pop;
    private String description;
    private int      f;
    private String   cb;
    private String   id;
    
    public int getNo_pop() {
        return no_pop;
    }
    
    public void setNo_pop(int no_pop) {
        this.no_pop = no_pop;
    }
    
    public Pld getPld() {
        return pld;
    }
    
    public void setPld(Pld pld) {
        this.pld = pld;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public int getF() {
        return f;
    }
    
    public void setF(int f) {
        this.f = f;
    }
    
    public String getCb() {
        return cb;
    }
    
    public void setCb(String cb) {
        this.cb = cb;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    @Override
    public String toString() {
        // pld is printed through its own toString, and null fields print as "null".
        return "CmdPushBean{" +
                "pld=" + pld +
                ", description='" + description + '\'' +
                ", f=" + f +
                ", no_pop=" + no_pop +
                ", cb='" + cb + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
