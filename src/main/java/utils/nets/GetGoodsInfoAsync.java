/*
 * Requests goods for a pid and type, and on a 200 response parses the all_list array. Each item is
 * saved to the goods database and collected into a list, which is passed to the callback. Any
 * other status only shows a toast and never calls the callback. setOnGetGoodsInfo must be called
 * first, because parseState invokes it without a null check.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;

import linktop.bw.uis.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.db.GoodsInfoDBManager;
import utils.objects.GoodsBean;

/**
 * 获取所有商品信息
 */
public class GetGoodsInfoAsync extends AsyncTask<String, Void, CSSResult<Integer, String>>{

    private onGetGoodsInfo info ;

    private String pid;

    private Context context;

    private String type;

    /**
     * Items accumulate here across the parse, and this list object itself is what the callback
     * receives.
     */
    private ArrayList<GoodsBean> goodsList = new ArrayList<GoodsBean>();

    public GetGoodsInfoAsync(Context context, String pid, String type) {
        this.context = context;
        this.type = type;
        this.pid = pid;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... arg0) {
        return HttpUtils.newInstance(context.getApplicationContext()).goods_info(pid, type);
    }
    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        // Status -1 is treated as a network problem; every other non-200 status gets the generic
        // failure toast.
        if(result.getStatus() == 200) {
            //请求商品信息成功
            parseState(result.getResp());
        }else if(result.getStatus() == -1) {
            //网络有问题
            ToastUtil.show(context, R.string.check_net);
        }else{
            //请求商品信息失败
            ToastUtil.show(context, "请求商品信息失败");
        }

    }

    /**
     * A missing "state" reads as 0 through optInt, while a missing "all_list" or item field throws
     * into the catch. The callback still fires with the items gathered so far. Example: if the
     * third item lacks "price", the first two have already been saved and are delivered, and the
     * rest are skipped.
     */
    private void parseState(String resp) {
        try {
            JSONObject jobj = new JSONObject(resp);
            int state = jobj.optInt("state");
            String all_list = jobj.getString("all_list");


            if(state == 0) {
                //请求所有商品成功

                JSONArray jarry = new JSONArray(all_list);
                for(int i = 0; i < jarry.length(); i ++) {
                    JSONObject jobg = jarry.getJSONObject(i);

                    String code = jobg.getString("code");
                    String name = jobg.getString("name");
                    String describe = jobg.getString("describe");
                    String price = jobg.getString("price");
                    String minute = jobg.getString("minute");
                    String rec_num = jobg.getString("rec_num");
                    String img_ref = jobg.getString("img_ref");
                    String img_fn = jobg.getString("img_fn");
                    String month_num = jobg.getString("month_num");

                    GoodsBean goods = new GoodsBean(code, month_num, name, describe, price, minute, rec_num, img_ref, img_fn);
                    // insert() takes no arguments, so setInfo must run first to stage the bean.
                    // The lookup by code then chooses update or insert, keeping one row per code.
                    GoodsInfoDBManager.getInstance(context).setInfo(goods);

                    if(GoodsInfoDBManager.getInstance(context).selectByCode(code).getCount() > 0) {
                        GoodsInfoDBManager.getInstance(context).update(code);
                    }else{
                        GoodsInfoDBManager.getInstance(context).insert();
                    }

                    goodsList.add(goods);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        info.getGoodsInfo(goodsList);
    }

    /**
     * 获取产品信息回调接口
     */
    public interface onGetGoodsInfo {
        /**
         * 获取产品信息回调
         * @param goodsListInfo goodsList 集合数据
         */
        public void  getGoodsInfo(ArrayList<GoodsBean> goodsListInfo);
    }

    /**
     * 设置获取产品信息回调
     */
    public void setOnGetGoodsInfo(onGetGoodsInfo info) {
        this.info = info;
    }

}
