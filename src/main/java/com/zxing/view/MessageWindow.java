/*
 * Shows a full-width notification banner at the top of the screen as a system overlay, in one of
 * two styles: a voice-record style with a play button and frame animation, or a message style with
 * a "look" button that opens a map screen. setWindowStyle must be called first, because it
 * inflates the view and binds the widgets that showMessageWindow, showSOS, setRecordListenner and
 * setLookClickListenner use. The constructor registers a receiver that hides the window and
 * unregisters itself when system dialogs close or the WINDOW_CLOSE action arrives. Hiding plays a
 * close animation and removes the view 200 ms later. The record animation and the playing flag are
 * static, so all instances share them.
 */
package com.zxing.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import java.io.File;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.LogsSysMapsActivity;
import linktop.bw.activity.MainActivity;

import utils.common.AudioUtils;
import utils.common.Config;
import utils.common.LogUtils;
import utils.db.TimeLineDBManager;

public class MessageWindow {

    private final String TAG = "MessageWindow";

    /**
     * Action broadcast through the application context each time a record starts playing from this
     * window.
     */
    public static final String REFRESH_OR_STOP_RECORD = "refresh_or_stop_record";
    /**
     * Custom action registered by the constructor's receiver; sending it hides any open window and
     * unregisters that receiver.
     */
    public static final String WINDOW_CLOSE = "window_close";
    /**
     * Guards against adding the view twice. It is cleared only in the delayed removal runnable, so
     * a show call during the 200 ms close animation still returns early.
     */
    private boolean isShown = false;
    private Context mContextApp = null;
    /**
     * Activity context, used for the receiver, database, audio and activity launch; unregister
     * casts it to MainActivity, so it must be one.
     */
    private Context mContext = null;
    private View mView = null;
    private LayoutParams params;
    private WindowManager mWindowManager = null;

    public static final int STYLE_RECORD = 0;
    public static final int STYLE_MSG = 1;

    private TextView tvTitle;
    private TextView tvtime;
    private TextView tvMessage;

    // 点走的View
    private View viewMessage;
    private ImageView ivPlayer;
    /**
     * Static, so the static stopRecordAnim can reach it and a new window can stop an animation
     * left running by an earlier one.
     */
    private static AnimationDrawable adRecord;
    private static boolean isRecordPlaying;
    // 播报的mp
    private MediaPlayer mpRecord;
    // 观看图标
    private TextView tvLook;
    private ImageView ivLabelSOS;

    /**
     * Defaults to 0, which equals STYLE_RECORD, until setWindowStyle is called.
     */
    private int windowSytle;

