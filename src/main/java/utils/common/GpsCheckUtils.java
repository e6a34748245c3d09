/*
 * Checks whether the GPS location provider is on and offers a dialog whose confirm button opens
 * the system location settings. When that screen is not available, it falls back to the general
 * settings screen.
 */
package utils.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.BaseDialog;

/***
 * 判断GPS是否打开
 *
 */
public class GpsCheckUtils {
    /***
     * 检查GPS是否打开
     *
     * @return true   打开
     * false  没打开
     */
    public static final boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports only the GPS provider, so network-based location being on does not make this
        // true.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps;
    }

    public static void showSettingGpsDialog(Context context) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setTitle(R.string.comment);
        dialog.setMessage("您可以打开GPS开关，以便获取更精准手机定位！");
        dialog.setCheckBox("不再提示", (buttonView, isChecked) -> {
        });
        dialog.setNegativeButton(null);
        // Dismisses the dialog before starting the settings screen.
        dialog.setPositiveButton("去打开", v -> {
            dialog.dismiss();
            openGpsSettingUI(context);
        });
    }

     private static void openGpsSettingUI(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Needed because the passed Context may not be an Activity, and starting an activity from
        // outside one requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Location settings not found, fall back to the general settings.
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                // A second failure is swallowed, so opening settings never throws to the caller.
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
