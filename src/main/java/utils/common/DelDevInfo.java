/*
 * Wipes what is stored locally for one device: its image file, rows in several database tables,
 * chat messages, geofences and preference entries. It finishes by resetting the general settings.
 * Each step is a separate call keyed by the same device id.
 */
package utils.common;

import android.content.Context;

import java.io.File;

import org.litepal.LitePal;

import utils.db.DeviceDBManager;
import utils.db.Geofence;
import utils.db.PedometerDBManager;
import utils.db.SQLiteDBHelper;
import utils.db.TimeLineDBManager;
import utils.nets.GeneralSettingManager;
import utils.objects.ChatMessage;

public class DelDevInfo {
    public static void del(Context context, String deviceId) {
        LogUtils.e("--DelDevInfo", "删除信息");
        // Needed to build the start_<user>_<device> key written further down.
        String _userI = SPUtils.getAccountString(context, "_userI");
        // Points at the external files directory plus /bangbangbear/image/ plus the device id.
        File file = new File(Config.getAppFilePath(Config.imagePath, deviceId));
        if (file.exists()) {
            boolean delete = file.delete();
            LogUtils.e("delete ", "" + delete);
        }
        PedometerDBManager.getInstance(context).removeDbInfoByPid(deviceId);
        DeviceDBManager.getInstance(context).delByDevID(deviceId);
        //删除与设备相关的信息，单引号转义后拼入SQL
        String escapedId = deviceId == null ? null : deviceId.replace("'", "''");
        SQLiteDBHelper.getInstance(context).execSQL("delete from pushmsg_table where did = '" + escapedId + "';");
        SQLiteDBHelper.getInstance(context).execSQL("delete from remote_monitor_msg_table where did = '" + escapedId + "';");
        SQLiteDBHelper.getInstance(context).execSQL("delete from loc_his_table where did = '" + escapedId + "';");
        TimeLineDBManager.getInstance(context).clean(deviceId, null);
        //聊天记录
        LitePal.deleteAll(ChatMessage.class, "dev = ?", deviceId);
        //地理围栏
        Geofence geofence = new Geofence.Builder(context).build();
        geofence.delete("id_device=?", new String[]{deviceId});
        //当前设备图片更换
        SPUtils.storeReceipt(context, deviceId, "");
        //积分内容
        SPUtils.storeAward(context, deviceId, "");
        //设备管理员与成员信息
        SPUtils.removeAdminInfo(context, deviceId);
        // Sets this user's start_ value for the device to 0 rather than removing the key.
        SPUtils.put(context, "start_" + _userI + "_" + deviceId, 0);
        //设备模式
        SPUtils.storeSleepMode(context, deviceId);
        //清空已发送的模式
        SPUtils.cleanCmdMode(context, deviceId);
        SPUtils.clear(context, deviceId);
        GeneralSettingManager.getInstance()
                .resetGeneralSettings(context);
    }
}
