/*
 * Binds a list of TimeLineBean entries into chat bubbles. getItemViewType compares each sender
 * with the stored account to pick the right-hand or left-hand layout, and onBindViewHolder fills
 * in the date, name, head, and text or recording state. Tapping a recording does one of three
 * things: starts a download through DownLoadFnRTask, stops the current playback, or plays the file
 * through AudioUtils. isPlaying and currentPlayingPosition are the shared state that binding reads
 * to animate the playing row. The owner must call setHandler before any resend or download, and
 * must shift the playing row with setcurrentPosition when rows are inserted above it.
 */
package linktop.bw.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.newbonbonbear.R;
import com.zendatro.oauth.MiscUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.activity.BearApplication;

import utils.common.AudioUtils;
import utils.common.Config;
import utils.common.ConvertUtil;
import utils.common.DevListUtil;
import utils.common.EmotionUtils;
import utils.common.SPUtils;
import utils.common.UserHeadIconUtils;
import utils.nets.DownLoadFnRTask;
import utils.objects.Device;
import utils.objects.TimeLineBean;
import utils.viewholders.ChatViewHolder;

/**
 * The interaction timeline of one watch: texts and clips of the signed-in account on the right
 * (with their send state and a resend button), everything else on the left. At most one
 * recording plays at a time. Resends go to the handler: -12 for a text, -11 for a clip, with the
 * row as arg1.
 */
public class InteractiveAdapter extends RecyclerView.Adapter<ChatViewHolder> {
    /**
     * These two codes are also the viewType stored in ChatViewHolder. onBindViewHolder reads that
     * value back to tell own rows from others.
     */
    public static final int ADMIN_NOMAL = 1;
    public static final int FOLLOW_NOMAL = -1;
    /** Sent to the handler when playback was stopped and the caller asked to be told. */
    public static final int RESTART_LOOP = -10;

    private final Activity mContext;
    /**
     * Read once, in the constructor. Every own-or-other decision compares against this value.
     */
    private final String mAdminAccount;
    private ArrayList<TimeLineBean> mList;
    private Handler mHandler;
    /**
     * Starts as BearApplication.deviceId. A sender equal to it, or an empty sender, counts as the
     * watch itself; the watch's head file and name are then looked up by this id.
     */
    private String mPid;
    /**
     * Cached so that checkSex redraws only when the result changes. It is true until the first
     * check.
     */
    private boolean isBoy = true;
    private boolean isPlaying;
    /**
     * -1 when nothing plays; otherwise the adapter position of the playing row.
     */
    private int currentPlayingPosition = -1;

