/*
 * Both show methods reuse one static Toast, made on the application context so it does not hold an
 * activity. reset cancels the toast and drops it, so the next show makes a new one.
 */
package linktop.bw.uis;

import android.content.Context;
import android.widget.Toast;

/**
 * One short toast at a time: a new text replaces the one on screen.
 */
public class ToastUtil {
    private static Toast toast;

    public static void show(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            // Changing the text of the reused toast keeps toasts from stacking up.
            toast.setText(text);
        }
        toast.show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    /** Takes the toast off the screen. */
    public static void reset() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
