/*
 * Recomputes BearApplication.simCode for the device in BearApplication.deviceId. It prefers the
 * profile's phone number and falls back to the number saved by SPUtils.StoreDeviceSimCode.
 */
package utils.common;

import android.text.TextUtils;

import linktop.bw.activity.BearApplication;
import utils.objects.ProfileBean;

/**
 * Keeps BearApplication.simCode, the SIM number of the current watch: the profile's number, else
 * the one stored for the device.
 */
public class SimCodeUtil {
    private static final SimCodeUtil instance = new SimCodeUtil();

    public static SimCodeUtil instance() {
        return instance;
    }

    public void modifyApplicationSimCode() {
        BearApplication app = BearApplication.getInstance();
        String pid = BearApplication.deviceId;
        // Without an application or a current device, the previous simCode stays as it was.
        if (app == null || TextUtils.isEmpty(pid)) {
            return;
        }
        ProfileBean profile = app.getProfile(pid);
        String sim = profile != null ? profile.getTel() : null;
        if (TextUtils.isEmpty(sim)) {
            sim = (String) SPUtils.get(app, pid, "sim_code", "");
        }
        // Ends as "" when neither source has a number.
        BearApplication.simCode = sim;
    }
}
