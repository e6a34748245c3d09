/*
 * Runs a chat-style timeline for the currently selected device: it shows TimeLineBean messages
 * sorted by timestamp in a RecyclerView, sends typed text either through a server task or the
 * phone's SMS, and records hold-to-talk voice clips that are then uploaded. Database tasks, server
 * tasks, the adapter and the clean call report back by posting numeric codes to mHandler, and its
 * cases update beanList and the adapter. beanList is the single list these tasks and the adapter
 * share by reference. onResume notices a device switch and reloads that device's history. A
 * recording flows from touch-down (timer, RECORD_START, startAudio) through release or timeout
 * (record_stop, RECORD_STOP, RECORD_SHOW) to showRecordList, the upload and getUploadResult.
 */
package linktop.bw.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendatro.newbonbonbear.R;
import com.zendatro.requestParam.FileEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.SMSLoginActivity;
import linktop.bw.activity.SubSquarePageActivity;
import linktop.bw.adapters.InteractiveAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ScrollSwipeRefreshLayout;
import linktop.bw.uis.ToastUtil;

import utils.cmd.IsCMDLondConn;
import utils.common.CheckUtil;
import utils.common.Config;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.NotifyUtils;
import utils.common.PidJudgeUtils;
import utils.common.SDcardTools;
import utils.common.SPUtils;
import utils.common.TelUtils;
import utils.db.TimeLineDBManager;
import utils.db.TimeLineDbTask;
import utils.nets.SendMsgTask;
import utils.nets.TimeLineServerTaskNew;
import utils.nets.UpLoadFileTask;
import utils.objects.ProfileBean;
import utils.objects.TimeLineBean;

/**
 * 互动界面
 */
