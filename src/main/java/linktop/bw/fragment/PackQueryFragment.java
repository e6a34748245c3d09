/*
 * Shows the current device's package usage in a pull-to-refresh list, headed by a timestamp, the
 * child's name and the device id. onCreateView runs initUI, initLayout and initData in that order,
 * because initData writes to the views from initUI and the adapter from initLayout; it then starts
 * refreshData. Each refresh runs GetQueryDevStatusAsync. Its map callback replaces list and
 * redraws the header with a new time, and its isSucc callback stops the spinner and the progress
 * dialog.
 */
package linktop.bw.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendatro.newbonbonbear.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.PackBillByPidActivity;
import linktop.bw.adapters.PackQueryAdapter;
import linktop.bw.uis.ScrollSwipeRefreshLayout;

import utils.nets.GetQueryDevStatusAsync;
import utils.objects.QueryStatusBean;

/**
 * 查看套餐流量
 */
public class PackQueryFragment extends Fragment implements GetQueryDevStatusAsync.onGetQueryDevStatus,
        View.OnClickListener {

    private String pid;
    private String curTime;
    private TextView tv_query_time;
    private TextView tv_query_kidname;
    private TextView tv_query_pid;
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    private PackQueryAdapter adapter;

    private ProgressDialog progressDialog;

    private ScrollSwipeRefreshLayout refreshLayout;
    private String nameOfKid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pack_query, container, false);
        initUI(view);
        initLayout(view);
        initData();
        refreshData();
        return view;
    }

    private void initLayout(View view) {
        refreshLayout = view.findViewById(R.id.swipeRefreshlayout);
        // Pulling down reruns the same query made on creation; isSucc later stops the spinner.
        refreshLayout.setOnRefreshListener(this::refreshData);
        ListView listView = view.findViewById(R.id.listView);
        adapter = new PackQueryAdapter(getActivity());
        adapter.setList(list);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is enabled only while the first row is visible. Once the list
                // has scrolled, dragging down scrolls it back instead of starting a refresh.
                if (firstVisibleItem == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
    }

    public void refreshData() {
        GetQueryDevStatusAsync async = new GetQueryDevStatusAsync(getActivity(), pid, this);
        async.setOnGetQueryDevStatus(this);
        async.execute();
    }

    public void initData() {
        // The header time is read from the local clock on each call, so it moves forward with
        // every refresh. It is formatted to the minute.
        curTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                .format(new Date(System.currentTimeMillis()));
        tv_query_time.setText("截止" + curTime);
        tv_query_kidname.setText("【" + nameOfKid + "】");
        tv_query_pid.setText(pid);
        // The same list object is passed every time; notifyDataSetChanged then redraws the rows
        // after list has been refilled.
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    public void showDialog() {
        // Cancels any earlier dialog first, so repeated calls never leave two non-cancelable
        // dialogs stacked.
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    private void initUI(View view) {
        tv_query_time = view.findViewById(R.id.tv_query_time);
        tv_query_pid = view.findViewById(R.id.tv_query_pid);
        tv_query_kidname = view.findViewById(R.id.tv_query_kidname);

        view.findViewById(R.id.tv_query_bill).setOnClickListener(this);

        // pid and nameOfKid are read here, before initData uses them for the header.
        pid = BearApplication.deviceId;

        nameOfKid = BearApplication.getInstance().getNameOfkid(getActivity(), pid);
        if (nameOfKid == null || "".equals(nameOfKid)) {
            nameOfKid = "宝贝";
        }
    }

    @Override
    public void isSucc(boolean succ) {
        hideDialog();
        // Both loading indicators are ended whatever succ says, so a failed query also stops the
        // swipe spinner.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_query_bill: {
                Intent intent = new Intent(getActivity(), PackBillByPidActivity.class);
                PackQueryFragment.this.startActivity(intent);
            }
            break;
            default:
                break;
        }

    }

    @Override
    public void getQueryDevStatus(ArrayList<QueryStatusBean> queryStatusBeans) {
        if (queryStatusBeans != null && queryStatusBeans.size() < 1) {
            return;
        }
    }

    @Override
    public void getQueryDevStatusMap(ArrayList<HashMap<String, String>> queryStatusBeans) {
        // Replaces the whole list with the new rows; initData then refreshes the header time and
        // the adapter.
        list.clear();
        list.addAll(queryStatusBeans);
        hideDialog();
        initData();
    }
}
