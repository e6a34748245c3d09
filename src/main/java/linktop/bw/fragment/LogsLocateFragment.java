/*
 * Shows a device's stored location log records as a list grouped under date headers, opens a
 * record's position on a map, and deletes selected records in an edit mode. initData reads this
 * device's rows into templogInfoList and inserts a header entry (dateOnly == 1) before each new
 * day. initUI passes that list to LogsLocateAdapter, and the refresh, click, select-all and delete
 * paths all read or change it. Deleting removes the chosen records from the database and the list,
 * then delInfo strips headers that no longer have records under them. LogsActivity switches
 * editing with showEditor and setAllcheck, and is told when the list empties or when the
 * all-checked state changes.
 */
package linktop.bw.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.LogsActivity;
import linktop.bw.activity.LogsLocateMapsActivity;
import linktop.bw.adapters.LogsLocateAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.PinnedSectionListView;
import linktop.bw.uis.ScrollSwipeRefreshLayout;
import linktop.bw.uis.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.db.SQLiteDBHelper;
import utils.objects.AudioRec;
import utils.objects.LocBean;
import utils.objects.MonitorLogInfo;

public class LogsLocateFragment extends BaseFragment implements AdapterView.OnItemClickListener, LogsLocateAdapter.isAllcheckListen {

    private PinnedSectionListView refreshListView;
    private ImageView ivEmptyPrompt;
    private Button btn_del;
    private LogsLocateAdapter adapter;
    /**
     * True while the delete UI is shown; pull-to-refresh is ignored in this state, because a
     * reload rebuilds every entry and would drop the user's checked choices.
     */
    private boolean iseditor;
    /**
     * Header and record entries in one flat list, newest first; positions here match list view
     * positions, which onItemClick relies on.
     */
    private ArrayList<MonitorLogInfo> templogInfoList = new ArrayList<>();
    private ScrollSwipeRefreshLayout swipLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_logs, container,
                false);

        // Data is loaded before initUI because initUI gives the filled list to the adapter and
        // sets the empty prompt from its size.
        initData();
        initUI(layout);


        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();


    }


    @Override
    public void onPause() {

        // Stops audio that is playing from a row's recording when the fragment leaves the
        // foreground.
        if (adapter.isPlaying()) {
            adapter.releaseRecord();
        }

        super.onPause();
    }

    /**
     * Only handed to the adapter; it handles no message codes of its own.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void initUI(View layout) {

        refreshListView = layout.findViewById(R.id.pinnedSectionListView);

        btn_del = layout.findViewById(R.id.btn_del);
        btn_del.setOnClickListener(
                v -> DelInfo()
        );

        ivEmptyPrompt = layout.findViewById(R.id.iv_empty_prompt);
        ivEmptyPrompt.setImageResource(R.drawable.img_not_locate_logs);

        refreshListView.setTextFilterEnabled(true);
        refreshListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        swipLayout = layout.findViewById(R.id.swipeRefreshLayout);
        swipLayout.setViewGroup(refreshListView);
        // The spinner is hidden at once because the database reload below runs synchronously on
        // this thread.
        swipLayout.setOnRefreshListener(
                () -> {
                    if (swipLayout.isRefreshing()) {
                        swipLayout.setRefreshing(false);
                    }

                    if (iseditor) {
                        return;
                    }

                    initData();
                    adapter.notifyDataSetChanged();
                }
        );

        adapter = new LogsLocateAdapter(getActivity(), mHandler);
        // false starts with nothing checked; setAllcheck later sends true or false through this
        // same call.
        adapter.setList(templogInfoList, false);
        adapter.setOnisAllcheck(this);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(this);



        // Checked only here; after deletions the prompt is shown again by delInfo, and only when
        // the list has become empty.
        if (templogInfoList.size() > 0) {
            ivEmptyPrompt.setVisibility(View.GONE);
        } else {
            ivEmptyPrompt.setVisibility(View.VISIBLE);
        }

    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Headers sit between records in the same list, so position may point at a header, and a
        // tap on one does nothing.
        MonitorLogInfo info = templogInfoList.get(position);
        if (info.getDateOnly() == 1) {
            return;
        }


        if (info.getGpsList() == null || info.getGpsList().size() == 0) {
            ToastUtil.show(getActivity(), "没有地理位置信息");
            return;
        }

        ArrayList<LocBean> gpsList = info.getGpsList();

        Intent intent = new Intent(getActivity(), LogsLocateMapsActivity.class);
        // Only the last point of the record's GPS array goes to the map: for stored points [A, B,
        // C] the map receives C.
        intent.putExtra("GPS", gpsList.get(gpsList.size() - 1));
        startActivity(intent);
    }

    /**
     * 获取数据库的信息
     */
    private void initData() {

        // Rebuilds templogInfoList from scratch. Rows arrive newest first, and a header is added
        // whenever a row's formatted date differs from the previous row's, so rows dated D2, D2,
        // D1 become [H(D2), r, r, H(D1), r].
        SQLiteDBHelper mSQlite = SQLiteDBHelper.getInstance(getActivity());
        //获得输出SQL语句的结果集
        Cursor cur = mSQlite.rawQuery("select * from remote_monitor_msg_table where did = ? order by dateTime desc",
                new String[]{BearApplication.deviceId});
        LogUtils.e("cur", cur.getCount() + "");
        templogInfoList.clear();
        // do1 holds the date of the last header that was added.
        String do1 = "";
        int i = 0;
        if (cur.getCount() > 0) {
            if (cur.moveToFirst()) {
                do {
                    i++;
                    MonitorLogInfo infoSQL = new MonitorLogInfo();

                    long dateTime = cur.getLong(cur.getColumnIndex("dateTime"));
                    infoSQL.setId(cur.getInt(cur.getColumnIndex("logid")));

                    String date = ConvertUtil.convertToDate(dateTime);

                    String timeFormat = ConvertUtil.convertToTime(dateTime);

                    String da = ConvertUtil.convertToDate(dateTime);

                    if (!do1.equals(da)) {
                        MonitorLogInfo infotime = new MonitorLogInfo();
                        infotime.setDateOnly(1);
                        infotime.setDate(da);
                        templogInfoList.add(infotime);

                        do1 = da;
                    }

                    String tk = cur.getString(cur.getColumnIndex("tk"));
                    infoSQL.setTk(tk);

                    String address = cur.getString(cur.getColumnIndex("address"));
                    String title = cur.getString(cur.getColumnIndex("title"));
                    LogUtils.e("gpsArraystr  ", dateTime + " " + address + " " + title + " " + i + "" + "token " + tk);
                    ArrayList<LocBean> gpsList = new ArrayList<>();
                    String gpsArraystr = cur.getString(cur.getColumnIndex("gpsArray"));
                    // Each element must carry latitude, longitude, from, range and timestamp. A
                    // missing or malformed field throws JSONException, so setGpsList is skipped
                    // for this row and any points already parsed are dropped.
                    if (gpsArraystr != null) {
                        try {
                            JSONArray gpsArray = new JSONArray(gpsArraystr);
                            for (int index = 0; index < gpsArray.length(); index++) {
                                JSONObject jsonObject = gpsArray.getJSONObject(index);

                                double latitude1 = jsonObject.getDouble("latitude");
                                double longitude1 = jsonObject.getDouble("longitude");
                                int from1 = jsonObject.getInt("from");
                                int radiu = jsonObject.getInt("range");
                                long dateTime1 = jsonObject.getLong("timestamp");
                                if (dateTime == 0) {
                                    dateTime = dateTime1;
                                }

                                LocBean loc = new LocBean();
                                loc.setLatitude(latitude1);//纬度
                                loc.setLongitude(longitude1);//经度
                                loc.setFrom(from1);
                                loc.setRange(radiu);
                                loc.setTimestamp(dateTime1);
                                // The row's single address column is copied into every point.
                                loc.setAddress(address);
                                gpsList.add(loc);
                            }
                            infoSQL.setGpsList(gpsList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    infoSQL.setT(title);

                    String receipt = cur.getString(cur.getColumnIndex("receipt"));
                    String audioFile = cur.getString(cur.getColumnIndex("audioFile"));
                    infoSQL.setDate(date);
                    infoSQL.setTime(timeFormat);

                    // An audio entry is attached only when both the receipt and the file path
                    // columns are non-null.
                    if (receipt != null && audioFile != null) {
                        List<AudioRec> audioList = new ArrayList<>();
                        AudioRec audiotream = new AudioRec();
                        audiotream.setPath(audioFile);
                        audiotream.setReceipt(receipt);
                        audioList.add(audiotream);
                        infoSQL.setAudioList(audioList);
                    }

                    templogInfoList.add(infoSQL);
                } while (cur.moveToNext());

            }

            LogUtils.e("-----", "templogInfoList: " + templogInfoList.toString());
        }

        cur.close();

    }

    /**
     * 删除数据
     */
    private void DelInfo() {

        // Checked entries are counted first, so the confirmation dialog is only built when there
        // is something to delete.
        int a = 0;
        for (int i = 0; i < templogInfoList.size(); i++) {
            boolean choice = templogInfoList.get(i).isChoice();
            LogUtils.e("---a", "choice: " + choice);
            if (choice) {
                a++;
            }
        }
        LogUtils.e("---b", "isEmpty: " + a);

        if (a == 0) {
            ToastUtil.show(getActivity(), "没有可删除的数据！");
            return;
        }

        final BaseDialog dialog = new BaseDialog(getActivity());
        dialog.setTitle("删除提示");
        dialog.setMessage("您选择的信息删除后将无法恢复，确认删除吗？");
        dialog.setPositiveButton(
                v -> {
                    // i advances only when nothing was removed, because remove shifts the next
                    // entry into position i. Rows are deleted by tk, escaped with sqlEscapeString,
                    // so every row sharing that tk goes.
                    for (int i = 0; i < templogInfoList.size(); ) {
                        if (templogInfoList.get(i).isChoice()) {

                            SQLiteDBHelper sqlHelp = SQLiteDBHelper.getInstance(getActivity());
                            sqlHelp.execSQL("delete from remote_monitor_msg_table where tk=" + DatabaseUtils.sqlEscapeString(String.valueOf(templogInfoList.get(i).getTk())) + ";");
                            templogInfoList.remove(templogInfoList.get(i));
                        } else {
                            i++;
                        }
                    }
                    // Removing records can leave headers with nothing under them, so delInfo
                    // tidies the list before the adapter recounts and redraws.
                    delInfo();
                    adapter.countDatanum();
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
        );

    }

    /**
     * Slides a three-entry window along the list. Two headers followed by a record remove the
     * first header, three headers in a row remove the first two, and a header at the very end is
     * dropped. For example [H1, H2, r] becomes [H2, r], and [H1, r, H2] becomes [H1, r].
     * Afterwards a single remaining entry, or a pair of headers, is cleared. An empty result
     * leaves edit mode here and in LogsActivity.
     */
    private void delInfo() {
        for (int i = 2; i < templogInfoList.size(); i++) {
            if (templogInfoList.get(i - 2).getDateOnly() == 1 && templogInfoList.get(i - 1).getDateOnly() == 1 && templogInfoList.get(i).getDateOnly() != 1) {
                templogInfoList.remove(templogInfoList.get(i - 2));
            }

            if (templogInfoList.get(i - 2).getDateOnly() == 1 && templogInfoList.get(i - 1).getDateOnly() == 1 && templogInfoList.get(i).getDateOnly() == 1) {
                templogInfoList.remove(templogInfoList.get(i - 2));
                templogInfoList.remove(templogInfoList.get(i - 2));
            }

            if (templogInfoList.get(templogInfoList.size() - 1).getDateOnly() == 1) {
                templogInfoList.remove(templogInfoList.size() - 1);
            }
        }


        if (templogInfoList.size() == 1) {
            templogInfoList.clear();
        }

        if (templogInfoList.size() == 2) {
            if (templogInfoList.get(0).getDateOnly() == 1 && templogInfoList.get(1).getDateOnly() == 1) {
                templogInfoList.clear();
            }
        }

        if (isEmpty()) {
            ivEmptyPrompt.setVisibility(View.VISIBLE);
            iseditor = false;
            btn_del.setVisibility(View.GONE);
            ((LogsActivity)getActivity()).LocateEditor(false);
        }
    }

    /**
     * Called to enter or leave edit mode; the flag also blocks refreshes while the delete button
     * is visible.
     */
    public void showEditor(boolean b) {
        adapter.showDel(b);
        adapter.notifyDataSetChanged();
        if (b) {
            iseditor = true;
            btn_del.setVisibility(View.VISIBLE);

        } else {
            iseditor = false;
            btn_del.setVisibility(View.GONE);
        }
    }

    public boolean isEmpty() {
        if (templogInfoList == null || templogInfoList.size() <= 0) {
            return true;
        }
        return false;
    }


    /**
     * Headers are skipped so only records carry the choice flag; the same flag also goes to the
     * adapter through setList.
     */
    public void setAllcheck(boolean isAllcheck) {
        for (int i = 0; i < templogInfoList.size(); i++) {
            if (templogInfoList.get(i).getDateOnly() == 1){
                continue;
            }
            templogInfoList.get(i).setChoice(isAllcheck);
        }
        adapter.setList(templogInfoList, isAllcheck);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called back by the adapter; forwards the all-checked state to LogsActivity so its select-all
     * control matches.
     */
    @Override
    public void isAllcheck(boolean isAllcheck) {
        ((LogsActivity)getActivity()).setLocNoAll(isAllcheck);
    }
}