public class InteractiveFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, UpLoadFileTask.OnUploadFileListner,
        IsCMDLondConn.onTcpState {
    /**
     * Read in onResume: when true, the list is reloaded from the database even if the device has
     * not changed. refrshDataFromDB sets it back to false.
     */
    public static boolean needReFresh;
    /**
     * Set in onAttach. Several handler paths and public methods return early while it is still
     * null.
     */
    private MainActivity activity;
    private ScrollSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rvInteractive;
    private EmotionFragment expFragment;
    private ImageView ivExpression;
    private ImageView imageRecord;
    private LinearLayout layoutInput;
    private View layoutSend;
    private TextView sendText;
    private TextView wordsPromise;
    private CheckBox cbWatch;
    private LinearLayout llNoPushPrompt;
    private EditText edit_input;
    /**
     * The maximum number of characters the text watcher allows. onResume sets it to 18 or 32
     * depending on the device, and it is also shown in the input hint.
     */
    private int textLimit = 18;
    /**
     * Tracks whether the emotion panel is visible. The expression button toggles it, and
     * hideEmotionView clears it.
     */
    private boolean showExPress;
    /**
     * A single-thread executor created in onCreateView. It runs the microphone probe so that the
     * probe does not run on the main thread.
     */
    private ExecutorService pool;

    private Button btn_press;
    private View showRecord2User;
    private View layout_showVoice;
    private View layout_giveup;

    private TextView text_up2gu;
    private AnimationDrawable animaDrawble;
    private ImageView animspeek;

    /**
     * Sent to mHandler and matched there by the literal cases 1000, 1001 and 1002. Changing a
     * value here means changing its case too.
     */
    public final int RECORD_START = 1000;
    public final int RECORD_STOP = 1001;
    public final int RECORD_SHOW = 1002;

    /**
     * Matched by the literal cases -1000 and -1001 in mHandler. They unlock and lock the host's
     * view pager swipe while a recording is held.
     */
    public final int canScrollViewPager = -1000;
    public final int cannotScrollViewPager = -1001;

    /**
     * True from the touch-down that starts a recording until that recording is stopped. It
     * prevents a second start and gates both record_Timer and the upload in record_stop.
     */
    private boolean recIsStarted;
    /**
     * Set by the finger's vertical drag in record_Timer and read by record_stop. When true, the
     * finished recording is discarded instead of sent.
     */
    private static boolean isGiveUp;
    /**
     * The one list of rows, kept in ascending timestamp order by MyComparator. The adapter,
     * TimeLineDbTask and TimeLineServerTaskNew receive this same instance, so it is cleared in
     * place rather than replaced.
     */
    private ArrayList<TimeLineBean> beanList = new ArrayList<>();

    private boolean needReadDb;
    /**
     * Set by refresh(). Handler code 10 then keeps the spinner visible two more seconds before
     * clearing both.
     */
    private boolean isRefreshServer;

    private String accountString;
    /**
     * Starts empty and is reset to empty in onDestroy. Because of that, the next onResume sees any
     * device id as a change and reloads from the database.
     */
    private String currentDeviceId = "";

    private InteractiveAdapter mAdapter;
    private TimeLineDbTask mLineDbTask;
    private TimeLineServerTaskNew mTimeLineTask;

    public static final String SMS_TAG = "InteractiveFragment";
    /**
     * The touch-down y position, used as the baseline that record_Timer measures drag distance
     * from. record_stop resets it to 0.
     */
    private float mFlagAxi = 0;
    private Timer timerDown;
    /**
     * Seconds left in the recording countdown. It starts at 10 and is decremented by the timer
     * thread.
     */
    private long timeLeftInS;

    /**
     * The list size the view last scrolled for. Cases 11 and 44 compare it with the new size so
     * the list only jumps to the bottom when the row count changes.
     */
    private int currentListSize = 0;
    private File dir;
    /**
     * Set by startAudio to "audio" plus the current epoch second. record_stop and showRecordList
     * read it to find the file that was just recorded.
     */
    private String fileAudioName;
    private MediaRecorder mediaRecorder;

    private ProgressDialog mProgressDialog;// 检测用户是否授权的弹窗
    /**
     * Chooses whether touch-down reads its position with getAxisValue(1), which is
     * MotionEvent.AXIS_Y, or with getY().
     */
    private boolean canUseNewApi;
    /**
     * Created again by every showRecordView call and used only by the single probe in canRec.
     */
    private MediaRecorder mediaRecTest;
    /**
     * The voice row that the next upload result is written into. It is set by showRecordList, by
     * resend case -11, and again by each upload callback before getUploadResult runs.
     */
    private TimeLineBean recordBean;
    private boolean isRecordMode;
    /**
     * The default Handler constructor binds to the looper of the thread that builds the fragment.
     * Every case below therefore runs on that thread, in the order the messages were posted.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages that arrive before onAttach, or after the activity is gone, are dropped.
            if (activity == null) {
                return;
            }
            // The adapter is created lazily here so that any case can use it, even when a message
            // arrives before onCreateView has run.
            if (mAdapter == null) {
                mAdapter = new InteractiveAdapter(activity);
            }
            // Captured before the switch. Case -200 relies on it holding the size from before the
            // clear, so it knows how many rows were removed.
            int len = beanList.size();
            switch (msg.what) {
                case -88888:// 余额不足
                    mAdapter.notifyItemChangeState(msg.arg1);
                    ToastUtil.show(activity, R.string.nomoney);
                    break;
                case 10:// 下拉刷新
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        // A pull started by refresh() keeps the spinner visible for two more
                        // seconds, and only then clears the flag.
                        if (isRefreshServer) {
                            mHandler.postDelayed(() -> {
                                mSwipeRefreshLayout.setRefreshing(false);
                                isRefreshServer = false;
                            }, 2000);
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);// 停止刷新
                        }
                    }
                    break;
                case -10:
                    boolean isMainActivity = getActivity() instanceof MainActivity;
                    break;
                case 11:// list 里面的数据有改变
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);// 停止刷新
                    }
                    // 按照时间排序
                    Collections.sort(beanList, new MyComparator());
                    mAdapter.setList(beanList);

                    len = beanList.size();
                    if (len > 0) {
                        // Only the newest row is checked. An empty or null sender raises a
                        // notification; the equals call runs first, so a null sender does not
                        // throw.
                        String namerBy = beanList.get(len - 1).getBy();
                        if ("".equals(namerBy) || namerBy == null) {
                            NotifyUtils.notify(activity);// 显示通知信息
                        }
                    }
                    // For example, a reload that returns the same 20 rows leaves the scroll
                    // position alone, while a 21st row scrolls to index 20.
                    if (currentListSize != len) {
                        rvInteractive.scrollToPosition(len - 1);
                        currentListSize = len;
                    }
                    break;
                case -201:// 清空列表失败
                    ToastUtil.show(activity, "清空失败,请重试");
                    break;
                case -200:// 清除成功
                    beanList.clear();
                    // len is the size from before the clear, so the range covers every row that
                    // was removed.
                    mAdapter.notifyItemRangeRemoved(0, len);
                    ToastUtil.show(activity, "清空成功");
                    break;
                case 900:// 语音状态改变
                case 901:
                    mAdapter.notifyItemChangeState(msg.arg1);
                    break;
                case 43:// 没有更多历史记录
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);// 停止刷新
                    }
                    ToastUtil.show(getActivity(), "已经没有历史记录了");
                    break;
                case 70:// 批量下载为空
                    LogUtils.e("DownLoadMultiFilesRunnable", "批量下载为空");
                    break;
                case 71:// 批量下载
                    // Walks every voice-type row. A stored length of "0" is replaced by measuring
                    // the local file and saved back, and any leftover progress flag is cleared.
                    // After that, the whole list is handed to the adapter.
                    for (int x = 0; x < len; x++) {
                        TimeLineBean bean = beanList.get(x);
                        String cmd_temp = bean.getCmd();
                        if ("hello_record".equals(cmd_temp) || "sos_record".equals(cmd_temp) || "voice".equals(cmd_temp) || "record".equals(cmd_temp)) {
                            String recordPath = Config.getAppFilePath(Config.recordPath, bean.getFn());
                            String duration = bean.getLen();
                            // For example, a 3.4 s file measures as "4" through getRecordLen, and
                            // that value is written to both the bean and the database.
                            if ("0".equals(duration)) {
                                duration = getRecordLen(activity, recordPath);
                                bean.setLen(duration);
                                TimeLineDBManager manager = TimeLineDBManager.getInstance(getActivity());
                                manager.updateUploadRcordMessage(currentDeviceId, bean);
                            }
                            if (bean.isNeedProgress()) {
                                bean.setNeedProgress(false);
                            }
                        }
                    }
                    mAdapter.setList(beanList);
                    break;
                case 44:// get record success
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);// 停止刷新
                    }
                    Collections.sort(beanList, new MyComparator());
                    mAdapter.setcurrentPosition(msg.arg1);
                    mAdapter.setList(beanList);
                    // The sender must put a Boolean in obj; unboxing anything else throws here.
                    boolean isPush = (boolean) msg.obj;
                    int length = beanList.size();
                    // The view scrolls only for a push that changed the row count. currentListSize
                    // is still updated in every case.
                    if (isPush && currentListSize != length) {
                        rvInteractive.scrollToPosition(length - 1);
                    }
                    currentListSize = length;
                    break;
                // Resends the text row at arg1. When no profile exists, profCmd stays 1 and the
                // server path is used. Both isAnHuiTel devices and profiles whose cmd is 0 go
                // through SMS, with a progress marker shown first.
                case -12:
                    int position = msg.arg1;
                    TimeLineBean item = beanList.get(position);
                    ProfileBean profile = BearApplication.getInstance().getProfile(currentDeviceId);
                    int profCmd = 1;
                    if (profile != null) {
                        profCmd = profile.getCmd();
                    }
                    if (PidJudgeUtils.isAnHuiTel(currentDeviceId) || profCmd == 0) {
                        item.setNeedProgress(true);// 显示正在发送
                        mAdapter.notifyItemChanged(position);
                        sendMessageBySms(item.getText(), true, position);
                    } else {
                        SendMsgTask task = new SendMsgTask(getActivity(), mHandler);
                        task.setMessageBean(item, position);
                        task.execute(new String[]{});
                    }
                    break;
                case -11:// 重发录音信息
                    // recordBean is pointed at the tapped row first, so the upload result lands on
                    // that row and not on the most recent recording.
                    recordBean = beanList.get(msg.arg1);
                    sendRecordToWatch(recordBean.getFn());
                    break;
                case 1000:
                    startAudio();
                    break;
                case 1001:
                    stopAudion();
                    break;
                case 1002:
                    showRecordList();
                    break;
                case -1000:
                    // Gives the view pager and the left drawer their swipe back once the record
                    // button is released.
                    activity.mTabs_viewPager.setCanScroll(true);
                    activity.base.setLeftCanTouch();
                    break;
                case -1001:
                    activity.mTabs_viewPager.setCanScroll(false);
                    activity.base.setLeftCannotTouch();
                    break;
            }
        }
    };

    /**
     * Merges a voice record delivered in an Intent into the list. isData chooses between reading
     * the "data" bean and "pid" as direct extras or through getExtras(). The method returns
     * without doing anything when the bean is missing, or when there is neither an adapter nor an
     * activity.
     */
    public void addRecordToList_tlb(Intent data, boolean isData) {
        if (mAdapter == null) {
            if (activity == null) {
                return;
            }
            mAdapter = new InteractiveAdapter(activity);
        }
        TimeLineBean receiveBean;
        String pid;
        if (isData) {
            receiveBean = (TimeLineBean) data.getSerializableExtra("data");
            pid = data.getStringExtra("pid");
        } else {
            Bundle bundle = data.getExtras();
            receiveBean = (TimeLineBean) bundle.getSerializable("data");
            pid = bundle.getString("pid");
        }
        if (receiveBean == null) {
            return;
        }
        // Searches newest first for a row with the same token. A match is updated in place and
        // saved under pid. Only after index 0 is checked with no match is a new row appended. An
        // empty list runs one pass with no row, which appends the record.
        for (int i = Math.max(beanList.size() - 1, 0); i >= 0; i--) {
            TimeLineBean bean = beanList.isEmpty() ? null : beanList.get(i);
            String fk_id = bean == null ? null : bean.getToken();
            if (fk_id != null && fk_id.equals(receiveBean.getToken())) {
                // A matched row takes the incoming file name, ref, sender and cmd. Its length is
                // fixed at "10", its progress flag is cleared, and it is saved under the pid that
                // came with the intent.
                bean.setFn(receiveBean.getFn());
                bean.setRef(receiveBean.getRef());
                bean.setLen("10");
                bean.setBy(receiveBean.getBy() + "");
                bean.setCmd(receiveBean.getCmd());
                bean.setNeedProgress(false);
                TimeLineDBManager manager = TimeLineDBManager.getInstance(activity);
                manager.updateDownloadRcordMessage(pid, bean);
                mAdapter.notifyItemChanged(i);
                return;
            }
            if (i == 0) {
                // The playing position is read before the insert and sort and restored afterwards,
                // just before setList.
                int playHolder = mAdapter.getcurrentPlayingPos();
                TimeLineBean bean_ = new TimeLineBean();
                bean_.setFn(receiveBean.getFn());
                bean_.setBy(receiveBean.getBy() + "");
                bean_.setCmd(receiveBean.getCmd());
                bean_.setLen(receiveBean.getLen());
                bean_.setToken(receiveBean.getToken());
                bean_.setSendFailer(false);
                bean_.setNeedProgress(false);
                // The display text comes from the cmd through TimeLineServerTaskNew.getTextMsg,
                // not from the incoming bean.
                bean_.setText(TimeLineServerTaskNew.getTextMsg(receiveBean.getCmd()));
                bean_.setTs(Long.valueOf(receiveBean.getTs()));
                beanList.add(bean_);
                currentListSize++;
                Collections.sort(beanList, new MyComparator());
                mAdapter.setcurrentPlayingPos(playHolder);
                mAdapter.setList(beanList);
                // Scrolls to the last row using the counter that was just incremented.
                rvInteractive.scrollToPosition(currentListSize - 1);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException when the fragment is attached.
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new executor is created each time the view is built.
        pool = Executors.newSingleThreadExecutor();
        View view = inflater.inflate(R.layout.fragment_interactive, container, false);
        canUseNewApi = Build.VERSION.SDK_INT >= 11;
        llNoPushPrompt = view.findViewById(R.id.ll_no_push_prompt);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefresh_interactive);
        rvInteractive = view.findViewById(R.id.recycler_interactive);
        mSwipeRefreshLayout.setViewGroup(rvInteractive);
        initViewOfRecor(view);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        // Stacking from the end keeps a short list pinned to the bottom, next to the input bar.
        mLayoutManager.setStackFromEnd(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvInteractive.setLayoutManager(mLayoutManager);
        rvInteractive.setItemAnimator(new DefaultItemAnimator());
        rvInteractive.setHasFixedSize(true);
        mAdapter = new InteractiveAdapter(activity);
        // The adapter gets mHandler so that it can post codes such as resend requests back to this
        // fragment.
        mAdapter.setHandler(mHandler);
        rvInteractive.setAdapter(mAdapter);
        checkShowNoPushNotify(view);
        return view;
    }

    private void checkShowNoPushNotify(View view) {
        // The prompt flag is stored per account under "<account>_no_push". It defaults to true, so
        // the prompt stays visible until the tv_no_prompt dialog is confirmed.
        accountString = SPUtils.getAccountString(activity, "_userI");
        boolean showNoPushNotify = (boolean) SPUtils.get(activity, accountString + "_no_push", true);
        llNoPushPrompt.setOnClickListener(this);
        view.findViewById(R.id.tv_no_prompt).setOnClickListener(this);
        if (showNoPushNotify) {
            llNoPushPrompt.setVisibility(View.VISIBLE);
        } else {
            llNoPushPrompt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no selected device, the login screen is opened, the application's open activities
        // are finished, and the rest of the resume is skipped.
        if (BearApplication.deviceId == null) {
            startActivity(new Intent(activity, SMSLoginActivity.class));
            BearApplication.getInstance().finishActivities();
            return;
        }
        String pid = BearApplication.deviceId;
        // --------------------------部分型号设备不能支持文字与语音输入--------------------
        int deviceSupport = BearApplication.getInstance().getDeviceSupport(pid);
        // Support values 0 and 1 both force the view back to text mode if voice mode was on.
        if (deviceSupport == 0) {// 不支持
            if (isRecordMode) {
                hideRecordView();
            }
        } else if (deviceSupport == 1) {// GSM
            if (isRecordMode) {
                hideRecordView();
            }
        }
        // ------------------------切换用户清空相关信息-----------------------------------------------------------
        if (currentDeviceId.equals(pid)) {// 设备id没有改变
            needReadDb = false;
        } else {
            needReadDb = true;
            this.currentDeviceId = pid;
            isAnhuiDevice = PidJudgeUtils.isAnHuiTel(currentDeviceId);
            if (edit_input != null) {
                Editable edit = edit_input.getText();
                if (edit != null) {
                    edit.clear();
                }
            }
            // isAnHuiTel and isPT33 devices always get the 18-character limit without voice. Other
            // devices get 32 characters only when support is 2 or 3; otherwise they get 18 with
            // voice hidden.
            if (isAnhuiDevice || PidJudgeUtils.isPT33(currentDeviceId)) {// 安徽的定位代码
                hideRecordView();
                textLimit = 18;
            } else {
                //  根据设备支持类型，不能输入文字，不能语音的
                int currentDeviceSupport = BearApplication.getInstance().getDeviceSupport(currentDeviceId);
                if (currentDeviceSupport == 3 || currentDeviceSupport == 2) {
                    textLimit = 32;
                } else {
                    hideRecordView();
                    textLimit = 18;
                }
            }
            if (edit_input != null) {
                if (mTextWatcher != null) {
                    edit_input.addTextChangedListener(mTextWatcher);
                }
                // The hint shows the chosen limit, for example 18 or 32, inserted into the
                // editext_hint format.
                edit_input.setHint(String.format(activity.getString(R.string.editext_hint), textLimit + ""));
            }
        }
        // ------------------------------检车输入状态和设备支持等--------------------------
        ProfileBean profile = BearApplication.getInstance().getProfile(currentDeviceId);
        // Recomputed on every resume and defaulting to 1 when there is no profile. sendTextMsg
        // reads it to decide whether a failed connection falls back to SMS.
        profCmd = 1;
        if (profile != null) {
            profCmd = profile.getCmd();
        }
        // A full reload happens only on a device switch or an external needReFresh. Otherwise the
        // adapter only rechecks the sex setting.
        if (needReadDb || needReFresh) {
            refrshDataFromDB();
        } else {
            mAdapter.checkSex();
        }
    }

    public void refrshDataFromDB() {
        // The flag is cleared first, so even a call that returns because a read is in progress
        // consumes the refresh request.
        needReFresh = false;
        if (mLineDbTask != null && mLineDbTask.isReading()) {
            return;
        }
        // Playback is stopped before the rows are dropped, so the adapter is not left playing an
        // item that is no longer listed.
        if (mAdapter != null && mAdapter.isPlaying()) {
            mAdapter.releaseRecord(true, false);//停止播放
        }
        currentListSize = 0;
        // The list is cleared in place because the adapter and the new task both hold this same
        // instance.
        beanList.clear();
        if (mAdapter == null) {
            return;
        }
        mAdapter.setDeviceId(currentDeviceId);
        mAdapter.checkSex();
        mAdapter.setList(beanList);
        mLineDbTask = new TimeLineDbTask(activity, mHandler);
        // true is passed here, while onRefresh passes false for a pull. The task fills beanList
        // and reports through mHandler.
        mLineDbTask.setList(beanList, true);
        mLineDbTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden only while the input field is on screen.
        if (edit_input.isShown()) {
            KeyBoardUtils.hideKeybord(activity);
        }
        // Voice playback is stopped whenever the fragment leaves the foreground.
        if (mAdapter.isPlaying()) {
            mAdapter.releaseRecord(true, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forces the next onResume to treat the device as new and reload its history.
        currentDeviceId = "";
    }

    //--------------------------------------语音和文字录制-------------------------------------------------------------

    private void initViewOfRecor(View view) {
        // Makes sure the recordings folder exists before any recorder writes into it.
        dir = new File(Config.getAppFilePath(Config.recordPath));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        layoutInput = view.findViewById(R.id.layout_input);
        edit_input = view.findViewById(R.id.edit_input);
        imageRecord = view.findViewById(R.id.imageRecord);
        ivExpression = view.findViewById(R.id.iv_expression);
        cbWatch = view.findViewById(R.id.cb_isWatch);
        layoutSend = view.findViewById(R.id.ll_layout_send);
        sendText = view.findViewById(R.id.send_text);
        wordsPromise = view.findViewById(R.id.tv_words_promise);
        btn_press = view.findViewById(R.id.btn_press);
        btn_press.setOnTouchListener(onTouchListener);// 录制语音数据
        showRecord2User = view.findViewById(R.id.showRecord2User);
        layout_showVoice = view.findViewById(R.id.layout_showVoice);
        layout_giveup = view.findViewById(R.id.layout_giveup);
        text_up2gu = view.findViewById(R.id.text_up2gu);
        animspeek = view.findViewById(R.id.animspeek);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The emotion panel is a child fragment declared in the layout. It gets a back-reference
        // to this fragment for insertEmotion and starts out hidden; commitAllowingStateLoss lets
        // the commit go through even after state has been saved.
        expFragment = (EmotionFragment) fm.findFragmentById(R.id.fragment_expression);
        expFragment.setFragment(this);
        ft.hide(expFragment);
        ft.commitAllowingStateLoss();
        // ----------------------------设置一部分监听-----------------------------------------
        sendText.setOnClickListener(this);
        ivExpression.setOnClickListener(this);
        imageRecord.setOnClickListener(this);
        cbWatch.setOnClickListener(this);
        edit_input.addTextChangedListener(mTextWatcher);
    }

    /**
     * Set on each device switch in onResume. sendTextMsg uses it to route to SMS when the
     * connection check fails.
     */
    private boolean isAnhuiDevice;

    /**
     * Switches back to text mode: the record button and watch checkbox are hidden, the input and
     * send bar are shown, and the keyboard opens only when a draft is present. It does nothing
     * before the views exist.
     */
    private void hideRecordView() {
        if (imageRecord != null) {
            isRecordMode = false;
            imageRecord.setImageResource(R.drawable.icon_type_record_msg);
            btn_press.setVisibility(View.GONE);
            cbWatch.setVisibility(View.GONE);
            layoutInput.setVisibility(View.VISIBLE);
            layoutSend.setVisibility(View.VISIBLE);
            String string = edit_input.getText().toString();
            boolean isEmpty = string == null || "".equals(string.trim());
            if (!isEmpty) {
                KeyBoardUtils.showKeybord(activity);
            }
        }
    }

    private boolean canRec() {
        // Probes the microphone by configuring mediaRecTest, preparing it and starting a short AMR
        // recording into a "test" file. Any exception while setting up or starting yields false,
        // which means recording is not available.
        String path = Config.getAppFilePath(Config.recordPath, "test");
        boolean hasRecPremission;
        try {
            hasRecPremission = true;
            mediaRecTest.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecTest.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecTest.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecTest.setOutputFile(path);
            mediaRecTest.prepare();
            mediaRecTest.start();
            // A failure to stop is only logged, and the probe still counts as a success because
            // start already worked.
            try {
                mediaRecTest.stop();
            } catch (Exception e1) {
                LogUtils.e("fail to stop");
            }
            try {
                new File(path).deleteOnExit();
            } catch (Exception e) {
                LogUtils.e("fail to delete");
            }
        } catch (Exception e) {
            hasRecPremission = false;
            LogUtils.e("fail to start :" + e.toString());
        }
        return hasRecPremission;
    }

    /**
     * Runs on the pool thread, so every view change goes through runOnUiThread. A failed probe
     * shows the permission explanation. A successful one enters voice mode and binds the speaking
     * animation that startAudio and stopAudion use.
     */
    private Runnable recTestRunnable = new Runnable() {
        @Override
        public void run() {
            showLoadIngWin();
            boolean hasRecPremission = canRec();
            if (!hasRecPremission) {
                hideLoadIngWin();//加载完成
                showWarnningWin();
            } else {
                hideLoadIngWin();//加载完成
                activity.runOnUiThread(() -> {
                    isRecordMode = true;
                    animspeek.setBackgroundResource(R.drawable.anim_speek);
                    animaDrawble = (AnimationDrawable) animspeek.getBackground();
                    imageRecord.setImageResource(R.drawable.icon_type_text_msg);
                    KeyBoardUtils.hideKeybord(activity);
                    layoutInput.setVisibility(View.GONE);
                    layoutSend.setVisibility(View.GONE);
                    btn_press.setVisibility(View.VISIBLE);
                    hideEmotionView();
                });
            }
        }
    };


    /**
     * 手机录制音频的授权介绍
     */
    private void showWarnningWin() {
        // Posts an alert with the recording-permission explanation to the UI thread, since it is
        // called from the pool thread.
        activity.runOnUiThread(() -> {
            AlertDialog.Builder ab = new AlertDialog.Builder(activity);
            ab.setMessage(R.string.recfailreson);
            ab.setPositiveButton(R.string.allright, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ab.show();
        });
    }

    /**
     * 显示加载过程的进度条
     */
    private void showLoadIngWin() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds a non-cancelable dialog on the UI thread and stores it in
                // mProgressDialog, which hideLoadIngWin cancels if it is showing.
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setProgress(0);
                mProgressDialog.setProgress(1);
                mProgressDialog.setTitle("系统调用");
                mProgressDialog.setMessage("检测系统语音是否授权");
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setCancelable(false);
            }
        });
    }

    /**
     * 隐藏加载过程的进度条
     */
    private void hideLoadIngWin() {
        activity.runOnUiThread(() -> {
            // It is only cancelled when it exists and is showing, so a call before the dialog
            // exists is harmless.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        });
    }

    /**
     * 显示录音布局，尝试获取录音权限
     */
    private void showRecordView() {
        // A fresh test recorder is created for each toggle into voice mode, and the probe runs off
        // the main thread.
        mediaRecTest = new MediaRecorder();
        pool.execute(recTestRunnable);
    }

    /**
     * Drives hold-to-talk. Down starts a recording once and sets a 10-second timer. Up cancels the
     * timer and stops. Every event in between feeds the current y position to record_Timer.
     * Returning true consumes the whole gesture, so this button also receives the matching up
     * event.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.btn_press:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        btn_press.setText("松开结束");
                        btn_press.setBackgroundResource(R.drawable.bg_btn_record_press);
                        // Without external storage, down only shows a toast: no recording starts
                        // and the pager is not locked.
                        if (!SDcardTools.isHaveSDcard()) {
                            ToastUtil.show(activity, R.string.nosdcard);
                        } else {
                            mHandler.sendEmptyMessage(cannotScrollViewPager);// 禁止左滑动出界面
                            if (!recIsStarted) {
                                recIsStarted = true;
                                // Axis 1 is MotionEvent.AXIS_Y, so both branches record the
                                // vertical position as the baseline.
                                if (canUseNewApi) {
                                    record_start(event.getAxisValue(1));
                                } else {
                                    record_start(event.getY());
                                }
                                isGiveUp = false;
                                initTimer(10);
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        btn_press.setText("按住说话");
                        btn_press.setBackgroundResource(R.drawable.bg_btn_record_nomal);
                        mHandler.sendEmptyMessage(canScrollViewPager);// 允许左滑动出界面
                        try {
                            // timerDown may be null, or already cancelled by the timeout, so any
                            // exception from cancel is ignored.
                            timerDown.cancel();
                        } catch (Exception e) {
                        }
                        // record_stop runs while recIsStarted is still true, so it can decide to
                        // upload; the flag is cleared only afterwards.
                        record_stop();
                        recIsStarted = false;
                    }
                    if (recIsStarted) {// 没有处于录音状态时，就不发送
                        record_Timer(event.getAxisValue(1));
                    }
                    break;
                default:
                    KeyBoardUtils.hideKeybord(activity);
                    break;
            }
            return true;
        }
    };

    /**
     * 录音开始--初始化，显示
     *
     * @param y 起始状态
     */
    private void record_start(float y) {
        // The handler starts the recorder later, through the RECORD_START code, once this touch
        // event has returned.
        mFlagAxi = y;
        showRecord2User.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessage(RECORD_START);
    }

    /**
     * 录音停止--之前处理状态
     */
    private void record_stop() {
        showRecord2User.setVisibility(View.GONE);
        // Both codes go to the same handler in order, so RECORD_STOP stops and releases the
        // recorder before RECORD_SHOW measures and uploads the file.
        mHandler.sendEmptyMessage(RECORD_STOP);
        if (isGiveUp) {// 由判断事件决定
            try {
                String path = Config.getAppFilePath(Config.recordPath, fileAudioName);
                new File(path).deleteOnExit();
            } catch (Exception e) {
            }
        } else {
            // The countdown starts at 10 and first drops to 9 at once. A release while it still
            // reads 9 or 8, under roughly two seconds, discards the clip; a release at 7 or lower
            // keeps it.
            if (timeLeftInS >= 8) {// 录音时长不足2秒
                activity.runOnUiThread(() -> ToastUtil.show(getActivity(), R.string.giveuprecord));
                try {
                    String path = Config.getAppFilePath(Config.recordPath, fileAudioName);
                    new File(path).deleteOnExit();
                } catch (Exception e) {
                }
            } else {
                // After a timeout has already stopped the recording, a later finger release
                // reaches this point with recIsStarted false, so the clip is not sent twice.
                if (recIsStarted) {
                    if (timeLeftInS == 0) {
                        ToastUtil.show(activity, "录音时间已到,正在上传");
                    }
                    mHandler.sendEmptyMessage(RECORD_SHOW);
                }
            }
        }
        // Resets the overlay to its normal look and clears the baseline for the next gesture.
        showRecordVoice();// 参数恢复默认值
        mFlagAxi = 0;
    }

    /**
     * 把录制好的语音放入列表
     */
    private void showRecordList() {
        LogUtils.e("record_stop", "isGiveUp:" + isGiveUp);
        String loginUserName = SPUtils.getAccountString(activity, "_userI");
        String path = Config.getAppFilePath(Config.recordPath, fileAudioName);
        // Measured from the file on disk, so the recorder must already have been stopped by
        // RECORD_STOP.
        String time = getRecordLen(activity, path);
        // recordBean is assigned here so that the upload result for this clip updates this row.
        recordBean = new TimeLineBean();
        recordBean.setBy(loginUserName);
        recordBean.setCmd("voice");
        String textMsg = TimeLineServerTaskNew.getTextMsg(recordBean.getCmd());
        recordBean.setText(textMsg);
        recordBean.setFn(fileAudioName);
        recordBean.setLen(time);
        recordBean.setTs(System.currentTimeMillis() / 1000);
        recordBean.setSendFailer(true);
        recordBean.setNeedProgress(true);
        beanList.add(recordBean);
        int playHolder = beanList.size();// 为了动画效果显示
        currentListSize = beanList.size();
        mAdapter.notifyItemInserted(playHolder - 1);
        rvInteractive.scrollToPosition(playHolder - 1);
        TimeLineDBManager manager = TimeLineDBManager.getInstance(activity);
        manager.insert(currentDeviceId, recordBean);
        sendRecordToWatch(fileAudioName);
    }

    /**
     * 上传录音信息到服务器
     */
    private void sendRecordToWatch(String fileName) {
        // Nothing is uploaded when the local file is missing, and in that case no result callback
        // runs.
        if (new File(Config.getAppFilePath(Config.recordPath, fileName)).exists()) {
            UpLoadFileTask upLoadTask = new UpLoadFileTask(activity, 0);
            upLoadTask.setPrifixPath(Config.getAppFilePath(Config.recordPath));
            upLoadTask.setParams(BearApplication.deviceId, fileName, "voice", FileEnum.SHAREDFILE, "4");
            // The result belongs to the record that was current when this upload began.
            final TimeLineBean bean = recordBean;
            upLoadTask.setOnUploadFileListner((code, smsTk, pushToken, ref) -> {
                recordBean = bean;
                getUploadResult(code, smsTk, pushToken, ref);
            });
            upLoadTask.execute();
        }
    }

    /**
     * Returns the clip length in whole seconds as text, or "" when MediaPlayer cannot open the
     * file. The result is duration/1000 + 1, so 3400 ms gives "4" and an exact 3000 ms also gives
     * "4".
     */
    public static String getRecordLen(Context context, String URI) {
        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(URI));
        String len = "";
        if (mp != null) {
            int duration = mp.getDuration();
            len = String.valueOf((duration / 1000 + 1));// 向上取整
            mp.release();
        }
        return len;
    }

    /**
     * 开始录音
     */
    private void startAudio() {
        // Names have one-second resolution, so two recordings started within the same second would
        // write to the same file.
        fileAudioName = "audio" + (System.currentTimeMillis() / 1000);// 名称
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(Config.getAppFilePath(Config.recordPath, fileAudioName));

            // prepare and start failures are only printed, and the animation still starts. The
            // toast is shown only for exceptions thrown outside this inner block.
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();// 开始录音
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            animaDrawble.start();// 帧动画开始
        } catch (Exception e) {
            ToastUtil.show(getActivity(), "打开麦克风失败，请确定给予录音权限");
        }
    }

    /**
     * 结束录音
     */
    private void stopAudion() {
        // Errors from stop or release are ignored, and the field is always nulled so the next
        // recording starts from a new recorder.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
            } catch (Exception e) {
            }

            mediaRecorder = null;
        }
        try {
            // The animation may never have been bound if voice mode was not entered through the
            // probe, so errors from stopping it are swallowed.
            animaDrawble.stop();
        } catch (Exception e) {
        }
    }

    /**
     * 录音中状态的维护
     *
     * @param y
     */
    private void record_Timer(float y) {
        // The distance from the touch-down point: 10 px up marks give-up, and 12 px down cancels it.
        float len = y - mFlagAxi;// 获取操作距离
        // Screen y grows downward. With a baseline of 500, moving to 490 or above it sets give-up,
        // and moving to 512 or below it clears it again; positions in between leave the flag as it
        // is.
        if (len <= -10.0f) {
            isGiveUp = true;
            warnningGiveUp();
        } else if (len >= 12f) {
            isGiveUp = false;
            showRecordVoice();
        }
    }

    /**
     * 放弃录音风险试探图片和文字显示
     */
    private void warnningGiveUp() {
        // Switches the overlay to the red cancel warning that is shown while the finger is past
        // the give-up line.
        layout_showVoice.setVisibility(View.GONE);
        layout_giveup.setVisibility(View.VISIBLE);
        text_up2gu.setText(R.string.warnningfinishrecord);
        text_up2gu.setBackgroundColor(0xffff0000);
        text_up2gu.setTextColor(0xffffffff);
    }

    /**
     * 显示正常状态。标志着没有放弃录音
     */
    private void showRecordVoice() {
        layout_showVoice.setVisibility(View.VISIBLE);
        layout_giveup.setVisibility(View.GONE);
        text_up2gu.setText(R.string.warnningmovefigure);
        // The fully transparent background restores the normal hint look, replacing the red
        // warning.
        text_up2gu.setBackgroundColor(Color.parseColor("#00ffffff"));
        text_up2gu.setTextColor(0xffffffff);
    }

    /** 互动信息-------------------------------------------------------------------------------------------------------------------------- */
    public void refresh(View view) {
        isRefreshServer = true;
        mSwipeRefreshLayout.setRefreshing(true);// 显示刷新
        mTimeLineTask = new TimeLineServerTaskNew(getActivity(), beanList, mHandler);
        mTimeLineTask.execute();
    }

    /**
     * Does nothing without an activity and only shows a toast on an empty list. Otherwise a
     * confirmation dialog lets the database manager clear this device's rows, and it reports
     * success as -200 or failure as -201.
     */
    public void cleanList() {
        if (activity == null) {
            return;
        }
        if (beanList.size() == 0) {
            ToastUtil.show(getActivity(), "没有可清除的消息");
            return;
        }
        final BaseDialog dialog = new BaseDialog(activity);
        dialog.setTitle(getString(R.string.comment));
        dialog.setMessage(getString(R.string.comment_detail_delete_all_message));
        dialog.setPositiveButton(getString(R.string.ok), v -> {
            mAdapter.isPlaying();
            TimeLineDBManager dbManager = TimeLineDBManager.getInstance(getActivity());
            dbManager.clean(currentDeviceId, mHandler);
            dialog.dismiss();
        });
        dialog.setNegativeButton(getString(R.string.cancel), v -> dialog.dismiss());
    }

    //---------------------------------设置监听
    @Override
    public void onRefresh() {
        TimeLineDbTask task = new TimeLineDbTask(getActivity(), mHandler);
        task.setList(beanList, false);
        task.execute();
    }

    @Override
    public void onClick(View parent) {
        switch (parent.getId()) {
            case R.id.imageRecord:// 切换录音和键盘
                // Voice is offered only when the device is neither isAnHuiTel nor isPT33 and its
                // support value is 2 or 3. In voice mode the button returns to text; otherwise it
                // starts the microphone probe.
                if (!PidJudgeUtils.isAnHuiTel(currentDeviceId) && !PidJudgeUtils.isPT33(currentDeviceId)) {
                    int deviceSupport = BearApplication.getInstance().getCurrentDeviceSupport();
                    if (deviceSupport == 2 || deviceSupport == 3) {
                        if (btn_press.isShown() || !edit_input.isShown()) {
                            hideRecordView();
                        } else {
                            showRecordView();
                        }
                    } else {
                        ToastUtil.show(getActivity(), "当前设备不支持语音功能");
                    }
                } else {
                    ToastUtil.show(getActivity(), "当前设备不支持语音功能");
                }
                break;
            case R.id.iv_expression:// 表情
                KeyBoardUtils.hideKeybord(activity);
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Looked up again if the reference was lost, because the transaction needs the
                // child fragment instance.
                if (expFragment == null) {
                    expFragment = (EmotionFragment) fm.findFragmentById(R.id.fragment_expression);
                    expFragment.setFragment(this);
                }
                if (showExPress) {
                    showExPress = false;
                    ivExpression.setImageResource(R.drawable.icon_expression_off);
                    ft.hide(expFragment);
                } else {
                    showExPress = true;
                    ivExpression.setImageResource(R.drawable.icon_expression_on);
                    ft.show(expFragment);
                }
                ft.commitAllowingStateLoss();
                break;
            case R.id.send_text:// 发送消息
                // isSendSms blocks new sends while an SMS from this screen is still in flight.
                if (isSendSms) {
                    ToastUtil.show(getActivity(), "信息发送中,请稍后");
                    return;
                }
                String textString = edit_input.getText().toString().trim();
                if (textString.length() == 0) {
                    ToastUtil.show(activity, "发送内容不能为空");
                    return;
                }
                if (CheckUtil.isCharIllegal(textString)) {
                    ToastUtil.show(getActivity(), "输入的文字包含非法字符");
                    return;
                }
                // The text is not sent here: IsCMDLondConn checks the device connection and calls
                // getState with a state string, and sendTextMsg then picks the route.
                new IsCMDLondConn(getActivity(), currentDeviceId, this).execute(parent.getId());
                ToastUtil.show(getActivity(), "app正在发送，请等待,");
                break;
            case R.id.ll_no_push_prompt:
                Intent intent = new Intent(activity, SubSquarePageActivity.class);
                intent.putExtra("title", getString(R.string.faq));// 跳转到常见问题
                intent.putExtra("pageUrl", "http://help.example/api/help/");
                activity.startActivity(intent);
                break;
            case R.id.tv_no_prompt:
                final BaseDialog dialog = new BaseDialog(activity);
                dialog.setTitle(R.string.comment);
                dialog.setMessage("您也可以打开“更多——帮助”再次查看！");
                dialog.setNegativeButton(null);
                // Confirming stores false under "<account>_no_push", so checkShowNoPushNotify
                // keeps the prompt hidden for this account from then on. The account string is
                // re-read if it was never loaded.
                dialog.setPositiveButton(v -> {
                    if (TextUtils.isEmpty(accountString)) {
                        accountString = SPUtils.getAccountString(activity, "_userI");
                    }
                    SPUtils.put(activity, accountString + "_no_push", false);
                    llNoPushPrompt.setVisibility(View.GONE);
                    dialog.dismiss();
                });
                break;
        }
    }

    /**
     * 根据连接状态发送文字消息
     *
     * @param viewId
     * @param state
     */
    private void sendTextMsg(Integer viewId, String state) {
        // Validation is repeated because the text may have changed while the connection check was
        // running.
        Editable editText = edit_input.getText();
        String textString = editText.toString().trim();
        if (textString.length() == 0) {
            ToastUtil.show(activity, "发送内容不能为空");
            return;
        }
        if (CheckUtil.isCharIllegal(textString)) {
            ToastUtil.show(getActivity(), "输入的文字包含非法字符");
            return;
        }
        // State "1" goes to the server and "0" goes to SMS. States "-1" and "-2" fall back to SMS
        // only for isAnhuiDevice or profCmd 0, and any other state sends nothing. The field is
        // cleared before the server send so the same text cannot be sent twice.
        if (state.equals("1")) {// 表示成功
            editText.clear();
            sendMsgByServer(textString);
        } else if (state.equals("0")) {
            sendMsgBySms(editText, textString);
        } else if (state.equals("-1") || state.equals("-2")) {// 表示网络连接失败
            if (isAnhuiDevice || profCmd == 0) {// sms
                sendMsgBySms(editText, textString);
            } else {// tcp
                editText.clear();
                sendMsgByServer(textString);
            }
        }
        // Cleared on every path. The SMS route sets it again only after the user confirms the
        // dialog.
        isSendSms = false;
    }

    /**
     * 互动信息// sms发送
     *
     * @param edit
     * @param string
     */
    private void sendMsgBySms(Editable edit, String string) {
        // Nothing is sent unless the user confirms. Confirming clears the draft, adds and stores a
        // pending "hello_lt" row with an empty token, and sends that row's index to
        // sendMessageBySms.
        final BaseDialog dialog = new BaseDialog(getActivity());
        dialog.setTitle("提示");
        dialog.setMessage("APP将调用手机短信功能发送互动信息.");
        dialog.setPositiveButton("发送", v -> {
            edit.clear();
            String namer_me = SPUtils.getAccountString(getActivity(), "_userI");
            TimeLineBean bean = new TimeLineBean();
            bean.setBy(namer_me);
            bean.setText(string);
            bean.setCmd("hello_lt");
            bean.setTs(System.currentTimeMillis() / 1000);
            bean.setSendFailer(true);
            bean.setNeedProgress(true);
            bean.setToken("");
            beanList.add(bean);
            currentListSize = beanList.size();
            int playHolder = beanList.size();// 为了动画效果显示
            mAdapter.notifyItemInserted(playHolder - 1);
            rvInteractive.scrollToPosition(playHolder - 1);
            LogUtils.e("currentSimCode", "" + BearApplication.simCode);
            TimeLineDBManager manager = TimeLineDBManager.getInstance(getActivity());
            manager.insert(currentDeviceId, bean);
            sendMessageBySms(string, false, playHolder - 1);
            dialog.dismiss();
        });
        dialog.setNegativeButton(null);
    }

    /**
     * 互动消息//TCP发送
     *
     * @param text
     */
    private void sendMsgByServer(String text) {
        // The row is appended as failed and in progress and inserted into the database first.
        // SendMsgTask then gets the bean and its list index, and reports back to mHandler.
        String namer_me = SPUtils.getAccountString(getActivity(), "_userI");
        TimeLineBean bean = new TimeLineBean();
        bean.setBy(namer_me);
        bean.setText(text);
        bean.setCmd("hello_lt");
        bean.setTs(System.currentTimeMillis() / 1000);
        bean.setSendFailer(true);
        bean.setNeedProgress(true);
        beanList.add(bean);
        currentListSize = beanList.size();
        int playHolder = beanList.size();// 为了动画效果显示
        mAdapter.notifyItemInserted(playHolder - 1);
        rvInteractive.scrollToPosition(playHolder - 1);
        TimeLineDBManager manager = TimeLineDBManager.getInstance(getActivity());
        manager.insert(currentDeviceId, bean);
        SendMsgTask task = new SendMsgTask(getActivity(), mHandler);
        task.setMessageBean(bean, playHolder - 1);
        task.execute(new String[]{});
    }

    /**
     * 通过手机短信把消息发送到手表
     *
     * @param str
     */
    private void sendMessageBySms(String str, boolean isReSend, int pos) {
        // Marks an SMS as in flight, which blocks the send button until a result arrives or
        // sendTextMsg finishes.
        isSendSms = true;
        String imsi = BearApplication.simCode;
        Bundle bd = new Bundle();
        bd.putString("tag", SMS_TAG);// 标志位
        bd.putString("pid", currentDeviceId);// 切换是传递的参数
        bd.putBoolean("resend", isReSend);// 提供重发接口数据
        bd.putString("msg", str);
        // The key travels in the bundle so sendSmsResult can find the bean again.
        smsSeq++;
        // pos must be a valid index into beanList at call time. The stored bean outlives later
        // list reloads because the lookup uses the key, not the position.
        smsBeans.put(smsSeq, beanList.get(pos));
        bd.putInt("smsKey", smsSeq);
        LogUtils.e("sendMessageBySms", "msg:" + str + " currentSimCode:" + imsi);
        TelUtils.sendMsmToWatch(getActivity(), imsi, str, bd);
    }

    /**
     * 保存推送
     *
     * @param context
     * @param pid
     * @param pushtk
     */
    public static void savePushTk(Context context, String pid, String pushtk) {
        // Thin static wrapper that stores a push token for a device through SPUtils.
        SPUtils._SavePushToken(context, pid, pushtk);
    }

    /**
     * Asks SPUtils whether the token tk is already recorded for the device pid.
     */
    public static boolean isExistTk(Context context, String pid, String tk) {
        boolean isExist = SPUtils.getToken(context, pid, tk);
        return isExist;
    }

    /**
     * Returns the live list itself, so callers that change it must notify the adapter.
     */
    public ArrayList<TimeLineBean> getList() {
        return beanList;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 录音上传的反馈结果
     *
     * @param err_code  错误状态
     * @param smsTk     验证事务id处理
     * @param pushToken 返回的token
     * @param ref       TCP录制的ref id外部设定
     */
    @Override
    public void getUploadResult(int err_code, String smsTk, String pushToken, String ref) {
        // Success stores both tokens and the ref, clears the failed and progress flags, remembers
        // the push token, and saves the row. Failure leaves the row marked failed, with a toast
        // for -1, for -6226, or for anything else.
        if (err_code == 200) {
            LogUtils.wtf("smsTk:tk", smsTk + ":" + pushToken);
            recordBean.setToken(pushToken);
            recordBean.setSmsToken(smsTk);
            recordBean.setRef(ref);
            recordBean.setSendFailer(false);
            recordBean.setNeedProgress(false);
            savePushTk(activity, currentDeviceId, pushToken);// 保存已经发送成功推送消息的token
            TimeLineDBManager dbManager = TimeLineDBManager.getInstance(activity);
            dbManager.updateUploadRcordMessage(currentDeviceId, recordBean);
        } else {
            recordBean.setSendFailer(true);
            recordBean.setNeedProgress(false);
            if (err_code == -1) {
                ToastUtil.show(activity, "发送失败，请检查网络连接");
            } else if (err_code == -6226) {
                ToastUtil.show(activity, getString(R.string.nomoney));
            } else {
                ToastUtil.show(activity, "网络繁忙，请稍后重试");
            }
        }
        // A full refresh, because recordBean's position is not tracked here.
        mAdapter.notifyDataSetChanged();
    }

    public EditText getInputText() {
        return edit_input;
    }

    // -------------------------------------------sms---------------------------
    private int profCmd;
    /**
     * Beans waiting for SMS send or delivery results, keyed by smsSeq. An entry stays after a
     * successful send so that a later delivery report can still find it.
     */
    private final SparseArray<TimeLineBean> smsBeans = new SparseArray<>();
    /**
     * Incremented before each use, so the first key is 1 and no key repeats while the fragment
     * lives.
     */
    private int smsSeq;

    public void sendSmsResult(boolean isSuccess, String action, Bundle data) {
        // The bean is looked up by the key stored at send time; its row is found again in the
        // current list, if it is there.
        int key = data.getInt("smsKey");
        String pid = data.getString("pid");
        TimeLineBean bean = smsBeans.get(key);
        if (bean == null) {
            return;
        }
        // The entry is kept only after a successful send, which still awaits delivery. A failure
        // or a delivery report ends its life.
        if (!isSuccess || "action_msm_delivered".equals(action)) {
            smsBeans.remove(key);
        }
        // pos is -1 if the list was reloaded since sending. The bean is still updated and saved,
        // but no row is redrawn.
        int pos = beanList.indexOf(bean);
        if (isSuccess) {
            // View and toast changes apply only while the same device is selected. The database
            // update below always uses the pid from the bundle.
            if (currentDeviceId.equals(pid)) {
                if ("action_msm_send".equals(action)) {// 发送成功
                    isSendSms = false;
                    LogUtils.wtf("sms_state", "**发送成功");
                    ToastUtil.show(getActivity(), "信息发送成功");// 根据sms正常发送
                    bean.setNeedProgress(false);
                    bean.setSendFailer(false);
                    if (pos >= 0) mAdapter.notifyItemChanged(pos);
                }
                if ("action_msm_delivered".equals(action)) {// 已经投递
                    LogUtils.wtf("sms_state", "**已送达");
                    bean.setIsRead(getString(R.string.had_reached));
                    if (pos >= 0) mAdapter.notifyItemChanged(pos);
                }
            }
        } else {
            if (currentDeviceId.equals(pid)) {
                ToastUtil.show(getActivity(), "信息发送失败");
                bean.setNeedProgress(false);
                bean.setSendFailer(true);
                if (pos >= 0) mAdapter.notifyItemChanged(pos);
            }
        }
        TimeLineDBManager dbManager = TimeLineDBManager.getInstance(activity);
        // Runs on every result, so the stored row's state matches the in-memory bean.
        dbManager.updateTextMessage(pid, bean);
    }

    /**
     * 更新消息的状态
     *
     * @param intent
     */
    public void updateMessageStatus(Intent intent) {
        // Searches newest first for the row whose sms token equals the intent's "smsToken" and
        // gives it the "feedback" text. Only the first match is changed, and a missing or empty id
        // changes nothing.
        String id = intent.getStringExtra("smsToken");
        String feedback = intent.getStringExtra("feedback");
        if (!"".equals(id) && id != null) {
            for (int i = beanList.size() - 1; i >= 0; i--) {
                TimeLineBean bean = beanList.get(i);
                String cmd = bean.getSmsToken();
                if (!"".equals(cmd) && cmd != null) {
                    if (cmd.equals(id)) {
                        bean.setIsRead(feedback);
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Orders rows by ascending timestamp. It returns -1, 0 or 1 from the sign of the long
     * difference instead of casting the difference to int.
     */
    class MyComparator implements Comparator<TimeLineBean> {

        @Override
        public int compare(TimeLineBean arg0, TimeLineBean arg1) {
            long test = arg0.getTs() - arg1.getTs();
            if (test > 0) {
                return 1;
            } else if (test < 0) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * 刷新列表显示
     */
    public void notifyListDataChange() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops voice playback through the adapter, and does nothing before the adapter exists.
     */
    public void stopPlayRecord(boolean isChangeView) {
        if (mAdapter != null) {
            mAdapter.releaseRecord(isChangeView, false);
        }
    }

    /**
     * 是否正在播放语音
     *
     * @return true 正在播放语音; false 没有播放
     */
    public boolean isRecordPlaying() {
        // Reports false before the adapter exists.
        if (mAdapter != null) {
            return mAdapter.isPlaying();
        }
        return false;
    }

    /**
     * Keeps the draft within textLimit and shows a remaining-count prompt near the limit. It
     * switches gravity to centred when the draft is empty and to top-aligned otherwise.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // temp holds the sequence passed here, and afterTextChanged takes its length as the
            // character count.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int textCount = temp.length();
            if (textCount == 0) {
                edit_input.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                edit_input.setGravity(Gravity.TOP);
            }
            // The prompt appears within 8 characters of the limit. With a limit of 18, typing the
            // 10th character shows "8" remaining.
            if (textCount >= textLimit - 8) {
                String contain = String.format(getActivity().getString(R.string.last_words), (textLimit - textCount) + "");
                wordsPromise.setVisibility(View.VISIBLE);
                wordsPromise.setText(contain);
            } else {
                wordsPromise.setVisibility(View.GONE);
            }
            // For example, pasting up to 25 characters with a limit of 18 deletes characters 18 to
            // 24, resets the text, and puts the cursor at 18.
            if (textCount > textLimit) {
                try {
                    ToastUtil.show(getActivity(), "输入的字数超过了限制");
                    ToastUtil.reset();
                } catch (Exception e) {
                }
                s.delete(textLimit, textCount);
                edit_input.setText(s);
                edit_input.setSelection(textLimit);
            }
        }
    };

    /**
     * 插入自定义表情
     */
    public void insertEmotion(int resurl, String emoMsg) {
        // The emotion's code text is inserted at the cursor, with its first character drawn as the
        // bitmap. The whole code text still counts toward textLimit.
        Bitmap emotion = BitmapFactory.decodeResource(getResources(), resurl);
        ImageSpan is = new ImageSpan(activity, emotion);
        int index = edit_input.getSelectionStart();
        Editable edit = edit_input.getText();
        String emotionName = emoMsg;
        SpannableString ss = new SpannableString(emotionName);
        ss.setSpan(is, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit.insert(index, ss);
    }

    /**
     * 隐藏自定义表情
     */
    public void hideEmotionView() {
        // Does nothing when the panel is already hidden. Otherwise it hides the panel and resets
        // the icon and flag, just as the expression button does.
        if (showExPress) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (expFragment == null) {
                expFragment = (EmotionFragment) fm.findFragmentById(R.id.fragment_expression);
                expFragment.setFragment(this);
            }
            showExPress = false;
            ivExpression.setImageResource(R.drawable.icon_expression_off);
            ft.hide(expFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * True while an SMS from this screen is pending. sendSmsResult clears it on send success, and
     * sendTextMsg clears it at its end.
     */
    private boolean isSendSms;

    @Override
    public void getState(Integer viewId, String state) {
        // Callback from IsCMDLondConn with the connection state string that decides the send
        // route.
        sendTextMsg(viewId, state);
    }

    /**
     * 计时器的使用方法
     *
     * @param num 设定时间长度
     */
    private void initTimer(long num) {
        // Counts down from num on a background timer. With num 10, the value drops at once to 9
        // and then once per second; the first tick that sees 0, about ten seconds in, ends the
        // recording.
        timeLeftInS = num;
        timerDown = new Timer();
        // 每秒倒计时，时间到则结束录音
        timerDown.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   // Runs on the timer thread: it cancels itself, marks the result
                                   // as kept, and runs the stop on the UI thread, where
                                   // record_stop still sees recIsStarted true before it is
                                   // cleared.
                                   if (timeLeftInS <= 0) {
                                       timerDown.cancel();
                                       isGiveUp = false;// 表明结果不是放弃
                                       activity.runOnUiThread(() -> {
                                           record_stop();
                                           recIsStarted = false;
                                       });
                                   } else {
                                       timeLeftInS--;
                                   }
                               }
                           }
                , 0, 1000);
    }

    public void dofailListen() {
    }
}
