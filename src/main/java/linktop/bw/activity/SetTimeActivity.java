/*
 * Shows editable year, month, day, hour, minute and second fields prefilled with the current local
 * time. It turns the edited values into a Calendar and sends that instant, as whole seconds since
 * the epoch, to the current device as the "gs_date" general setting through GeneralSettingManager.
 * A parsing error stops the send with a toast. The manager's listener then either closes the
 * screen after a successful put or leaves it open with a retry toast.
 */
package linktop.bw.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.zendatro.csslibrary.GeneralSetting;
import com.zendatro.newbonbonbear.R;

import java.util.Calendar;

import linktop.bw.uis.ToastUtil;

import utils.nets.GeneralSettingManager;

public class SetTimeActivity extends BaseActivity {

    private EditText etYear, etMonth, etDay, etHour, etMinute, etSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_set_time);
        initToolbar();
        etYear = findViewById(R.id.et_year);
        etMonth = findViewById(R.id.et_month);
        etDay = findViewById(R.id.et_day);
        etHour = findViewById(R.id.et_hour);
        etMinute = findViewById(R.id.et_minute);
        etSecond = findViewById(R.id.et_second);

        Calendar calendar = Calendar.getInstance();
        etYear.setText(calendar.get(Calendar.YEAR) + "");
        // Calendar months are zero-based, so one is added here for display and subtracted again in
        // setTime; for example MONTH 0 is shown as 1.
        etMonth.setText((calendar.get(Calendar.MONTH) + 1) + "");
        etDay.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
        etHour.setText(calendar.get(Calendar.HOUR_OF_DAY) + "");
        etMinute.setText(calendar.get(Calendar.MINUTE) + "");
        etSecond.setText(calendar.get(Calendar.SECOND) + "");
    }

    private void initToolbar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, getDefaultClickListener(this));
        setToolbar(TOOL_CENTER, 0, "手表时间设置", null);
    }


    /**
     * Click handler. An empty or non-numeric field makes parseInt throw NumberFormatException,
     * which ends the call before anything is sent. Calendar is lenient by default, so out-of-range
     * values roll over instead of failing: month 13 becomes 12 after the subtraction and lands in
     * January of the following year, and hour 24 becomes 0 of the next day.
     */
    public void setTime(View view) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.set(Integer.parseInt(etYear.getText().toString()),
                    Integer.parseInt(etMonth.getText().toString()) - 1,
                    Integer.parseInt(etDay.getText().toString()),
                    Integer.parseInt(etHour.getText().toString()),
                    Integer.parseInt(etMinute.getText().toString()),
                    Integer.parseInt(etSecond.getText().toString()));
        } catch (NumberFormatException e) {
            ToastUtil.show(getBaseContext(), "请输入正确的时间");
            return;
        }

        GeneralSetting mGeneralSetting = new GeneralSetting();
        // set() leaves the milliseconds from getInstance() in place; dividing by 1000 truncates
        // them, so the value sent is whole seconds.
        GeneralSetting.GS15 setData = mGeneralSetting.new GS15("gs_date", calendar.getTimeInMillis() / 1000L);
        GeneralSettingManager.getInstance().setupGeneralSettings(this, BearApplication.deviceId, setData, new GeneralSettingManager.OnGeneralSettingsSetupResultListener() {
            @Override
            public void onPutGeneralSetSuccess() {
                Log.e("GeneralSettingManager", "onPutGeneralSetSuccess");
                ToastUtil.show(getBaseContext(), "设置成功");
                finish();
            }

            @Override
            public void onPutGeneralSetFailed() {
                Log.e("GeneralSettingManager", "onPutGeneralSetFailed");
                ToastUtil.show(getBaseContext(), "设置失败，请重试！");
            }

            @Override
            public void onGeneralSettingUploadFailed() {
                Log.e("GeneralSettingManager", "onGeneralSettingUploadFailed");
                ToastUtil.show(getBaseContext(), "设置失败，请重试！");
            }

            @Override
            public void onGeneralSettingUploadSuccess() {
                // Upload success only logs; the screen closes solely in onPutGeneralSetSuccess.
                Log.e("GeneralSettingManager", "onGeneralSettingUploadSuccess");
            }
        });
    }

}
