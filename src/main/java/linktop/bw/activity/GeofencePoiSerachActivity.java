/*
 * Address search screen used to pick a geofence centre. Each change to the typed text requests
 * AMap input tips and lists them. Tapping a tip geocodes its name within that tip's adcode and
 * returns the first match to the caller as "lat"/"lng" extras with RESULT_CANCELED. The back
 * controls send RESULT_OK with no coordinates, which the caller treats as no pick.
 */
package linktop.bw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.adapters.GeofencePoiSearchAdapter;
import linktop.bw.uis.ToastUtil;

import utils.common.LogUtils;
import utils.objects.PositonInfo;

public class GeofencePoiSerachActivity extends Activity implements View.OnClickListener,
        TextWatcher, PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener, Inputtips.InputtipsListener {

    private ImageView mImageView;

    private AutoCompleteTextView searchText;// 输入搜索关键字

    private ListView mListView;

    private TextView tv_show_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_poi_search);
        // 初始化geocoderSearch
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        setUpSearch();
    }

    private void setUpSearch() {
        mImageView = findViewById(R.id.imageView2);
        mListView = findViewById(R.id.listView1);
        searchText = findViewById(R.id.poiserach_keyWord);
        RelativeLayout backLayout =
                findViewById(R.id.poiserach_back);
        tv_show_info = findViewById(R.id.poiSearch_show_info);
        backLayout.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        searchText.addTextChangedListener(this);// 添加文本输入框监听事件

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView2:
                searchText.setText("");
                break;
            // RESULT_OK tells the caller no place was chosen. The missing break only falls into
            // the empty default.
            case R.id.poiserach_back:
                setResult(RESULT_OK);
                finish();
            default:
                break;
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed, so input made only of spaces counts as empty and hides the list and clear icon.
        String newText = s.toString().trim();
        if (newText.length() > 0) {
            mImageView.setVisibility(View.VISIBLE);
            tv_show_info.setText(R.string.seraching);
        } else {
            mImageView.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.GONE);
            tv_show_info.setText(R.string.input_search_addr);
        }

        // Every non-empty change sends a new asynchronous tip request without cancelling earlier
        // ones. Each reply replaces the list, so the reply that arrives last is the one shown.
        if (!TextUtils.isEmpty(newText)) {
            InputtipsQuery inputquery = new InputtipsQuery(newText, "");
            Inputtips inputTips = new Inputtips(GeofencePoiSerachActivity.this, inputquery);
            inputTips.setInputtipsListener(GeofencePoiSerachActivity.this);
            inputTips.requestInputtipsAsyn();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    /**
     * Created in onCreate before any list item can be tapped, since getLatlon uses it.
     */
    private GeocodeSearch geocoderSearch;

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {

    }

    /**
     * The city argument is filled with the tapped tip's adcode, not a city name.
     */
    public void getLatlon(String name, String city) {

        GeocodeQuery query = new GeocodeQuery(name, city);
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        LogUtils.e("", "onGeocodeSearched:" + rCode);
        // Only code 1000 is handled. Any other code is logged and nothing is shown to the user.
        if (rCode == 1000) {

            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {

                // Only the first match is used, even when the geocoder returns several.
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                LatLonPoint latLonPoint = address.getLatLonPoint();
                Intent data = new Intent();
                data.putExtra("lat", latLonPoint.getLatitude());
                data.putExtra("lng", latLonPoint.getLongitude());
                // RESULT_CANCELED equals 0, which the caller checks together with non-null data to
                // accept the coordinates.
                setResult(RESULT_CANCELED, data);
                finish();

            } else {
                ToastUtil.show(GeofencePoiSerachActivity.this, R.string.search_no_locinfo);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
    }

    /**
     * 联想回调
     */
    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // Failed requests leave the current list as it is.
        if (rCode == 1000) {

            // An empty reply shows the no-result text but still installs an empty adapter below,
            // clearing the previous tips.
            if (tipList.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                tv_show_info.setVisibility(View.GONE);
            } else {
                tv_show_info.setVisibility(View.VISIBLE);
                tv_show_info.setText(R.string.no_serach_result);
                mListView.setVisibility(View.GONE);
            }

            List<String> listString = new ArrayList<>();
            List<PositonInfo> listInfo = new ArrayList<>();
            for (int i = 0; i < tipList.size(); i++) {
                listString.add(tipList.get(i).getName());
                listInfo.add(new PositonInfo(tipList.get(i).getName(), tipList.get(i).getDistrict()));
            }
            GeofencePoiSearchAdapter adapter = new GeofencePoiSearchAdapter(this, listInfo
            );
            mListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The listener captures this reply's tipList, so a tapped position matches the adapter
            // built from the same reply: position 2 geocodes tipList.get(2).
            mListView.setOnItemClickListener((parent, view, position, id) -> getLatlon(tipList.get(position).getName(),
                    tipList.get(position).getAdcode()));
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

    }


}
