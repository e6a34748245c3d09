/*
 * Shows a heart-reward goal for the current device: a wish text, a target heart count and the
 * hearts earned so far. Values are loaded from local preferences, drawn, and then replaced by a
 * server reply. getState derives one of four states from awardTarget, totHearts and currentHeart,
 * and both refreshUI and onClick switch on that state. The button therefore opens the goal dialog,
 * adds a heart, or opens the exchange dialog. Taps raise currentHeart at once and are sent in
 * batches after a 3-second pause. Each sent batch is queued in sentCounts so that a failed send
 * subtracts exactly that batch.
 */
package linktop.bw.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.newbonbonbear.R;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;
import linktop.bw.uis.WaveView;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.TextSpanUtils;
import utils.nets.AddHeartsTask;
import utils.nets.GetAwardByAllTask;
import utils.nets.SetAwardInfoTask;

public class AwardNormalFragment extends BaseFragment implements View.OnClickListener
        , AddHeartsTask.OnAddHeartsResult, SetAwardInfoTask.OnUpdateAwardInfo,
        GetAwardByAllTask.OnGetAllAwardInfoCallBack {
    /**
     * State codes returned by getState; TARGET_ERROR is drawn and handled the same way as
     * TARGET_UNSET.
     */
    private static final int TARGET_UNSET = 0;
    private static final int TARGET_DOING = 1;
    private static final int TARGET_DONE = 2;
    private static final int TARGET_ERROR = 3;
    private LinearLayout targetLayout;
    private TextView tvTargetNum;
    private TextView tvTargetText;
    private WaveView waveHeart;
    private TextView tvHeartNum, tvHearPerc;
    private TextView tvComeOn;
    private Button btnAddHeart;
    /**
     * An empty string means no wish is set; getState tests for this with "".equals rather than a
     * null check.
     */
    private String awardTarget = "";
    /**
     * totHearts is the target and currentHeart the earned count; getState compares them exactly,
     * and the UI casts them to int for display.
     */
    private float totHearts = 0;
    private float currentHeart = 0;
    /**
     * Taps not yet sent to the watch. They are sent as one batch after a pause in tapping and
     * zeroed when the batch is sent.
     */
    private int addCountOnce;
    /**
     * Holds batch sizes in the order their tasks were executed; each addHeartResult polls one, so
     * pairing a result with its batch relies on callbacks arriving in that same order.
     */
    private final Queue<Integer> sentCounts = new LinkedList<>();

    private boolean isTimerCanecl;
    /**
     * Pending batch timer, replaced on every tap so only the last tap's timer survives.
     */
    private Timer mTimer;

    private BaseDialog dialog;
    /**
     * True between onResume and onPause; refreshUI still recomputes the state, which can reset
     * inconsistent data, but skips view updates while this is false.
     */
    private boolean isUIalive; // 页面没显示就不刷新UI了

    @Override
    public void onAttach(Context context) {
        // The themed getColor overload exists only from API 23 (M); older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorPink = context.getResources().getColor(R.color.color_pink, context.getTheme());
        } else {
            colorPink = context.getResources().getColor(R.color.color_pink);
        }
        super.onAttach(context);
    }

    /**
     * Does not call super, so nothing is written to outState; the data is reloaded from
     * preferences and the server in onCreateView instead.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_award, container, false);
        //控件初始化
        targetLayout = view.findViewById(R.id.ll_target_layout);
        tvTargetNum = view.findViewById(R.id.tv_target_num);
        tvTargetText = view.findViewById(R.id.tv_target_text);
        tvHeartNum = view.findViewById(R.id.tv_heart_num);
        tvHearPerc = view.findViewById(R.id.tv_heart_percent);
        tvComeOn = view.findViewById(R.id.tv_come_on);
        waveHeart = view.findViewById(R.id.wave_heart);
        btnAddHeart = view.findViewById(R.id.btn_add_heart);
        btnAddHeart.setOnClickListener(this);
        // Must run after the views are bound, because the server callback getAwardAllInfo touches
        // targetLayout directly.
        getAwardInfoFromLocal();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isUIalive = true;
        // The load in onCreateView ran while isUIalive was false, so this is the first point where
        // the views are actually drawn.
        refreshUI("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        isUIalive = false;
    }

    /**
     * Set only by onProgressChanged, whose listener is attached after the initial setProgress; an
     * untouched slider therefore leaves the previous value, and the negative button resets it to
     * 0.
     */
    private float getProgress;

    @Override
    public void onClick(View v) {
        switch (getState("onClick")) {
            case TARGET_UNSET:
            case TARGET_ERROR:
                // Error and unset states both reopen the goal dialog, preset to the current
                // target.
                showSettingTargetDialog((int) totHearts);
                break;
            case TARGET_DOING:
                addHeartOnce();
                break;
            case TARGET_DONE:
                showExchangeAwardDialog();
                break;
        }
    }

    private void addHeartOnce(){
        // The count is raised optimistically before anything is sent; addHeartResult rolls it back
        // if the send fails.
        currentHeart++;
        addCountOnce++;
        animateComeOn();//+1飘动
        refreshUI("addHeartOnce");
        if (isTimerCanecl) {
            mTimer = null;
            LogUtils.e("btn", "isCancel");
            isTimerCanecl = false;
        } else {
            if (mTimer != null) {
                // Cancelling drops the pending send, but the taps stay in addCountOnce and are
                // carried into the next batch.
                mTimer.cancel();//将原任务从队列中移除
                mTimer = null;
                LogUtils.e("btn", "!isCancel && timer != null");
            }
        }
        //新建一个任务
        mTimer = new Timer();
        // For example, taps at 0 s, 1 s and 2 s produce a single send of 3 at about 5 s.
        mTimer.schedule(new AddHeartTimerTask(), 3 * 1000);//延时3000ms后执行一次
    }

    /**
     * Retry counter for setAwardInfoToServer on result codes 1 and 2, reset after ten retries.
     */
    int time = 0;

    private int colorPink;
    /**
     * Built once and reused; each tap restarts the same animation from its beginning.
     */
    private TranslateAnimation ta;//+1飘动

    private void animateComeOn() {
        if (ta == null) {
            // Moves the "+1" label 100 pixels upward over one second; the listener shows the label
            // at the start and hides it at the end.
            ta = new TranslateAnimation(0f, 0f, 0f, -100f);
            ta.setDuration(1000);
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    tvComeOn.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tvComeOn.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        tvComeOn.startAnimation(ta);
    }

    /**
     * Examples: target 10, earned 4, wish set gives DOING; 10 and 10 gives DONE; 10 and 12 gives
     * ERROR; 0 and 0 with no wish gives UNSET. Earned 3 with no wish clears all fields and yields
     * UNSET. Any other combination falls through as DOING.
     */
    private int getState(String functionName) {
        int state = TARGET_DOING;
        if (totHearts == 0 && currentHeart == 0 && "".equals(awardTarget)) {
            state = TARGET_UNSET;
        } else if (totHearts != 0 && currentHeart != totHearts && !"".equals(awardTarget)) {
            if (totHearts < currentHeart) {
                state = TARGET_ERROR;
            }
        } else if (totHearts != 0 && currentHeart == totHearts && !"".equals(awardTarget)) {
            state = TARGET_DONE;
        } else if (currentHeart != 0 && "".equals(awardTarget)) {
            // 数据不一致，重置后重新判断
            totHearts = 0;
            currentHeart = 0;
            awardTarget = "";
            state = getState("getState - TARGET_ERROR");
        }
        Log.e("Award_State", functionName + "," + state);
        return state;
    }

    private void refreshUI(String functionName) {
        // The state is computed before the isUIalive check, so its reset side effect also happens
        // while the page is hidden.
        int state = getState(functionName);
        if (!isUIalive)
            return;
        switch (state) {
            case TARGET_UNSET:
            case TARGET_ERROR:
                unsetUi();
                break;
            case TARGET_DOING:
                doingUi();
                break;
            case TARGET_DONE:
                doneUi();
                break;
        }
    }

    private void showSettingTargetDialog(int totalHeartNumber) {
        dialog = new BaseDialog(getActivity());
        dialog.setTitle("设定奖励目标");
        dialog.setCancelable(false);
        View viewDialog = LayoutInflater.from(getActivity()).inflate(R.layout.layout_target_setting, null, false);
        TextView tvTarget = viewDialog.findViewById(R.id.tv_target);
        SeekBar sbTarget = viewDialog.findViewById(R.id.sb_target);
        TextInputLayout tilTarget = viewDialog.findViewById(R.id.et_taget);
        EditText etTarget = tilTarget.getEditText();
        CheckUtil.setOnInputLayoutHintChange(tilTarget, etTarget, "满足宝贝一个愿望吧");
        CheckUtil.insertLimit(etTarget, 10);

        // The slider starts at the current target, but only later moves reach getProgress.
        sbTarget.setProgress(totalHeartNumber);
        if (etTarget != null) {
            etTarget.setText(awardTarget);
            etTarget.setSelection(awardTarget.length());
        }

        SpannableStringBuilder s = TextSpanUtils.getSpanString(String.format(getString(R.string.award_target), totalHeartNumber), String.valueOf(totalHeartNumber), 1, 20, colorPink);
        tvTarget.setText(s);
        sbTarget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                getProgress = progress;
                SpannableStringBuilder s = TextSpanUtils.getSpanString(String.format(getString(R.string.award_target), progress), String.valueOf(progress), 1, 20, colorPink);
                tvTarget.setText(s);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dialog.setCustomView(viewDialog);

        // Clears the target and wish in memory only; nothing is sent or saved, and the display
        // catches up on the next refresh.
        dialog.setNegativeButton(v -> {
            totHearts = 0;
            getProgress = 0;
            awardTarget = "";
            KeyBoardUtils.hideKeybord(getActivity());
            dialog.dismiss();
        });
        dialog.setPositiveButton(v -> {
            int progresss = (int) getProgress;
            String targetStr;
            if (etTarget == null) {
                targetStr = "";
            } else {
                targetStr = etTarget.getText().toString();
            }

            // Both a slider value and a wish are required. For example, progress 0 gives a toast,
            // while progress 5 with empty text marks the input field with an error.
            if (progresss != 0 && !TextUtils.isEmpty(targetStr)) {
                tilTarget.setErrorEnabled(false);
                //设置信心
                awardTarget = targetStr;
                currentHeart = 0;
                // Setting a new goal zeroes the earned count; the server is contacted only after
                // the confirmation dialog.
                totHearts = getProgress;
                //弹窗-确认信心
                dialog.dismiss();
                showAwardDialog();
            } else {
                awardTarget = "";
                if (progresss == 0) {
                    ToastUtil.show(getActivity(), "请设定目标爱心");
                    tilTarget.setErrorEnabled(false);
                } else {
                    tilTarget.setError("请输入愿望");
                    tilTarget.setErrorEnabled(true);
                }
            }
        });
    }

    /**
     * Confirmation step: "修改" returns to the goal dialog, and the positive button sends the goal
     * to the server.
     */
    private void showAwardDialog() {
        dialog = new BaseDialog(getActivity());
        dialog.setTitle("目标与奖励");
        dialog.setCanceledOnTouchOutside(false);

        View viewDialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_award, null, false);
        TextView tvTotal = viewDialog.findViewById(R.id.tv_award_total);
        TextView tvAward = viewDialog.findViewById(R.id.tv_award_target);
        String total = String.format(getString(R.string.award_target), (int) totHearts);
        SpannableStringBuilder spAward = TextSpanUtils.getSpanString(String.format(getString(R.string.award_target_finish), awardTarget), awardTarget, 0, 22, colorPink);
        tvTotal.setText(total);
        tvAward.setText(spAward);
        dialog.setCustomView(viewDialog);

        dialog.setNegativeButton("修改", v -> {
            dialog.dismiss();
            // totHearts already holds the newly chosen target, so the dialog reopens preset to it.
            showSettingTargetDialog((int) totHearts);
        });
        dialog.setPositiveButton(v -> {
            dialog.dismiss();
            setAwardInfoToServer(0);
        });
    }

    private void showExchangeAwardDialog() {
        dialog = new BaseDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("奖励");
        dialog.setMessage("任务完成，请奖励宝贝吧！\n我们将重置任务.");
        dialog.setNegativeButton("兑现", null);
        dialog.setPositiveButton("重置", v -> {
            // All three fields are cleared before the send, so the server request carries an empty
            // wish and zero counts.
            totHearts = 0;
            currentHeart = 0;
            awardTarget = "";
            dialog.dismiss();
            setAwardInfoToServer(2);
        });
    }

    private void unsetUi() {
        // Shared by the unset and error states; the target panel is hidden and every counter shows
        // zero.
        targetLayout.setVisibility(View.INVISIBLE);
        btnAddHeart.setText("设置奖励与目标");
        tvTargetNum.setText("");
        tvTargetText.setText("");
        waveHeart.setProgress(0);
        tvHeartNum.setText(String.format(getString(R.string.hearts_have_got), 0));
        tvHearPerc.setText(String.format(getString(R.string.finish_percent), "0.0%"));
    }

    private void doingUi() {
        // For example, 1 of 3 hearts gives 33.333…; times 100 rounds to 3333, divided by 100 gives
        // 33.33, shown as "33.33%".
        float progress = currentHeart / totHearts * 100;
        double roundProgress = (double) Math.round(progress * 100) / 100;
        btnAddHeart.setText("奖励爱心");
        waveHeart.setProgress(progress);
        tvHeartNum.setText(String.format(getString(R.string.hearts_have_got), (int) currentHeart));
        tvHearPerc.setText(String.format(getString(R.string.finish_percent), roundProgress + "%"));
        // The target texts are rebuilt only while the panel is hidden; getAwardAllInfo hides it
        // when the target or wish change, so new values get drawn, and repeated refreshes skip the
        // rebuild.
        if (targetLayout.getVisibility() != View.VISIBLE) {
            String strTargetNumber = String.valueOf((int) totHearts);
            SpannableStringBuilder s = TextSpanUtils.getSpanString(String.format(getString(R.string.award_target_num), strTargetNumber), strTargetNumber, 1, 22, colorPink);
            tvTargetNum.setText(s);
            tvTargetText.setText(awardTarget);
        }
        targetLayout.setVisibility(View.VISIBLE);
    }

    private void doneUi() {
        btnAddHeart.setText("兑换奖励");
        waveHeart.setProgress(100);
        tvHeartNum.setText(String.format(getString(R.string.hearts_have_got), (int) totHearts));
        tvHearPerc.setText(String.format(getString(R.string.finish_percent), "100%"));
        if (targetLayout.getVisibility() != View.VISIBLE) {
            String strTargetNumber = String.valueOf((int) totHearts);
            SpannableStringBuilder s = TextSpanUtils.getSpanString(String.format(getString(R.string.award_target_num), strTargetNumber), strTargetNumber, 1, 22, colorPink);
            tvTargetNum.setText(s);
            tvTargetText.setText(awardTarget);
        }
        targetLayout.setVisibility(View.VISIBLE);
    }

    //最后一次点击3秒后请求服务器 给手表加爱心
    private class AddHeartTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the Timer's background thread, so the send moves to the UI thread,
            // where the fields and views are used. Without an activity the batch stays in
            // addCountOnce.
            if (getActivity() != null) getActivity().runOnUiThread(() -> addHeartsOnce());
        }
    }

    //发送指令 手表加爱心
    private void addHeartsOnce() {
        // The count is captured and queued before being zeroed, so taps made while this request is
        // in flight start a new batch.
        AddHeartsTask addHeartTimerTask = new AddHeartsTask(getActivity(), addCountOnce);
        sentCounts.add(addCountOnce);
        addCountOnce = 0;
        addHeartTimerTask.setOnAddHeartCallBack(this);
        addHeartTimerTask.execute();
    }

    private void getAwardInfoFromLocal() {
        if (getActivity() == null) return;
        // Expects [wish String, target Float, current Float] in that order; the casts throw
        // ClassCastException on any other types.
        Object[] infos = SPUtils.getAwardInfo(getActivity(), BearApplication.deviceId);
        awardTarget = (String) infos[0];
        totHearts = (float) infos[1];
        currentHeart = (float) infos[2];
        refreshUI("getAwardInfoFromLocal");
        // Local values are drawn first and passed with the request; a successful reply overwrites
        // them in getAwardAllInfo.
        getAwardInfoFromServer();

    }

    private void setAwardInfoToLoacl() {
        if (getActivity() != null)
            SPUtils.setAwardInfo(getActivity(), BearApplication.deviceId, awardTarget, totHearts, currentHeart);
    }

    private void getAwardInfoFromServer() {
        // getActivity() must be non-null here. Its caller getAwardInfoFromLocal returns early
        // without one.
        GetAwardByAllTask getAwardByAllTask = new GetAwardByAllTask(getActivity().getApplicationContext(), BearApplication.deviceId, totHearts, currentHeart, awardTarget);
        getAwardByAllTask.setOnGetAwardInfo(this);
        getAwardByAllTask.execute();
    }

    private void setAwardInfoToServer(int result) {
        // awardTarget and totHearts are read at call time, so callers that change them must do so
        // before calling.
        SetAwardInfoTask setAwardInfoTask = new SetAwardInfoTask(getActivity(), awardTarget, totHearts, result);
        setAwardInfoTask.setHeartCount((int) currentHeart);
        setAwardInfoTask.setOnUpdateAwardInfoCallBack(this);
        setAwardInfoTask.execute();
    }

    @Override
    public void addHeartResult(boolean success, boolean isBatteryLow) {
        // Polled even on success so the queue stays aligned with the results. For example, with
        // batches 3 then 2, a failed first result lowers currentHeart by 3. Low battery only
        // suppresses the toast; the rollback still happens.
        Integer sent = sentCounts.poll();
        if (!success) {
            if (!isBatteryLow) {
                ToastUtil.show(getActivity(), R.string.add_heart_failer);
            }
            if (sent != null) currentHeart -= sent;
        }
        refreshUI("addHeartResult");
    }

    @Override
    public void setAwardInfoResult(int result) {
        LogUtils.wtf("setAwardInfoResult", "success:" + result);
        // Codes -88888 and 0 reload preferences, discarding the in-memory edits, and then fetch
        // again from the server.
        if (result == -88888) {
            //余额不足
            ToastUtil.show(getActivity(), R.string.nomoney);
            getAwardInfoFromLocal();
        } else if (result == 0) {
            //设置失败
            ToastUtil.show(getActivity(), "奖励设置失败");
            getAwardInfoFromLocal();
        } else if (result == 1 || result == 2) {
            // Resends with the same code; after ten resends the counter resets and the method
            // gives up silently, leaving the in-memory values unsaved.
            if (time == 10) {
                time = 0;
                return;
            }
            time++;
            setAwardInfoToServer(result);
        } else {
            // Any other code counts as success: the page is redrawn and the values are persisted
            // locally.
            refreshUI("setAwardInfoResult");
            setAwardInfoToLoacl();
        }
    }

    @Override
    public void onArrears() {
        ToastUtil.show(getActivity(), R.string.nomoney);
    }

    @Override
    public void getAwardAllInfo(int result, String targetAward, float totalHearts, float currentHearts) {
        LogUtils.wtf("getAwardInfo", "target:" + targetAward + " total:" + totalHearts + " current:" + currentHearts);
        // Only result 200 is applied; any other result leaves the local values in place.
        if (result == 200) {
            if (totalHearts != this.totHearts || !TextUtils.equals(targetAward, this.awardTarget)) {
                // Hiding the panel makes doingUi or doneUi rebuild the target texts with the new
                // values.
                targetLayout.setVisibility(View.INVISIBLE);
            }
            this.awardTarget = targetAward;
            this.totHearts = totalHearts;
            this.currentHeart = currentHearts;
            refreshUI("getAwardAllInfo");
            setAwardInfoToLoacl();
        }
    }

    @Override
    public void onFail() {
        ToastUtil.show(getActivity(), "设置失败，手表正在忙碌中，请稍后再下发！");
    }
}
