/*
 * Turns incoming push events (a location fix, a recording, an ambient-listening result or a system
 * alert) into either an in-app broadcast or a status-bar notification. Each public entry point
 * compares the event's device ID with BearApplication.deviceId and checks isRunningForeground. If
 * the event is for the selected device while in the foreground, it broadcasts an action
 * ("locMessage", "recordMessage", "listenerMsg" or "systemMsg"). Otherwise it builds an Intent for
 * MainActivity or LogsSysMapsActivity and passes it to a notification builder. Every builder posts
 * on channel "001" and increments the shared BearApplication.badgeCount.
 */
package linktop.bw.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.zendatro.newbonbonbear.R;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.LogsSysMapsActivity;
import linktop.bw.activity.MainActivity;
import linktop.bw.fragment.InteractiveFragment;

import me.leolin.shortcutbadger.ShortcutBadger;

import utils.common.LogUtils;
import utils.common.NotifyUtils;
import utils.common.SPUtils;
import utils.objects.LocBean;
import utils.objects.PushMsgBRObject;
import utils.objects.TimeLineBean;

/**
 * @类介绍 推送逻辑处理Controller
 */
public class PushController implements GeoInterface {

    /**
     * Only read and written through the getter and setter below; no other code in this class
     * touches it.
     */
    private String context_str = null;

    public String getContext_str() {
        return context_str;
    }

    public void setContext_str(String context_str) {
        this.context_str = context_str;
    }

    /**
     * Base values for notification IDs, each added to a device ID's hashCode so one device gets a
     * separate slot per kind; for the same device an SOS recording uses 14 + hash and a hello
     * recording 16 + hash, so they don't replace each other.
     */
    public static final int sysNotifyID = 12;
    public static final int locNotifyID = 13;
    public static final int sosNotifyID = 14;
    public static final int recNotifyID = 15;
    public static final int heloNotifyID = 16;
    public static final int loc_Notify = 17;
    public static final int defNotifyID = 22;

    /**
     * 位置通知
     */
    void showMsg(LocBean bean, Context context, boolean needmap) {
        // BearApplication.deviceId must be non-null here, or equals throws before any branch runs.
        boolean isSameKids = BearApplication.deviceId.equals(bean.getDeviceid());
        boolean isForeground = isRunningForeground(context);
        // For the selected device the open screen receives the LocBean through a "locMessage"
        // broadcast and no notification is shown.
        if (isForeground) {
            if (isSameKids) {
                Intent intent = new Intent();
                intent.putExtra("data", bean);
                intent.putExtra("needmap", needmap);
                intent.setAction("locMessage");
                context.sendBroadcast(intent);
            } else {
                // Another device's fix becomes a notification whose tap opens MainActivity with
                // the bean, needmap and the device ID.
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", bean);
                bundle.putBoolean("needmap", needmap);
                bundle.putBoolean("notify", true);
                bundle.putString("pid", bean.getDeviceid());
                // putExtras below merges the bundle into the same extras map, so "notify" and
                // "pid" hold one value whether read from the intent or its extras bundle.
                intent.putExtra("notify", true);
                intent.putExtra("pid", bean.getDeviceid());
                intent.putExtra("isForeground", isForeground);
                intent.setAction("locMessage");
                intent.putExtras(bundle);
                showLocNotification(context, bean, intent);
            }
        } else {
            // Same as the foreground notification intent but without the top-level "pid" and
            // "isForeground" extras.
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", bean);
            bundle.putBoolean("needmap", needmap);
            bundle.putBoolean("notify", true);
            bundle.putString("pid", bean.getDeviceid());
            intent.putExtra("notify", true);
            intent.setAction("locMessage");
            intent.putExtras(bundle);
            showLocNotification(context, bean, intent);
        }
    }

