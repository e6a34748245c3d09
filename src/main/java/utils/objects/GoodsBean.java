/*
 * Immutable after construction and Serializable. Every field, numbers included, is kept as the
 * string it was given, so callers parse the price, minutes and counts themselves.
 */
package utils.objects;

import java.io.Serializable;

/**
 * One pack on sale: its code, months of validity, name, description, price, call minutes,
 * message count and picture (reference and file name).
 */
public class GoodsBean implements Serializable {
    /**
     * Kept fixed so that serialized packs stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String code, month_num, name, describe, price, minute, rec_num, img_ref, img_fn;

    public GoodsBean(String code, String month_num, String name, String describe, String price,
                     String minute, String rec_num, String img_ref, String img_fn) {
        this.code = code;
        this.month_num = month_num;
        this.name = name;
        this.describe = describe;
        this.price = price;
        this.minute = minute;
        this.rec_num = rec_num;
        this.img_ref = img_ref;
        this.img_fn = img_fn;
    }

    public String getCode() {
        return code;
    }

    public String getMonth_num() {
        return month_num;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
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

    public String getImg_ref() {
        return img_ref;
    }

    public String getImg_fn() {
        return img_fn;
    }

    @Override
    public String toString() {
        // Shows only code, name and price.
        return "GoodsBean [code=" + code + ", name=" + name + ", price=" + price + "]";
    }
}