    public InteractiveAdapter(Activity context) {
        mContext = context;
        mAdminAccount = SPUtils.getAccountString(context, "_userI");
        mPid = BearApplication.deviceId;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setList(ArrayList<TimeLineBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setDeviceId(String deviceId) {
        mPid = deviceId;
    }

    /** The default head of the watch follows the child's sex; redraws only on a change. */
    public void checkSex() {
        HashMap<String, Device> deviceMap = DevListUtil.getInstance().deviceMap;
        Device device = deviceMap != null ? deviceMap.get(mPid) : null;
        String sex = device != null ? device.getSex() : null;
        // An unknown device, an empty sex or the literal text "null" all fall back to boy. Any
        // other value that differs from the boy string means girl.
        boolean boy = TextUtils.isEmpty(sex) || "null".equals(sex) || mContext.getString(R.string.boy).equals(sex);
        if (boy != isBoy) {
            isBoy = boy;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        String by = mList.get(position).getBy();
        // A null sender never matches the account, so such entries go on the left.
        return by != null && by.equals(mAdminAccount) ? ADMIN_NOMAL : FOLLOW_NOMAL;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == ADMIN_NOMAL ? R.layout.item_interactive_admin : R.layout.item_interactive_follow;
        return new ChatViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false), viewType, null, null);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        TimeLineBean bean = mList.get(position);
        boolean admin = holder.viewType == ADMIN_NOMAL;
        holder.llMsg.setBackgroundResource(admin ? R.drawable.paopao_admin : R.drawable.paopao_follow);
        // Cleared first because the holder may be recycled from an audio row. Otherwise that row's
        // tap listener would stay on a text row.
        holder.llMsg.setOnClickListener(null);
        showDate(holder, bean, position);
        if (holder.tvNickName != null) {
            // When the watch spoke, the row shows the child's name. Any other sender is shown by
            // their relation to that child.
            holder.tvNickName.setText(TextUtils.isEmpty(bean.getBy()) || bean.getBy().equals(mPid)
                    ? BearApplication.getInstance().getNameOfkid(mPid)
                    : BearApplication.getInstance().getRelation(mPid, bean.getBy()));
        }
        holder.ivHead.setImageBitmap(head(bean.getBy()));

        boolean audio = isAudio(bean.getCmd());
        holder.ivRecord.setVisibility(audio ? View.VISIBLE : View.GONE);
        holder.tvLen.setVisibility(audio ? View.VISIBLE : View.GONE);
        holder.progress.setVisibility(bean.isNeedProgress() ? View.VISIBLE : View.GONE);
        // The resend button appears only on own rows whose send failed and is not in progress, so
        // it never shows beside the spinner.
        holder.ibResend.setVisibility(admin && bean.isSendFailer() && !bean.isNeedProgress() ? View.VISIBLE : View.GONE);
        // The row position travels in arg1 so the handler can find the bean in its own list.
        // mHandler has to be set before the user can tap here.
        holder.ibResend.setOnClickListener(v -> mHandler.sendMessage(mHandler.obtainMessage(audio ? -11 : -12, position, 0)));
        holder.tvReload.setVisibility(View.GONE);
        // On own rows tvReload carries the read state. On others' rows it may become the reload
        // hint further down.
        if (admin && !TextUtils.isEmpty(bean.getIsRead())) {
            holder.tvReload.setVisibility(View.VISIBLE);
            holder.tvReload.setText(bean.getIsRead());
        }
        if (!audio) {
            // A row without text shows its command's title instead. Emoticon codes in the text are
            // turned into images.
            String text = TextUtils.isEmpty(bean.getText()) ? TimeLineBean.getTitleByCmd(mContext, bean.getCmd()) : bean.getText();
            holder.tvMsg.setText(EmotionUtils.getInstance().convertToEmoj(mContext, text));
            return;
        }
        holder.tvMsg.setText(bean.getText());
        // An empty length or "0" shows nothing. For example, "7" becomes 7 followed by a
        // double-quote mark.
        holder.tvLen.setText(TextUtils.isEmpty(bean.getLen()) || "0".equals(bean.getLen()) ? "" : bean.getLen() + "\"");
        // Only the playing row gets the running frame animation; every other row shows the still
        // image. That is why a playback change redraws both the old and the new row.
        if (position == currentPlayingPosition && isPlaying) {
            AnimationDrawable anim = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.anim_play);
            holder.ivRecord.setImageDrawable(anim);
            anim.start();
        } else {
            holder.ivRecord.setImageResource(R.drawable.anim_play_2);
        }
        String path = Config.getAppFilePath(Config.recordPath, bean.getFn());
        // Computed at bind time and captured by the click listener. A file that finishes
        // downloading only counts once the row is bound again.
        boolean exists = !TextUtils.isEmpty(bean.getFn()) && new File(path).exists();
        // A missing recording from another sender that is not already being fetched gets the
        // reload hint. Own rows never show it.
        if (!exists && !bean.isNeedProgress() && !admin) {
            holder.tvReload.setVisibility(View.VISIBLE);
            holder.tvReload.setText(R.string.reload);
        }
        holder.llMsg.setOnClickListener(v -> {
            if (!exists) {
                // The file of the token is looked up and downloaded; the handler hears 70/71.
                bean.setNeedProgress(true);
                // Rebinding now shows the spinner and hides the resend button. The task gets the
                // handler so that its result reaches the screen.
                notifyItemChanged(position);
                DownLoadFnRTask task = new DownLoadFnRTask(mContext, mPid, bean);
                task.setHandler(mHandler);
                task.execute();
                return;
            }
            // A second tap on the playing row stops it and releases the player.
            if (position == currentPlayingPosition && isPlaying) {
                releaseRecord(true, false);
                return;
            }
            // The previous playing row is kept so that it can be redrawn with the still image.
            int last = currentPlayingPosition;
            AudioUtils.newIntance().playAudio(mContext, path);
            isPlaying = true;
            currentPlayingPosition = position;
            if (last >= 0) notifyItemChanged(last);
            notifyItemChanged(position);
            // On a natural end the player is not released here, since hasRecord is false. Only the
            // state is reset and the rows redrawn.
            AudioUtils.mediaplayer().setOnCompletionListener(mp -> releaseRecord(false, false));
        });
    }

