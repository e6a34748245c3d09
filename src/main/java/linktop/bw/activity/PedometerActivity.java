/*
 * Shows the current watch's daily steps, rank, and a line chart of up to 90 days, filled from the
 * local pedometer table and then from the server. onCreate runs PedometerDbTask. An empty table
 * leads to onGetEmptyDbResult and a filled one to onGetDbResult, and both end by starting
 * PedometerTask for a list of dates. That task reports through onGetStatus, onUpdateHistoryInfo
 * and onGetTodayInfo, and finally onGetInfoFinish, which sorts, trims and redraws. These callbacks
 * share totDatesList, which holds the chart's date order, and totPedometerMap, which holds the
 * record for each date. clickSetSteps sends a new daily step target as the gs_rundst general
 * setting.
 */
package linktop.bw.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.csslibrary.GeneralSetting;
import com.zendatro.csslibrary.GeneralSettingInf;
import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.LineChart;
import linktop.bw.uis.ReboundHorizontalScrollView;
import linktop.bw.uis.ToastUtil;

import utils.common.ConvertUtil;
import utils.common.DevicePermission;
import utils.common.LogUtils;
import utils.common.TextSpanUtils;
import utils.db.PedometerDBManager;
import utils.db.PedometerDbTask;
import utils.nets.GeneralSettingManager;
import utils.nets.PedometerTask;
import utils.objects.Pedometer;

