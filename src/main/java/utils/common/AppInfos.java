/*
 * Fixes the package in the constructor and looks it up in the package manager on every getAppInfo
 * call. A package that is not installed gives an empty label and version name and version code 0
 * instead of an exception.
 */
package utils.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * An installed app's name, package, version name and version code (this app when the package is
 * null).
 */
public class AppInfos {
    private final Context context;
    private final String packageName;

    public AppInfos(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName != null ? packageName : context.getPackageName();
    }

    /** {String label, String package, String versionName, Integer versionCode}. */
    public Object[] getAppInfo() {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            // The label is turned into a String because loadLabel returns a CharSequence.
            return new Object[]{String.valueOf(info.applicationInfo.loadLabel(pm)), packageName,
                    info.versionName, info.versionCode};
        } catch (PackageManager.NameNotFoundException e) {
            return new Object[]{"", packageName, "", 0};
        }
    }
}
