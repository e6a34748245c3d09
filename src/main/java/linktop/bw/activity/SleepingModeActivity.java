/*
 * Edits a device's sleep schedule in one of three modes: default, never, or custom begin and end
 * times chosen on hour and half-hour wheels. The starting mode and times come from the launching
 * Intent, and they are reloaded from SPUtils whenever SleepSetReceiver fires. Choosing default or
 * never, or pressing OK in custom mode, asks for confirmation and then runs setSleepModeAsync. Its
 * isSuc callback stores the result in SPUtils, updates the cached Device and queues an upload.
 * Leaving through the toolbar or the back key compares the time labels with the loaded values and
 * asks whether to save when they differ.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zendatro.newbonbonbear.R;

import linktop.bw.broadcast.SleepSetReceiver;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.MyNumberPicker;
import linktop.bw.uis.ToastUtil;

import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.UploadDevInfoRunnable;
import utils.nets.setSleepModeAsync;
import utils.objects.Device;

public class SleepingModeActivity extends BaseActivity implements
        View.OnClickListener, setSleepModeAsync.onsetSleepMode {

    private Button sleeping_ok;

    private View layout_custom;
    private View layout_intime;
    private View layout_outtime;
    private TextView tv_begin;
    private TextView tv_end;
    private TextView tv_tomorrow;
    private TextView tv_time_begin;
    private TextView tv_time_end;

    private TextView tvItemSleepingDefault;
    private TextView tvItemSleepingNever;
    private TextView tvItemSleepingCustom;

    /**
     * Position codes for the three mode rows; the same numbers serve as the "mode" extra, as the
     * first field of the stored sleep string and as selectMode in isSuc.
     */
    private final int DEFAULT = 0;
    private final int NEVER = 1;
    private final int CUSTOM = 2;
    /**
     * Mode and times last loaded, either from the Intent or from SPUtils in updateMode;
     * isChangeInfo compares the labels against intime and outtime. isSave becomes true after a
     * successful save so that leaving no longer prompts.
     */
    private int mode;
    private String isToday, intime, outtime;
    private boolean isSave;

    private String deviceId;

    private SleepSetReceiver receiver;

    /**
     * Row last chosen through selectPosition. isSuc uses it to decide what to store, so it can
     * differ from mode until a save succeeds.
     */
    private int selectMode;

    /**
     * Hour and minute last reported by the four wheels; formatTime turns them into label text once
     * a wheel stops. InHour starts at 22 and the others at 0.
     */
    protected int InHour = 22;
    protected int InMinute;
    protected int OutHour;
    protected int OutMinute;
    /**
     * Eight labels for minute wheels whose range is 0 to 7, so even indexes show "30" and odd ones
     * "0". InOrOutTime maps a minute of 30 to index 0 and any other minute to index 1.
     */
    private String[] displayedValues = new String[]{"30", "0", "30", "0",
            "30", "0", "30", "0"};
    private MyNumberPicker intime_hours;
    private MyNumberPicker intime_minute;
    private MyNumberPicker outtime_hours;
    private MyNumberPicker outtime_minute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_sleeping_mode);
        initUI();
        initWheelView();
        initTitleBar();
        initData();
        // initUI must run before initData, because whichMode writes into the views it looks up.
        // The receiver is registered last and unregistered in onDestroy.
        initBroadcast();
    }

    private void initUI() {
        tv_begin = findViewById(R.id.tv_begin);
        tv_end = findViewById(R.id.tv_end);
        tv_tomorrow = findViewById(R.id.tv_tomorrow);

        tvItemSleepingDefault = findViewById(R.id.sleeping_default);
        tvItemSleepingNever = findViewById(R.id.sleeping_never);
        tvItemSleepingCustom = findViewById(R.id.sleeping_custom);

        tvItemSleepingDefault.setOnClickListener(this);
        tvItemSleepingNever.setOnClickListener(this);
        tvItemSleepingCustom.setOnClickListener(this);

        layout_custom = findViewById(R.id.layout_custom);

        tv_time_begin = findViewById(R.id.tv_time_begin);
        tv_time_end = findViewById(R.id.tv_time_end);

        sleeping_ok = findViewById(R.id.sleeping_ok);
        sleeping_ok.setOnClickListener(this);
        findViewById(R.id.sleeping_end).setOnClickListener(this);
        findViewById(R.id.sleeping_begin).setOnClickListener(this);
        layout_intime = findViewById(R.id.layout_intime);
        layout_outtime = findViewById(R.id.layout_outtime);
    }

    private void initBroadcast() {

        // Each broadcast that matches the receiver's filter reloads mode and times from SPUtils,
        // so the screen follows schedules saved elsewhere.
        receiver = new SleepSetReceiver() {
            @Override
            public void received() {
                updateMode();
            }
        };
        IntentFilter sleepmodeFilter = receiver.getFilter();
        registerReceiver(receiver, sleepmodeFilter);

    }

    private void initTitleBar() {
        // The back arrow goes through isChangeInfo, like the hardware back key, instead of closing
        // directly.
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, (View v) -> isChangeInfo());
        setToolbar(TOOL_CENTER,
                0,
                getString(R.string.sleep_setting),
                null);
    }

    private void initData() {
        deviceId = BearApplication.deviceId;
        Intent intent = getIntent();
        // Missing extras leave mode at 0 (default) and the time strings null; whichMode parses the
        // strings only when mode is 2.
        mode = intent.getIntExtra("mode", 0);
        isToday = intent.getStringExtra("isToday");
        intime = intent.getStringExtra("intime");

        outtime = intent.getStringExtra("outtime");

        whichMode();
    }

    /**
     * Marks the row for mode. For custom mode only, it also copies the "HH:mm" strings into the
     * wheel state and the labels; intime and outtime must then be non-null and contain a colon, or
     * parsing throws. Example: intime "22:30" gives InHour 22 and InMinute 30.
     */
    private void whichMode() {
        selectPosition(mode);
        if (mode == 2) {
            InHour = Integer.valueOf(intime.split(":")[0]);
            InMinute = Integer.valueOf(intime.split(":")[1]);
            OutHour = Integer.valueOf(outtime.split(":")[0]);
            OutMinute = Integer.valueOf(outtime.split(":")[1]);

            tv_time_begin.setText(intime);
            tv_time_end.setText(outtime);

            tv_tomorrow.setText(isToday);
        }
    }

    private void updateMode() {
        String sleepMode = SPUtils.getSleepMode(this, deviceId);
        // The stored value is split on dashes and read as mode, intime, isToday and outtime. The
        // length check skips empty or two-character values, which cannot hold all four fields.
        if (sleepMode.length() > 2) {
            String[] split = sleepMode.split("-");
            mode = Integer.valueOf(split[0]);

            intime = split[1];

            isToday = split[2];

            outtime = split[3];

            whichMode();
        }
    }

    /**
     * Exits without asking when both labels still equal the loaded times, when a save has
     * succeeded, or when the screen opened with no times at all; otherwise it asks whether to
     * save. Result code 250 is returned when it exits here.
     */
    private void isChangeInfo() {

        boolean beginSame = tv_time_begin.getText().toString().equals(intime);
        boolean endSame = tv_time_end.getText().toString().equals(outtime);
        boolean bothHave = beginSame && endSame;
        boolean noSet = (intime == null) && (outtime == null);

        if (bothHave || isSave || noSet) {
            setResult(250);
            finish();
        } else {
            showExistDialog();
        }
    }

    /**
     * Both pairs of wheels follow the same pattern. A value change updates the int fields and the
     * day label, while scroll state 0 or 4 rewrites the time label from those fields.
     */
    private void initWheelView() {
        intime_hours = findViewById(R.id.intime_hour_picker);
        intime_hours.setMinValue(0);
        intime_hours.setMaxValue(23);

        intime_minute = findViewById(R.id.intime_minute_picker);
        intime_minute.setMinValue(0);
        intime_minute.setMaxValue(7);

        intime_minute.setDisplayedValues(displayedValues);
        intime_hours
                .setOnScrollListener((view, scrollState) -> {
                    if (scrollState == 0 || scrollState == 4) {
                        tv_time_begin.setText(formatTime(InHour, InMinute));
                        tv_tomorrow.setText(JudgeTime());
                    }
                });
        intime_minute
                .setOnScrollListener((view, scrollState) -> {
                    if (scrollState == 0 || scrollState == 4) {
                        tv_time_begin.setText(formatTime(InHour, InMinute));
                        tv_tomorrow.setText(JudgeTime());
                    }
                });
        // JudgeTime reads the labels, not InHour, so the day label here reflects the label text
        // until the scroll listener rewrites it.
        intime_hours.setOnValueChangedListener((picker, oldVal, newVal) -> {
            InHour = newVal;
            tv_tomorrow.setText(JudgeTime());
        });
        intime_minute.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Reads getCurValue instead of using newVal, whose range here is 0 to 7.
            InMinute = Integer.valueOf(intime_minute.getCurValue());
            tv_tomorrow.setText(JudgeTime());
        });

        outtime_hours = findViewById(R.id.outtime_hour_picker);
        outtime_hours.setMinValue(0);
        outtime_hours.setMaxValue(23);

        outtime_minute = findViewById(R.id.outtime_minute_picker);
        outtime_minute.setMinValue(0);
        outtime_minute.setMaxValue(7);

        outtime_minute.setDisplayedValues(displayedValues);
        outtime_hours
                .setOnScrollListener((view, scrollState) -> {
                    if (scrollState == 0 || scrollState == 4) {
                        tv_time_end.setText(formatTime(OutHour, OutMinute));
                        tv_tomorrow.setText(JudgeTime());
                    }
                });
        outtime_minute
                .setOnScrollListener((view, scrollState) -> {
                    if (scrollState == 0 || scrollState == 4) {
                        tv_time_end.setText(formatTime(OutHour, OutMinute));
                        tv_tomorrow.setText(JudgeTime());
                    }
                });
        outtime_hours.setOnValueChangedListener((picker, oldVal, newVal) -> {
            OutHour = newVal;
            tv_tomorrow.setText(JudgeTime());
        });
        outtime_minute.setOnValueChangedListener((picker, oldVal, newVal) -> {
            OutMinute = Integer.valueOf(outtime_minute.getCurValue());
            tv_tomorrow.setText(JudgeTime());
        });

    }

    /**
     * Toggles the begin panel (true) or the end panel (false). A second tap on the same row hides
     * the panel together with the OK button, and opening one panel hides the other. The chosen row
     * is highlighted and its wheels move to the label's time, which must be "HH:mm". A minute of
     * 30 selects wheel index 0 ("30"); any other minute selects index 1 ("0").
     */
    private void InOrOutTime(boolean isShowIntime) {

        if (isShowIntime) {

            String[] split_in = tv_time_begin.getText().toString().split(":");
            LogUtils.e("---Sleeping", "BEGIN_split: " + split_in[0]
                    + ":" + split_in[1]);

            int intHour = Integer.valueOf(split_in[0]);
            int intMinu = Integer.valueOf(split_in[1]);

            if (layout_intime.isShown()) {
                sleeping_ok.setVisibility(View.GONE);
                layout_intime.setVisibility(View.GONE);

            } else {
                sleeping_ok.setVisibility(View.VISIBLE);
                layout_intime.setVisibility(View.VISIBLE);
            }
            layout_outtime.setVisibility(View.GONE);
            tv_begin.setTextColor(ActivityCompat.getColor(this, R.color.yellow2));
            tv_time_begin.setTextColor(ActivityCompat.getColor(this, R.color.yellow2));
            tv_time_end.setTextColor(ActivityCompat.getColor(this, R.color.black));
            tv_end.setTextColor(ActivityCompat.getColor(this, R.color.black));
            tv_tomorrow.setTextColor(ActivityCompat.getColor(this, R.color.black));

            intime_hours.setValue(intHour);
            if (intMinu == 30) {
                intime_minute.setValue(0);
            } else {
                intime_minute.setValue(1);
            }
        } else {
            String[] split_out = tv_time_end.getText().toString().split(":");
            LogUtils.e("---Sleeping", "END_split: " + split_out[0] + ":"
                    + split_out[1]);

            int outHour = Integer.valueOf(split_out[0]);
            int outMinu = Integer.valueOf(split_out[1]);

            layout_intime.setVisibility(View.GONE);
            if (layout_outtime.isShown()) {
                sleeping_ok.setVisibility(View.GONE);
                layout_outtime.setVisibility(View.GONE);
            } else {
                sleeping_ok.setVisibility(View.VISIBLE);
                layout_outtime.setVisibility(View.VISIBLE);
            }

            tv_begin.setTextColor(ActivityCompat.getColor(this, R.color.black));
            tv_time_begin.setTextColor(ActivityCompat.getColor(this, R.color.black));

            tv_time_end.setTextColor(ActivityCompat.getColor(this, R.color.yellow2));
            tv_end.setTextColor(ActivityCompat.getColor(this, R.color.yellow2));
            tv_tomorrow.setTextColor(ActivityCompat.getColor(this, R.color.yellow2));

            outtime_hours.setValue(outHour);
            if (outMinu == 30) {
                outtime_minute.setValue(0);
            } else {
                outtime_minute.setValue(1);
            }

        }
    }

    /**
     * Zero-pads both parts to two digits: (7, 0) gives "07:00" and (22, 30) gives "22:30".
     */
    private String formatTime(int hours, int minute) {
        String s = null;
        if (hours < 10) {
            s = "0" + hours;
        } else {
            s = String.valueOf(hours);
        }

        String m = null;
        if (minute < 10) {
            m = "0" + minute;
        } else {
            m = String.valueOf(minute);
        }
        return s + ":" + m;

    }

    /**
     * Records the choice in selectMode and shows the check icon on the right of the matching row
     * only. The custom panel is hidden with INVISIBLE, so the layout keeps its space.
     */
    private void selectPosition(int position) {
        selectMode = position;
        tvItemSleepingDefault.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                position == DEFAULT ? R.drawable.icon_chose : 0, 0);
        tvItemSleepingNever.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                position == NEVER ? R.drawable.icon_chose : 0, 0);
        tvItemSleepingCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                position == CUSTOM ? R.drawable.icon_chose : 0, 0);

        layout_custom.setVisibility(position == CUSTOM ? View.VISIBLE
                : View.INVISIBLE);

    }

    /**
     * Reached only from isChangeInfo. Discarding closes with result 250. Saving runs SaveDate but
     * does not close; once isSuc succeeds it sets isSave, so the next back press exits.
     */
    private void showExistDialog() {
        BaseDialog dialog = new BaseDialog(
                this);
        dialog.setTitle(R.string.comment);
        dialog.setMessage("休眠设置已改变，是否保存？");
        dialog.setNegativeButton(v -> {
            dialog.dismiss();
            setResult(250);
            finish();
        });
        dialog.setPositiveButton(this.getString(R.string.save), v -> {
            dialog.dismiss();
            SaveDate();

        });
    }

    /**
     * Consumes the back key so it goes through the same unsaved-change check as the toolbar arrow.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isChangeInfo();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes both wheel panels and sends the label times with seconds appended, so "22:00" becomes
     * "22:00:00". When JudgeTime reports the span as invalid, only a warning toast appears and
     * nothing is sent.
     */
    protected void SaveDate() {
        String start = tv_time_begin.getText().toString().trim();
        String end = tv_time_end.getText().toString().trim();
        layout_intime.setVisibility(View.GONE);
        layout_outtime.setVisibility(View.GONE);

        if ("无效".equals(JudgeTime())) {
            ToastUtil.show(this, getResources().getString(R.string.sleep_time_warn));
        } else {
            setSleepModeAsync task = new setSleepModeAsync(this, deviceId, start
                    + ":00", end + ":00", "180", "3600");
            task.setSleepMode(this);
            task.execute();
        }
    }

    /**
     * Converts both labels to minutes since midnight and returns a day label. An end at least 30
     * minutes after the start gives "今日" (same day), an end earlier than the start gives "次日"
     * (next day), and an equal end or a gap of 1 to 29 minutes gives "无效" (invalid). Example:
     * 22:00 to 06:00 gives 360 - 1320 = -960, so "次日"; 22:00 to 22:30 gives 30, so "今日".
     */
    public String JudgeTime() {
        String intime_begin = tv_time_begin.getText().toString().trim();

        String outtime_end = tv_time_end.getText().toString().trim();

        Integer start_hour = Integer.valueOf(intime_begin.split(":")[0]);
        Integer start_minute = Integer.valueOf(intime_begin.split(":")[1]);
        Integer end_hour = Integer.valueOf(outtime_end.split(":")[0]);
        Integer end_minute = Integer.valueOf(outtime_end.split(":")[1]);

        int start = start_hour * 60 + start_minute;
        int end = end_hour * 60 + end_minute;

        int comm = end - start;

        if (comm == 0) {
            return "无效";
        } else if (comm >= 30) {
            return "今日";
        } else if (comm < 0) {
            return "次日";
        } else {
            return "无效";
        }

    }

    /**
     * Default and never ask for confirmation at once. Custom only reveals the time panel, and its
     * confirmation comes from the OK button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sleeping_default:
                selectPosition(DEFAULT);
                ShowDialog(DEFAULT);
                break;

            case R.id.sleeping_never:
                selectPosition(NEVER);
                ShowDialog(NEVER);
                break;

            case R.id.sleeping_custom:
                selectPosition(CUSTOM);
                break;

            case R.id.sleeping_ok:
                ShowDialog(CUSTOM);
                break;

            case R.id.sleeping_end:
                InOrOutTime(false);
                break;

            case R.id.sleeping_begin:
                InOrOutTime(true);
                break;
        }
    }

    /**
     * position decides what a confirmed request sends. Custom goes through SaveDate and its
     * validity check. Never sends 00:00:00 to 00:00:00 with "0" and "0", and default sends
     * 22:00:00 to 06:00:00 with "180" and "3600". Cancelling restores the display of the last
     * loaded mode.
     */
    private void ShowDialog(int position) {
        BaseDialog dialog = new BaseDialog(
                this);
        dialog.setTitle(R.string.comment);
        dialog.setMessage(getResources().getString(R.string.sleep_set_warn));
        dialog.setPositiveButton(view -> {
            if (position == CUSTOM) {
                SaveDate();
            } else if (position == NEVER) {
                setSleepModeAsync task = new setSleepModeAsync(this, deviceId, "00:00:00", "00:00:00", "0", "0");
                task.setSleepMode(this);
                task.execute();
            } else if (position == DEFAULT) {
                setSleepModeAsync task = new setSleepModeAsync(this, deviceId, "22:00:00", "06:00:00", "180", "3600");
                task.setSleepMode(this);
                task.execute();
            }
            dialog.dismiss();
        });
        dialog.setNegativeButton(view -> {
            resetSleepMode();
            dialog.dismiss();
        });
    }

    /**
     * Reselects the last loaded mode (and, for custom, reapplies its times), then closes the wheel
     * panels and the OK button, undoing an unconfirmed row choice.
     */
    private void resetSleepMode() {
        whichMode();
        layout_intime.setVisibility(View.GONE);
        layout_outtime.setVisibility(View.GONE);
        sleeping_ok.setVisibility(View.GONE);
    }

    /**
     * Callback from setSleepModeAsync. On success it stores the selected mode: custom keeps the
     * label times and day label, while default and never store the fixed "22:00", "次日" and
     * "06:00". The device entry's sleep string is then rebuilt from the labels as mode, start, day
     * label, end and revision joined by dashes, queued for upload, and isSave is set. On failure
     * the display returns to the last loaded mode.
     */
    @Override
    public void isSuc(boolean result, String begin, String end,
                      String revision) {
        if (result) {
            String start = tv_time_begin.getText().toString().trim();
            String stop = tv_time_end.getText().toString().trim();
            if (selectMode == 2) {
                SPUtils.storeSleepMode(this, deviceId, 2, start, JudgeTime(),
                        stop, revision);
            } else if (selectMode == 1) {
                SPUtils.storeSleepMode(this, deviceId, 1, "22:00", "次日",
                        "06:00", revision);
            } else if (selectMode == 0) {
                SPUtils.storeSleepMode(this, deviceId, 0, "22:00", "次日",
                        "06:00", revision);
            }
            // The device must already be in DevListUtil's map under this id, because its sleep
            // time is set directly on the returned entry.
            Device device = DevListUtil.getInstance().deviceMap.get(
                    deviceId);
            device.setSleepTime(selectMode + "-" + start + "-"
                    + JudgeTime() + "-" + stop + "-" + revision);

            EventHandlingPoolUtils.newInstance().execute(
                    new UploadDevInfoRunnable(mContext, device, null));
            ToastUtil.show(this, getResources().getString(R.string.sleep_set_suc));
            isSave = true;
        } else {
            resetSleepMode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Pairs with registerReceiver in initBroadcast.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