    public MessageWindow(Context context) {
        // Resets any record animation still running from a previous window before this one is
        // built.
        stopRecordAnim();
        mContextApp = context.getApplicationContext();
        mContext = context;
        mWindowManager = (WindowManager) mContextApp.getSystemService(Context.WINDOW_SERVICE);
        params = new LayoutParams();
        // API 26 and later require the application overlay type for app-drawn overlays; older
        // releases use the system alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // The window never takes key focus, so key input stays with the app underneath.
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.format = PixelFormat.TRANSLUCENT;

        params.width = LayoutParams.FILL_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        // Each construction registers the receiver once; it is removed in onReceive or when the
        // look button is tapped.
        register();
    }

    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(WINDOW_CLOSE);
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Hiding comes before unregistering, and unregister swallows the exception thrown if
            // the receiver is already gone.
            hidePopupWindow();
            unregister();
        }
    };

    // 给window填充View
    public void showMessageWindow(String title, String time, String message) {
        if (isShown) {
            LogUtils.i(TAG, "return cause already shown");
            return;
        }

        isShown = true;
        LogUtils.i(TAG, "showPopupWindow");
        tvTitle.setText(title);
        tvtime.setText(time);
        tvMessage.setText(message);

        // The view is added before the open animation starts, because the animation needs an
        // attached view to be seen.
        mWindowManager.addView(mView, params);
        viewMessage.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContextApp, R.anim.anim_popup_open);
        viewMessage.startAnimation(animation);
        LogUtils.i(TAG, "add view");
    }

    // 剔除View
    public void hidePopupWindow() {
        LogUtils.i(TAG, "hide " + isShown + ", " + mView);
        if (isShown && mView != null) {
            LogUtils.i(TAG, "hidePopupWindow");
            // In record style, playback is stopped only if flagged as playing, but the player is
            // released whenever it exists, so a closed window never keeps it.
            if (windowSytle == STYLE_RECORD) {
                stopRecordAnim();
                if (mpRecord != null) {
                    if (isRecordPlaying) {
                        try {
                            mpRecord.stop();
                        } catch (IllegalStateException e) {
                            LogUtils.w("Window—AudioPlay", "Can not stop this audio，because it has been stopped.");
                        }
                        isRecordPlaying = false;
                    }
                    mpRecord.release();
                    mpRecord = null;
                }
            }
            Animation animation = AnimationUtils.loadAnimation(mContextApp, R.anim.anim_popup_close);
            viewMessage.startAnimation(animation);
            // The 200 ms delay lets the close animation finish before removal; removeView failures
            // are swallowed for a view that was never added.
            viewMessage.postDelayed(new Runnable() {

                @Override
                public void run() {
                    viewMessage.setVisibility(View.GONE);
                    try {
                        mWindowManager.removeView(mView);
                    } catch (Exception e) {
                        // ignore car never add;
                    }
                    isShown = false;
                }
            }, 200L);

        }
    }

    private View setUpView() {
        LogUtils.i(TAG, "setUp view");
        // Inflated with no parent because the view becomes the root of its own window.
        View view = LayoutInflater.from(mContextApp).inflate(R.layout.layout_message_window, null);
        viewMessage = view.findViewById(R.id.message_window);
        TextView tvClose = view.findViewById(R.id.tv_close);
        tvTitle = view.findViewById(R.id.tv_title);
        tvtime = view.findViewById(R.id.tv_time);
        tvMessage = view.findViewById(R.id.tv_message);

        tvClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hidePopupWindow();
            }
        });

        if (windowSytle == STYLE_RECORD) {
            ivPlayer = view.findViewById(R.id.iv_player);
            ivPlayer.setVisibility(View.VISIBLE);
            // The player icon's drawable must be an AnimationDrawable for this cast; frame 2 is
            // shown as the still image while not playing.
            adRecord = (AnimationDrawable) ivPlayer.getDrawable();
            adRecord.stop();
            adRecord.selectDrawable(2);
        }

        if (windowSytle == STYLE_MSG) {
            tvLook = view.findViewById(R.id.tv_look);
            tvLook.setVisibility(View.VISIBLE);
        }

        // The drag-to-dismiss listener goes on the root view, but it moves only the inner message
        // panel.
        setTouchEvent(view);

        return view;
    }

    private void setTouchEvent(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private float viewX;
            private int left;
            private int top;
            private int right;
            private int bottom;
            private int translateX;
            private float rawX;

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下去左右滑动用
                        viewX = event.getX();
                        left = viewMessage.getLeft();
                        top = viewMessage.getTop();
                        right = viewMessage.getRight();
                        bottom = viewMessage.getBottom();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        rawX = event.getX();
                        // getX is relative to the touched view, so translateX is the horizontal
                        // drag distance since the press, for example 120 after moving from x=40 to
                        // x=160.
                        translateX = (int) (rawX - viewX);
                        viewMessage.layout(left + translateX, top, right + translateX, bottom);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Integer division gives three fifths of the panel width, truncated: for a
                        // 500 px panel, 500/5*3 = 300. A right drag of 300 px or more dismisses
                        // the window. Left drags are negative and always snap back.
                        int diff = (right - left) / 5 * 3;
                        if (translateX >= diff) {
                            hidePopupWindow();
                        } else {
                            if (translateX != 0) {
                                TranslateAnimation translateAnimation = new TranslateAnimation(left + translateX, left,
                                        0, 0);
                                translateAnimation.setDuration(200);
                                viewMessage.startAnimation(translateAnimation);
                                // The animation plays from the dragged offset while the real
                                // bounds are reset at once, so the panel ends at its original
                                // place.
                                viewMessage.layout(left, top, right, bottom);
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the view's own handling.
                return false;
            }

        });
    }

    public void setWindowStyle(int style) {
        windowSytle = style;
        // Each call re-inflates the view and rebinds every widget, so listeners set earlier belong
        // to the discarded view.
        mView = setUpView();
    }

    public void showSOS() {
        // Requires setWindowStyle to have run, since mView is null until then.
        ivLabelSOS = mView.findViewById(R.id.iv_label_sos);
        ivLabelSOS.setVisibility(View.VISIBLE);
    }

    /**
     * ivPlayer is bound only in record style, so this must follow setWindowStyle(STYLE_RECORD).
     * Each tap toggles between start and stop based on the shared isRecordPlaying flag.
     */
    public void setRecordListenner(final String recordLocal, final String msgId, final ImageView ivRecordRed) {
        ivPlayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isRecordPlaying == false) {
                    // 没开始播放
                    adRecord = (AnimationDrawable) ivPlayer.getDrawable();
                    // The animation starts even when the file is missing; playRecord then leaves
                    // isRecordPlaying false, so the next tap takes this branch again.
                    adRecord.start();
                    playRecord(recordLocal);
                    // 记录点击时间，去掉云记录上的话筒标志
                    if (ivRecordRed != null && ivRecordRed.getVisibility() == View.VISIBLE) {
                        ivRecordRed.setVisibility(View.GONE);
                        String devId = BearApplication.deviceId;
                        TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(devId, msgId, true);
                    }
                    Intent intent = new Intent(REFRESH_OR_STOP_RECORD);
                    mContextApp.sendBroadcast(intent);
                } else {
                    adRecord.stop();
                    adRecord.selectDrawable(2);
                    try {
                        mpRecord.stop();
                    } catch (IllegalStateException e) {
                        LogUtils.w("Window—AudioPlay", "Can not stop this audio，because it has been stopped.");
                    }
                    isRecordPlaying = false;
                }
            }
        });

    }

    /**
     * Requires setWindowStyle(STYLE_MSG), which is the only path that binds tvLook.
     */
    public void setLookClickListenner(final double lat, final double lng, final int range, final long timeStamp,
            final String title, final String msg, final int from) {
        tvLook.setOnClickListener(new View.OnClickListener() {
            private Intent intent = null;

            @Override
            public void onClick(View v) {
                hidePopupWindow();
                unregister();
                // 启动地图界面
                intent = new Intent();
                intent.setClass(mContext, LogsSysMapsActivity.class);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("radius", range);
                intent.putExtra("time", timeStamp);
                intent.putExtra("title", title);
                intent.putExtra("message", msg);
                intent.putExtra("from", from);
                // The 250 ms delay starts the map screen just after the 200 ms close animation and
                // view removal have run.
                tvLook.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mContext.startActivity(intent);
                    }
                }, 250);

            }
        });

    }

    // 播放录音
    private void playRecord(String playLocal) {
        // Playback starts only when the file exists under the record directory. mpRecord is taken
        // from AudioUtils either way, and its completion listener resets the animation and the
        // playing flag.
        AudioUtils audioUtils = AudioUtils.newIntance();
        File file = new File(Config.getAppFilePath(Config.recordPath, playLocal));
        if (file.exists()) {
            audioUtils.playAudio(mContext, Config.getAppFilePath(Config.recordPath, playLocal));
            isRecordPlaying = true;
        }
        mpRecord = AudioUtils.mediaplayer();
        mpRecord.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                stopRecordAnim();
            }
        });
    }

    private void unregister() {
        ((MainActivity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mContext.unregisterReceiver(mReceiver);
                } catch (Exception e) {
                    // 报异常说明recevier已经unregister
                }
            }
        });

    }

    /**
     * Acts only while the animation is running. It clears the playing flag and returns the icon to
     * its idle frame, so the flag stays unchanged if the animation already stopped.
     */
    public static void stopRecordAnim() {
        if (null != adRecord && adRecord.isRunning()) {
            isRecordPlaying = false;
            adRecord.stop();
            adRecord.selectDrawable(2);
        }
    }

}
