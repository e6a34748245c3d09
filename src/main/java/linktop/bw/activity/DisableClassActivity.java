/*
 * Edits the disable-class setting stored under the general-setting key "gs_discl": three time
 * periods (morning, afternoon, night), each with a checked flag, plus the repeat weekdays. The
 * setting is held in a DisableClassBean that is data-bound to the layout. It is shown first from
 * GeneralSettingManager's cache and rebound when a server refresh finishes. Picking a period
 * chains two time dialogs, start then end, and writes the range into the slot chosen by the click
 * handler. Leaving the screen uploads the bean only if it reports a change; success returns result
 * 101 with a "setEnable" flag.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.zendatro.csslibrary.GeneralSetting;
import com.zendatro.csslibrary.GeneralSettingInf;
import com.zendatro.newbonbonbear.R;
import com.zendatro.newbonbonbear.databinding.ActivityDisableClassBinding;

import java.util.Locale;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.RepeatDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.KeyBoardUtils;
import utils.nets.GeneralSettingManager;
import utils.objects.DisableClassBean;

public class DisableClassActivity extends BaseActivity {

    private static final int TYPE_TIME_AM = 0;
    private static final int TYPE_TIME_PM = 1;
    private static final int TYPE_TIME_NIGHT = 2;
    /**
     * Holds the start time from the first dialog until the second dialog confirms the end time.
     */
    private String startTime;
    /**
     * -1 until a click handler picks a slot; setupView ignores any value that is not one of the
     * three types.
     */
    private int chooseTimeType = -1;
    private ActivityDisableClassBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar();

        binding = (ActivityDisableClassBinding) setBindingContentLayout(R.layout.activity_disable_class);
        GeneralSettingInf.GSobj disableClass = GeneralSettingManager.getInstance().getGeneralSetting("gs_discl");
        // Shows the cached setting at once, before the server refresh returns.
        binding.setDisableClass(DisableClassBean.parseGSobj2Bean(disableClass));

        GeneralSettingManager.getInstance().refreshGeneralSettings(this, new GeneralSettingManager.OnRefreshListener() {
            @Override
            public void onRefreshFinished(GeneralSettingManager instance) {
                GeneralSettingInf.GSobj disableClass = instance.getGeneralSetting("gs_discl");
                // The refresh binds a new bean, so edits made before it finishes are replaced by
                // the server values.
                binding.setDisableClass(DisableClassBean.parseGSobj2Bean(disableClass));
            }
        });
    }

    private void initTitleBar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, getBackClickListener());
        setToolbar(TOOL_CENTER, 0, getString(R.string.disable_class), null);
    }

    public View.OnClickListener getBackClickListener() {
        return view -> {
            // Hides the soft keyboard before leaving, then goes through the same path as the
            // system back key.
            KeyBoardUtils.hideKeybord(this);
            onBackPressed();
        };
    }

    @Override
    public void onBackPressed() {
        // An unchanged bean leaves normally; a changed one is uploaded, and the upload callbacks
        // finish the activity.
        boolean needUploadData = isNeedUploadData();
        if (needUploadData) {
            uploadData();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public boolean isNeedUploadData() {
        return binding.getDisableClass().isChanged();
    }


    private void uploadData() {
        showProgressDialog(getString(R.string.updating), false);
        DisableClassBean dd = binding.getDisableClass();
        GeneralSetting generalSetting = new GeneralSetting();
        // GS2 is an inner class, so it is created through a GeneralSetting instance; it takes the
        // bean's upload-form periods and repeat together with the three checked flags.
        GeneralSetting.GS2 gs2 = generalSetting.new GS2("gs_discl", dd.getUpAmTimePeriod(), dd.getUpPmTimePeriod(),
                dd.getUpNightTimePeriod(), dd.getUpRepeat(), dd.isAmChecked(), dd.isPmChecked(), dd.isNightChecked());
        GeneralSettingManager.getInstance().setupGeneralSettings(this, BearApplication.deviceId, gs2, new GeneralSettingManager.OnGeneralSettingsSetupResultListener() {
            // Left empty; completion is handled in onPutGeneralSetSuccess and the two failure
            // callbacks.
            @Override
            public void onGeneralSettingUploadSuccess() {
            }

            @Override
            public void onGeneralSettingUploadFailed() {
                // A failure shows a toast and finishes without setResult, so the caller gets no
                // 101 result.
                ToastUtil.show(getApplicationContext(), R.string.disable_class_upload_failed);
                dismissProgressDialog();
                finish();
            }

            @Override
            public void onPutGeneralSetSuccess() {
                dismissProgressDialog();
                Intent intent = new Intent();
                DisableClassBean bean = binding.getDisableClass();

                // True if any period is checked, e.g. only the afternoon checked gives true, and
                // none checked gives false.
                intent.putExtra("setEnable", bean.isAmChecked() || bean.isPmChecked() || bean.isNightChecked());
                setResult(101, intent);
                finish();
            }

            @Override
            public void onPutGeneralSetFailed() {
                ToastUtil.show(getApplicationContext(), R.string.disable_class_upload_failed);
                dismissProgressDialog();
                finish();
            }
        });
    }

    public void clickSetAmTime(View view) {
        // Each of the three handlers records its slot and then opens the start-time dialog.
        chooseTimeType = TYPE_TIME_AM;
        showTimeDialog(R.string.disable_class_start_time, false);
    }

    public void clickSetPmTime(View view) {
        chooseTimeType = TYPE_TIME_PM;
        showTimeDialog(R.string.disable_class_start_time, false);
    }

    public void clickSetNightTime(View view) {
        chooseTimeType = TYPE_TIME_NIGHT;
        showTimeDialog(R.string.disable_class_start_time, false);
    }

    /**
     * With isstart false the confirmed time is stored in startTime and a second dialog opens for
     * the end time; with isstart true the pair is written to the chosen slot.
     */
    private void showTimeDialog(int titleId, boolean isstart) {
        BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(titleId);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_alarm_clock_time, null);
        final TimePicker tp = view.findViewById(R.id.time_picker);
        tp.setIs24HourView(true);
        dialog.setCustomView(view);
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(v1 -> {
            // 获取选择时间
            int hour;
            int minutes;
            // getHour and getMinute exist from API 23 (M); older devices use the deprecated
            // getCurrentHour and getCurrentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hour = tp.getHour();
                minutes = tp.getMinute();
            } else {
                hour = tp.getCurrentHour();
                minutes = tp.getCurrentMinute();
            }
            dialog.dismiss();

            if (isstart) {
                // Zero-pads both fields in 24-hour form, e.g. hour 7 and minute 5 give "07:05".
                String finishTime = String.format(Locale.getDefault(), "%1$02d:%2$02d", hour, minutes);
                setupView(startTime, finishTime, chooseTimeType);
            } else {
                startTime = String.format(Locale.getDefault(), "%1$02d:%2$02d", hour, minutes);
                showTimeDialog(R.string.disable_class_end_time, true);
            }
        });
    }


    private void setupView(String beginTime, String finishTime, int chooseTimeType) {
        // Joins both times into one range, e.g. "08:00" and "11:30" give "08:00-11:30".
        String time = beginTime + "-" + finishTime;
        switch (chooseTimeType) {
            case TYPE_TIME_AM:
                binding.getDisableClass().setAmTimePeriod(time);
                break;
            case TYPE_TIME_PM:
                binding.getDisableClass().setPmTimePeriod(time);
                break;
            case TYPE_TIME_NIGHT:
                binding.getDisableClass().setNightTimePeriod(time);
                break;
        }
    }

    public void clickSetRepeat(View view) {
        RepeatDialog repeatDialog = new RepeatDialog(this);
        // The dialog is preloaded with the current weekdays; confirming writes its selection back
        // to the bean.
        repeatDialog.setRepeat(binding.getDisableClass().getRepeat());
        repeatDialog.show(v -> {
            binding.getDisableClass().setRepeat(repeatDialog.getWeeks());
            repeatDialog.dismiss();

        });
    }
}
