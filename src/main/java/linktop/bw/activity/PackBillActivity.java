/*
 * Lists the account's bills grouped under month headers and lets a bill in state 5 be paid again.
 * onCreate loads the goods catalogue and the cached bills from local databases, then queues a
 * download on a single-thread executor. getTradeInfo later replaces the list and the order map on
 * the UI thread, while isSucc only hides the wait dialog. Tapping a state-5 bill looks up its
 * first order line's goods by code and starts a repayment whose outcome comes back through
 * mHandler. A 9000 status starts a server check of the payment and another bill download.
 */
package linktop.bw.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import linktop.bw.adapters.PackBillAdapter;
import linktop.bw.uis.Alipay;
import linktop.bw.uis.MySwipeRefreshLayout;
import linktop.bw.uis.PinnedSectionListView;

import utils.common.LogUtils;
import utils.common.OrderToJson;
import utils.common.SPUtils;
import utils.db.BillInfoDBManager;
import utils.db.GoodsInfoDBManager;
import utils.nets.CheckPayInfoAsync;
import utils.nets.GetAccountTradeAsync;
import utils.objects.BillInfoBean;
import utils.objects.GoodsBean;
import utils.objects.OrderGoodsBean;
import utils.objects.PayResult;

public class PackBillActivity extends BaseActivity implements AdapterView.OnItemClickListener, GetAccountTradeAsync.onGetTradeInfo {

    /**
     * These are the list view rows. A month header bean (state -1, date-only flag 1) comes before
     * each run of bills, and item positions index straight into this list.
     */
    private ArrayList<BillInfoBean> list = new ArrayList<>();
    private PackBillAdapter adapter;
    private ImageView ivEmptyPrompt;

    /**
     * Maps each order number to the goods lines parsed from that bill's info JSON. Downloaded data
     * replaces the whole map.
     */
    private HashMap<String, ArrayList<OrderGoodsBean>> hashMap = new HashMap<>();
    /**
     * Maps each goods code to a one-item list. A later row with the same code replaces the earlier
     * one.
     */
    private HashMap<String, ArrayList<GoodsBean>> goodsInfo = new HashMap<>();
    private ProgressDialog progressDialog;

    private ExecutorService executorService;
    private String account;
    /**
     * Price and order number of the last tapped bill, kept so the payment callback can pass them
     * to CheckPayInfoAsync.
     */
    private String price;
    private String teadeNo;
    private String pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executorService = Executors.newSingleThreadExecutor();
        setContentLayout(R.layout.activity_bill);

