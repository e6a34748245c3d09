/*
 * Posts a high-priority, expandable notification that opens the given Intent when tapped, after
 * first playing the user's chosen sound or vibration through NotifyUtils. It also registers the
 * notification channel on newer Android versions and raises the app's launcher badge count.
 */
package utils.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zendatro.newbonbonbear.R;

import linktop.bw.activity.BearApplication;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationUtil {

   /**
    * Every call posts under the same id, 898, so a new message replaces the previous one instead
    * of stacking.
    */
   public static void show(Context context, String titleStr, String msg,  Intent intent) {
        NotifyUtils.notify(context);
        LogUtils.e("---NotificationUtil", "msg: " + msg);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(msg);
        PendingIntent pending;
        // Channel id "001" must match the channel created below for the notification to appear on
        // Android 8 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "001")
                .setStyle(bigTextStyle)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(titleStr)
                .setContentText(msg)
                .setPriority(Notification.PRIORITY_MAX);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        if (intent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT, so the latest intent's extras replace older
            // ones; FLAG_ONE_SHOT lets the PendingIntent fire once.
            pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // An empty intent with its own request code 1, so it never collides with the one built
            // from a real intent.
            pending = PendingIntent.getActivity(context, 1, new Intent(), PendingIntent.FLAG_ONE_SHOT);
        }
        builder.setContentIntent(pending);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Notification channels exist from API 26. Creating an existing channel again keeps its
        // settings and can only update its name.
        if (Build.VERSION.SDK_INT > 25) {
            // Falls back to a fixed app name when the title is null or empty.
            String name = titleStr == null || titleStr.isEmpty() ? "邦邦熊" : titleStr;
            manager.createNotificationChannel(new NotificationChannel("001", name, NotificationManager.IMPORTANCE_HIGH));
        }
        // Global counter incremented once per notification; the badge shows it only where the
        // launcher supports counts.
        BearApplication.badgeCount++;
        if (BearApplication.badgeCount != 0 && ShortcutBadger.isBadgeCounterSupported(BearApplication.getInstance())) {
            ShortcutBadger.applyCount(BearApplication.getInstance(), BearApplication.badgeCount);
        }
        //让点击通知栏的通知后，通知消失
        notification.flags|=Notification.FLAG_AUTO_CANCEL;
        manager.notify(898, notification);

    }
}
