/*
 * Checks a fixed list of dangerous permissions and requests only the missing ones, under request
 * code 0. The activity must pass its permission result into onRequestPermissionsResult, which says
 * whether that request was fully granted and shows a toast when any permission was refused. The
 * only state is the list itself, so the check and the result handling need not share an instance.
 */
package utils.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import linktop.bw.uis.ToastUtil;

/**
 * Asks for the runtime permissions the app needs (camera, location, microphone, storage, phone,
 * SMS, contacts).
 */
public class PermissionUtils {
    public static final int PERMISSON_REQUESTCODE = 0;

    private final String[] needPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_CONTACTS
    };

    /** True when all are granted already; otherwise asks for the missing ones. */
    public boolean checkPermissions(Activity activity) {
        ArrayList<String> missing = new ArrayList<>();
        for (String p : needPermissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The answer arrives later in the activity's onRequestPermissionsResult; false here means
        // only that a request is under way.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSON_REQUESTCODE);
        return false;
    }

    /** True when the request was ours and everything asked for was granted. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                              Activity activity) {
        if (requestCode != PERMISSON_REQUESTCODE) {
            return false;
        }
        // An empty grantResults skips the loop and counts as granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show(activity, "Some permissions were refused; parts of the app may not work.");
                return false;
            }
        }
        return true;
    }
}
