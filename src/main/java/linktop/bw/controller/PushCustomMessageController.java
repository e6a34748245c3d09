/*
 * Handles custom push messages of the form "custom:" + JSON by running on a worker. run() strips
 * the prefix and parses the JSON. Only payloads with ver 1 are shown, as a big-text notification
 * whose tap opens the "event" URI when one is given.
 */
package linktop.bw.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zendatro.newbonbonbear.R;

import linktop.bw.activity.BearApplication;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.NotifyUtils;

/**
 * 透传消息处理
 */
public class PushCustomMessageController implements Runnable {

    /**
     * Both values are fixed at construction; mMessage must be non-null, since run() calls replace
     * on it before the try.
     */
    private Context mContext;
    private String mMessage;

    public PushCustomMessageController(Context context, String message) {
        mContext = context;
        mMessage = message;
    }

    @Override
    public void run() {
        // replace removes every "custom:" occurrence, not just a leading one.
        mMessage = mMessage.replace("custom:", "");
        try {
            JSONObject jsonObject = new JSONObject(mMessage);
            // optInt yields 0 for a missing or non-numeric "ver", so such payloads are dropped
            // silently.
            if (jsonObject.optInt("ver") == 1) {
                String title = jsonObject.optString("title");
                String text = jsonObject.optString("text");
                String event = jsonObject.optString("event");
                showNotification(title, text, event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showNotification(String title, String text, String event) {
        NotifyUtils.notify(mContext);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(text);
        // Text of 19 or more characters collapses to a fixed hint, and the full text appears only
        // in the expanded big-text view; a 25-character message shows the hint, an 18-character
        // one shows itself.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "001")
                .setStyle(bigStyle)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text.length() >= 19 ? "双指上下展开查看详情" : text)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        // With no event the notification gets no content intent; otherwise the URI opens in
        // whatever app handles ACTION_VIEW for it.
        if (!TextUtils.isEmpty(event)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event));
            builder.setContentIntent(PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        }

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            CharSequence name = title;
            if (title == null || title.isEmpty()) {
                name = "邦邦熊";
            }
            NotificationChannel mChannel = new NotificationChannel("001", name, importance);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.

            mNotificationManager.createNotificationChannel(mChannel);

        }

        // 角标显示
        BearApplication.badgeCount++;
        if (BearApplication.badgeCount != 0) {
            if (ShortcutBadger.isBadgeCounterSupported(BearApplication.getInstance())) {
                ShortcutBadger.applyCount(BearApplication.getInstance(), BearApplication.badgeCount);
            }

        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed ID 8 means each new custom message replaces the previous one.
        mNotificationManager.notify(8, notification);
    }
}
