/*
 * Shows the chat for the current device, either one-to-one or group as picked by the "type" extra,
 * and sends text, emoji, "zan", images and voice clips. Stored rows are read from the LitePal
 * database into chatList, which is handed to the adapter. onRefresh asks the network layer for
 * history, and the TCP callback onChatHistory then rereads the rows and scrolls to the end. A
 * voice clip is recorded while the button is held: the touch listener starts a one-second
 * countdown and posts RECORD_START to the main-thread handler, and release or timeout runs
 * record_stop, which posts RECORD_STOP and, when the clip is kept, RECORD_SHOW to upload it. The
 * emotion and other-action panels share one container, and currentFragment tracks which one is
 * visible.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zendatro.infs.OnChatListener;
import com.zendatro.moudles.ChatBackBean;
import com.zendatro.newbonbonbear.R;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import linktop.bw.adapters.ChatAdapter;
import linktop.bw.fragment.ChatOthersFragment;
import linktop.bw.fragment.EmotionFragment;
import linktop.bw.uis.ScrollSwipeRefreshLayout;
import linktop.bw.uis.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import utils.common.CheckUtil;
import utils.common.Config;
import utils.common.DevicePermission;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.PathUtils;
import utils.common.SDcardTools;
import utils.common.SPUtils;
import utils.common.Utils;
import utils.nets.LtRequest;
import utils.nets.OnTcpCallBackResultListener;
import utils.objects.ChatMessage;
import utils.objects.LongConnectStatus;

/**
 * Gets callbacks from the TCP layer, pull-to-refresh, the keyboard's send action, the emotion and
 * other-action panels, and the adapter's image rows.
 */
