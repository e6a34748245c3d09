/*
 * Looks up every chat-row view once, in the constructor, so binding code can use the public fields
 * directly. viewType records the type the holder was created for.
 */
package utils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.newbonbonbear.R;

/**
 * One row of the chat or the interaction timeline: the sender's head, name (follower rows only)
 * and bubble, the clip's length and play icon, and the send state views.
 */
public class ChatViewHolder extends RecyclerView.ViewHolder {
    /**
     * The type passed in at creation, kept unchanged for the holder's life.
     */
    public final int viewType;
    public View ibResend;
    public View progress;
    public TextView tvReload;
    public TextView tvLen;
    public ImageView ivRecord;
    public LinearLayout llMsg;
    public TextView tvMsg;
    public TextView tvDate;
    public TextView tvNickName;
    public ImageView ivHead;

    /** The listeners, when given, take taps and long presses on the bubble. */
    public ChatViewHolder(View itemView, int viewType, View.OnClickListener onClick,
                          View.OnLongClickListener onLongClick) {
        super(itemView);
        this.viewType = viewType;
        // findViewById returns null for any id the inflated layout lacks, so fields such as
        // tvNickName may be null on some row types.
        ibResend = itemView.findViewById(R.id.ib_resend);
        progress = itemView.findViewById(R.id.progress);
        tvReload = itemView.findViewById(R.id.tv_reload);
        tvLen = itemView.findViewById(R.id.tv_len);
        ivRecord = itemView.findViewById(R.id.iv_record);
        llMsg = itemView.findViewById(R.id.ll_msg);
        tvMsg = itemView.findViewById(R.id.tv_msg);
        tvDate = itemView.findViewById(R.id.tv_date);
        tvNickName = itemView.findViewById(R.id.tv_nick_name);
        ivHead = itemView.findViewById(R.id.iv_head);
        // The listeners go on llMsg rather than the whole row, so a layout given a listener needs
        // an ll_msg view, or this line throws.
        if (onClick != null) {
            llMsg.setOnClickListener(onClick);
        }
        if (onLongClick != null) {
            llMsg.setOnLongClickListener(onLongClick);
        }
    }
}
