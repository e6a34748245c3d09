/*
 * Adds nothing to BottomWindow; its items are filled through setOneItem and setTwoItem.
 */
package linktop.bw.uis;

import android.app.Activity;

/**
 * The bottom menu that offers the watch's interactive and power-saving modes; the same two-item
 * menu as BottomWindow.
 */
public class BottomWindow_NorS extends BottomWindow {

    public BottomWindow_NorS(Activity activity) {
        super(activity);
    }
}