public class ChatActivity extends BaseActivity implements OnTcpCallBackResultListener,
        SwipeRefreshLayout.OnRefreshListener, TextView.OnEditorActionListener,
        EmotionFragment.OnEmotionFragmentClickListener,
        ChatOthersFragment.OnChatOtherFragmentClickListener, ChatAdapter.OnShowBigImageClickListener {

    private static final String TAG = "yyyy_" + ChatActivity.class.getSimpleName();

    @BindView(R.id.cb_isWatch)
    CheckBox cbWatch;
    @BindView(R.id.swipeRefresh_interactive)
    ScrollSwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.showRecord2User)
    View showRecord2User;
    /**
     * Recorder for the clip being captured. startAudio creates it, and stopAudion releases it and
     * sets it back to null.
     */
    private MediaRecorder mediaRecorder;

    @BindView(R.id.recycler_interactive)
    RecyclerView rvInteractive;

    private ChatAdapter mAdapter;
    private String currentDeviceId;

    @BindView(R.id.imageRecord)
    ImageView imageRecord;
    @BindView(R.id.animspeek)
    ImageView animspeek;
    /**
     * Taken from animspeek's background in recTestRunnable before the press button is made
     * visible, so it is set before any recording can start.
     */
    private AnimationDrawable animaDrawble;
    @BindView(R.id.layout_input)
    LinearLayout layoutInput;
    @BindView(R.id.edit_input)
    EditText edit_input;
    @BindView(R.id.ll_layout_send)
    View layoutSend;
    @BindView(R.id.iv_expression)
    ImageView ivExpression;
    @BindView(R.id.iv_others)
    View ivOthers;
    @BindView(R.id.send_text)
    TextView sendText;

    @BindView(R.id.btn_press)
    Button btn_press;
    @BindView(R.id.tv_words_promise)
    TextView wordsPromise;
    @BindView(R.id.layout_giveup)
    View layout_giveup;
    @BindView(R.id.layout_showVoice)
    View layout_showVoice;
    @BindView(R.id.text_up2gu)
    TextView text_up2gu;

    /**
     * Both panels are created once in initView and reused, so showOrHideFragment can compare them
     * with currentFragment by identity.
     */
    private EmotionFragment emotionFragment;
    private ChatOthersFragment chatOthersFragment;

    /**
     * Set true when the press-to-talk button replaces the text input, and false when the text
     * input comes back.
     */
    private boolean isRecordMode;
    /**
     * Probe recorder created each time record mode is asked for; canRec uses it to test whether
     * the microphone can start.
     */
    private MediaRecorder mediaRecTest;

    /**
     * True from the press that starts a recording until record_stop runs on release or timeout. It
     * stops a repeated ACTION_DOWN from starting a second recording and gates the finger-move
     * checks.
     */
    private boolean recIsStarted;
    private Timer timerDown;
    /**
     * Seconds left in the clip, counted down from 10 by timerDown. record_stop uses it to tell a
     * clip that is too short (8 or more left) from one long enough to send.
     */
    private long timeLeftInS;
    /**
     * Set when the finger slides up past the threshold; record_stop then discards the file instead
     * of uploading it.
     */
    private boolean isGiveUp;
    private float mFlagAxi;
    /**
     * Base name without extension, "audio" plus epoch seconds. The same name is used for the
     * output file and for the upload.
     */
    private String fileAudioName;
    /**
     * Message codes for mHandler; the stop and upload steps are posted in order onto the same
     * main-thread queue.
     */
    public final int RECORD_START = 1000;
    public final int RECORD_STOP = 1001;
    public final int RECORD_SHOW = 1002;

    /**
     * Request codes that tell onActivityResult which picker returned the image.
     */
    private static final int FOR_SELECT_PHOTO = 0x0037;
    public static final int REQUEST_CODE_CHOOSE_PHOTO_KITKAT_ABOVE = 0x002C;
    public static final int REQUEST_CODE_CHOOSE_PHOTO_KITKAT_LESS = 0x0021;

    private File dir;

    /**
     * Values of the "type" extra. currentType decides the database filter, the group name sent
     * with messages, and which unread flag is cleared.
     */
    public static final int TYPE_CHAT_ALONE = 0;
    public static final int TYPE_CHAT_GROUP = 1;
    private int currentType;
    /**
     * Refilled in place rather than replaced; each change is followed by notifyDataSetChanged.
     */
    private ArrayList<ChatMessage> chatList = new ArrayList<>();
    /**
     * Sent as the group for group-chat messages. One-to-one messages send an empty string, which
     * is also how stored rows are told apart.
     */
    private String groupName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_chat);

        groupName = BearApplication.getInstance().getGroupName();
        // Views must be bound before initToolBar and initView touch them.
        ButterKnife.bind(this);
        currentDeviceId = BearApplication.deviceId;
        initToolBar();
        currentType = getIntent().getIntExtra("type", TYPE_CHAT_ALONE);

        initView();
        // Registration for the EventBus subscribers below, undone in onDestroy.
        EventBus.getDefault().register(this);
        // Makes this screen the receiver of onChatHistory and onHasPushChatMessage.
        BearApplication.getInstance().listenTcpCallBack(this);

        // Starts a history fetch at once; the stored rows themselves are loaded in onResume.
        onRefresh();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        chatList.clear();
        // Reloads the stored rows each time the screen returns, so messages saved while it was
        // away appear.
        updateDataList();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Picks rows by device and by the grp column: an empty grp marks a one-to-one message, and any
     * other value marks a group message. For example, on the group screen a row with grp "" is
     * left out.
     */
    private void updateDataList() {
        chatList.clear();

        if (currentType == TYPE_CHAT_ALONE) {
            chatList.addAll(LitePal.where("dev = ? and grp = ?", BearApplication.deviceId, "").find(ChatMessage.class));
        } else {
            chatList.addAll(LitePal.where("dev = ? and grp != ?", BearApplication.deviceId, "").find(ChatMessage.class));
        }
    }

    private void initView() {
        mSwipeRefreshLayout.setViewGroup(rvInteractive);
        // The record directory must exist before MediaRecorder writes files into it.
        dir = new File(Config.getAppFilePath(Config.recordPath));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        btn_press.setOnTouchListener(onTouchListener);
        emotionFragment = EmotionFragment.newInstance();
        chatOthersFragment = ChatOthersFragment.newInstance();
        mSwipeRefreshLayout.setOnRefreshListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short list at the bottom, next to the input, with the
        // newest row last.
        manager.setStackFromEnd(true);
        manager.setOrientation(RecyclerView.VERTICAL);
        rvInteractive.setLayoutManager(manager);
        rvInteractive.setItemAnimator(new DefaultItemAnimator());
        rvInteractive.setHasFixedSize(true);

        mAdapter = new ChatAdapter(this);
        rvInteractive.setAdapter(mAdapter);
        mAdapter.setList(chatList);
        // The adapter gets the handler; besides the recording codes, it shows toasts for codes
        // -200 and -201.
        mAdapter.setHandler(mHandler);
        mAdapter.setOnShowBigImageClickListener(this);

        // Tapping or focusing the text box closes any open panel so it does not sit under the
        // keyboard.
        edit_input.setOnClickListener(view -> hideFragment(currentFragment));
        edit_input.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                hideFragment(currentFragment);
            }
        });

        edit_input.setOnEditorActionListener(this);
    }

    /**
     * Compares Y with the touch-down point. 10 px or more above it (500 to 488 gives -12) marks
     * give-up, and 12 px or more below it resumes.
     */
    private void record_Timer(float axisValue) {
        float flag = axisValue - mFlagAxi;
        // Moves between -10 and 12 px change nothing, which keeps small finger jitter from
        // flipping the state. A move from 500 to 495 (-5) leaves it as it was.
        if (flag <= -10) {
            isGiveUp = true;
            warnningGiveUp();
        } else if (flag >= 12f) {
            isGiveUp = false;
            showRecordVoice();
        }
    }

    /**
     * Hides the voice animation, shows the give-up view, and turns the hint banner red with white
     * text.
     */
    private void warnningGiveUp() {
        layout_showVoice.setVisibility(View.GONE);
        layout_giveup.setVisibility(View.VISIBLE);
        text_up2gu.setText(R.string.warnningfinishrecord);
        text_up2gu.setBackgroundColor(0xffff0000);
        text_up2gu.setTextColor(0xffffffff);
    }

    /**
     * Reverses warnningGiveUp with a transparent banner. record_stop also calls it to reset the
     * view for the next press.
     */
    private void showRecordVoice() {
        layout_showVoice.setVisibility(View.VISIBLE);
        layout_giveup.setVisibility(View.GONE);
        text_up2gu.setText(R.string.warnningmovefigure);
        text_up2gu.setBackgroundColor(Color.parseColor("#00ffffff"));
        text_up2gu.setTextColor(0xffffffff);

    }

    /**
     * Ends a recording in one of three ways: it deletes the file when the finger slid up, deletes
     * it with a toast when 8 or more of the 10 seconds remain, or posts RECORD_SHOW to upload it.
     * RECORD_STOP is posted first, so the recorder is stopped before the upload message is handled
     * on the same queue.
     */
    private void record_stop() {
        showRecord2User.setVisibility(View.GONE);
        mHandler.sendEmptyMessage(RECORD_STOP);
        if (isGiveUp) {
            try {
                new File(Config.getAppFilePath(Config.recordPath, fileAudioName)).deleteOnExit();
            } catch (Exception e) {
            }
        } else {
            // The first timer tick runs at once, so a release after 1.5 s has seen ticks at 0 and
            // 1 s (10 to 8) and is discarded. A release after 2.5 s has seen three ticks (down to
            // 7) and is sent.
            if ((timeLeftInS >= 8)) {
                runOnUiThread(() -> ToastUtil.show(getBaseContext(), R.string.giveuprecord));
                try {
                    new File(Config.getAppFilePath(Config.recordPath, fileAudioName)).deleteOnExit();
                } catch (Exception e) {
                }
            } else {
                // Uploads only when this press actually started a recording, for example not when
                // the SD card check failed on touch-down.
                if (recIsStarted) {

                    // Zero means the countdown ran out rather than the finger lifting, so the user
                    // is told the clip is being sent.
                    if (timeLeftInS == 0) {
                        ToastUtil.show(getBaseContext(), "录音时间已到,正在发送");
                    }
                    mHandler.sendEmptyMessage(RECORD_SHOW);
                }
            }
        }
        showRecordVoice();
        // Clears the touch-down Y so the next press measures from its own start.
        mFlagAxi = 0;
    }

    /**
     * Schedules a tick every second, starting immediately: the tick at 0 s takes 10 to 9 and the
     * tick at 9 s reaches 0. The tick at 10 s sees 0, cancels the timer and stops the recording,
     * which caps a clip at about ten seconds.
     */
    private void initTimer(long times) {
        timeLeftInS = times;
        timerDown = new Timer();
        timerDown.schedule(new TimerTask() {
            @Override
            public void run() {
                if (timeLeftInS <= 0) {
                    timerDown.cancel();
                    // Forces a send on timeout, even when the finger is in the give-up zone.
                    isGiveUp = false;
                    // TimerTask runs on the Timer's own thread, and record_stop touches views, so
                    // the stop is moved to the UI thread.
                    runOnUiThread(() -> {
                        record_stop();
                        recIsStarted = false;
                    });
                } else {
                    timeLeftInS--;
                }
            }
        }, 0, 1000);
    }

    /**
     * Saves the touch-down Y, which each move is measured from.
     */
    private void record_start(float axisValue) {
        mFlagAxi = axisValue;
        showRecord2User.setVisibility(View.VISIBLE);
        // The recorder itself starts when mHandler handles RECORD_START.
        mHandler.sendEmptyMessage(RECORD_START);
    }

    private void startAudio() {

        // Seconds resolution: the name changes once per second of wall-clock time.
        fileAudioName = "audio" + System.currentTimeMillis() / 1000;
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);   //从麦克风采集
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);    //保存文件格式
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The same path is rebuilt from fileAudioName by record_stop for deletion and by
            // uploadRecord for the upload.
            mediaRecorder.setOutputFile(Config.getAppFilePath(Config.recordPath, fileAudioName));
            try {
                mediaRecorder.prepare();  //准备录制
                mediaRecorder.start();  //开始录制
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            animaDrawble.start();
        } catch (Exception e) {
            ToastUtil.show(getBaseContext(), "打开麦克风失败，请确定给予录音权限");
        }
    }

    /**
     * Stop and release share one try. The field is set to null whatever happens there, so the next
     * startAudio builds a fresh recorder.
     */
    private void stopAudion() {
        if (null != mediaRecorder) {
            try {
                mediaRecorder.stop();
                mediaRecorder.release();  //释放资源
            } catch (Exception e) {
            }
            mediaRecorder = null;
        }
        try {
            animaDrawble.stop();
        } catch (Exception e) {

        }
    }

    /**
     * Panel shown in the container, or null when none is open.
     */
    private Fragment currentFragment = null;

    @OnClick({R.id.iv_expression, R.id.iv_others, R.id.send_text, R.id.imageRecord})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_expression:
                KeyBoardUtils.hideKeybord(this);
                showOrHideFragment(emotionFragment);
                break;
            case R.id.iv_others:
                showOrHideFragment(chatOthersFragment);
                break;
            case R.id.send_text:
                sendChatClick();
                break;
            case R.id.imageRecord:
                // Voice needs two checks to pass: the per-device voice permission and a device
                // support value of 2 or 3.
                if (!DevicePermission.isCanSendVoice(BearApplication.deviceId)) {
                    ToastUtil.show(getBaseContext(), "当前设备不支持语音功能");
                    return;
                }

                int connectDeviceModel = BearApplication.getInstance().getCurrentDeviceSupport();
                if (connectDeviceModel != 2 && connectDeviceModel != 3) {
                    ToastUtil.show(getBaseContext(), "当前设备不支持语音功能");
                    return;
                }

                // Enters record mode when the press button is hidden and the text box is shown;
                // otherwise goes back to text input.
                if (!btn_press.isShown() && edit_input.isShown()) {
                    showRecordView();
                } else {
                    hideRecordView();
                }
                break;
        }
    }

    /**
     * Trims the text and rejects empty input and text flagged by CheckUtil before sending. On the
     * group screen groupName goes with it.
     */
    private void sendChatClick() {

        String sendText = edit_input.getText().toString().trim();
        if (sendText.length() == 0) {
            //发送内容不能为空
            ToastUtil.show(getBaseContext(), "发送内容不能为空");
            return;
        }

        if (CheckUtil.isCharIllegal(sendText)) {
            ToastUtil.show(getBaseContext(), "输入的文字包含非法字符");
            return;
        }

        if (currentType == TYPE_CHAT_ALONE) {
            sendText("", sendText);
        } else {
            sendText(groupName, sendText);
        }
    }


    /**
     * On success the input is cleared and history is fetched again; the sent message is not added
     * to the list locally. Callbacks are moved to the UI thread before views are touched.
     */
    private void sendText(String group, String text) {
        LtRequest.getInstance().chatApp2Device(BearApplication.deviceId, group, text, new OnChatListener() {
            @Override
            public void OnError() {
                Log.e(TAG, "sendText 发送错误");
                runOnUiThread(() -> ToastUtil.show(getBaseContext(), "发送失败，请重试"));
            }

            @Override
            public void OnComplete(ArrayList<ChatBackBean> chatList) {
                runOnUiThread(() -> {
                    edit_input.setText("");
                    onRefresh();
                });
            }

            @Override
            public void OnWait() {
                Log.e(TAG, "发送中");
            }
        });
    }

    /**
     * A fresh probe recorder is made for each attempt, and the check is posted to the main-thread
     * handler.
     */
    private void showRecordView() {
        mediaRecTest = new MediaRecorder();
        mHandler.post(recTestRunnable);

    }

    /**
     * Restores the text input and send row. The keyboard is raised only when the box already holds
     * non-blank text.
     */
    private void hideRecordView() {
        if (imageRecord != null) {
            isRecordMode = false;
            imageRecord.setImageResource(R.drawable.icon_type_record_msg);
            btn_press.setVisibility(View.GONE);
            cbWatch.setVisibility(View.GONE);
            layoutInput.setVisibility(View.VISIBLE);
            layoutSend.setVisibility(View.VISIBLE);
            if (edit_input.getText().toString() != null && !"".equals(edit_input.getText().toString().trim())) {
                KeyBoardUtils.showKeybord(this);
            }
        }
    }

    /**
     * Probes the microphone. On failure a warning dialog appears; on success the screen switches
     * to the press-to-talk button and any open panel is closed.
     */
    private Runnable recTestRunnable = new Runnable() {
        @Override
        public void run() {
            showLoadIngWin();
            if (!canRec()) {
                hideLoadIngWin();
                showWarnningWin();
            } else {
                hideLoadIngWin();
                runOnUiThread(() -> {
                    isRecordMode = true;
                    animspeek.setBackgroundResource(R.drawable.anim_speek);
                    // The animation is captured here because the press button becomes visible only
                    // in this branch, so startAudio can rely on it.
                    animaDrawble = (AnimationDrawable) animspeek.getBackground();
                    imageRecord.setImageResource(R.drawable.icon_type_text_msg);
                    KeyBoardUtils.hideKeybord(ChatActivity.this);
                    layoutInput.setVisibility(View.GONE);
                    layoutSend.setVisibility(View.GONE);
                    btn_press.setVisibility(View.VISIBLE);
                    hideFragment(currentFragment);
                });
            }
        }
    };
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.btn_press) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_press.setText("松开结束");
                    btn_press.setBackgroundResource(R.drawable.bg_btn_record_press);
                    boolean ishaveSdCard = SDcardTools.isHaveSDcard();
                    if (!ishaveSdCard) {
                        ToastUtil.show(getBaseContext(), R.string.nosdcard);
                    } else {
                        // Guards against a second start while one recording is running.
                        if (!recIsStarted) {
                            recIsStarted = true;
                            record_start(event.getAxisValue(MotionEvent.AXIS_Y));
                            // Cleared after record_start so a leftover give-up state from the last
                            // press cannot discard this clip.
                            isGiveUp = false;
                            initTimer(10);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn_press.setText("按住说话");
                    btn_press.setBackgroundResource(R.drawable.bg_btn_record_nomal);
                    // Wrapped because timerDown is still null when no recording has started yet,
                    // for example when the SD card check failed.
                    try {
                        timerDown.cancel();
                    } catch (Exception e) {
                    }
                    record_stop();
                    recIsStarted = false;
                }
                // Runs for DOWN and MOVE events while recording. On DOWN the offset is 0, so
                // nothing changes; after UP, recIsStarted is false and this is skipped.
                if (recIsStarted) {
                    record_Timer(event.getAxisValue(MotionEvent.AXIS_Y));
                }
            } else {
                KeyBoardUtils.hideKeybord(ChatActivity.this);
            }
            // Consuming every event keeps the MOVE and UP events coming to this button.
            return true;
        }
    };


    /**
     * Returns false when setting up, preparing or starting the probe recorder throws. Failures to
     * stop it or delete its test file are only logged and do not change the result.
     */
    private boolean canRec() {
        boolean isCanRec = true;
        String recordPath = Config.getAppFilePath(Config.recordPath, "test");
        try {
            mediaRecTest.setAudioSource(MediaRecorder.AudioSource.MIC);   //从麦克风采集
            mediaRecTest.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);    //保存文件格式
            mediaRecTest.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecTest.setOutputFile(recordPath);
            mediaRecTest.prepare();
            mediaRecTest.start();
            try {
                mediaRecTest.stop();
            } catch (Exception e) {
                LogUtils.e("fail to stop");
            }
            try {
                new File(recordPath).deleteOnExit();
            } catch (Exception e) {
                LogUtils.e("fail to delete");
            }

        } catch (Exception e) {
            isCanRec = false;
            LogUtils.e("fail to start :" + e.toString());
        }
        return isCanRec;
    }


    /**
     * Hides any current panel, then adds the given one to the container and records it as current.
     */
    private void showFragment(Fragment fragment) {
        if (currentFragment != null) {
            hideFragment(currentFragment);
        }
        ivExpression.setImageResource(R.drawable.icon_expression_on);
        currentFragment = fragment;
        getSupportFragmentManager().
                beginTransaction()
                .add(R.id.container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss();
    }


    /**
     * Toggles the panels. Tapping the emotion icon twice shows the panel and then hides it,
     * leaving currentFragment null; tapping the other icon while emotions are open swaps the
     * panels.
     */
    private void showOrHideFragment(Fragment fragment) {
        if (currentFragment == fragment) {
            hideFragment(currentFragment);
        } else {
            if (currentFragment != null) {
                hideFragment(currentFragment);
            }
            if (fragment instanceof EmotionFragment) {
                ivExpression.setImageResource(R.drawable.icon_expression_on);
            }
            currentFragment = fragment;
            getSupportFragmentManager().
                    beginTransaction()
                    .replace(R.id.container, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .show(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Does nothing for null, so callers can pass currentFragment without checking. Hiding the
     * emotion panel also resets its icon. commitAllowingStateLoss keeps a commit after the state
     * is saved from throwing.
     */
    private void hideFragment(Fragment fragment) {
        if (fragment != null) {
            if (fragment instanceof EmotionFragment) {
                ivExpression.setImageResource(R.drawable.icon_expression_off);
            }
            getSupportFragmentManager().
                    beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .hide(fragment)
                    .commitAllowingStateLoss();
            currentFragment = null;
        }
    }

    /**
     * Posted to the UI thread so it can be called from any thread; its single button dismisses the
     * dialog.
     */
    private void showWarnningWin() {
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
            builder.setMessage(R.string.recfailreson);
            builder.setPositiveButton(R.string.allright, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            builder.show();
        });
    }

    /**
     * Builds the progress dialog for the microphone check on the UI thread.
     */
    private void showLoadIngWin() {
        runOnUiThread(() -> {
            mProgressDialog = new ProgressDialog(getBaseContext());
            mProgressDialog.setProgress(0);
            mProgressDialog.setProgress(1);
            mProgressDialog.setTitle("系统调用");
            mProgressDialog.setMessage("检测系统语音是否授权");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);

        });
    }

    /**
     * Cancels the dialog only when it exists and is showing.
     */
    private void hideLoadIngWin() {
        runOnUiThread(() -> {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        });
    }

    /**
     * Adds a not-connected suffix to the title when the application reports no connection.
     * onConnectStatus runs this again on each status event.
     */
    private void initToolBar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, view -> finish());
        if (BearApplication.getInstance().getConnectStatus()) {
            setToolbar(TOOL_CENTER,0, getString(R.string.title_chat), null);
        } else {
            setToolbar(TOOL_CENTER,0, getString(R.string.title_chat) + "(未连接)" , null);
        }
    }


    /**
     * The spinner stops on every callback. A non-empty list triggers a reread from the database
     * rather than using the list directly, then a scroll to the last row.
     */
    @Override
    public void onChatHistory(ArrayList<ChatMessage> list) {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (list != null) {
            if (list.size() > 0) {
                updateDataList();
                rvInteractive.scrollToPosition(chatList.size() - 1);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onHasPushChatMessage(boolean isHas) {
        // A push for the other chat keeps its unread flag and is read in for the chat tab, since
        // this screen holds the listener.
        if (isHas != (currentType == TYPE_CHAT_GROUP)) {
            // On the one-to-one screen with isHas true, the group unread flag is set and group
            // history is fetched with index argument 0, then onRefresh reloads this chat. When
            // isHas matches the screen's type, only onRefresh runs.
            SPUtils.put(this, BearApplication.deviceId, isHas ? "key_has_unread_chat_group_msg" : "key_has_unread_chat_alone_msg", true);
            LtRequest.getInstance().getHistoryMsgList(isHas ? groupName : "", isHas
                    ? Utils.getChatGroupIndex(this, BearApplication.deviceId, 0)
                    : Utils.getChatDevIndex(this, BearApplication.deviceId, 0));
        }
        onRefresh();
    }

    /**
     * Shows the spinner and asks for history from an index that Utils derives from the current
     * time. The result arrives later in onChatHistory, which stops the spinner.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        if (currentType == TYPE_CHAT_ALONE) {
            int chatAloneDevIndex = Utils.getChatDevIndex(this, BearApplication.deviceId, System.currentTimeMillis());
            LtRequest.getInstance().getHistoryMsgList("", chatAloneDevIndex);
        } else {
            int chatAloneGroupIndex = Utils.getChatGroupIndex(this, BearApplication.deviceId, System.currentTimeMillis());
            LtRequest.getInstance().getHistoryMsgList(groupName, chatAloneGroupIndex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyBoardUtils.hideKeybord(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the adapter release its recording and playback resources before the screen goes.
        if (mAdapter != null) mAdapter.releaseRecord(true, true);
        // Leaving the screen marks this chat type as read.
        if (currentType == TYPE_CHAT_ALONE) {
            SPUtils.put(this, BearApplication.deviceId, "key_has_unread_chat_alone_msg", false);
        } else {
            SPUtils.put(this, BearApplication.deviceId, "key_has_unread_chat_group_msg", false);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tied to the main looper, so recording, stopping and uploads run on the UI thread in the
     * order posted. RECORD_SHOW reads fileAudioName when it is handled.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORD_START:
                    startAudio();
                    break;
                case RECORD_STOP:
                    stopAudion();
                    break;
                case RECORD_SHOW:
                    if (currentType == TYPE_CHAT_ALONE) {
                        uploadRecord("", fileAudioName);
                    } else {
                        uploadRecord(groupName, fileAudioName);
                    }
                    break;
                case -201:
                    ToastUtil.show(ChatActivity.this.getBaseContext(), "清空失败,请重试");
                    break;
                case -200:
                    ToastUtil.show(ChatActivity.this.getBaseContext(), "清空成功");
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioDownloadEnd(ChatMessage info) {
        if (mAdapter != null) {
            // Rows are read again, so that a later save of a row keeps the download's state.
            updateDataList();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the toolbar title when the connection status changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectStatus(LongConnectStatus isConnected) {
        initToolBar();
    }

    /**
     * Adds a placeholder row marked as downloading, so the clip appears before the upload
     * finishes. The timestamp is epoch seconds, and the file name matches the recorded file.
     */
    private void uploadRecord(String groupName, String fileAudioName) {
        ChatMessage info = new ChatMessage();
        info.setCat(1);
        info.setMime("audio/amr");
        info.setDev(BearApplication.deviceId);
        info.setSnd(SPUtils.getAccountString(mContext, "_userI"));
        info.setGrp(groupName);
        info.setTs(Integer.parseInt(System.currentTimeMillis() / 1000 + ""));
        info.setDownloading(true);
        info.setFn(fileAudioName);
        chatList.add(info);
        mAdapter.notifyDataSetChanged();
        uploadFile(info, groupName,
                Config.getAppFilePath(Config.recordPath, fileAudioName));
    }

    private void uploadFile(ChatMessage info, String groupName, String uploadPath) {
        // On success the message object returned by the callback is removed and history is fetched
        // again, so the server's copy replaces it. On failure the row stays and a toast is shown.
        LtRequest.getInstance().uploadFile(info, groupName, uploadPath, (isSuc, uploadFailedMsg) -> runOnUiThread(() -> {
            Log.e(TAG, "uploadRecord isSuc=" + isSuc);
            if (isSuc) {
                chatList.remove(uploadFailedMsg);
                mAdapter.notifyDataSetChanged();
                onRefresh();
            } else {
                Log.e(TAG, "uploadRecord " + "发送错误");
                ToastUtil.show(getBaseContext(), "发送失败，请重试");
            }
        }));
    }

    /**
     * Same flow as uploadRecord for an image; the row's file name comes from getFileName.
     */
    private void uploadImage(String groupName, String imagePath) {
        ChatMessage info = new ChatMessage();
        info.setCat(1);
        info.setMime("image");
        info.setDev(BearApplication.deviceId);
        info.setSnd(SPUtils.getAccountString(mContext, "_userI"));
        info.setGrp(groupName);
        info.setTs(Integer.parseInt(System.currentTimeMillis() / 1000 + ""));
        info.setDownloading(true);
        info.setFn(getFileName(imagePath));
        chatList.add(info);
        mAdapter.notifyDataSetChanged();
        uploadFile(info, groupName,
                imagePath);
    }

    /**
     * Returns the text between the last slash and the last dot: "/x/y/photo.jpg" gives start 4 and
     * end 10, so "photo". It returns null when the path has no slash or no dot.
     */
    public String getFileName(String pathandname) {
        int start = pathandname.lastIndexOf("/");
        int end = pathandname.lastIndexOf(".");
        if (start != -1 && end != -1) {
            return pathandname.substring(start + 1, end);
        } else {
            return null;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendChatClick();
            return true;
        }
        return false;
    }


    @Override
    public void onChatOtherFragmentItemClick(int position) {
        switch (position) {
            case 0:
                if (currentType == TYPE_CHAT_ALONE) {
                    sendZan(BearApplication.deviceId, "");
                } else {
                    sendZan(BearApplication.deviceId, groupName);
                }
                break;
            case 1:
                chooseImage();
                break;
        }
    }

    /**
     * Tries the gallery pick first. If starting it throws, it falls back to GET_CONTENT below API
     * 19 or OPEN_DOCUMENT otherwise, each with its own request code.
     */
    private void chooseImage() {
        try {
            selectPhoto();
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setType("image/*");
            if (Build.VERSION.SDK_INT < 19) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_PHOTO_KITKAT_LESS);
            } else {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_PHOTO_KITKAT_ABOVE);
            }
        }
    }

    private void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, FOR_SELECT_PHOTO);
    }

    private void sendZan(String groupName, String text) {
        LtRequest.getInstance().chatZan(groupName, text, new OnChatListener() {
            @Override
            public void OnError() {
                Log.e(TAG, "sendText 发送错误");
                runOnUiThread(() -> ToastUtil.show(getBaseContext(), "发送失败，请重试"));
            }

            @Override
            public void OnComplete(ArrayList<ChatBackBean> chatList) {
                runOnUiThread(() -> {
                    onRefresh();
                });
            }

            @Override
            public void OnWait() {
                Log.e(TAG, "发送中");
            }
        });
    }

    @Override
    public void onEmotionFragmentItemClick(Integer id, String emotionName) {
        if (currentType == TYPE_CHAT_ALONE) {
            sendText("", BearApplication.EMOJI_LT + emotionName);
        } else {
            sendText(groupName, BearApplication.EMOJI_LT + emotionName);
        }
    }

    @Override
    public void onShowBigImage(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        String imagePath = Config.getAppFilePath(Config.imagePath, fileName);
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            Intent intent = new Intent(this, ShowBigImageActivity.class);
            intent.putExtra("image", imagePath);
            startActivity(intent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            String photoPath = "";
            if (requestCode == REQUEST_CODE_CHOOSE_PHOTO_KITKAT_LESS) {
                photoPath = PathUtils.getPath(this, intent.getData());
            } else if (requestCode == REQUEST_CODE_CHOOSE_PHOTO_KITKAT_ABOVE) {
                photoPath = PathUtils.getPath(this, intent.getData());
            } else if (requestCode == FOR_SELECT_PHOTO) {
                photoPath = PathUtils.getPath(this, intent.getData());
            }
            if (!TextUtils.isEmpty(photoPath)) {
                File file = CompressHelper.getDefault(this).compressToFile(new File(photoPath));

                if (currentType == TYPE_CHAT_ALONE) {
                    uploadImage("", file.getAbsolutePath());
                } else {
                    uploadImage(groupName, file.getAbsolutePath());
                }
            }
        }
    }
}
