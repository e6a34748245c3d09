/*
 * Mutable bean for one push message. Every field starts null and is filled through its setter, and
 * toString renders all of them. The callback text cb and its three parts are separate fields that
 * the caller sets one by one.
 */
package utils.objects;

/** One JPush message: title, description, watch id, cb ("status:operation:tk") and its three parts, and f. */
public class PushMsgContent {
    private String title;
    private String des;
    private String id;
    /**
     * Nothing here splits cb, so setting it leaves status, operation and tk as they were. Callers
     * keep the four consistent.
     */
    private String cb;
    private String f;
    private String status;
    private String operation;
    private String tk;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCb() {
        return cb;
    }

    public void setCb(String cb) {
        this.cb = cb;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    /**
     * Prints every field, tk included, in declaration order, with an unset field shown as the text
     * null.
     */
    @Override
    public String toString() {
        return "PushMsgContent{title='" + title + "', des='" + des + "', id='" + id + "', cb='" + cb + "', f='" + f
                + "', status='" + status + "', operation='" + operation + "', tk='" + tk + "'}";
    }
}
