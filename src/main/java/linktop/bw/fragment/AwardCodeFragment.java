/*
 * Tracks a reward goal for the current device: a wish text (awardTarget), a target heart count
 * (totHearts) and the hearts earned so far (currentHeart). Values load from shared preferences
 * first, then from a server task whose status-200 reply overwrites and re-saves them. getState
 * derives the screen state from those three fields and refreshUI draws it. Clicks add hearts, and
 * a countdown that each click restarts opens a dialog that saves the values and, once the save
 * succeeds, texts "love:<count>" to the watch number. oldCurrentHeart is the last confirmed count:
 * cancels and failed sends roll currentHeart back to it, and a successful sent report commits it.
 */
package linktop.bw.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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

import com.google.android.material.textfield.TextInputLayout;
import com.zendatro.newbonbonbear.R;

import java.util.Timer;
import java.util.TimerTask;

import linktop.bw.activity.BearApplication;
import linktop.bw.broadcast.SmsResultReceiver;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;
import linktop.bw.uis.WaveView;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.TelUtils;
import utils.common.TextSpanUtils;
import utils.nets.GetAwardByAllTask;
import utils.nets.HttpUtils;
import utils.nets.SetAwardInfoFileTask;
import utils.objects.ProfileBean;

/**
 * The button handler, the save-task callback, the SMS result listener and the server fetch
 * callback all write the same fields, so each path ends in refreshUI to keep the screen in step.
 */
public class AwardCodeFragment extends BaseFragment implements View.OnClickListener, SetAwardInfoFileTask.OnUpdateAwardInfo, SmsResultReceiver.OnSmsResult, GetAwardByAllTask.OnGetAllAwardInfoCallBack {
    private final static String TAG = "AwardCodeFragment";
    /**
     * Set when the pending timer is already spent, whether cancelled by onPause or finished by the
     * timer task; it tells addHeartOnce not to cancel it again.
     */
    private boolean isTimerCanecl;
    /**
     * True from the first click of a batch until the timer fires. While it holds, finish rolls
     * back the unsent clicks and showExchangeAwardDialog refuses to open.
     */
    private boolean isTimering;
    /**
     * True only between onResume and onPause; refreshUI skips drawing outside that window,
     * although getState still runs and may reset fields.
     */
    private boolean isUIalive;
    private TextView tvTargetNum, tvTargetText;
    private TextView tvHeartNum, tvHearPerc, tvComeOn;
    private WaveView waveHeart;
    private String awardTarget = "", simCode;
    /**
     * oldCurrentHeart holds the count last confirmed by the local load, the server reply or a sent
     * SMS, and serves as the rollback point.
     */
    private float totHearts = 0f, currentHeart = 0f, oldCurrentHeart = 0f;
    private int addCountOnce;
    private TranslateAnimation ta;
    private BaseDialog dialog, baseDialog;
    private Button btnAddHeart;
    /**
     * Last seek bar position from the target dialog; the confirm button reads this field rather
     * than the bar itself.
     */
    private float getProgress;
    private Timer mTimer;
    private LinearLayout targetLayout;
    private int colorPink;
    private SmsResultReceiver mSmsResultReceiver;
    /**
     * Marks that onPause dropped a pending countdown, so onStart can show the send dialog the
     * timer would have shown.
     */
    private boolean smsNoSend;
    /**
     * Screen states returned by getState; ERROR means more hearts earned than the target.
     */
    private final static int TARGET_UNSET = 0, TARGET_DOING = 1, TARGET_DONE = 2, TARGET_ERROR = 3;

