/*
 * Builds a centred, title-less dialog menu whose rows are text items added one by one after
 * construction. The constructor shows the dialog straight away and then finds the container that
 * every later addItem or addBottomItem call appends to. addItem puts a divider under its row,
 * while addBottomItem does not, so it fits the last row. dismiss closes the dialog after a short
 * delay that depends on the platform API level.
 */
package linktop.bw.uis;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

public class ItemMenu {

    private Dialog mDialog;
    private LinearLayout mBaseLayout;
    private Context mContext;
    private int androidOSVersion;

    public ItemMenu(Context context) {
        mContext = context;
        androidOSVersion = getAndroidOSVersion();
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is shown before its content is set, so the menu appears as soon as it is
        // constructed, and items added later appear in the open dialog.
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        // A fully transparent window background leaves only the layout's own background visible.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setGravity(Gravity.CENTER);
        mDialog.setContentView(R.layout.layout_item_menu);
        // Every item is appended to this container in call order.
        mBaseLayout = window.findViewById(R.id.ll_base_layout);
    }

    public void dismiss() {
        // The delay is 200 ms on API level 21 and above and 50 ms below it. For example, on API 19
        // the dialog closes 50 ms after the call.
        int i = androidOSVersion >= 21 ? 200: 50;
        mBaseLayout.postDelayed(() -> {
            mDialog.dismiss();
        }, i);
    }

    public void addItem(String text, View.OnClickListener clickListener) {
        TextView textView = getTextView(text, clickListener);
        View line = getLine();

        mBaseLayout.addView(textView);
        mBaseLayout.addView(line);
    }
    public void addBottomItem(String text, View.OnClickListener clickListener) {
        TextView textView = getTextView(text, clickListener);
        mBaseLayout.addView(textView);
    }

    private View getLine() {
        View line = new View(mContext);
        line.setBackgroundColor(Color.parseColor("#c5c5c5"));
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        line.setLayoutParams(linearParams);
        return line;
    }

    private TextView getTextView(String text, View.OnClickListener clickListener) {
        TextView r = new TextView(mContext);
        r.setText(text);
        r.setTextAppearance(mContext, R.style.menu_text_style);
        // Padding is given in pixels in the order left, top, right, bottom, so the left and bottom
        // edges get 36 and the top and right get 28.
        r.setPadding(36, 28, 28, 36);
        // Set after the text appearance, so the row text is black even if the style gives another
        // colour.
        r.setTextColor(Color.BLACK);
        r.setBackgroundResource(R.drawable.bg_select_rect);
        r.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        r.setOnClickListener(clickListener);
        return r;
    }

    //获取android版本号的API
    private int getAndroidOSVersion() {
        // Reads the integer API level. If that fails, it parses the older string SDK field, and it
        // falls back to 0 if both fail.
        int osVersion;
        try {
            osVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {
            try {
                osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);//sdk版本API
            } catch (Exception ex) {
                osVersion = 0;
            }
        }
        return osVersion;
    }

    public void setCanceledOnTouchOutside(boolean aFlag){
        mDialog.setCanceledOnTouchOutside(aFlag);
    }

    public void setCancelable(boolean aFlag){
        mDialog.setCancelable(aFlag);
    }

    public boolean isShowing(){
        return mDialog.isShowing();
    }
}
