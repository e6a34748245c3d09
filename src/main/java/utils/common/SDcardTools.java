/*
 * A card mounted read-only reports a state other than MEDIA_MOUNTED, so it counts as absent.
 */
package utils.common;

import android.os.Environment;

/** Whether the external storage, where recordings are kept, is there. */
public class SDcardTools {
    public static boolean isHaveSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
