/*
 * Wraps an Android Dialog built from one layout. The constructor finds every part, gives the
 * positive button a dismissing default, and shows the dialog at once, so each setter changes a
 * dialog already on screen. Each setter fills a part and makes it visible; parts never set keep
 * the layout's own visibility. All buttons go through one helper that installs the caller's
 * listener or the dismissing default.
 */
package linktop.bw.uis;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

/**
 * The app's dialog: a title, a message or a view of the caller's, and up to three buttons. It
 * shows itself when built. A button's listener closes it itself; a null listener just closes it.
 */
public class BaseDialog {
    private final Dialog dialog;
    private final TextView title, message;
    private final FrameLayout custom;
    private final CheckBox checkBox;
    private final Button positive, negative, neutral;

    public BaseDialog(Context context) {
        dialog = new Dialog(context);
        // Removing the system title bar leaves the layout's title view as the only title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_base_dialog);
        title = dialog.findViewById(R.id.dialog_title);
        message = dialog.findViewById(R.id.dialog_message);
        custom = dialog.findViewById(R.id.dialog_custom);
        checkBox = dialog.findViewById(R.id.dialog_check);
        positive = dialog.findViewById(R.id.dialog_positive);
        negative = dialog.findViewById(R.id.dialog_negative);
        neutral = dialog.findViewById(R.id.dialog_neutral);
        // Gives the positive button a dismissing action even if setPositiveButton is never called.
        positive.setOnClickListener(v -> dismiss());
        dialog.show();
    }

    public void setTitle(int resId) {
        setTitle(dialog.getContext().getString(resId));
    }

    public void setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    public void setMessage(int resId) {
        setMessage(dialog.getContext().getString(resId));
    }

    public void setMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    public void setCustomView(View view) {
        // Clearing first means a second call replaces the earlier view instead of stacking both.
        custom.removeAllViews();
        custom.addView(view);
        custom.setVisibility(View.VISIBLE);
    }

    public void setCheckBox(String text, CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setText(text);
        // The listener fires on each toggle, and the dialog stays open.
        checkBox.setOnCheckedChangeListener(listener);
        checkBox.setVisibility(View.VISIBLE);
    }

    private void button(Button button, String text, View.OnClickListener listener) {
        // A null text keeps the layout's label, which the setters without a text argument rely on.
        if (text != null) {
            button.setText(text);
        }
        // A caller's listener replaces the dismissing default, so it has to call dismiss itself
        // for the dialog to close.
        button.setOnClickListener(listener != null ? listener : v -> dismiss());
        button.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(View.OnClickListener listener) {
        button(positive, null, listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        button(positive, text, listener);
    }

    public void hidePositiveButton() {
        // Only hides the button; the listener set earlier stays attached.
        positive.setVisibility(View.GONE);
    }

    public void setNegativeButton(View.OnClickListener listener) {
        button(negative, null, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        button(negative, text, listener);
    }

    public void setNeutralButton(String text, View.OnClickListener listener) {
        button(neutral, text, listener);
    }

    public void setCancelable(boolean flag) {
        // Passed straight to the dialog, which is already showing, so it takes effect at once.
        dialog.setCancelable(flag);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
