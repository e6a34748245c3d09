/*
 * Edits one geofence's name, enter and leave times and active weekdays, then sends it to the
 * server. The launching intent's "type_geofence" picks the mode. Mode 1 builds a fresh
 * GeofenceBean from passed coordinates and defaults. Modes 0 and 2 take a serialized bean, and
 * mode 2 hides OK and makes the setting rows unclickable. Each setting dialog writes straight into
 * geofenceBean and its label, while the seven-slot avalidChoice array mirrors the bean's weekday
 * mask and drives the day toggles. OK runs the name check and an add request in mode 1, or an
 * update in mode 0; either returns result 500 on success.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.common.ValidDatesViewUtil;
import utils.db.Geofence;
import utils.nets.AddOrUpdateGeofenceAsync;
import utils.objects.GeofenceBean;

public class GeofenceEditActivity extends BaseActivity implements View.OnClickListener {

    private BaseDialog baseDialog;
    private View rlGeoName, rlGeoIntoTime, rlGeoOutTime, rlGeoAvailableTime;
    private TextView geoIntoTime, geoOutTime, geoAvailableTime;
    private Button rlOk;

    private TimePicker mTimePicker;
    private EditText mEtGeoNmae;
    private GeofenceBean geofenceBean;
    private int geoType;

    /**
     * Index order is Monday to Sunday, shared by avalidChoice and tvDays; setViewValue's constants
     * treat bits 0–4 as weekdays and bits 5–6 as weekend, matching these indexes.
     */
    private final int[] daysId = { R.id.tv_mon, R.id.tv_tue, R.id.tv_wed, R.id.tv_thu, R.id.tv_fri, R.id.tv_sat, R.id.tv_sun };
    /**
     * True means the day is selected; it is filled from the stored mask in setViewValue and
     * replaced wholesale by the dialog result in setAvailableTime.
     */
    private boolean[] avalidChoice = { false, false, false, false, false, false, false };
    private TextView tvDays[] = new TextView[7];
    private TextView geoName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_geofence_edit);
        initToolBar();
        // initIntent must run before initView, which reads geoType. setViewValue runs last because
        // it needs both the bean and the views.
        initIntent();
        initView();
        setViewValue();
    }

    private void initView() {
        rlGeoName = findViewById(R.id.rl_geoName);
        geoName = findViewById(R.id.geofence_name);
        rlGeoIntoTime = findViewById(R.id.rl_into_geo_time);
        geoIntoTime = findViewById(R.id.into_time);
        rlGeoOutTime = findViewById(R.id.rl_out_geo_time);
        geoOutTime = findViewById(R.id.out_time);
        rlGeoAvailableTime = findViewById(R.id.rl_available_time);
        geoAvailableTime = findViewById(R.id.avail_time);
        rlOk = findViewById(R.id.btn_ok);

        rlOk.setOnClickListener(this);
        rlGeoName.setOnClickListener(this);
        rlGeoIntoTime.setOnClickListener(this);
        rlGeoOutTime.setOnClickListener(this);
        rlGeoAvailableTime.setOnClickListener(this);

        // Mode 2 is view-only, so the confirm button is hidden rather than disabled.
        if(geoType == 2) {
            rlOk.setVisibility(View.INVISIBLE);
        }

        initDays();
    }


    private void initDays() {
        int len = daysId.length;
        for(int i = 0; i < len; i++) {
            int resId = daysId[i];
            TextView tv = findViewById(resId);
            // Day toggles get a listener only in modes 1 and 0; in mode 2 or any other type they
            // stay inert.
            if(geoType == 1 || geoType == 0) {
                tv.setOnClickListener(this);
            }
            tvDays[i] = tv;
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        String geoaddr = intent.getStringExtra("geo_addr");
        // Defaults to 2, so an intent without a type opens the screen read-only.
        geoType = intent.getIntExtra("type_geofence", 2);
        if(geoType == 1) {
            double latitude = intent.getDoubleExtra("geo_latitude", 0);
            double longitude = intent.getDoubleExtra("geo_longitude", 0);
            int radius = intent.getIntExtra("geo_radius", 500);
            geofenceBean = new GeofenceBean();
            geofenceBean.setGeofenceAddr(geoaddr);
            geofenceBean.setDevID(BearApplication.deviceId);
            geofenceBean.setLatitude(latitude);
            geofenceBean.setLongitude(longitude);
            geofenceBean.setRadius(radius);
            // Times use an HHMM integer, so 0 is 00:00 and 2359 is 23:59; work day 127 sets all
            // seven bits, meaning every day.
            geofenceBean.setEnterTime(0);
            geofenceBean.setLeaveTime(2359);
            geofenceBean.setWorkDay(127);
            geofenceBean.setSafeLevel(6);
        } else {
            // If the extra is absent, geofenceBean stays null and setViewValue returns early,
            // leaving the layout's default texts.
            geofenceBean = (GeofenceBean) intent.getSerializableExtra("geofence_bean");
        }
    }

    private void setViewValue() {
        if(geofenceBean == null) return;
        if(geofenceBean.getGeofenceName() != null) {
            geoName.setText(geofenceBean.getGeofenceName());
        }
        // -1 marks an unset field, which keeps the layout's placeholder text.
        if(geofenceBean.getEnterTime() != -1) {
            String intoTime = formatTime(geofenceBean.getEnterTime());
            geoIntoTime.setText(intoTime);
        }
        if(geofenceBean.getLeaveTime() != -1) {
            String outTime = formatTime(geofenceBean.getLeaveTime());
            geoOutTime.setText(outTime);
        }
        if(geofenceBean.getWorkDay() != -1) {
            String availTime;
            int num = geofenceBean.getWorkDay();
            // The day string from num2day is parsed back by name matching into avalidChoice, and
            // then the label is swapped for a summary word. For example, 96 (bits 5 and 6) shows
            // "weekend", 31 (bits 0–4) shows "weekday", 127 shows "daily" and 0 shows "unchoice".
            availTime = ConvertUtil.num2day(this, num);
            addValidDaysChoiceList(availTime);
            if(num == 127) availTime = getString(R.string.daily);
            if(num == (1 << 5 | 1 << 6)) availTime = getString(R.string.weekend);
            if(num == (1 << 0 | 1 << 1 | 1 << 2 | 1 << 3 | 1 << 4)) availTime = getString(R.string.weekday);
            if(num == 0) availTime = getString(R.string.unchoice);
            geoAvailableTime.setText(availTime);
        }
        // Paints the toggles only after avalidChoice has been filled above.
        setValidDays();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies row clickability on every resume; a geoType other than 0, 1 or 2 leaves the
        // rows as the layout set them.
        switch (geoType) {
            case 1:
                setEditable();
                break;
            case 2:
                setUnEditable();
                break;
            case 0:
                setEditable();
                break;
        }
    }

    private void setEditable() {
        rlGeoName.setClickable(true);
        rlGeoIntoTime.setClickable(true);
        rlGeoOutTime.setClickable(true);
        rlGeoAvailableTime.setClickable(true);
    }

    private void setUnEditable() {
        rlGeoName.setClickable(false);
        rlGeoIntoTime.setClickable(false);
        rlGeoOutTime.setClickable(false);
        rlGeoAvailableTime.setClickable(false);
    }

    private void initToolBar() {
        String title = getString(R.string.geofence);
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, getDefaultClickListener(this));
        setToolbar(TOOL_CENTER, 0, title, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                // These preset buttons exist only inside the name dialog and get this listener
                // from initSetGeoNameView, which also assigns mEtGeoNmae.
                mEtGeoNmae.setText(R.string.home);
                break;
            case R.id.home_grandma:
                mEtGeoNmae.setText(R.string.home_grandma);
                break;
            case R.id.home_grandmother:
                mEtGeoNmae.setText(R.string.home_grandmother);
                break;
            case R.id.home_teacher:
                mEtGeoNmae.setText(R.string.home_teacher);
                break;
            case R.id.school:
                mEtGeoNmae.setText(R.string.school);
                break;
            case R.id.tutorial:
                mEtGeoNmae.setText(R.string.tutorial);
                break;
            case R.id.btn_ok:
                // In mode 1 the name check runs before adding; mode 0 updates directly without
                // checking the name.
                switch (geoType) {
                    case 1:
                        check(0);
                        break;
                    case 2:
                        setResult(500);
                        finish();
                        break;
                    case 0:
                        updata();
                        break;
                }
                break;
            case R.id.rl_geoName:
                setGeoName();
                break;
            case R.id.rl_into_geo_time:
                setIntoTime();
                break;
            case R.id.rl_out_geo_time:
                setOutTime();
                break;
            case R.id.rl_available_time:
                // Passes the current label, but setAvailableTime preloads its dialog from the
                // bean's mask instead.
                setAvailableTime(geoAvailableTime.getText().toString());
                break;
            case R.id.tv_mon:
                changeValidDays(0);
                break;
            case R.id.tv_tue:
                changeValidDays(1);
                break;
            case R.id.tv_wed:
                changeValidDays(2);
                break;
            case R.id.tv_thu:
                changeValidDays(3);
                break;
            case R.id.tv_fri:
                changeValidDays(4);
                break;
            case R.id.tv_sat:
                changeValidDays(5);
                break;
            case R.id.tv_sun:
                changeValidDays(6);
                break;
        }
    }

    private void changeValidDays(int index) {
        TextView tv = tvDays[index];
        // Flips both the visual state and the flag. The label is then recomputed, which also
        // rewrites the bean's work-day mask.
        if(avalidChoice[index]) {
            tv.setBackgroundResource(R.drawable.bg_week_uncheck);
            tv.setTextColor(getResources().getColor(R.color.grey));
            avalidChoice[index] = false;
        } else {
            tv.setBackgroundResource(R.drawable.bg_week_check);
            tv.setTextColor(getResources().getColor(R.color.base_color_press));
            avalidChoice[index] = true;
        }
        String validDays = getChoiceValidDays(geofenceBean);
        geoAvailableTime.setText(validDays);
    }

    private void setValidDays() {
        int len = avalidChoice.length;
        for(int i = 0; i < len; i++) {
            TextView tv = tvDays[i];
            if(avalidChoice[i]) {
                tv.setBackgroundResource(R.drawable.bg_week_check);
                tv.setTextColor(getResources().getColor(R.color.base_color_press));
            } else {
                tv.setBackgroundResource(R.drawable.bg_week_uncheck);
                tv.setTextColor(getResources().getColor(R.color.grey));
            }
        }
    }

    /**
     * Joins the selected localized day names with commas in Monday-to-Sunday order and stores
     * their mask in geoBean via ConvertUtil.day2num. It then returns a summary label where one
     * applies. For example, Saturday and Sunday alone give weekCount 0 and weekendCount 2, so the
     * label is "weekend". Monday plus Saturday matches no summary and keeps the list.
     */
    private String getChoiceValidDays(GeofenceBean geoBean) {
        StringBuffer sb = new StringBuffer();
        int weekCount = 0;
        int weekendCount = 0;
        if(avalidChoice[0]) {
            sb.append(getString(R.string.monday));
            sb.append(",");
            weekCount++;
        }
        if(avalidChoice[1]) {
            sb.append(getString(R.string.tuesday));
            sb.append(",");
            weekCount++;
        }
        if(avalidChoice[2]) {
            sb.append(getString(R.string.wednesday));
            sb.append(",");
            weekCount++;
        }
        if(avalidChoice[3]) {
            sb.append(getString(R.string.thursday));
            sb.append(",");
            weekCount++;
        }
        if(avalidChoice[4]) {
            sb.append(getString(R.string.friday));
            sb.append(",");
            weekCount++;
        }
        if(avalidChoice[5]) {
            sb.append(getString(R.string.saturday));
            sb.append(",");
            weekendCount++;
        }
        if(avalidChoice[6]) {
            sb.append(getString(R.string.sunday));
            sb.append(",");
            weekendCount++;
        }
        String days = sb.toString();
        // Drops the trailing comma; with nothing selected the string is empty and is passed on
        // unchanged.
        int len = days.length();
        if(len != 0) {
            days = days.substring(0, len - 1);
        }
        // The mask is computed from the full day list before the label may be replaced, so summary
        // words never reach day2num.
        geoBean.setWorkDay(ConvertUtil.day2num(getBaseContext(), days));
        int totalCount = weekCount + weekendCount;
        // The branches are exclusive and checked in order: none, all seven, Monday to Friday only,
        // then Saturday and Sunday only.
        if(totalCount == 0) {
            days = getString(R.string.unchoice);
        } else if(totalCount == 7) {
            days = getString(R.string.daily);
        } else if(weekCount == 5 && weekendCount == 0) {
            days = getString(R.string.weekday);
        } else if(weekCount == 0 && weekendCount == 2) {
            days = getString(R.string.weekend);
        }
        return days;
    }

    /**
     * Matches localized day names by substring and only sets flags, never clears them. It depends
     * on avalidChoice starting all false, as it does on the single call from setViewValue.
     */
    private void addValidDaysChoiceList(String validDays) {
        if(validDays.contains(getString(R.string.monday))) avalidChoice[0] = true;
        if(validDays.contains(getString(R.string.tuesday))) avalidChoice[1] = true;
        if(validDays.contains(getString(R.string.wednesday))) avalidChoice[2] = true;
        if(validDays.contains(getString(R.string.thursday))) avalidChoice[3] = true;
        if(validDays.contains(getString(R.string.friday))) avalidChoice[4] = true;
        if(validDays.contains(getString(R.string.saturday))) avalidChoice[5] = true;
        if(validDays.contains(getString(R.string.sunday))) avalidChoice[6] = true;
        LogUtils.wtf("avalidChoice", "" + avalidChoice);
    }

    /**
     * A null name stops with a toast. A name already stored locally for this device builds a
     * confirmation dialog whose continue button proceeds. Otherwise the request goes out
     * immediately; modify is forwarded to addOrUpdate.
     */
    private void check(int modify) {
        if(geofenceBean.getGeofenceName() == null) {
            ToastUtil.show(this, R.string.null_geoname);
        } else if(isGeofenceNameExists(geofenceBean.getGeofenceName())) {
            baseDialog = new BaseDialog(this);
            baseDialog.setMessage(R.string.geofence_name_exists);
            baseDialog.setPositiveButton(getString(R.string.n_continue), v -> {
                baseDialog.dismiss();
                addOrUpdate(modify);
            });
        } else {
            addOrUpdate(modify);
        }
    }

    private boolean isGeofenceNameExists(String geoName) {
        // Checks the local Geofence database for the current device, not the server.
        Geofence db = new Geofence.Builder(this).build();
        return db.isGeofenceNameExists(BearApplication.deviceId, geoName);
    }

    // 0 adds a new geofence, 2 updates an existing one
    private void addOrUpdate(int modify) {
        switch (modify) {
            case 0:
                addToServer();
                break;
            case 2:
                updata();
                break;
        }
    }


    private void addToServer() {
        System.out.println("addToServer:" + geofenceBean.toString());
        // Mode 0 asks the task to add. Callback code -1 means a network failure, 200 closes the
        // screen with result 500, and any other code is formatted into the failure toast.
        AddOrUpdateGeofenceAsync addgeoAsync = new AddOrUpdateGeofenceAsync(this, geofenceBean, 0, (code, response) -> {
            switch (code) {
                case -1:
                    ToastUtil.show(this, R.string.check_net);
                    break;
                case 200:
                    ToastUtil.show(this, R.string.addgeo_suc);
                    setResult(500);
                    finish();
                    break;
                default:
                    ToastUtil.show(this, String.format(getString(R.string.addgeo_fail), code));
            }
        });
        addgeoAsync.execute();
    }


    private void updata() {
        System.out.println("updata:" + geofenceBean.toString());
        // Mode 2 asks the task to update; the result codes are handled the same way as when
        // adding.
        AddOrUpdateGeofenceAsync updategeoAsync = new AddOrUpdateGeofenceAsync(this, geofenceBean, 2, (code, response) -> {
            switch (code) {
                case -1:
                    ToastUtil.show(this, R.string.check_net);
                    break;
                case 200:
                    ToastUtil.show(this, R.string.updategeo_suc);
                    setResult(500);
                    finish();
                    break;
                default:
                    ToastUtil.show(this, String.format(getString(R.string.updategeo_fail), code));
            }
        });
        updategeoAsync.execute();
    }


    private void setAvailableTime(String validDays) {
        BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle(R.string.available_date);
        ValidDatesViewUtil view = new ValidDatesViewUtil(this);
        baseDialog.setCustomView(view.getView());
        // Preloads the dialog with the bean's mask. On confirm, the dialog's boolean array
        // replaces avalidChoice, the toggles are repainted, and the mask and label are recomputed.
        view.setChecked(geofenceBean.getWorkDay());
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(v -> {
            avalidChoice = view.getValidDate();
            setValidDays();
            String validDays1 = getChoiceValidDays(geofenceBean);
            geoAvailableTime.setText(validDays1);
            baseDialog.dismiss();
        });
    }

    private void setOutTime() {
        BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle(R.string.out_geofence_time);
        baseDialog.setCustomView(initSetGeoTimeView());
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(v -> {
            // Stored as hour * 100 + minute, so 7:05 becomes 705, which formatTime(int) splits
            // back.
            int hour = mTimePicker.getCurrentHour();
            int minute = mTimePicker.getCurrentMinute();
            geoOutTime.setText(formatTime(hour, minute));
            geofenceBean.setLeaveTime(hour * 100 + minute);
            baseDialog.dismiss();
        });
    }

    private void setIntoTime() {
        BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle(R.string.into_geofence_time);
        baseDialog.setCustomView(initSetGeoTimeView());
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(v -> {
            int hour = mTimePicker.getCurrentHour();
            int minute = mTimePicker.getCurrentMinute();
            geoIntoTime.setText(formatTime(hour, minute));
            geofenceBean.setEnterTime(hour * 100 + minute);
            baseDialog.dismiss();
        });
    }


    /**
     * Every call inflates a new picker and overwrites mTimePicker. The confirm lambdas read
     * whichever picker this field last pointed to.
     */
    private View initSetGeoTimeView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_timerpicker, null);
        mTimePicker = view.findViewById(R.id.timePicker1);
        mTimePicker.setIs24HourView(true);
        return view;
    }

    /**
     * Splits HHMM: 2359 gives hour 23 and minute 2359 - 2300 = 59.
     */
    private String formatTime(int time) {
        int hour = time / 100;
        int minute = time - hour * 100;
        return formatTime(hour, minute);
    }

    /**
     * Zero-pads each part below 10, so (7, 5) gives "07:05"; values of 10 or more are left as they
     * are.
     */
    private String formatTime(int hour, int minute) {
        String hourStr = String.valueOf(hour);
        String minuteStr = String.valueOf(minute);
        if(hour < 10) {
            hourStr = "0" + hourStr;
        }
        if(minute < 10) {
            minuteStr = "0" + minuteStr;
        }
        String time = hourStr + ":" + minuteStr;
        return time;
    }

    private void setGeoName() {
        BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle(R.string.geoName);
        baseDialog.setCustomView(initSetGeoNameView());
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(v -> {
            // An empty name or one longer than 10 characters shows a toast and keeps the dialog
            // open; only a valid name is stored and displayed.
            String name = mEtGeoNmae.getText().toString();
            if("".equals(name)) {
                ToastUtil.show(this, R.string.geo_name_empty);
            } else if(name.length() > 10) {
                ToastUtil.show(this, R.string.geo_name_max_length);
            } else {
                geofenceBean.setGeofenceName(name);
                geoName.setText(name);
                baseDialog.dismiss();
            }
        });
    }

    /**
     * The preset buttons route to this activity's onClick, which writes the preset text into the
     * EditText created here.
     */
    private View initSetGeoNameView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_set_geofence_name, null);
        view.findViewById(R.id.home).setOnClickListener(this);
        view.findViewById(R.id.home_grandmother).setOnClickListener(this);
        view.findViewById(R.id.home_grandma).setOnClickListener(this);
        view.findViewById(R.id.school).setOnClickListener(this);
        view.findViewById(R.id.tutorial).setOnClickListener(this);
        view.findViewById(R.id.home_teacher).setOnClickListener(this);
        mEtGeoNmae = view.findViewById(R.id.editText1);
        return view;
    }

}
