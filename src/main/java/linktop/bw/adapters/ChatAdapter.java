/*
 * Shows a device's chat history in a RecyclerView, choosing an admin or follower bubble layout by
 * whether the sender equals the stored admin account. onBindViewHolder resets each recycled
 * holder. It then fills in the date, sender name and avatar, and a body that is emoji text, a like
 * action, an image thumbnail, or a voice clip with its length and an unread dot. Voice rows share
 * one playback state (currentPlayingPosition, isPlaying): a tap downloads a missing file, starts
 * playback, or stops the playing clip. releaseRecord clears that state and posts RESTART_LOOP to
 * the handler given through setHandler. A long press opens a dialog whose confirm button removes
 * the message and deletes it.
 */
package linktop.bw.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.newbonbonbear.R;
import com.zendatro.oauth.MiscUtil;
import com.zxing.view.MessageWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.AudioUtils;
import utils.common.BitmapUtil;
import utils.common.Config;
import utils.common.ConvertUtil;
import utils.common.DevListUtil;
import utils.common.EmotionUtils;
import utils.common.SPUtils;
import utils.common.UserHeadIconUtils;
import utils.common.Utils;
import utils.nets.DownloadFileUtils;
import utils.objects.ChatMessage;
import utils.objects.Device;
import utils.viewholders.ChatViewHolder;

