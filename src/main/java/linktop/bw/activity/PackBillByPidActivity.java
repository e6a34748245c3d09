/*
 * Shows a device's top-up bill history as a list grouped under month header rows, first from the
 * local bill table and then from the server. onCreate starts initBillInfo on a plain thread. That
 * method reads the cursor, hands the rows to getPidTrade on the UI thread, and then starts
 * downloadBillInfo. The download reports back through the same getPidTrade and isSucc callbacks.
 * The adapter reads the list and hashMap fields, and getPidTrade is where their contents are
 * replaced. Pull-to-refresh re-runs the download behind a modal progress dialog that those
 * callbacks close.
 */
package linktop.bw.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import linktop.bw.adapters.PackBillByPidAdapter;
import linktop.bw.uis.MySwipeRefreshLayout;
import linktop.bw.uis.PinnedSectionListView;

import utils.common.LogUtils;
import utils.common.OrderToJson;
import utils.db.BillInfoDBManager;
import utils.nets.GetPidTradeAsync;
import utils.objects.BillInfoBean;
import utils.objects.OrderGoodsBean;

public class PackBillByPidActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        GetPidTradeAsync.onGetPidTrade {

    /**
     * This same list object is handed to the adapter in initView, and getPidTrade refills it in
     * place so the adapter keeps seeing it.
     */
    private ArrayList<BillInfoBean> list = new ArrayList<>();
    private HashMap<String, ArrayList<OrderGoodsBean>> hashMap = new HashMap<>();
    private PackBillByPidAdapter adapter;
    private ProgressDialog progressDialog;
    private ImageView ivEmptyPrompt;
    private String pid, nameOfkid;
    /**
     * A single worker thread runs download requests from start-up and from repeated
     * pull-to-refresh one at a time, in the order they were submitted.
     */
    private ExecutorService executorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bill_pid);

        executorService = Executors.newSingleThreadExecutor();
        pid = BearApplication.deviceId;

        nameOfkid = BearApplication.getInstance().getNameOfkid(this, pid);
        initToolbar();

        // The database read runs off the UI thread, so initView usually binds the adapter to a
        // still-empty list and the rows arrive later through getPidTrade.
        new Thread(() -> initBillInfo()).start();
        initView();
    }

    private synchronized void initBillInfo() {
        // The rows are built in local collections; the adapter's list changes only on the UI thread.
        ArrayList<BillInfoBean> list = new ArrayList<>();
        HashMap<String, ArrayList<OrderGoodsBean>> hashMap = new HashMap<>();
        Cursor cur = BillInfoDBManager.getInstance(this).selectByPid(pid);
        LogUtils.e("---PackBill", "cur: " + cur.getCount());
        // Holds the month of the last header added; each row's month is compared with it to decide
        // when a new section starts.
        String recordMonth = "";
        if (cur.getCount() > 0 && cur.moveToFirst()) {
            do {
                String no = cur.getString(cur.getColumnIndex("no")); // order
                String pid = cur.getString(cur.getColumnIndex("pid"));
                String account = cur.getString(cur.getColumnIndex("account"));
                String month = cur.getString(cur.getColumnIndex("month")); // month
                String date = cur.getString(cur.getColumnIndex("date")); // date
                int state = cur.getInt(cur.getColumnIndex("state")); // 状态
                String info = cur.getString(cur.getColumnIndex("info")); // 账单信息
                // A header is added whenever the month differs from the previous row's, so one
                // header per month needs the cursor to return rows grouped by month. For example,
                // months A, A, B give header A, row, row, header B, row.
                if (!recordMonth.equals(month)) {
                    recordMonth = month;
                    // Header rows carry state -1, empty info and the month instead of a date, and
                    // they reuse the first order number of that month.
                    BillInfoBean billInfo = new BillInfoBean(no, pid, account, -1, "", month,
                            "");
                    billInfo.setDateOnly(1);
                    list.add(billInfo);
                }

                BillInfoBean billInfo = new BillInfoBean(no, pid, account, state, info, "", date);
                list.add(billInfo);

                ArrayList<OrderGoodsBean> data = OrderToJson.getOrder(info);
                // A repeated order number overwrites the earlier goods list.
                hashMap.put(no, data);
            } while (cur.moveToNext());
        }

        cur.close();
        // A copy is passed because getPidTrade clears the list field before adding the incoming
        // rows.
        runOnUiThread(() -> getPidTrade(new ArrayList<>(list), hashMap));

        // The server request is queued after the local rows are posted, so cached bills show first
        // and the download result replaces them.
        downloadBillInfo();
    }

    private void downloadBillInfo() {
        // The request is created and started on the executor thread, and its results reach this
        // activity through setOnGetPidTrade.
        executorService.execute(() -> {
            GetPidTradeAsync async = new GetPidTradeAsync(PackBillByPidActivity.this, pid);
            async.setOnGetPidTrade(PackBillByPidActivity.this);
            async.execute();
        });
    }

    /**
     * 初始化 界面
     */
    private void initView() {
        PinnedSectionListView listView2 = findViewById(R.id.pinnedSectionListView);
        ivEmptyPrompt = findViewById(R.id.iv_empty);
        TextView tvKidName = findViewById(R.id.tv_kidname);
        TextView tvPid = findViewById(R.id.tv_pid);
        tvKidName.setText(nameOfkid);
        tvPid.setText("设备id: " + pid);
        ivEmptyPrompt.setImageResource(R.drawable.not_bill_bear);
        listView2.setTextFilterEnabled(true);
        listView2.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        final MySwipeRefreshLayout swipe = findViewById(R.id.swipeRefreshLayout);
        swipe.setCanSwipe(true);
        // 设置下拉刷新事件
        swipe.setOnRefreshListener(() -> {
            Log.e("", "onRefresh");
            // The swipe spinner is switched off at once, and the modal dialog from showDialog
            // shows progress until getPidTrade or isSucc hides it.
            if (swipe.isRefreshing()) {
                swipe.setRefreshing(false);
            }

            downloadBillInfo();
            showDialog();
        });

        adapter = new PackBillByPidAdapter(PackBillByPidActivity.this);
        adapter.setList(list, hashMap);
        listView2.setAdapter(adapter);
        listView2.setOnItemClickListener(this);

        // This check runs once at setup; getPidTrade repeats it after every data change.
        if (adapter.getCount() > 0) {
            ivEmptyPrompt.setVisibility(View.GONE);
        } else {
            ivEmptyPrompt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示请求dialog
     */
    private void showDialog() {
        // Cancelling the previous dialog first keeps repeated refreshes from leaving earlier
        // dialogs open with no reference to close them.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(false); // 不能被取消
        progressDialog.show();
    }

    @SuppressWarnings("deprecation")
    public void hideDialog() {
        // The null check covers the first getPidTrade call from the local database, which can
        // arrive before any refresh has created a dialog.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * 菜单栏
     */
    private void initToolbar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, v -> finish());
        setToolbar(TOOL_CENTER, 0, "手表充值记录", null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public void getPidTrade(ArrayList<BillInfoBean> billInfoList,
                            HashMap<String, ArrayList<OrderGoodsBean>> billOrderMap) {
        runOnUiThread(() -> {
            hideDialog();
            // clear runs before addAll, so billInfoList must be a different object from list; list
            // stays the same object that the adapter holds.
            list.clear();
            list.addAll(billInfoList);
            hashMap = billOrderMap;
            adapter.setList(list, billOrderMap);
            if (!list.isEmpty()) {
                LogUtils.e("---XXX", list.size() + "" + list.get(0).toString());
            }
            adapter.notifyDataSetChanged();
            if (adapter.getCount() > 0) {
                ivEmptyPrompt.setVisibility(View.GONE);
            } else {
                ivEmptyPrompt.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void isSucc(boolean isSucc) {
        // The dialog is closed whether the download succeeded or not; the flag is not read.
        runOnUiThread(() -> hideDialog());
    }

}