        // The account is read before initBillInfo, which selects bill rows by it.
        account = SPUtils.getAccountString(this, "_userI");
        pid = BearApplication.deviceId;
        initToolbar();
        initView();
        // initView has already given the adapter the same list and hashMap objects that
        // initBillInfo fills next.
        initGoodsInfo();
        initBillInfo();


    }

    private synchronized void initGoodsInfo() {
        Cursor cursor = GoodsInfoDBManager.getInstance(this)
                .selectWithQuery(this, null, null, null, null);
        // An empty goods table leaves goodsInfo empty, and onItemClick then returns before any
        // payment.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String code = cursor.getString(cursor.getColumnIndex("code"));
                    String describe = cursor.getString(cursor.getColumnIndex("describe"));
                    String img_fn = cursor.getString(cursor.getColumnIndex("img_fn"));
                    String img_ref = cursor.getString(cursor.getColumnIndex("img_ref"));
                    String minute = cursor.getString(cursor.getColumnIndex("minute"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String price = cursor.getString(cursor.getColumnIndex("price"));
                    String recNum = cursor.getString(cursor.getColumnIndex("rec_num"));
                    String monthNum = cursor.getString(cursor.getColumnIndex("month_num"));
                    GoodsBean bean = new GoodsBean(code, monthNum, name, describe, price, minute, recNum, img_ref, img_fn);
                    ArrayList<GoodsBean> list = new ArrayList<>();
                    list.add(bean);
                    goodsInfo.put(code, list);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
    }

    private synchronized void initBillInfo() {
        Cursor cursor = BillInfoDBManager.getInstance(this).selectByAccount(account);
        String lastMonth = "";
        if (cursor.getCount() > 0) {
            BillInfoBean bean = null;
            if (cursor.moveToFirst()) {
                do {
                    String no = cursor.getString(cursor.getColumnIndex("no"));
                    String pid = cursor.getString(cursor.getColumnIndex("pid"));
                    String account = cursor.getString(cursor.getColumnIndex("account"));
                    String month = cursor.getString(cursor.getColumnIndex("month"));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    int state = cursor.getInt(cursor.getColumnIndex("state"));
                    String info = cursor.getString(cursor.getColumnIndex("info"));

                    // A header is inserted whenever the month differs from the previous row's. For
                    // example, rows with months A, A, B produce header A, bill, bill, header B,
                    // bill.
                    if (!lastMonth.equals(month)) {
                        lastMonth = month;
                        //月份标题项
                        bean = new BillInfoBean(no, pid, account, -1, "", month, "");
                        bean.setDateOnly(1);
                        list.add(bean);
                    }
                    //订单的json字符串
                    bean = new BillInfoBean(no, pid, account, state, info, "", date);
                    list.add(bean);
                    ArrayList<OrderGoodsBean> order = OrderToJson.getOrder(info);
                    hashMap.put(no, order);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        // Queued after the cached rows are loaded. The runnable only starts the async task, whose
        // data returns through getTradeInfo.
        executorService.execute(downloadBillInfo());
    }


    private Runnable downloadBillInfo() {
        return () -> {

            // Reads the account again on each run instead of using the field.
            String account = SPUtils.getAccountString(this, "_userI");
            GetAccountTradeAsync getAccountInfoAsync = new GetAccountTradeAsync(this, account);

            // Registers this activity so that getTradeInfo and isSucc receive the outcome.
            getAccountInfoAsync.setOnGetTradeInfo(this);
            getAccountInfoAsync.execute();
        };
    }

    private void initView() {
        PinnedSectionListView pinnedSectionListView =
                findViewById(R.id.pinnedSectionListView);
        ivEmptyPrompt = findViewById(R.id.iv_empty_prompt);
        ivEmptyPrompt.setImageResource(R.drawable.not_bill_bear);
        pinnedSectionListView.setTextFilterEnabled(true);

        pinnedSectionListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        final MySwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setCanSwipe(true);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            Log.e("", "onRefresh");
            // The swipe spinner stops at once and a modal progress dialog takes its place until
            // getTradeInfo or isSucc hides it.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            executorService.execute(downloadBillInfo());


            showDialog();
        });

        adapter = new PackBillAdapter(this);
        adapter.setList(list, hashMap);
        pinnedSectionListView.setAdapter(adapter);
        pinnedSectionListView.setOnItemClickListener(this);

        if (list.size() > 0) {
            ivEmptyPrompt.setVisibility(View.GONE);
        } else {
            ivEmptyPrompt.setVisibility(View.VISIBLE);
        }
    }

    private void showDialog() {
        // Any earlier dialog is cancelled first, so repeated refreshes do not stack dialogs.
        if (progressDialog != null)
            progressDialog.cancel();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideDialog() {
        if (progressDialog != null)
            progressDialog.cancel();
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT,
                view -> finish());
        setToolbar(TOOL_CENTER, 0, "账单查询", null);

    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.e("  pos=" + position + "  " + list.toString());
        if (list == null)
            return;
        if (list.size() == 0)
            return;
        // position is used directly as an index into list, so month header rows count as positions
        // too.
        BillInfoBean bean = list.get(position);
        int state = bean.getState();
        teadeNo = bean.getNo();
        ArrayList<OrderGoodsBean> beans = hashMap.get(teadeNo);
        // Only the first goods line's code selects the name, description and price that are sent
        // to payment.
        String s1 = beans.get(0).getCode();
        LogUtils.e(" state=" + state + "   " + goodsInfo.toString());
        boolean isUseDepositMethod = false;
        // A code missing from goodsInfo makes the tap do nothing.
        if (goodsInfo.get(s1) == null)
            return;
        GoodsBean goodsBean = goodsInfo.get(s1).get(0);
        String name = goodsBean.getName();
        String describe = goodsBean.getDescribe();
        price = goodsBean.getPrice();

        if (state == 5) {//state 为5时重新支付
            // A stored pay record longer than 2 characters switches to the deposit method. The
            // record is split on ')' and its fifth field is passed to Alipay.
            String s = SPUtils.getPayInfo(this, teadeNo);
            if (s.length() > 2) {
                isUseDepositMethod = true;
            }
            if (isUseDepositMethod) {
                String payInfo = s;
                String[] strs = payInfo.split("\\)");
                LogUtils.e(" name=" + name + "  describe=" + describe + "   price=" + price + "   payInfo[4]=" + strs[4]);
                new Alipay(this, name, describe, price, strs[4], mHandler).rePay(teadeNo, isUseDepositMethod);
            } else {
                LogUtils.e(" name=" + name + "  describe=" + describe + "   price=" + price);
                new Alipay(this, name, describe, price, mHandler).rePay(teadeNo, isUseDepositMethod);
            }
        }

    }


    @Override
    public void getTradeInfo(ArrayList<BillInfoBean> all, HashMap<String, ArrayList<OrderGoodsBean>> orders) {

        // Called from the download task, so all list and view changes are posted to the main
        // thread. list is cleared and refilled in place because the adapter holds that object,
        // while hashMap takes the new map.
        runOnUiThread((Runnable) () -> {
            hideDialog();
            list.clear();
            list.addAll(all);
            hashMap = orders;
            adapter.setList(list, orders);
            adapter.notifyDataSetChanged();
            if (list.size() > 0) {
                ivEmptyPrompt.setVisibility(View.GONE);
            } else {
                ivEmptyPrompt.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void isSucc(boolean isSucc) {

        // Hides the wait dialog whatever the flag says and leaves the list unchanged.
        runOnUiThread((Runnable) () -> hideDialog());
    }

    /**
     * Given to each Alipay instance created in onItemClick. It handles the what values
     * SDK_PAY_FLAG and SDK_CHECK_FLAG.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String tmp = "&sign_type=";
                    // A result without "&sign_type=" is dropped. For example,
                    // x&sign_type="RSA"&sign="abc" gives out_trade_no x and, after splitting on
                    // "&sign=" and removing quotes, signExtral abc.
                    String[] temp = resultInfo.split(tmp);
                    if (temp.length < 2) {
                        return;
                    }
                    String out_trade_no = temp[0];

                    String signExtral = temp[1].split("&sign=")[1].replace("\"", "");

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        // Sends pid, account, price and the tapped order number together with the
                        // parsed values for a server check, then queues a fresh bill download.
                        CheckPayInfoAsync async = new CheckPayInfoAsync(PackBillActivity.this, pid, account, out_trade_no, signExtral, price, teadeNo);
                        async.execute();
                        executorService.execute(downloadBillInfo());

                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PackBillActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败

                            Toast.makeText(PackBillActivity.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Shows msg.obj as the check result text.
                    Toast.makeText(PackBillActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }

            }
        }
    };


}