/**
 * Holds the list passed to setList by reference, so removals made by the delete dialog also change
 * the caller's list.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatViewHolder> {

    private Activity mContext;
    private ArrayList<ChatMessage> mList;
    /**
     * Adapter position of the clip whose play animation runs, or -1 when none; doRecord reads it
     * on each bind and releaseRecord resets it.
     */
    private int currentPlayingPosition = -1;
    /**
     * Set when a tap starts playback and cleared by releaseRecord; tapping the row at
     * currentPlayingPosition stops playback only while this is true.
     */
    private boolean isPlaying = false;
    private Handler mHandler;
    private OnShowBigImageClickListener mListener;
    /**
     * Message code sent to mHandler by releaseRecord when it is asked to notify.
     */
    public static final int RESTART_LOOP = -10;
    /**
     * Device id used for the kid's name, the fallback avatar and relation lookups; setList
     * overwrites it with BearApplication.deviceId.
     */
    private String mPid;
    private static final String TAG = ChatAdapter.class.getSimpleName();
    /**
     * Compared with each message's sender in getItemViewType to pick the admin layout.
     */
    private String mAdminAccount;//管理员账号

    /**
     * Values of ChatMessage.getCat() that select the body shown in onBindViewHolder; any other
     * value leaves the text empty.
     */
    public static final int CAT_MESSAGE = 0;// 文字消息
    public static final int CAT_MIME = 1;// 语音,图片等消息
    public static final int CAT_ACTION = 2;// 动作消息
    public static final String OP_LIKE = "like";

    /**
     * Chooses between the boy and girl default portrait for messages with no sender; only checkSex
     * changes it.
     */
    private boolean isBoy;

    /**
     * View types returned by getItemViewType and mapped to layouts in onCreateViewHolder.
     */
    public static final int ADMIN_NOMAL = 1;
    public static final int FOLLOW_NOMAL = -1;//关注者

    /**
     * The admin account is read only here, so a later account change is not seen by an existing
     * adapter.
     */
    public ChatAdapter(Activity context) {
        this.mContext = context;
        mAdminAccount = SPUtils.getAccountString(mContext,
                "_userI");
    }

    public void setDeviceId(String deviceId) {
        this.mPid = deviceId;
    }

    /**
     * A missing device, an empty sex, the literal text "null" or the boy string all count as boy,
     * so only another known value selects the girl portrait; rows are rebound only when the flag
     * actually changes and the list is not empty.
     */
    public void checkSex() {
        Device device = null;
        HashMap<String, Device> deviceMap = DevListUtil.getInstance().deviceMap;
        if (deviceMap != null && deviceMap.containsKey(mPid)) {
            device = deviceMap.get(mPid);
        }
        String sex = null;
        if (device != null) {
            sex = device.getSex();
        }
        boolean isBoys = false;
        if ("null".equals(sex) || TextUtils.isEmpty(sex)
                || mContext.getString(R.string.boy).equals(sex)) {
            isBoys = true;
        }
        if (isBoy != isBoys) {
            isBoy = isBoys;
            if (getItemCount() != 0) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Returns null for a null or empty list; otherwise it indexes the list directly.
     */
    private ChatMessage getitem(int position) {
        if (mList == null || mList.size() == 0)
            return null;
        return mList.get(position);
    }


    /**
     * Every sender that is not mAdminAccount, including the device itself, gets FOLLOW_NOMAL.
     */
    @Override
    public int getItemViewType(int position) {
        // 根据发送者判断是否是管理员消息
        ChatMessage message = getitem(position);
        String snd = message.getSnd();
        if (snd.equals(mAdminAccount)) {
            return ADMIN_NOMAL;
        }
        return FOLLOW_NOMAL;
    }


    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // layoutId stays -1 only for a view type that getItemViewType never returns.
        int layoutId = -1;
        if (viewType == FOLLOW_NOMAL) {
            layoutId = R.layout.item_interactive_follow;
        } else if (viewType == ADMIN_NOMAL) {
            layoutId = R.layout.item_interactive_admin;
        }
        View itemView = LayoutInflater.from(mContext).inflate(layoutId,
                parent, false);
        return new ChatViewHolder(itemView, viewType, null, null);
    }

    /**
     * Appends a one-character placeholder, covers it with an ImageSpan of the like icon, then
     * appends the like caption, so the icon shows before the text.
     */
    private SpannableStringBuilder getZan() {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append("a");
        Bitmap zanBitmap = BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.ic_zan);
        ImageSpan spanZan = new ImageSpan(mContext, zanBitmap);
        spanBuilder.setSpan(spanZan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.append("赞一个");
        return spanBuilder;
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, final int position) {
        String fileString;
        long len;
        int viewType = getItemViewType(position);
        // Holders are recycled, so every optional view is hidden first and only the audio branch
        // turns its views back on.
        if (viewType == ADMIN_NOMAL) {
            showOrHideView(holder.ibResend, false);
            showOrHideView(holder.progress, false);
            showOrHideView(holder.tvReload, false);
            showOrHideView(holder.tvLen, false);
            showOrHideView(holder.ivRecord, false);
            holder.llMsg.setBackgroundResource(R.drawable.paopao_admin);
            holder.ibResend.setOnClickListener(null);
        } else if (viewType == FOLLOW_NOMAL) {
            showOrHideView(holder.tvLen, false);
            showOrHideView(holder.tvReload, false);
            showOrHideView(holder.progress, false);
            showOrHideView(holder.ivRecord, false);
            holder.llMsg.setBackgroundResource(R.drawable.paopao_follow);
        }

        // The width is reset to wrap content on every bind because the audio branch widens tvMsg.
        ViewGroup.LayoutParams lp = holder.tvMsg
                .getLayoutParams();
        // Clearing the click listener keeps a recycled row from reusing the image or voice tap of
        // its previous message.
        holder.llMsg.setOnClickListener(null);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.tvMsg.setGravity(Gravity.CENTER_VERTICAL);

        ChatMessage message = getitem(position);
        String mime = message.getMime();
        // 显示时间
        long ts = message.getTs();
        showDate(holder.tvDate, ts, position);
        //显示名称
        String snd = message.getSnd();
        showRelationship(holder.tvNickName, snd);
        // 显示头像
        showHeadIcon(holder.ivHead, snd);
        int cat = message.getCat();
        if (CAT_ACTION == cat) {
            if (OP_LIKE.equals(message.getOp())) {
                holder.tvMsg.setText(getZan());
            } else {
                holder.tvMsg.setText(message.getOp());
            }

        } else if (cat == CAT_MESSAGE) {
            holder.tvMsg.setText(EmotionUtils.getInstance().convertToEmoj2(mContext, message.getTxt()));
        } else {
            holder.tvMsg.setText("");
        }

        // These branches run after the text step, so they replace the empty text set for CAT_MIME;
        // mime is matched by substring, so for example "image/jpeg" counts as an image.
        if (CAT_MIME == cat && mime.contains("image")) {
            // Removing the bubble background shows the thumbnail without a bubble.
            holder.llMsg.setBackgroundResource(0);
            fileString = message.getFn();
            holder.tvMsg.setText(getChatImage(fileString));
            showBigImage(holder.llMsg, fileString);
        } else if (CAT_MIME == cat && mime.contains("audio")) {
            showOrHideView(holder.ivRecord, true);

            fileString = message.getFn();
            String recordPath = Config.getAppFilePath(Config.recordPath,
                    fileString);
            // Whether the file exists decides between playing and downloading; when it is missing,
            // the spinner shows during a download and the reload label shows otherwise.
            boolean isExist = new File(recordPath).exists();
            if (!isExist) {
                showOrHideView(holder.progress, message.isDownloading());
                showOrHideView(holder.tvReload, !message.isDownloading());
            }
            String recordLen = message.getLen();
            // A zero or empty length is measured from the local file and saved back to the
            // message, so later binds reuse it; without a file the length stays blank.
            if ("0".equals(recordLen) || TextUtils.isEmpty(recordLen)) {
                if (isExist) {
                    recordLen = Utils.getRecordLen(mContext, recordPath);
                    message.setLen(recordLen);
                    message.update(message.getId());
                } else {
                    recordLen = "";
                }
            }
            String recordLenString = "";
            // For example, a length of 12 displays as 12 followed by a double quote.
            if (!"".equals(recordLen))
                recordLenString = recordLen + "\"";
            showOrHideView(holder.tvLen, true);

            holder.tvLen.setText(recordLenString);
            // Admin clips never show the dot; follower clips show it until their message is marked
            // read.
            if (viewType ==  ADMIN_NOMAL) {
                showRedDot(holder.tvLen, true);
            } else {
                showRedDot(holder.tvLen, message.isRead());
            }
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            if (!"".equals(recordLen)) {
                // Width is 6dp per unit with a floor of 4 units: 2 gives 24dp, 10 gives 60dp, then
                // multiplied by density to get pixels.
                len = Integer.valueOf(recordLen);
                if (len < 4) {
                    len = 4;
                }
                lp.width = (int) (6 * len * dm.density);
                holder.tvMsg.setGravity(Gravity.CENTER);
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.tvMsg.setGravity(Gravity.CENTER_VERTICAL);
            }
            doRecord(holder.llMsg, holder.ivRecord, position, recordPath,
                    isExist);
        }
        // The long-press delete is attached to every message type.
        deleItme(holder.llMsg, position);
    }


    /**
     * mListener must be set through setOnShowBigImageClickListener before an image is tapped; it
     * receives the stored file name, not the full path.
     */
    private void showBigImage(LinearLayout llImage, final String fileString) {
        llImage.setOnClickListener(v -> mListener.onShowBigImage(fileString));
    }

    /**
     * A new animation drawable is loaded on every bind and is started only on the row at
     * currentPlayingPosition; every other row shows the still icon.
     */
    private void doRecord(LinearLayout llMsg, final ImageView ivRecord,
                          final int position, final String recordPath, final boolean isExist) {
        AnimationDrawable mAnimation = (AnimationDrawable) mContext
                .getResources().getDrawable(R.drawable.anim_play);
        if (position == currentPlayingPosition) {
            ivRecord.setImageDrawable(mAnimation);
            mAnimation.start();
        } else {
            ivRecord.setImageResource(R.drawable.anim_play_2);
        }
        // The listener captures position, recordPath and isExist at bind time; the next bind of
        // this holder replaces it.
        llMsg.setOnClickListener(v -> {
            MessageWindow.stopRecordAnim();
            ChatMessage message = mList.get(position);
            // For a missing file, a tap during a download only shows a toast; otherwise the
            // downloading flag is set, saved and redrawn so the spinner shows, and the download
            // callback rebinds all rows.
            if (!isExist) {
                if (message.isDownloading()) {
                    ToastUtil.show(mContext, "语音获取中...");
                    return;
                }
                message.setDownloading(true);
                message.update(message.getId());
                notifyItemChanged(position);
                DownloadFileUtils download = new DownloadFileUtils();
                download.excute(mContext, BearApplication.deviceId,
                        message, bool -> notifyDataSetChanged());
                return;
            }
            // Marking the message read and saving it removes the red dot on the next bind.
            message.setRead(true);
            message.update(message.getId());
            // 点到正在播放的记录则停止，否则播放该记录
            if (position == currentPlayingPosition && isPlaying) {
                releaseRecord(true, true);
            } else {
                // The old and new playing rows are both notified so the animation moves across;
                // when playback completes, releaseRecord runs without releasing the player and
                // posts RESTART_LOOP.
                isPlaying = true;
                // 播放
                AudioUtils.newIntance().playAudio(mContext, recordPath);
                notifyItemChanged(currentPlayingPosition);
                currentPlayingPosition = position;
                notifyItemChanged(currentPlayingPosition);
                AudioUtils.mediaplayer().setOnCompletionListener(
                        mp -> releaseRecord(false, true));
            }
        });
    }

    /**
     * Shows the state text only for admin rows with a non-empty message; every other case hides
     * the view.
     */
    private void showMessageState(boolean isAdmin, TextView tvState,
                                  String message) {
        if (isAdmin) {
            if (!"".equals(message) && message != null) {
                tvState.setVisibility(View.VISIBLE);
                tvState.setText(message);
            } else {
                tvState.setVisibility(View.GONE);
            }
        } else {
            tvState.setVisibility(View.GONE);
        }
    }

    // 显示时间
    private void showDate(TextView tvDate, long ts, int position) {
        // The time shows on the first row and wherever a message is at least 5 * 60 = 300 ts units
        // after the previous one: ts 1000 after 690 (gap 310) shows, after 710 (gap 290) does not.
        boolean isShow = false;
        if (position == 0) {
            isShow = true;
        } else if (position > 0) {
            ChatMessage messagePre = mList.get(position - 1);
            long tsPre = messagePre.getTs();
            if (ts - tsPre >= 5 * 60) {
                isShow = true;
            }
        }

        showOrHideView(tvDate, isShow);
        if (isShow) {
            tvDate.setText(ConvertUtil.convertToTimelineDate(ts));
        }
    }

    /**
     * A non-empty sender uses the image file named after its number, with a default chosen per
     * sender; an empty sender uses the device's image, with the boy or girl default chosen by
     * isBoy. The default also applies when the file exists but decodes to null.
     */
    private void showHeadIcon(ImageView ivHead, String sender) {
        String filePath;
        int flag = 0;
        if (!"".equals(sender) && null != sender) {
            String number = MiscUtil.getNumber(sender);
            filePath = Config.getAppFilePath(Config.imagePath, number);
        } else {
            flag = 1;
            filePath = Config.getAppFilePath(Config.imagePath, mPid);
        }
        boolean isExist = new File(filePath).exists();
        if (isExist) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap == null) {
                int id;
                if (flag != 0) {
                    id = R.drawable.ic_portrait_default_boy;
                    if (!isBoy) {
                        id = R.drawable.ic_portrait_default_girl;
                    }
                } else {
                    id = UserHeadIconUtils.newInstance(mContext).getIcon(sender);
                }
                bitmap = BitmapFactory.decodeResource(
                        mContext.getResources(), id);
            }
            ivHead.setImageBitmap(bitmap);
        } else {
            int id;
            if (flag != 0) {
                id = R.drawable.ic_portrait_default_boy;
                if (!isBoy) {
                    id = R.drawable.ic_portrait_default_girl;
                }
            } else {
                id = UserHeadIconUtils.newInstance(mContext).getIcon(sender);
            }
            ivHead.setImageBitmap(BitmapFactory.decodeResource(
                    mContext.getResources(), id));
        }
    }

    /**
     * Requests a 480 by 480 thumbnail of the local image. It falls back to a placeholder picture
     * when the name is empty, the file is missing or the result is null, and wraps the bitmap in
     * an ImageSpan over a one-character text.
     */
    private SpannableStringBuilder getChatImage(String fileString) {
        String filePath;
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(fileString)) {
            filePath = Config.getAppFilePath(Config.imagePath, fileString);
            boolean isExist = new File(filePath).exists();
            if (isExist) {
                bitmap = BitmapUtil.createImageThumbnail(filePath, 480, 480);
            }
        }

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.ic_chat_more_pic);
        }

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append("a");
        ImageSpan span = new ImageSpan(mContext, bitmap);
        spanBuilder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanBuilder;
    }

    /**
     * The listener returns false, so the long click is reported as not consumed.
     */
    private void deleItme(LinearLayout llMsg, final int position) {
        llMsg.setOnLongClickListener(v -> {
            showMessageDialog(position);
            return false;
        });
    }

    /**
     * On confirm, any playing clip is stopped first. The message is then taken from the list, all
     * rows are rebound, and its stored record is deleted.
     */
    private void showMessageDialog(final int position) {
        final BaseDialog dialog = new BaseDialog(mContext);
        dialog.setTitle(R.string.comment);
        dialog.setMessage(R.string.comment_detail);
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(v -> {
            if (isPlaying) {
                releaseRecord(true, true);
            }
            ChatMessage message = mList.get(position);
            mList.remove(message);
            notifyDataSetChanged();
            message.delete();
            dialog.dismiss();
        });
    }

    /**
     * Keeps the caller's list and resets mPid to the application's current device id before
     * rebinding.
     */
    public void setList(ArrayList<ChatMessage> list) {
        this.mList = list;
        this.mPid = BearApplication.deviceId;
        notifyDataSetChanged();
    }

    /**
     * Shifts the playing index by an offset (a playing index of 3 with an argument of 2 becomes
     * 5); the index stays -1 when nothing plays.
     */
    public void setcurrentPosition(int position) {
        if (currentPlayingPosition != -1) {
            currentPlayingPosition += position;
        }
    }

    /**
     * Replaces the playing index only while one is set, so it never moves the index off -1.
     */
    public void setcurrentPlayingPos(int position) {
        if (currentPlayingPosition != -1) {
            currentPlayingPosition = position;
        }
    }

    public int getcurrentPlayingPos() {
        return currentPlayingPosition;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * When playing, this optionally releases the shared media player, clears the playing state and
     * rebinds all rows. The handler message is sent whether or not anything was playing, so
     * setHandler must have been called before any call with isNotifyHandler true.
     */
    public void releaseRecord(boolean hasRecord, boolean isNotifyHandler) {
        if (isPlaying) {
            if (hasRecord) {
                AudioUtils.mediaplayer().release();
            }
            isPlaying = false;
            currentPlayingPosition = -1;
            notifyDataSetChanged();
        }
        if (isNotifyHandler) {
            mHandler.sendEmptyMessage(RESTART_LOOP);
        }
    }

    private void showOrHideView(View v, boolean isShow) {
        if (isShow) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * true removes the compound drawables; false puts the oval drawable above the length text as
     * the unread dot.
     */
    private void showRedDot(TextView view, boolean isRead) {
        if (isRead) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.shape_oval, 0, 0);
        }
    }

    /**
     * An empty account or the device's own id shows the kid's name for mPid; any other sender
     * shows its relation to that device.
     */
    private void showRelationship(TextView tvNickName, String account) {
        if (tvNickName != null) {
            if (TextUtils.isEmpty(account) || account.equals(BearApplication.deviceId)) {
                tvNickName.setText(BearApplication.getInstance().getNameOfkid(mPid));
            } else {
                String relation = BearApplication.getInstance().getRelation(mPid, account);
                tvNickName.setText(relation);
            }
        }
    }

    /**
     * Receives the file name of a tapped image message.
     */
    public interface OnShowBigImageClickListener {
        void onShowBigImage(String path);
    }

    public void setOnShowBigImageClickListener(
            OnShowBigImageClickListener listener) {
        this.mListener = listener;
    }
}
