/*
 * Delegates to SDcardTools, so both report the same mounted state.
 */
package utils.common;

/** Whether the external storage can be written. */
public class SDCardUtils {
    public static boolean isSDCardEnable() {
        return SDcardTools.isHaveSDcard();
    }
}
