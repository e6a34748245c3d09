/*
 * Edits one alarm clock, either a new default one or an existing one passed in with its list
 * position. The alarm is bound to a data-bound layout, and four click handlers change its tag,
 * time, repeat weeks and ringtone through dialogs. The toolbar's right button writes the alarm
 * into DevAlarmManager's list and stops with a toast when that call returns false. Otherwise it
 * posts the list to the server and, on success, finishes with result 11 for a new alarm or 22 for
 * an edit. Dialog edits change only mAlarmClock in memory until that button is pressed.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;
import com.zendatro.newbonbonbear.databinding.ActivityAlarmClockEditorBinding;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.RepeatDialog;
import linktop.bw.uis.RingtoneDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.StringLength;
import utils.nets.DevAlarmManager;
import utils.objects.AlarmClock;

public class AlarmClockEditorActivity extends BaseActivity {

    /**
     * Must be settled before initTitleBar, which uses it to pick the titles, the toast texts and
     * the result code.
     */
    private boolean isCreateNew = false;
    private AlarmClock mAlarmClock;
    private String weeks;
    /**
     * Stays -1 for a new alarm; for an edit it comes from the "position" extra, which also
     * defaults to -1.
     */
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mAlarmClock = intent.getParcelableExtra(AlarmClock.KEY);
        if (mAlarmClock == null) {
            mAlarmClock = AlarmClock.getDefault();
            isCreateNew = true;
        } else {
            position = intent.getIntExtra("position", -1);
        }
        // weeks is copied into a field so that RepeatDialog opens with the current selection.
        weeks = mAlarmClock.getWeeks();

        initTitleBar();
        ActivityAlarmClockEditorBinding binding =
                (ActivityAlarmClockEditorBinding) setBindingContentLayout(R.layout.activity_alarm_clock_editor);
        binding.setModel(mAlarmClock);
    }

    private void initTitleBar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, getDefaultClickListener(this));
        setToolbar(TOOL_CENTER, 0, getString(isCreateNew ? R.string.alarm_clock_create : R.string.alarm_clock_editor), null);
        setToolbar(TOOL_RIGHT, 0, getString(isCreateNew ? R.string.add : R.string.ok), v -> {

            boolean updateResult;
            if (isCreateNew) {
                // A new alarm is added to the list, while an edit replaces the entry at position;
                // false means an identical alarm already exists.
                updateResult = DevAlarmManager.getInstance().addDevAlarm(mAlarmClock);
            } else {
                updateResult = DevAlarmManager.getInstance().addDevAlarm(position, mAlarmClock);
            }

            if (!updateResult) {
                // The toast says the alarm already exists and must not be added or changed twice.
                ToastUtil.show(getBaseContext(), "闹钟已存在，请勿重复添加或修改！");
                return;
            }

            DevAlarmManager.getInstance().post(v.getContext(),
                    new DevAlarmManager.OnDevAlarmResult() {
                        @Override
                        protected void onPostResult(CSSResult<Integer, Boolean> result) {
                            // Status 200 with a true response is success, and 200 with false is a
                            // failure toast; -1 asks the user to check the network; any other
                            // status reports that the server did not respond.
                            switch (result.getStatus()) {
                                case 200:
                                    if (result.getResp()) {
                                        ToastUtil.show(getBaseContext(),
                                                isCreateNew ? "闹钟添加成功" : "闹钟修改成功");
                                        // The caller can tell from 11 or 22 whether an alarm was
                                        // added or edited.
                                        setResult(isCreateNew ? 11 : 22);
                                        finish();
                                    } else {
                                        ToastUtil.show(getBaseContext(),
                                                isCreateNew ? "闹钟添加失败" : "闹钟修改失败");
                                    }
                                    break;
                                case -1:
                                    ToastUtil.show(getBaseContext(), R.string.check_network);
                                    break;
                                default:
                                    ToastUtil.show(getBaseContext(),
                                            "服务器未响应，请重试");
                                    break;
                            }

                            // The superclass result handling runs after every status, including
                            // failures.
                            super.onPostResult(result);
                        }
                    });
        });
    }

    public void clickSetTag(View view) {

        BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle("提醒内容");

        View customView = LayoutInflater.from(this).inflate(R.layout.layout_alarm_clock_tag, null);
        TextInputLayout til = customView.findViewById(R.id.til);
        EditText editText = til.getEditText();
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The error updates as the user types; an empty string clears it once the text
                    // is back within 10.
                    til.setError(StringLength.length(s) > 10 ? "输入字符超过限制" : "");
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        baseDialog.setCustomView(customView);
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(v -> {
            if (editText != null) {
                String tag = editText.getText().toString();
                // An over-long tag keeps the dialog open and leaves the old tag in place.
                if (StringLength.length(tag) > 10) {
                    return;
                }
                mAlarmClock.setTag(tag);
            }
            baseDialog.dismiss();
        });
    }

    public void clickSetTime(View view) {

        BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle("提醒时间");

        View customView = LayoutInflater.from(this).inflate(R.layout.layout_alarm_clock_time, null);
        TimePicker timePicker = customView.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        // setHour and getHour need API 23; on older devices the picker does not start at the
        // alarm's time, but getCurrentHour and getCurrentMinute still read the choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(mAlarmClock.getHour());
            timePicker.setMinute(mAlarmClock.getMinute());
        }

        baseDialog.setCustomView(customView);
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(v -> {
            int hour = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? timePicker.getHour() : timePicker.getCurrentHour();
            int minute = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? timePicker.getMinute() : timePicker.getCurrentMinute();
            mAlarmClock.setHour(hour);
            mAlarmClock.setMinute(minute);
            baseDialog.dismiss();
        });
    }

    public void clickSetRepeat(View view) {
        RepeatDialog repeatDialog = new RepeatDialog(this);
        repeatDialog.setRepeat(weeks);
        repeatDialog.show(v -> {
            // weeks and the alarm are updated only when the dialog is confirmed.
            weeks = repeatDialog.getWeeks();
            mAlarmClock.setWeeks(weeks);
            repeatDialog.dismiss();
        });
    }

    public void clickSetRingtone(View view) {
        RingtoneDialog ringtoneDialog = new RingtoneDialog(this);
        // The dialog opens with the alarm's current ringtone selected.
        ringtoneDialog.setChoice(mAlarmClock.getRingtone());
        ringtoneDialog.show(v -> {
            mAlarmClock.setRingtone(ringtoneDialog.getRingtone());
            ringtoneDialog.dismiss();
        });
    }

}
