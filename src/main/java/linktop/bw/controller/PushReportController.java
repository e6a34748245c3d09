/*
 * Filled by setRepord, then run. It broadcasts the acknowledgement with the device id, the message
 * token and a localized reached text. run has to come after setRepord, since both fields start
 * null.
 */
package linktop.bw.controller;

import android.content.Context;
import android.content.Intent;

import com.zendatro.newbonbonbear.R;

import utils.objects.PushMsgContent;

/**
 * The cmd_report push: the watch reports that the message of token tk reached it. The main screen
 * and the timeline hear it as "action_msg_feedback" {pid, smsToken, feedback}.
 */
public class PushReportController implements Runnable {
    private Context context;
    private PushMsgContent pushMsgContent;

    public void setRepord(Context context, PushMsgContent pushMsgContent) {
        this.context = context;
        this.pushMsgContent = pushMsgContent;
    }

    @Override
    public void run() {
        Intent intent = new Intent("action_msg_feedback");
        intent.putExtra("pid", pushMsgContent.getId());
        intent.putExtra("smsToken", pushMsgContent.getTk());
        intent.putExtra("feedback", context.getString(R.string.had_reached));
        context.sendBroadcast(intent);
    }
}