    /**
     * Builds the location notification; the title and text are chosen by bean.getCmd(). Any
     * failure is printed and no notification is posted.
     */
    private void showLocNotification(Context context, LocBean bean, Intent resultIntent) {
        try {
            NotifyUtils.notify(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "001");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            BearApplication instance = BearApplication.getInstance();
            String nameOfPuri = instance.getNameOfkid(context, bean.getDeviceid());
            String title = "";
            String des = "";
            String cmd = bean.getCmd();
            // For example cmd "normal_loc" gives title "定位提示" and text "您的" + kid name + "上报位置:" +
            // address; an unknown cmd falls to the generic "定位消息" case.
            if (TextUtils.equals("record_loc", cmd)) {
                title = "录音位置信息";
                des = "您的" + nameOfPuri + "录音时的位置:" + bean.address;
            } else if (TextUtils.equals("normal_loc", cmd)) {
                title = "定位提示";
                des = "您的" + nameOfPuri + "上报位置:" + bean.address;
            } else if (TextUtils.equals("urgent_loc", cmd)) {
                title = "紧急定位";
                des = "您的" + nameOfPuri + "位置为:" + bean.address;
            } else {
                // 未配置的定位参数按通用定位处理
                title = "定位消息";
                des = "您的" + nameOfPuri + "位置信息" + bean.address;
            }

            // Keyed by device so a newer fix from the same device replaces its earlier
            // notification, while other devices keep theirs.
            int notifyid = bean.getDeviceid().hashCode() + loc_Notify;
            builder.setContentTitle(title);
            builder.setContentText(des);
            // The request code equals the notify ID, so each device gets its own PendingIntent;
            // UPDATE_CURRENT puts the new extras into a matching one, ONE_SHOT lets it fire once,
            // and IMMUTABLE is required on API 31 and above.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notifyid, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = builder.build();


            // API 26+ needs a channel before notify; the channel is named after the current title,
            // or "邦邦熊" when the title is empty.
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
            // After the increment the count is nonzero except when it wraps from -1, so the
            // launcher badge is set to the running total where ShortcutBadger supports it.
            if (BearApplication.badgeCount != 0) {
                if (ShortcutBadger.isBadgeCounterSupported(BearApplication.getInstance())) {
                    ShortcutBadger.applyCount(BearApplication.getInstance(), BearApplication.badgeCount);
                }

            }

            // Lets a tap on the notification dismiss it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(notifyid, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 录音通信的消息推送和发送
     */
    void showMsg(PushMsgBRObject bean, Context context) {

        // Same routing as the location variant: for the selected device in the foreground the
        // recording goes out as a "recordMessage" broadcast.
        boolean isInTheForeground = isRunningForeground(context);
        boolean isSameKids = BearApplication.deviceId.equals(bean.getPid());
        if (isInTheForeground) {
            if (isSameKids) {
                Intent intent = new Intent();
                intent.putExtra("data", bean);

                intent.setAction("recordMessage");
                context.sendBroadcast(intent);
            } else {
                showNotifyRec(bean, context, isInTheForeground);
            }
        } else {
            // Flags the interactive list for a reload when the app is next shown.
            InteractiveFragment.needReFresh = true;
            showNotifyRec(bean, context, isInTheForeground);
        }
    }

    /**
     * Picks the recording notification from the bean's cmd and builds the tap intent for
     * MainActivity; foreground intents also carry a top-level "pid" and "isForeground".
     */
    private void showNotifyRec(PushMsgBRObject bean, Context context, boolean isInTheForeground) {
        BearApplication instance = BearApplication.getInstance();
        String nameOfPuri = instance.getNameOfkid(context, bean.getPid());

        Intent intent = new Intent();
        // Placeholder only; valueOf below replaces it.
        PushCb cbObject = PushCb.hello_record;
        if (!isInTheForeground) {
            intent.setClass(context, MainActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("pid", bean.getPid());
            bundle.putSerializable("data", bean);
            bundle.putBoolean("notify", true);

            intent.putExtra("notify", true);

            intent.setAction("recordMessage");

            intent.putExtras(bundle);

        } else {
            intent.setClass(context, MainActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("pid", bean.getPid());
            bundle.putSerializable("data", bean);
            bundle.putBoolean("notify", true);

            intent.putExtra("pid", bean.getPid());
            intent.putExtra("isForeground", isInTheForeground);

            intent.putExtra("notify", true);

            intent.setAction("recordMessage");

            intent.putExtras(bundle);
        }

        try {

            // A cmd that names no PushCb constant makes valueOf throw, and the empty catch exits
            // without a notification.
            cbObject = PushCb.valueOf(bean.getCmd());
            switch (cbObject) {
                case hello_record:
                    String title = "录音提醒";
                    String des = "您的" + nameOfPuri + "发来一段最新录音";
                    // Hello recordings share slot 16 + pid hash per device, so a newer one
                    // replaces the older.
                    showRecordKindNotification(context, bean.getPid(), title, des, intent, heloNotifyID + bean.getPid().hashCode());
                    break;
                case sos_record:
                    String title_s = "SOS录音提醒";
                    String des_s = "您的" + nameOfPuri + "发来紧急求救录音，建议您立即收听";
                    // SOS recordings use slot 14 + pid hash, separate from hello recordings of the
                    // same device.
                    showRecordKindNotification(context, bean.getPid(), title_s, des_s, intent, sosNotifyID + bean.getPid().hashCode());
                    break;
            }

        } catch (Exception e) {

        }
    }

    /**
     * Posts a notification with the caller's title, text, intent and ID; unlike initNotification
     * it applies no sound or vibration preferences.
     */
    void showRecordKindNotification(Context context, String pid, String title, String content, Intent intent, int notifyID) {
        try {
            NotifyUtils.notify(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "001")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content);

            // The request code follows notifyID, so each device/kind pair keeps its own pending
            // intent.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notifyID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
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
            mNotificationManager.notify(notifyID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a tapping intent that restarts MainActivity in a new task with "to"/"how" routing
     * extras, the LocBean when present and the fn value, then applies the user's sound and
     * vibration settings.
     */
    void showLocNotification(Context context, String id, LocBean strcontext, String fn, String titlecontext, String title, int notifyid) {
        try {
            LogUtils.wtf("showLocNotification:" + fn, "strcontext:" + strcontext);
            boolean isVibaro = SPUtils.getisVibrate(context);
            boolean isVoice = SPUtils.getisVoice(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "001")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(titlecontext);
            Intent resultIntent = new Intent(context.getApplicationContext(), MainActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.putExtra("to", "constant");
            resultIntent.putExtra("how", "reflashactivity");
            // A null bean is left out rather than stored as a null extra.
            if (strcontext != null) {
                resultIntent.putExtra("bean", strcontext);
            }
            if (!"".equals(fn) || fn != null) {
                resultIntent.putExtra("fn", fn);
            }

            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notifyid, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = builder.build();
            // The voice and vibrate preferences map to defaults: both give DEFAULT_ALL, voice only
            // gives DEFAULT_SOUND, vibrate only gives DEFAULT_VIBRATE, and neither leaves defaults
            // at 0. On API 26+ the channel's own settings govern sound and vibration.
            if (isVoice) {
                if (isVibaro) {
                    notification.defaults = Notification.DEFAULT_ALL;
                } else {
                    notification.defaults = Notification.DEFAULT_SOUND;
                }
            } else {
                if (isVibaro) {
                    notification.defaults = Notification.DEFAULT_VIBRATE;
                }
            }

            // Recreating channel "001" each time is allowed; the name follows the latest title,
            // but the importance set at first creation stays.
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
            mNotificationManager.notify(notifyid, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 环境监听TimeLine界面刷新推送
     */
    public void reflashTimeLine(String pid, TimeLineBean bean, Context context) {
        // The same-device/foreground split as showMsg, for ambient-listening results: a
        // "listenerMsg" broadcast carrying the TimeLineBean and pid, or otherwise a notification
        // in slot 15 + pid hash that opens MainActivity.
        boolean isSameKids = BearApplication.deviceId.equals(pid);
        boolean isForeground = isRunningForeground(context);
        LogUtils.wtf("  --------isForeground:" + isForeground + "-------:", "********issame:" + isSameKids + "**********");
        if (isForeground) {
            if (isSameKids) {
                Intent intent = new Intent();
                intent.putExtra("data", bean);
                intent.putExtra("pid", pid);
                intent.setAction("listenerMsg");
                context.sendBroadcast(intent);
            } else {
                BearApplication instance = BearApplication.getInstance();
                String nameOfPuri = instance.getNameOfkid(context, pid);

                Intent intent = new Intent();

                Bundle bundle = new Bundle();
                bundle.putSerializable("data", bean);
                bundle.putString("pid", pid);
                bundle.putBoolean("notify", true);

                intent.putExtra("pid", pid);


                intent.setAction("listenerMsg");

                intent.putExtra("notify", true);
                intent.putExtra("isForeground", isForeground);
                intent.setClass(context, MainActivity.class);
                intent.putExtras(bundle);

                String title = "环境监听";
                // The kid name is looked up per call, so a renamed device shows its current name.
                String des = nameOfPuri + "的环境监听成功，建议您立即收听";
                showRecordKindNotification(context, pid, title, des, intent, recNotifyID + pid.hashCode());

            }
        } else {
            // Only the background path marks the interactive list for refresh.
            InteractiveFragment.needReFresh = true;

            BearApplication instance = BearApplication.getInstance();
            String nameOfPuri = instance.getNameOfkid(context, pid);

            Intent intent = new Intent();

            Bundle bundle = new Bundle();
            bundle.putSerializable("data", bean);
            bundle.putString("pid", pid);
            bundle.putBoolean("notify", true);

            intent.setAction("listenerMsg");

            intent.putExtra("notify", true);

            intent.setClass(context, MainActivity.class);
            intent.putExtras(bundle);

            String title = "环境监听";
            String des = nameOfPuri + "的环境监听成功，建议您立即收听";
            showRecordKindNotification(context, pid, title, des, intent, recNotifyID + pid.hashCode());
        }


    }

    /**
     * For the selected device in the foreground it broadcasts "systemMsg" with the raw headers;
     * otherwise it notifies with an intent that opens LogsSysMapsActivity at the fix's
     * coordinates.
     */
    public void showSysMsg(String dev, LocBean lb, String title_header, String des_header, Context context) {
        boolean isForeground = isRunningForeground(context);
        boolean isSameKids = BearApplication.deviceId.equals(dev);
        if (isForeground) {
            if (isSameKids) {
                Intent intent = new Intent();
                intent.putExtra("data", lb);
                intent.putExtra("title", title_header);
                intent.putExtra("des", des_header);
                intent.putExtra("pid", dev);
                intent.setAction("systemMsg");
                context.sendBroadcast(intent);
            } else {

                Intent intent = new Intent();

                BearApplication instance = BearApplication.getInstance();
                String nameOfPuri = instance.getNameOfkid(context, dev);
                // Replaces each "宝贝" with the kid's name in the shown text only, so a header "宝贝…"
                // becomes the name followed by the rest.
                String des = des_header.replace("宝贝", nameOfPuri + "");

                // Flat extras read by the map screen: position, accuracy radius, source and
                // timestamp of the fix.
                intent.putExtra("lat", lb.getLatitude());
                intent.putExtra("lng", lb.getLongitude());
                intent.putExtra("radius", lb.getRange());
                intent.putExtra("from", lb.getFrom());
                intent.putExtra("time", lb.getTimestamp());

                intent.putExtra("title", title_header);
                // The map screen receives the unsubstituted header, not the name-replaced text
                // shown in the notification.
                intent.putExtra("message", des_header);
                intent.setClass(context, LogsSysMapsActivity.class);
                initNotification(context, title_header, des, intent, sysNotifyID + dev.hashCode());
            }
        } else {

            Intent intent = new Intent();

            BearApplication instance = BearApplication.getInstance();
            String nameOfPuri = instance.getNameOfkid(context, dev);
            String des = des_header.replace("宝贝", nameOfPuri + "");
            intent.putExtra("lat", lb.getLatitude());
            intent.putExtra("lng", lb.getLongitude());
            intent.putExtra("radius", lb.getRange());
            intent.putExtra("from", lb.getFrom());
            intent.putExtra("time", lb.getTimestamp());

            intent.putExtra("title", title_header);
            intent.putExtra("message", des_header);
            intent.setClass(context, LogsSysMapsActivity.class);
            initNotification(context, title_header, des, intent, sysNotifyID + dev.hashCode());
        }

    }

    /**
     * Notification for system alerts that honours the stored voice and vibrate preferences before
     * posting under notifyId.
     */
    public void initNotification(Context context, String title, String des, Intent intent, int notifyId) {
        try {
            boolean isVibaro = SPUtils.getisVibrate(context);
            boolean isVoice = SPUtils.getisVoice(context);

            NotificationCompat.Builder builder;
            // API 26+ uses the location icon as small icon; older versions use the launcher icon.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

                builder = new NotificationCompat.Builder(context, "001")
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.icon_baby_loacation)
                        .setContentText(des);
            } else {
                builder = new NotificationCompat.Builder(context, "001")
                        .setContentTitle(title)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentText(des);
            }
            PendingIntent pi = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);


            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = builder.build();

            // Same preference mapping as in the location overload: both, sound only, vibrate only,
            // or no defaults.
            if (isVoice) {
                if (isVibaro) {
                    notification.defaults = Notification.DEFAULT_ALL;
                } else {
                    notification.defaults = Notification.DEFAULT_SOUND;
                }
            } else {
                if (isVibaro) {
                    notification.defaults = Notification.DEFAULT_VIBRATE;
                }
            }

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
            mNotificationManager.notify(notifyId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 逆地理编码转换
    @Override
    public String searchAdr(GeocodeSearch search, LatLonPoint latLonPoint) {
        // Asks AMap for the address within 50 metres of the point, given in AMap's own coordinate
        // system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 50, "autonavi");
        try {
            // getFromLocation is a blocking network call, which is why callers run this from a
            // worker's run().
            RegeocodeAddress address = search.getFromLocation(query);
            if (address != null) {
                String adr = address.getFormatAddress();
                return adr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means no address (no result or any exception, including a null search object), and
        // callers keep their previous address.
        return null;
    }

    /**
     * Returns true for every context, so the callers above always take their foreground branch.
     */
    public boolean isRunningForeground(Context context) {
        return true;
    }
}
