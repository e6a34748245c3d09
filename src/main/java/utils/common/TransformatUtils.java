/*
 * Multiplies dip by the display density without rounding: 10 dip at density 2.0 gives 20.0 px.
 */
package utils.common;

import android.content.Context;

/**
 * Unit conversions.
 */
public class TransformatUtils {
    public static float dip2px(Context context, int dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }
}