    @Override
    public void onAttach(Context context) {
        // API 23 added the theme-aware getColor overload; older releases use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= 23) {
            colorPink = context.getResources().getColor(R.color.color_pink, context.getTheme());
        } else {
            colorPink = context.getResources().getColor(R.color.color_pink);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_award, container, false);
        targetLayout = root.findViewById(R.id.ll_target_layout);
        tvTargetNum = root.findViewById(R.id.tv_target_num);
        tvTargetText = root.findViewById(R.id.tv_target_text);
        tvHeartNum = root.findViewById(R.id.tv_heart_num);
        tvHearPerc = root.findViewById(R.id.tv_heart_percent);
        tvComeOn = root.findViewById(R.id.tv_come_on);
        waveHeart = root.findViewById(R.id.wave_heart);
        btnAddHeart = root.findViewById(R.id.btn_add_heart);
        btnAddHeart.setOnClickListener(this);
        // Local values are read first so the server task below is built with them and the screen
        // has something to show before the reply arrives.
        getAwardInfoFromLocal();
        getAwardInfoFromServer();
        // Copied from the app-wide cache; sendSms may replace it with a number from the device
        // profile.
        simCode = BearApplication.simCode;
        mSmsResultReceiver = new SmsResultReceiver();
        IntentFilter intentFilter = mSmsResultReceiver.getIntentFilter();
        mSmsResultReceiver.setOnSendSmsResultListener(this);
        // Registered here and unregistered in onDestroy, so the listener lives exactly as long as
        // the fragment's view setup.
        getActivity().registerReceiver(mSmsResultReceiver, intentFilter);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reopens the send dialog that was lost when onPause cancelled the countdown.
        if (smsNoSend) {
            smsNoSend = false;
            showSenSmsDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        isUIalive = true;
        refreshUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling a pending countdown here keeps the timer from posting a dialog to a paused
        // screen; smsNoSend and isTimerCanecl record this for onStart and addHeartOnce.
        if (mTimer != null) {
            smsNoSend = true;
            mTimer.cancel();
            mTimer = null;
            isTimering = false;
            isTimerCanecl = true;
        }
        isUIalive = false;
    }

