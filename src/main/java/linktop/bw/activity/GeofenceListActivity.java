/*
 * Lists the geofences of the device in BearApplication.deviceId and lets the user refresh, add,
 * open and delete them. Every resume and pull-to-refresh downloads the list from the server,
 * falling back to the local Geofence database on any non-200 code. Tapping an item opens
 * GeofenceMapSetActivity in view mode 2 with that bean. The add button opens it in mode 1 unless
 * five geofences exist. Long press confirms a deletion that goes to the server first, then to the
 * local table and the list. geoDataList is shared by the adapter and all handlers, and each
 * download replaces it.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;

import linktop.bw.adapters.GeofenceRecyclerAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ScrollSwipeRefreshLayout;
import linktop.bw.uis.ToastUtil;

import utils.db.Geofence;
import utils.nets.DeleteGeofenceAsync;
import utils.nets.DownloadGeofenceAsync;
import utils.objects.GeofenceBean;
import utils.viewholders.BaseViewHolder;

public class GeofenceListActivity extends BaseActivity implements View.OnClickListener {

    private ScrollSwipeRefreshLayout refreshLayout;
    private ArrayList<GeofenceBean> geoDataList = new ArrayList<>();

    private GeofenceRecyclerAdapter mAdapter;

    private ImageView imgEmptyHint;
    /**
     * Set when a download finishes; the delayed check in getDataFromSrv reads it to skip the
     * spinner.
     */
    private boolean isGetResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_geofence_list);
        initToolBar();
        initView();
    }

    private void initToolBar() {
        String title = getString(R.string.geofence);
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, getDefaultClickListener(this));
        setToolbar(TOOL_CENTER, 0, title, null);
    }


    private ArrayList<GeofenceBean> getGeofenceDataFromDB() {
        Geofence db = new Geofence.Builder(this).build();
        ArrayList<GeofenceBean> dataList = db.queryGeofenceList(BearApplication.deviceId);
        return dataList;
    }

    private void initView() {
        refreshLayout = findViewById(R.id.swipeRefreshlayout);
        refreshLayout.setOnRefreshListener(() -> {
            getDataFromSrv();
        });
        findViewById(R.id.btn_addgeofence).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        imgEmptyHint = findViewById(R.id.img_empty_hint);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager ln = new LinearLayoutManager(this);
        ln.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(ln);
        mAdapter = new GeofenceRecyclerAdapter();
        // The adapter starts with this empty list; downloads replace it through setData, so click
        // positions keep indexing the same list the adapter shows.
        mAdapter.setData(geoDataList);
        mAdapter.setOnItemClickListerner(new BaseViewHolder.RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                GeofenceBean geoBean = geoDataList.get(position);
                Intent intent = new Intent(GeofenceListActivity.this, GeofenceMapSetActivity.class);
                intent.putExtra("type_geofence", 2);
                intent.putExtra("geofence_bean", geoBean);
                startActivity(intent);
            }
        });
        mAdapter.setOnItemLongClickListerner(new BaseViewHolder.RecyclerItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                showDelPpw(position, view);
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Handler handler = new Handler();
        // Waits 500 ms and then refetches on every resume, so the list reflects changes made on
        // the map screen.
        handler.postDelayed(() -> {
            getDataFromSrv();
        }, 500);
    }


    private void getDataFromSrv() {
        if(refreshLayout != null) {
            Handler handler = new Handler();
            // The spinner appears only if no result has arrived after 1000 ms. For example, a
            // reply at 300 ms sets isGetResult, so at 1000 ms the flag is reset to false and no
            // spinner is shown.
            handler.postDelayed(() -> {
                if(isGetResult) {
                    isGetResult = false;
                    return;
                } else {
                    refreshLayout.setRefreshing(true);
                }
            }, 1000);
        }
        DownloadGeofenceAsync downGeoAsync = new DownloadGeofenceAsync(this, (code, dataList) -> {
            // Stops the spinner whether the pull gesture or the delayed timer started it.
            if(refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            isGetResult = true;
            if(code == 200) {
                geoDataList = dataList;
            } else {
                // Any non-200 code, including network failure, shows the locally cached list
                // instead.
                geoDataList = getGeofenceDataFromDB();
            }
            // A null or empty list also shows the empty hint.
            mAdapter.setData(geoDataList);
            mAdapter.notifyDataSetChanged();
            if(geoDataList != null && geoDataList.size() != 0) {
                imgEmptyHint.setVisibility(View.GONE);
            } else {
                imgEmptyHint.setVisibility(View.VISIBLE);
            }
        });
        downGeoAsync.execute();
    }


    private void showDelPpw(int position, View view) {
        BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle(R.string.comment);
        baseDialog.setMessage(R.string.delete_hint);
        baseDialog.setNegativeButton(v -> {
            baseDialog.dismiss();
        });
        baseDialog.setPositiveButton(v -> {
            // The bean is read by position when the user confirms, not when the dialog opens.
            deleteGeo(position, geoDataList.get(position));
            baseDialog.dismiss();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_addgeofence:// 添加地理围栏
                // A null list passes this check; five or more entries block adding.
                if(geoDataList != null && geoDataList.size() >= 5) {
                    ToastUtil.show(GeofenceListActivity.this, R.string.max_geofence);
                    return;
                }
                Intent intent = new Intent(GeofenceListActivity.this, GeofenceMapSetActivity.class);
                intent.putExtra("type_geofence", 1);
                startActivity(intent);
                break;
        }
    }


    private void deleteGeo(int position, GeofenceBean geoBean) {
        DeleteGeofenceAsync delgeoAsync = new DeleteGeofenceAsync(this, geoBean.getGeofenceID(), (code, response) -> {
            switch (code) {
                case -1:
                    ToastUtil.show(GeofenceListActivity.this, R.string.check_net);
                    break;
                case 200:
                    deleteGeoSuccess(position, geoBean.getGeofenceID());
                    break;
                default:
                    ToastUtil.show(GeofenceListActivity.this, String.format(getString(R.string.del_fail), code));
            }
        });
        delgeoAsync.execute();
    }


    private void deleteGeoSuccess(int position, int geofenceID) {
        ToastUtil.show(GeofenceListActivity.this, R.string.del_suc);
        Geofence db = new Geofence.Builder(GeofenceListActivity.this).build();
        // Removes the local row too, so a later fallback to the database does not bring the
        // deleted geofence back.
        db.delete("id_device=? and geofenceid=?", new String[] {
                BearApplication.deviceId, String.valueOf(geofenceID)
        });
        // Removes by position, which relies on the list being unchanged since the long press.
        geoDataList.remove(position);
        mAdapter.notifyDataSetChanged();
        if(geoDataList.size() == 0) {
            imgEmptyHint.setVisibility(View.VISIBLE);
        } else {
            imgEmptyHint.setVisibility(View.GONE);
        }
    }
}
