/*
 * Plays the per-user alert for an incoming device message: a short vibration pattern, a
 * notification sound, or both, each switched on by the user's stored settings. The sound is either
 * the system default or a ringtone picked by stored index from the system's notification
 * ringtones.
 */
package utils.common;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.zendatro.oauth.MiscUtil;

/**
 * 设备有消息到来的时候触发
 */
public class NotifyUtils {

    /**
     * 设备有消息到来的时候触发
     * @param context 上下文
     */
    public static void notify(Context context){
        // A null context makes the call do nothing.
        if(context==null) return;
        String user = SPUtils.getAccountString(context, "_userI");
        boolean vibrate = SPUtils.getSysSetting(context, user, "vibrate");
        boolean voice = SPUtils.getSysSetting(context, user, "voice");
        if (vibrate) {
            // 震动
            long[] pattern = {100, 200, 100, 200};
            Vibrate(context, pattern, false);
        }
        if (voice) {
            voice(context);
        }

    }


    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1500);   //设置震动时间，1500毫秒
    }

    public static void Vibrate(final Context context, long[] pattern, boolean isRepeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index -1 plays the pattern once; 1 repeats from the second entry until the
        // vibration is cancelled.
        vibrator.vibrate(pattern, isRepeat ? 1 : -1);
    }

    /**
     * 默认通知
     **/
    public static void voice(Context context) {
        String userI = MiscUtil.getNumber(SPUtils.getAccountString(context, "_userI"));
        // Stored per user: 0 means the system default sound, and any n above 0 means the n-th
        // entry of the notification ringtone list.
        Integer ring_index = (Integer) SPUtils.get(context, "ring_index_" + userI, 0);
        if (ring_index == 0) {
            // 默认通知
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            if (ringtone != null) {
                ringtone.play();
            }
        } else {
            // 其他,注意0作为默认通知
            try {
                RingtoneManager ringtoneManager = new RingtoneManager(context);
                ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
                // Loads the ringtone list that getRingtone(position) reads from.
                ringtoneManager.getCursor();
                // Turns the 1-based stored index into a 0-based position; for example, 3 selects
                // position 2.
                Ringtone ringtone = ringtoneManager.getRingtone(--ring_index);
                if (ringtone != null) {
                    ringtone.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
