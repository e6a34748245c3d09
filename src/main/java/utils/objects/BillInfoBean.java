/*
 * Immutable apart from dateOnly, which the constructor leaves at 0. Every bill therefore starts as
 * an order row until setDateOnly marks it as a month header.
 */
package utils.objects;

/**
 * One bill (an order) or, with dateOnly 1 and state -1, the header of a month. State: 0 paid, 1 and
 * 2 wrong amount, 3 and 4 under review, 5 unpaid, 6 refunded, 7 expired.
 */
public class BillInfoBean {
    private String no, pid, account, info, month, date;
    private int state;
    /**
     * 1 marks a month header; 0, the default, marks a bill.
     */
    private int dateOnly;

    public BillInfoBean(String no, String pid, String account, int state, String info, String month, String date) {
        this.no = no;
        this.pid = pid;
        this.account = account;
        this.state = state;
        this.info = info;
        this.month = month;
        this.date = date;
    }

    public String getNo() {
        return no;
    }

    public String getPid() {
        return pid;
    }

    public String getAccount() {
        return account;
    }

    public int getState() {
        return state;
    }

    public String getInfo() {
        return info;
    }

    public String getMonth() {
        return month;
    }

    public String getDate() {
        return date;
    }

    public int getDateOnly() {
        return dateOnly;
    }

    public void setDateOnly(int dateOnly) {
        this.dateOnly = dateOnly;
    }

    @Override
    public String toString() {
        // Leaves out account and info.
        return "BillInfoBean [no=" + no + ", pid=" + pid + ", state=" + state + ", month=" + month
                + ", date=" + date + ", dateOnly=" + dateOnly + "]";
    }
}
