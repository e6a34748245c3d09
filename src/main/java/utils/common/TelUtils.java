/*
 * Starts a phone call to the watch's number or sends it an SMS through SmsManager, turning the SMS
 * results into broadcasts inside the app. Each result PendingIntent takes the next value of a
 * shared counter as its request code.
 */
package utils.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;

/**
 * The phone's calls and SMS to the watch.
 */
public class TelUtils {
    private static int requestCode;

    /**
     * Calls the number; without the call permission the dialer opens with it.
     */
    public static void callToWatch(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (SecurityException e) {
            // Without the CALL_PHONE grant, ACTION_CALL throws SecurityException; switching the
            // same intent to ACTION_DIAL only opens the dialer, which needs no permission.
            intent.setAction(Intent.ACTION_DIAL);
            context.startActivity(intent);
        }
    }

    /**
     * Sends the text to the watch's SIM. The send and delivery results come back as the
     * broadcasts "action_msm_send" and "action_msm_delivered" carrying the extras.
     */
    public static void sendMsmToWatch(Context context, String simCode, String body, Bundle extras) {
        PendingIntent sent = result(context, PidJudgeUtils.ACTION_MSM_SEND, extras);
        PendingIntent delivered = result(context, PidJudgeUtils.ACTION_MSM_DELIVERED, extras);
        SmsManager.getDefault().sendTextMessage(simCode, null, body, sent, delivered);
    }

    private static synchronized PendingIntent result(Context context, String action, Bundle extras) {
        // setPackage keeps the broadcast inside this app.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A fresh request code for each intent keeps pending intents apart; with a shared code,
        // FLAG_UPDATE_CURRENT would replace the extras of an earlier message still waiting for its
        // result.
        return PendingIntent.getBroadcast(context, requestCode++, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
