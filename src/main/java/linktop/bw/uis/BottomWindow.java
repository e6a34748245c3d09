/*
 * Builds a bottom popup from one inflated layout. The constructor wires the cancel row, the item
 * and notice setters fill rows and make them visible, and show places the popup at the bottom of
 * the anchor's window. The popup keeps the same views for its whole life, so setters called before
 * show fill the popup that appears.
 */
package linktop.bw.uis;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

/**
 * A menu that rises from the bottom of the screen: an optional notice, up to two items and
 * cancel. An item's listener closes the menu itself.
 */
public class BottomWindow {
    private final PopupWindow popup;
    private final TextView notify, itemOne, itemTwo;

    public BottomWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_window, null);
        notify = view.findViewById(R.id.bw_notify);
        itemOne = view.findViewById(R.id.bw_item_one);
        itemTwo = view.findViewById(R.id.bw_item_two);
        // Focusable, so the popup takes key events such as back. The width spans the screen and
        // the height follows the rows.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background, even a fully transparent one, together with outside touch lets a tap
        // outside close the popup.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        view.findViewById(R.id.bw_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Shared by both item setters. A row is made visible only here, so an item that is never set
     * keeps the visibility the layout gives it.
     */
    private static void item(TextView item, String text, View.OnClickListener listener) {
        item.setText(text);
        item.setOnClickListener(listener);
        item.setVisibility(View.VISIBLE);
    }

    public void setOneItem(String text, View.OnClickListener listener) {
        item(itemOne, text, listener);
    }

    public void setTwoItem(String text, View.OnClickListener listener) {
        item(itemTwo, text, listener);
    }

    public void showNotify(String text) {
        notify.setText(text);
        notify.setVisibility(View.VISIBLE);
    }

    /** Shows the menu at the bottom of the anchor's window (gravity is added to BOTTOM). */
    public void show(View anchor, int gravity) {
        // For example, Gravity.CENTER_HORIZONTAL gives BOTTOM|CENTER_HORIZONTAL with no offset,
        // and 0 gives plain BOTTOM.
        popup.showAtLocation(anchor, Gravity.BOTTOM | gravity, 0, 0);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