public class PedometerActivity extends BaseActivity implements PedometerTask.OnServerInfos,
        PedometerDbTask.GetPedometerDbResult {
    private TextView tvRank;
    private TextView tvSteps;
    private ReboundHorizontalScrollView hScroll;
    /**
     * Dates in chart order once onGetInfoFinish has sorted them; upDateChart looks up each one in
     * totPedometerMap.
     */
    private ArrayList<String> totDatesList = new ArrayList<>();
    /**
     * Latest record per date; a date seen again replaces its entry rather than adding a new one.
     */
    private HashMap<String, Pedometer> totPedometerMap = new HashMap<>();
    private LineChart mLineChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_pedometer);
        initToolbar();

        tvSteps = findViewById(R.id.tv_steps);
        tvRank = findViewById(R.id.tv_rank_result);
        hScroll = findViewById(R.id.hScrollView);
        mLineChart = findViewById(R.id.line_chart);
        Button btn = findViewById(R.id.btn);
        // The target-steps button is shown only when isBindDev and isCanSetSteps both hold for the
        // current device.
        btn.setVisibility(BearApplication.getInstance().isBindDev(
                BearApplication.deviceId)
                && DevicePermission.isCanSetSteps(BearApplication.deviceId) ? View.VISIBLE
                : View.GONE);

        // Rank shows 0 until a record reaches upDateUI.
        tvRank.setText(getRankSpanStr(0));

        mLineChart.setDrawDotLine(true);
        mLineChart.setShowPopup(1);

        // Its result comes back through onGetEmptyDbResult or onGetDbResult.
        PedometerDbTask dbTask = new PedometerDbTask(this);
        dbTask.setOnGetPedometerDbResult(this);
        dbTask.execute();
    }

    private SpannableStringBuilder getRankSpanStr(int rank) {
        // For rank 35, the format argument is "35%", and "35" is passed to getSpanString together
        // with the formatted sentence.
        String str = String.format(getString(R.string.your_baby_have_beated),
                rank + "%");
        return TextSpanUtils.getSpanString(str, String.valueOf(rank), 1, 20);
    }

    private void initToolbar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT,
                getDefaultClickListener(this));
        setToolbar(TOOL_CENTER, 0,
                getString(R.string.pedometer), null);
    }

    @Override
    public void onGetStatus(int status) {
        LogUtils.e("getStatus", status + "");
        // Status 200 needs no action; any other status shows the check-network toast.
        switch (status) {
            case 200: {

            }
            break;
            default: {
                ToastUtil.show(getBaseContext(), R.string.check_net);
            }
            break;

        }
    }

    @Override
    public void onUpdateHistoryInfo(boolean isAdded, String date, Pedometer info) {
        // Only isAdded decides whether the date joins the list, while the map is updated every
        // time. The task must therefore send isAdded false for a date already listed, or the chart
        // gets a repeated point.
        if (isAdded) {
            totDatesList.add(date);
        }
        totPedometerMap.put(date, info);
    }

    @Override
    public void onGetTodayInfo(int isToday, Pedometer info) {
        LogUtils.e("getResults", info.toString());

        String back = "";
        // Values 1 and 2 show the date_ill or device_unbind message and leave the step and rank
        // views unchanged; any other value updates them.
        switch (isToday) {
            case 1:
                back = getString(R.string.date_ill);
                break;
            case 2:
                back = getString(R.string.device_unbind);
                break;
            default:
                upDateUI(info);
                break;
        }

        String date = info.getDate();

        // The record is merged even when isToday is 1 or 2, as long as it has a date; the contains
        // check keeps the date list free of repeats.
        if (!"".equals(date)) {
            totPedometerMap.put(date, info);
            if (!totDatesList.contains(date)) {
                totDatesList.add(date);
            }
        }

        if (!"".equals(back)) {
            ToastUtil.show(getBaseContext(), back);
        }

    }

    @Override
    public void onGetInfoFinish() {
        // Strings are compared character by character, so the order is chronological only when
        // dates are written year first with zero padding.
        Collections.sort(totDatesList, new MyComparator());
        int size = totDatesList.size();

        final int MAX_INDEX = 90;
        // Keeps the 90 newest dates: with 95 dates, the 5 oldest at the front are removed from
        // both the list and the map.
        if (size > MAX_INDEX) {
            int index = size - MAX_INDEX;
            for (int j = 0; j < index; j++) {
                String deleteStr = totDatesList.get(0);
                totPedometerMap.remove(deleteStr);
                totDatesList.remove(deleteStr);
            }
        }

        upDateChart();
    }

    /**
     * Gives the same order as String.compareTo, with the result reduced to -1, 0 or 1.
     */
    private class MyComparator implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            int value = o1.compareTo(o2);
            if (value > 0)
                return 1;
            else if (value < 0)
                return -1;
            else
                return 0;
        }
    }

    public void clickSetSteps(View view) {
        // This default is shown when no GS13 setting is stored under gs_rundst.
        int targetSteps = 100000;

        GeneralSettingInf.GSobj gSobj = GeneralSettingManager.getInstance().getGeneralSetting(
                "gs_rundst");
        if (gSobj != null && gSobj instanceof GeneralSetting.GS13) {
            targetSteps = ((GeneralSetting.GS13) gSobj).getTarget();
        }

        BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle("设置目标步数");

        View rootView = LayoutInflater.from(this).inflate(R.layout.layout_set_steps, null);
        TextInputLayout til = rootView.findViewById(R.id.til);
        EditText tilEditText = til.getEditText();

        if (tilEditText != null) {
            tilEditText.setText(String.valueOf(targetSteps));
            tilEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    String text = s.toString();
                    if (!TextUtils.isEmpty(text)) {
                        // Values above 100000 are replaced by 100000. The setText call fires this
                        // watcher again with 100000, which passes the check, so it does not loop.
                        if (Integer.parseInt(text) > 100000) {
                            String maxText = String.valueOf(100000);
                            tilEditText.setText(maxText);
                        }
                    }
                    // Any earlier error is cleared on each edit.
                    til.setError("");
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        dialog.setCustomView(rootView);
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(v -> {
            if (tilEditText != null) {
                String steps = tilEditText.getText().toString();
                // Returning before dismiss keeps the dialog open so the error stays visible.
                if (TextUtils.isEmpty(steps)) {
                    til.setError("请输入目标步数");
                    return;
                }

                if (Integer.parseInt(steps) <= 0) {
                    til.setError("目标步数不能为0步");
                    return;
                }

                GeneralSetting setting = new GeneralSetting();
                GeneralSetting.GS13 gs13 = setting.new GS13(
                        "gs_rundst",
                        Integer.parseInt(steps));
                // The outcome is reported only by toasts from these callbacks; the dialog is
                // dismissed right after the request is sent, without waiting for it.
                GeneralSettingManager.getInstance().setupGeneralSettings(getBaseContext(),
                        BearApplication.deviceId, gs13,
                        new GeneralSettingManager.OnGeneralSettingsSetupResultListener() {
                            @Override
                            public void onPutGeneralSetSuccess() {
                                Log.e("GeneralSettingManager", "onPutGeneralSetSuccess");
                                ToastUtil.show(getBaseContext(), "设置目标步数成功");
                            }

                            @Override
                            public void onPutGeneralSetFailed() {
                                Log.e("GeneralSettingManager", "onPutGeneralSetFailed");
                                ToastUtil.show(getBaseContext(), "设置目标步数失败，请重试！");
                            }

                            @Override
                            public void onGeneralSettingUploadFailed() {
                                Log.e("GeneralSettingManager", "onGeneralSettingUploadFailed");
                                ToastUtil.show(getBaseContext(), "设置目标步数失败，请重试！");
                            }

                            @Override
                            public void onGeneralSettingUploadSuccess() {
                                Log.e("GeneralSettingManager", "onGeneralSettingUploadSuccess");
                            }
                        });

            }

            dialog.dismiss();
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onGetEmptyDbResult() {
        // With nothing stored locally, all seven recent days are requested from the server.
        ArrayList<String> dates = get7DatesList();
        updatePedometerFromServer(dates);
    }

    @Override
    public void onGetDbResult(ArrayList<Pedometer> pedometerList, int length) {
        Pedometer todayPedometer = null;
        // 将数据库中的记录加入日期列表和数据表，最后一条作为今天的数据
        for (int i = 0; i < length; i++) {
            Pedometer pedometer = pedometerList.get(i);

            // Only the first length entries are read, and the last of them is taken as today's
            // record.
            if (i == (length - 1)) {
                todayPedometer = pedometer;
            }

            String converDate = pedometer.getDate();
            totDatesList.add(converDate);
            totPedometerMap.put(converDate, pedometer);

        }

        // The chart is drawn from local data right away, and onGetInfoFinish redraws it after the
        // server replies.
        upDateUI(todayPedometer);

        upDateChart();

        ArrayList<String> datesList = get7DatesList();

        boolean flag = true;
        // 除去数据库中已有的日期（第一个日期为今天，始终保留）
        while (flag) {
            // For example, with seven dates where the 3rd and 6th are already stored, the loop
            // ends with five dates, today among them.
            flag = false;

            // 出现已有的日期就删除并重新遍历
            for (int j = 1; j < datesList.size(); j++) {
                String str = datesList.get(j);

                if (PedometerDBManager.getInstance(this).checkSqlDate(BearApplication.deviceId, str) == 1) {
                    datesList.remove(str);

                    flag = true;
                    break;
                } else {
                    flag = false;
                }
            }
        }

        // Only today and the days missing from the database are fetched.
        updatePedometerFromServer(datesList);
    }

    private void updatePedometerFromServer(ArrayList<String> dates) {

        PedometerTask task = new PedometerTask(this,
                dates);
        task.setOnGetServerInfos(this);
        task.execute();
    }

    private void upDateChart() {
        // There is nothing to draw before any record arrives.
        if(totPedometerMap.isEmpty()){
            return;
        }
        ArrayList<String> xList = new ArrayList<>();
        ArrayList<Integer> yList = new ArrayList<>();
        boolean isArgess = false;
        for (int i = 0, size = totDatesList.size(); i < size; i++) {
            String dateString = totDatesList.get(i);
            Pedometer pedometer = totPedometerMap.get(dateString);
            String date = pedometer.getDate();
            int steps = pedometer.getSteps();

            // A date longer than five characters is labelled by what follows its fifth character,
            // so yyyy-MM-dd becomes MM-dd. Shorter dates are kept whole and turn on the duplicate
            // pass below.
            if (date.length() > 5) {
                date = date.substring(5, date.length());
            } else {
                isArgess = true;
            }

            xList.add(date);
            yList.add(steps);
        }

        // This pass runs only if some label was short. Whenever the label at i matches a later
        // one, the label and value at i are removed. The stored record is deleted when that label
        // is itself a key of totPedometerMap, and position i is then scanned again.
        if (isArgess) {
            int recorIndex = 0;
            boolean isRemove = false;
            for (int i = 0; i < xList.size(); i++) {
                for (int s = i + 1; s < xList.size(); s++) {
                    String nText = xList.get(i);
                    String nText2 = xList.get(s);
                    if (nText.equals(nText2)) {
                        isRemove = true;
                        recorIndex = i;
                        xList.remove(i);
                        yList.remove(i);


                        if (totPedometerMap.containsKey(nText)) {
                            PedometerDBManager.getInstance(this).delete(BearApplication.deviceId, totPedometerMap.get(nText));
                        }
                    }
                }

                if (isRemove) {
                    // 删除后重新检查当前位置
                    i = recorIndex - 1;
                    isRemove = false;
                }
            }
        }
        // The chart gets a single series of step counts aligned with the labels.
        ArrayList<ArrayList<Integer>> dataList = new ArrayList<>();
        dataList.add(yList);
        mLineChart.setBottomTextList(xList);
        mLineChart.setDataList(dataList, hScroll);
    }

    private void upDateUI(Pedometer info) {
        int totalSteps = info.getSteps();
        int rank = info.getRank();
        tvSteps.setText(String.valueOf(totalSteps));

        SpannableStringBuilder stringBuilder = getRankSpanStr(rank);
        tvRank.setText(stringBuilder);
    }

    /**
     * The list starts with today, and each earlier day is found by subtracting 86,400,000 ms (1000
     * × 60 × 60 × 24, within int range), so index 6 is six days ago.
     */
    private ArrayList<String> get7DatesList() {
        ArrayList<String> list = new ArrayList<>();
        long date = 0;
        for (int i = 0; i < 7; i++) {
            if (i == 0) {
                date = System.currentTimeMillis();
            } else {
                date -= (1000 * 60 * 60 * 24);
            }

            list.add(ConvertUtil.convertToHistory(date));
        }

        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
