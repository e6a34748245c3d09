/*
 * Converts lists of OrderGoodsBean to a JSON array string and back. Both directions use the same
 * six string keys, so getOrder can read what change produces.
 */
package utils.common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.objects.OrderGoodsBean;

/**
 * json和OrderGoodsBean对象相互转化
 *
 */
public class OrderToJson {
    /**
     * Each bean becomes an object with code, price, minute, rec_num, month_num and num. Returns
     * null only on JSONException.
     */
    public static String change(ArrayList<OrderGoodsBean> orders) {
        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray();
            for (int i = 0; i < orders.size(); i++) {
                OrderGoodsBean order = orders.get(i);
                String code = order.getCode();
                String price = order.getPrice();
                String minute = order.getMinute();
                String recnum = order.getRec_num();
                String monthnum = order.getMonth_num();
                String num = order.getNum();
                // 创建order的JSONObject对象
                JSONObject jsonObject = new JSONObject();
                // org.json drops a key whose value is null, so a bean with a null field is written
                // without that key, and getOrder later fails on that entry.
                jsonObject.put("code", code);
                jsonObject.put("price", price);
                jsonObject.put("minute", minute);
                jsonObject.put("rec_num", recnum);
                jsonObject.put("month_num", monthnum);
                jsonObject.put("num", num);
                jsonArray.put(jsonObject);
            }
            return jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every entry needs all six keys. At the first missing one, getString throws and the beans
     * parsed so far are returned; text that is not a JSON array gives an empty list.
     */
    public static ArrayList<OrderGoodsBean> getOrder(String result) {// 将json结果转化为成OrderGoods对象
        ArrayList<OrderGoodsBean> goodDatas = new ArrayList<>();

        try {
            JSONArray orders = new JSONArray(result);
            for (int i = 0; i < orders.length(); i++) {
                JSONObject jsonOrder = orders.getJSONObject(i);
                String code = jsonOrder.getString("code");
                String price = jsonOrder.getString("price");
                String minute = jsonOrder.getString("minute");
                String recnum = jsonOrder.getString("rec_num");
                String monthnum = jsonOrder.getString("month_num");
                String num = jsonOrder.getString("num");
                OrderGoodsBean order = new OrderGoodsBean(code, price, minute, recnum, monthnum, num);
                goodDatas.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goodDatas;
    }
}