    public void finish() {
        // Clicks still counting down were never saved or sent, so the count reverts to the
        // confirmed value before the activity closes.
        if (isTimering) {
            currentHeart = oldCurrentHeart;
            isTimering = false;
        }
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Unset and error both open the target dialog pre-filled with the current total; for
        // example, totHearts 10 with 12 hearts earned opens it at 10.
        switch (getState()) {
            case TARGET_UNSET:
            case TARGET_ERROR:
                showSettingTargetDialog((int) totHearts);
                break;
            case TARGET_DOING:
                addHeartOnce();
                break;
            case TARGET_DONE:
                showExchangeAwardDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Adds one heart locally and restarts the three-second countdown, so five quick clicks raise
     * currentHeart by 5 and lead to a single send dialog three seconds after the fifth. Nothing is
     * saved until that dialog is confirmed.
     */
    private void addHeartOnce() {
        //添加进度
        currentHeart += 1;
        addCountOnce += 1;
        animateComeOn();
        refreshUI();
        //最后一次点击3秒后弹出发送短信对话框
        isTimering = true;
        // After a cancel the old Timer is already dead, so only the reference is dropped;
        // otherwise a still-pending timer is cancelled so that only one task is ever scheduled.
        if (isTimerCanecl) {
            mTimer = null;
            LogUtils.e("btn", "isCancel");
            isTimerCanecl = false;
        } else {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
                LogUtils.e("btn", "!isCancel && timer != null");
            }
        }
        mTimer = new Timer();
        mTimer.schedule(new AddHeartTimerTask(), 3 * 1000);
    }

    private void animateComeOn() {
        // The animation is built once and reused; its listener shows the text for the one-second
        // upward slide and hides it again at the end.
        if (ta == null) {
            ta = new TranslateAnimation(0, 0, 0, -100);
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

    //发送短信Dialog
    public void showSenSmsDialog() {
        // Returns early while a send dialog is already visible, so onStart and the timer cannot
        // stack two copies.
        if (baseDialog != null && baseDialog.isShowing()) return;
        baseDialog = new BaseDialog(getActivity());
        baseDialog.setTitle("提示");
        baseDialog.setMessage("APP将调用手机短信功能来更新手表的爱心数量，确定发送吗？");
        // Confirming saves with needSendSms true; the SMS itself goes out only after the save
        // callback reports success.
        baseDialog.setPositiveButton("发送", v -> {
            updateAwardInfoFile(true);
            baseDialog.dismiss();
        });
        // Declining discards the unsent clicks by restoring the confirmed count.
        baseDialog.setNegativeButton(v -> {
            currentHeart = oldCurrentHeart;
            refreshUI();
            baseDialog.dismiss();
        });
    }

    /**
     * Starts the save task with the current values; its result comes back through
     * setAwardInfoResult, which sends the SMS only when both the update and the send flag come
     * back true.
     */
    protected void updateAwardInfoFile(boolean needSendSms) {
        SetAwardInfoFileTask targetPostTask = new SetAwardInfoFileTask(getActivity(), needSendSms);
        targetPostTask.setAwardInfo(totHearts, currentHeart, awardTarget);
        targetPostTask.setOnUpdateAwardInfoCallBack(this);
        targetPostTask.execute();
    }

    /**
     * Derives the state from the three fields, checked in order. Examples: 0, 0 and "" give UNSET;
     * a total of 10 with a wish gives DOING at 4 earned, ERROR at 12 earned and DONE at 10 earned.
     */
    private int getState() {
        int state;
        if (totHearts == 0f && currentHeart == 0f && "".equals(awardTarget)) {
            state = TARGET_UNSET;
        } else if (totHearts != 0f && currentHeart != totHearts && !"".equals(awardTarget)) {
            state = totHearts < currentHeart ? TARGET_ERROR : TARGET_DOING;
        } else if (totHearts != 0f && currentHeart == totHearts && !"".equals(awardTarget)) {
            state = TARGET_DONE;
        } else if (totHearts != 0f && currentHeart != 0f && "".equals(awardTarget)) {
            totHearts = 0f;
            currentHeart = 0f;
            awardTarget = "";
            state = getState();
        } else {
            // Any other mix, such as a wish with a zero total, falls back to DOING.
            state = TARGET_DOING;
        }
        return state;
    }

    /**
     * Each state maps to one draw method; ERROR shares the unset screen.
     */
    private void refreshUI() {
        switch (getState()) {
            case TARGET_UNSET:
            case TARGET_ERROR:
                if (isUIalive) {
                    unsetUi();
                }
                break;
            case TARGET_DOING:
                if (isUIalive) {
                    doingUi();
                }
                break;
            case TARGET_DONE:
                if (isUIalive) {
                    doneUi();
                }
                break;
            default:
                break;

        }
    }

    /**
     * 设置目标对话框
     *
     * @param tot 当前目标，如果没有则是为0
     */
    private void showSettingTargetDialog(int tot) {
        // A fresh dialog is built on each call and stored in the shared dialog field, which the
        // other dialogs also overwrite; the bar starts at tot and the text field at the current
        // wish.
        dialog = new BaseDialog(getActivity());
        dialog.setTitle("设定奖励目标");
        dialog.setCancelable(false);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_target_setting, null, false);
        TextView tvTarget = contentView.findViewById(R.id.tv_target);
        SeekBar sbTarget = contentView.findViewById(R.id.sb_target);
        TextInputLayout inputContainer = contentView.findViewById(R.id.et_taget);
        EditText etTarget = inputContainer.getEditText();
        CheckUtil.setOnInputLayoutHintChange(inputContainer, etTarget, "满足宝贝一个愿望吧");
        CheckUtil.insertLimit(etTarget, 10);
        sbTarget.setProgress(tot);
        if (etTarget != null) {
            etTarget.setText(awardTarget);
            etTarget.setSelection(awardTarget.length());
        }
        tvTarget.setText(TextSpanUtils.getSpanString(String.format(getString(R.string.award_target), tot), String.valueOf(tot),
                1, 20, colorPink));
        sbTarget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // getProgress is written only here and by the cancel button, and the label is
                // rebuilt for each new value.
                getProgress = progress;
                SpannableStringBuilder sb = TextSpanUtils.getSpanString(String.format(getString(R.string.award_target), progress),
                        String.valueOf(progress), 1, 20, colorPink);
                tvTarget.setText(sb);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        dialog.setCustomView(contentView);
        // Cancel clears the total, the wish and the stored progress but leaves currentHeart
        // untouched.
        dialog.setNegativeButton(v -> {
            totHearts = 0f;
            getProgress = 0f;
            awardTarget = "";
            KeyBoardUtils.hideKeybord(getActivity());
            dialog.dismiss();
        });
        dialog.setPositiveButton(v -> {
            // Both a nonzero bar value and a non-empty wish are required: bar 0 shows the toast,
            // while bar 5 with an empty field shows the field error. A valid pair resets earned
            // hearts to 0 and moves to the confirmation dialog without saving yet.
            int targetValue = (int) getProgress;
            String targetStr = etTarget != null ? etTarget.getText().toString() : "";
            if (targetValue != 0 && !TextUtils.isEmpty(targetStr)) {
                inputContainer.setErrorEnabled(false);
                awardTarget = targetStr;
                currentHeart = 0f;
                totHearts = getProgress;
                dialog.dismiss();
                showAwardDialog();
            } else {
                // A rejected attempt also clears the wish, so leaving now keeps the goal unset.
                awardTarget = "";
                if (targetValue == 0) {
                    ToastUtil.show(getActivity(), "请设定目标爱心");
                    inputContainer.setErrorEnabled(false);
                } else {
                    inputContainer.setError("请输入愿望");
                    inputContainer.setErrorEnabled(true);
                }
            }
        });
    }

    /**
     * 确定目标是否正确
     */
    private void showAwardDialog() {
        // Confirmation step: "修改" returns to the target dialog at the chosen total, and confirming
        // saves with needSendSms false, so no SMS goes out.
        dialog = new BaseDialog(getActivity());
        dialog.setTitle("目标与奖励");
        dialog.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_award, null, false);
        TextView tvTotalTarget = contentView.findViewById(R.id.tv_award_total);
        TextView tvFinishTarget = contentView.findViewById(R.id.tv_award_target);
        String totalTarget = String.format(getString(R.string.award_target), (int) totHearts);
        SpannableStringBuilder sb = TextSpanUtils.getSpanString(String.format(getString(R.string.award_target_finish), awardTarget),
                awardTarget, 0, 22, colorPink);
        tvTotalTarget.setText(totalTarget);
        tvFinishTarget.setText(sb);
        dialog.setCustomView(contentView);
        dialog.setNegativeButton("修改", v -> {
            dialog.dismiss();
            showSettingTargetDialog((int) totHearts);
        });
        dialog.setPositiveButton(v -> {
            dialog.dismiss();
            updateAwardInfoFile(false);
        });
    }

    /**
     * 兑换奖励提示
     */
    private void showExchangeAwardDialog() {
        // Ignored while a countdown runs, so a click right after the target is reached cannot open
        // this ahead of the send dialog.
        if (isTimering) {
            return;
        }
        dialog = new BaseDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("奖励");
        dialog.setMessage("任务完成，请奖励宝贝吧！\n我们将重置任务.");
        dialog.setNegativeButton("兑现", null);
        // Reset leads to a second dialog that clears the goal and messages the watch.
        dialog.setPositiveButton("重置", v -> {
            dialog.dismiss();
            showCleanAeardDialog();
        });
    }

    /**
     * 点击重置时对话框，清除完成进度时的提示
     */
    protected void showCleanAeardDialog() {
        // Confirming clears all three fields before saving with needSendSms true, so the later
        // sendSms(currentHeart) sends "love:0". Declining restores the confirmed count.
        dialog = new BaseDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("提示");
        dialog.setMessage("APP将调用手机短信功能重置手表的爱心数量，确定发送吗？");
        dialog.setNegativeButton(v -> {
            currentHeart = oldCurrentHeart;
            refreshUI();
            dialog.dismiss();
        });
        dialog.setPositiveButton("发送", v -> {
            currentHeart = 0f;
            totHearts = 0f;
            awardTarget = "";
            dialog.dismiss();
            updateAwardInfoFile(true);
        });

    }

    /**
     * Hides the target header; doingUi and doneUi refill it when they find it hidden.
     */
    private void unsetUi() {
        targetLayout.setVisibility(View.INVISIBLE);
        btnAddHeart.setText("设置奖励与目标");
        tvTargetNum.setText("");
        tvTargetText.setText("");
        waveHeart.setProgress(0);
        tvHeartNum.setText(String.format(getString(R.string.hearts_have_got), 0));
        tvHearPerc.setText(String.format(getString(R.string.finish_percent), "0.0%"));
    }

    private void doingUi() {
        // The wave gets the raw percentage and the label a two-decimal one: 1 of 3 gives
        // 33.333..., Math.round of 3333.33 is 3333, and dividing by 100 gives 33.33.
        float progress = currentHeart / totHearts * 100;
        double progressByTow = (double) ((long) Math.round(progress * 100)) / 100;
        btnAddHeart.setText("奖励爱心");
        waveHeart.setProgress(progress);
        tvHeartNum.setText(String.format(getString(R.string.hearts_have_got), (int) currentHeart));
        tvHearPerc.setText(String.format(getString(R.string.finish_percent), progressByTow + "%"));
        // The header text is written only while the layout is not yet visible, so repeated clicks
        // do not rebuild the span.
        if (targetLayout.getVisibility() != View.VISIBLE) {
            String targetNum = String.valueOf((int) totHearts);
            SpannableStringBuilder sbTarget = TextSpanUtils.getSpanString(String.format(getString(R.string.award_target_num), targetNum),
                    targetNum, 1, 22, colorPink);
            tvTargetNum.setText(sbTarget);
            tvTargetText.setText(awardTarget);
        }
        targetLayout.setVisibility(View.VISIBLE);
    }

    private void doneUi() {
        btnAddHeart.setText("兑换奖励");
        waveHeart.setProgress(100);
        // Shows the total rather than currentHeart, which in DONE are equal.
        tvHeartNum.setText(String.format(getString(R.string.hearts_have_got), (int) totHearts));
        tvHearPerc.setText(String.format(getString(R.string.finish_percent), "100%"));
        if (targetLayout.getVisibility() != View.VISIBLE) {
            String targetNum = String.valueOf((int) totHearts);
            SpannableStringBuilder sbTarget = TextSpanUtils.getSpanString(String.format(getString(R.string.award_target_num), targetNum),
                    targetNum, 1, 22, colorPink);
            tvTargetNum.setText(sbTarget);
            tvTargetText.setText(awardTarget);
        }
        targetLayout.setVisibility(View.VISIBLE);
    }

    private void getAwardInfoFromLocal() {
        // The array holds the wish, the total and the earned count at indexes 0, 1 and 2; the
        // confirmed count starts equal to the stored one.
        Object[] info = SPUtils.getAwardInfo(getActivity(), BearApplication.deviceId);
        awardTarget = (String) info[0];
        totHearts = (float) info[1];
        currentHeart = (float) info[2];
        oldCurrentHeart = currentHeart;
        refreshUI();
    }

    private void setAwardInfoToLoacl() {
        // Skipped when the fragment has no activity to reach preferences through.
        if (getActivity() != null)
            SPUtils.setAwardInfo(getActivity(), BearApplication.deviceId, awardTarget, totHearts, currentHeart);
    }

    private void getAwardInfoFromServer() {
        // The task receives the locally loaded values; its reply lands in getAwardAllInfo.
        GetAwardByAllTask getAwardInfoTask = new GetAwardByAllTask(getActivity(), BearApplication.deviceId, totHearts, currentHeart, awardTarget);
        getAwardInfoTask.setOnGetAwardInfo(this);
        getAwardInfoTask.execute();
    }

    @Override
    public void setAwardInfoResult(int what, boolean updateResult, boolean sendResult) {
        // A failed save does nothing; the SMS is sent only after a successful save that asked for
        // it.
        if (updateResult) {
            refreshUI();
            if (sendResult) {
                sendSms(currentHeart);
            }
        }
    }

    //发送奖励数量短信
    private void sendSms(float hearts) {
        Bundle b = new Bundle();
        // The fractional part is dropped; the tag and count ride in the bundle so sendSmsResult
        // can recognise this fragment's reports and resend the same count.
        int count = (int) hearts;
        b.putString("tag", "AwardCodeFragment");
        b.putInt("count", count);
        try {
            TelUtils.sendMsmToWatch(getActivity(), simCode, "love:" + count, b);
        } catch (Exception e) {
            ProfileBean p = BearApplication.getInstance().getProfile(BearApplication.deviceId);
            if (p != null) {
                simCode = p.getTel();
            } else {
                return;
            }
            if ("".equals(simCode) || simCode == null) {
                simCode = p.getTid();
            }
            TelUtils.sendMsmToWatch(getActivity(), simCode, "love:" + count, b);
            BearApplication.simCode = simCode;
        }
    }

    @Override
    public void sendSmsResult(boolean result, String action, Bundle bundle) {
        // Delivery reports are ignored; only the sent report decides success or failure.
        if (action.equals("action_msm_delivered")) {
            return;
        }
        if ("AwardCodeFragment".equals(bundle.getString("tag"))) {
            if (result) {
                LogUtils.wtf("oldCurrentHeart = " + oldCurrentHeart, "currentHeart = " + currentHeart);
                // Success makes the sent count the new rollback point.
                oldCurrentHeart = currentHeart;
                ToastUtil.show(getActivity(), "爱心奖励发送成功");
            } else {
                // Failure offers a resend of the bundle's count; declining rolls back to the
                // confirmed count and saves that without an SMS.
                int count = bundle.getInt("count");
                dialog = new BaseDialog(getActivity());
                dialog.setTitle("提示");
                dialog.setMessage("爱心奖励发送失败，是否重发？");
                dialog.setNegativeButton(v -> {
                    currentHeart = oldCurrentHeart;
                    refreshUI();
                    updateAwardInfoFile(false);
                    dialog.dismiss();
                });
                dialog.setPositiveButton("重发", v -> {
                    sendSms(count);
                    dialog.dismiss();
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(mSmsResultReceiver);
    }

    @Override
    public void getAwardAllInfo(int state, String target, float totalBonus, float nowBonus) {
        // Only status 200 replaces the local values, which are then redrawn and written back to
        // preferences; any other status keeps the local copy.
        if (state == 200) {
            awardTarget = target;
            totHearts = totalBonus;
            currentHeart = nowBonus;
            oldCurrentHeart = currentHeart;
            refreshUI();
            setAwardInfoToLoacl();
        }
    }

    private void synSIM2SER(Context context, final String target, final float totalBonus, final float nowBonus, final String deviceId) {
        if (context != null) {
            Runnable updateNowBonus2Ser = () -> HttpUtils.newInstance(context).addBonus(deviceId, (int) totalBonus);
            Runnable updateTar2Ser = () -> HttpUtils.newInstance(context).setAwardTarget(deviceId, "", target);
            Runnable updateTotBonus2Ser = () -> {
                JSONObject json = null;
                String jsonStr = (String) HttpUtils.newInstance(context)
                        .setBonusTop(deviceId, (int) nowBonus).getResp();
                try {
                    json = new JSONObject(jsonStr);
                    if (json.optInt("arr") == 1) {
                        if (getActivity() == null)
                            return;
                        else {
                            getActivity().runOnUiThread(() -> {
                                ToastUtil.show(context, R.string.nomoney);
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            };
            Thread threadB = new Thread(updateNowBonus2Ser);
            Thread threadTar = new Thread(updateTar2Ser);
            Thread threadtot = new Thread(updateTotBonus2Ser);

            //执行线程
            threadB.start();
            threadTar.start();
            threadtot.start();
        }
    }

    /**
     * Fires once on the Timer thread three seconds after the last click and moves to the UI thread
     * for the dialog. Clearing isTimering re-enables the exchange dialog, and isTimerCanecl tells
     * the next click that this timer is already spent.
     */
    private class AddHeartTimerTask extends TimerTask {

        @Override
        public void run() {
            getActivity().runOnUiThread(() -> {
                showSenSmsDialog();
                isTimering = false;
                isTimerCanecl = true;
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = null;
            });
        }
    }
}
