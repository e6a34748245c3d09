/*
 * Immutable. All six values, numbers included, are kept as strings exactly as given, and no total
 * is computed from price and num.
 */
package utils.objects;

/**
 * One line of an order: the pack code, its price, minutes, messages, months and how many.
 */
public class OrderGoodsBean {
    private String code, price, minute, rec_num, month_num, num;

    public OrderGoodsBean(String code, String price, String minute, String rec_num, String month_num, String num) {
        this.code = code;
        this.price = price;
        this.minute = minute;
        this.rec_num = rec_num;
        this.month_num = month_num;
        this.num = num;
    }

    public String getCode() {
        return code;
    }

    public String getPrice() {
        return price;
    }

    public String getMinute() {
        return minute;
    }

    public String getRec_num() {
        return rec_num;
    }

    public String getMonth_num() {
        return month_num;
    }

    public String getNum() {
        return num;
    }
}