    private static boolean isAudio(String cmd) {
        return "voice".equals(cmd) || "record".equals(cmd) || "hello_record".equals(cmd) || "sos_record".equals(cmd);
    }

    /** The date shows over the first row and over a row five minutes or more after the one before. */
    private void showDate(ChatViewHolder holder, TimeLineBean bean, int position) {
        // ts is compared in seconds against 300. For example, rows at 1000 and 1299 share one
        // date, while 1300 gets a new one.
        boolean show = position == 0 || bean.getTs() - mList.get(position - 1).getTs() >= 5 * 60;
        holder.tvDate.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            holder.tvDate.setText(ConvertUtil.convertToTimelineDate(bean.getTs()));
        }
    }

    /** The sender's saved head, else the default of the account or of the child's sex. */
    private Bitmap head(String by) {
        // The watch's picture file is named by mPid; a person's is named by MiscUtil.getNumber of
        // their account.
        boolean watch = TextUtils.isEmpty(by) || by.equals(mPid);
        String path = Config.getAppFilePath(Config.imagePath, watch ? mPid : MiscUtil.getNumber(by));
        Bitmap bitmap = new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
        // A missing or undecodable file falls back to a bundled drawable: the boy or girl default
        // for the watch, or the account's icon from UserHeadIconUtils.
        if (bitmap == null) {
            int id = watch ? (isBoy ? R.drawable.ic_portrait_default_boy : R.drawable.ic_portrait_default_girl)
                    : UserHeadIconUtils.newInstance(mContext).getIcon(by);
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
        }
        return bitmap;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /** Stops the recording that plays (releasing the player when hasRecord) and redraws. */
    public void releaseRecord(boolean hasRecord, boolean isNotifyHandler) {
        // When nothing plays, the state is left untouched and nothing is redrawn, so repeated
        // calls change nothing after the first.
        if (isPlaying) {
            if (hasRecord) {
                AudioUtils.newIntance().MediaplayerRelease();
            }
            isPlaying = false;
            currentPlayingPosition = -1;
            notifyDataSetChanged();
        }
        // The handler is told whenever the caller asks, even if nothing was playing.
        if (isNotifyHandler && mHandler != null) {
            mHandler.sendEmptyMessage(RESTART_LOOP);
        }
    }

    /** Moves the playing row by the rows added in front of it. */
    public void setcurrentPosition(int offset) {
        if (currentPlayingPosition != -1) {
            // For example, playing row 3 with 2 rows inserted above becomes 5. -1 stays -1.
            currentPlayingPosition += offset;
        }
    }

    public void setcurrentPlayingPos(int position) {
        // Only moves a row that is already playing; it never starts tracking one.
        if (currentPlayingPosition != -1) {
            currentPlayingPosition = position;
        }
    }

    public int getcurrentPlayingPos() {
        return currentPlayingPosition;
    }

    /** A send finished: the row shows its new state. */
    public void notifyItemChangeState(int position) {
        // Positions outside the list are ignored, such as a row that is gone since the send began.
        if (mList != null && position >= 0 && position < mList.size()) {
            mList.get(position).setNeedProgress(false);
            notifyItemChanged(position);
        }
    }
}
