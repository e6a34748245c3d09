/*
 * Holds references to the views inside a shared toolbar layout and configures them: a left text
 * with an optional portrait, a center title, a right action, a radio pair, a select-all checkbox
 * and an in-call banner. findAndRegisterView must be called with the inflated toolbar before any
 * other method, because every setter dereferences the fields it fills. setToolbar routes a
 * position code to the private left, center or right setter. The ICON_DEFAULT and TEXT_DEFAULT
 * markers are turned into the back icon and back label on the left side only.
 */
package linktop.bw.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.zendatro.newbonbonbear.R;

import linktop.bw.uis.RoundImageView;

import utils.common.KeyBoardUtils;

public class LQMBaseActivity {

    /**
     * Position codes accepted by setToolbar; any other value leaves the toolbar unchanged.
     */
    public static final int TOOL_LEFT = -1;
    public static final int TOOL_CENTER = 0;
    public static final int TOOL_RIGHT = 1;
    /**
     * Markers passed as icon and text to request the back icon and the back label; only setLeft
     * replaces them, so the center and right setters would use them literally.
     */
    public static final int ICON_DEFAULT = -11;
    public static final String TEXT_DEFAULT = "default";
    /**
     * Intent extra key paired with the Map_ values that pick which map view to show.
     */
    public static final String InitMapKind = "InitMapKind";
    public static final int Map_Locate = 0;//定位界面
    public static final int Map_History = 1;//轨迹界面
    public static final int Map_SafeField = 2;//电子围栏界面

    /**
     * Distinct int codes 0 to 8 for screens; this class declares them but does not read them.
     */
    public static final int DEVINFO = 0;
    public static final int FENCE = 1;
    public static final int AWARD = 2;
    public static final int PEDOMETER = 3;
    public static final int LOGS = 4;
    public static final int SETTING = 5;
    public static final int CONTACTS = 6;
    public static final int ADDDEV = 7;
    public static final int DEVMANAG = 8;

    public AppCompatActivity mContext;
    public View viewToolAnchor;
    private Toolbar mToolbar;
    private RoundImageView ivPortrait;
    private TextView textLeft, textCenter, textRight;
    private View llModeInCall;
    private AppCompatCheckBox mCheckbox;
    private RadioButton radioLeft, radioRight;
    private RadioGroup radioGroup;

    public void findAndRegisterView(Toolbar toolbar) {
        mToolbar = toolbar;
        ivPortrait = mToolbar.findViewById(R.id.iv_Portrait);
        textLeft = mToolbar.findViewById(R.id.text_left);
        textCenter = mToolbar.findViewById(R.id.text_center);
        textRight = mToolbar.findViewById(R.id.text_right);
        mCheckbox = mToolbar.findViewById(R.id.cb_allchoice);
        radioGroup = mToolbar.findViewById(R.id.rb_group);
        radioLeft = mToolbar.findViewById(R.id.rb_left);
        radioRight = mToolbar.findViewById(R.id.rb_right);
        viewToolAnchor = mToolbar.findViewById(R.id.view_tool_anchor);
        llModeInCall = mToolbar.findViewById(R.id.ll_mode_in_call);
    }

    public void openmenu(View.OnClickListener onClickListener) {
        textLeft.setOnClickListener(onClickListener);
    }

    private void setLeft(int iconRes, String text, View.OnClickListener onClickListener, Context context) {
        // Switching to plain left text hides a portrait shown earlier by setLeftWithPortrait.
        if (ivPortrait != null)
            if (ivPortrait.getVisibility() == View.VISIBLE)
                ivPortrait.setVisibility(View.GONE);
        textLeft.setVisibility(View.VISIBLE);

        if (iconRes == ICON_DEFAULT)
            iconRes = R.drawable.icon_back;

        // text must not be null, since equals is called on it; the default marker becomes the
        // localized back label.
        if (text.equals(TEXT_DEFAULT))
            text = context.getString(R.string.back);

        // Here the icon is drawn before the text, while setLeftWithPortrait draws it after the
        // text.
        textLeft.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        textLeft.setText(text);
        textLeft.setOnClickListener(onClickListener);
    }

    void setLeftWithPortrait(int iconRes, String text, Drawable drawable, View.OnClickListener onClickListener) {
        // Requires that findAndRegisterView found the portrait view; when no drawable is given,
        // the default portrait is shown.
        ivPortrait.setVisibility(View.VISIBLE);
        if (drawable != null) {
            ivPortrait.setImageDrawable(drawable);
        } else {
            ivPortrait.setImageResource(R.drawable.ic_portrait_default_boy);
        }
        textLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
        textLeft.setText(text);
        textLeft.setOnClickListener(onClickListener);
    }

    public void setLeftCannotTouch() {
        textLeft.setClickable(false);
    }

    public void setLeftCanTouch() {
        textLeft.setClickable(true);
    }

    private void setCenter(int iconRes, String text, View.OnClickListener onClickListener) {
        textCenter.setVisibility(View.VISIBLE);
        textCenter.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
        textCenter.setText(text);
        textCenter.setOnClickListener(onClickListener);
    }

    private void setRight(int iconRes, String text, View.OnClickListener onClickListener) {
        // If setting the icon by resource id throws, the fallback inflates the same id with
        // VectorDrawableCompat using a fresh theme and sets it as the end drawable.
        try {
            textRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
        } catch (Exception e) {
            Resources resources = mToolbar.getResources();
            Drawable vectorDrawableCompat = VectorDrawableCompat.create(resources, iconRes, resources.newTheme());
            textRight.setCompoundDrawablesWithIntrinsicBounds(null, null,vectorDrawableCompat , null);
        }
        // Unlike setLeft and setCenter, this does not change the visibility of textRight.
        textRight.setText(text);
        textRight.setOnClickListener(onClickListener);
    }

    public void setRight(int iconRes, int compatRes, String text, View.OnClickListener onClickListener) {
        try {
            textRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
        } catch (Exception e) {
            Resources resources = mToolbar.getResources();
            Drawable vectorDrawableCompat;
            // Below Lollipop the fallback loads compatRes instead of iconRes, so callers can
            // supply a separate resource for older platforms.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                vectorDrawableCompat = VectorDrawableCompat.create(resources, compatRes, resources.newTheme());
            }else {
                vectorDrawableCompat = VectorDrawableCompat.create(resources, iconRes, resources.newTheme());
            }
            textRight.setCompoundDrawablesWithIntrinsicBounds(null, null,vectorDrawableCompat , null);
        }
        textRight.setText(text);
        textRight.setOnClickListener(onClickListener);
    }

    public void setToolbarRadioGroup(String leftText, String rightText, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        radioGroup.setVisibility(View.VISIBLE);
        radioLeft.setText(leftText);
        radioRight.setText(rightText);
        radioLeft.setOnClickListener(leftListener);
        radioRight.setOnClickListener(rightListener);
    }

    public void setToolbarCheckBox(String text, boolean isCheck, View.OnClickListener onClickListener) {
        mCheckbox.setVisibility(View.VISIBLE);
        mCheckbox.setText(text);
        mCheckbox.setChecked(isCheck);
        mCheckbox.setOnClickListener(onClickListener);
    }

    public void setToolbarEditor(boolean canEditor) {
        // Edit mode leaves only the checkbox by hiding the radio group and the left text; leaving
        // edit mode unchecks the checkbox, so the next edit starts unchecked.
        if (canEditor) {
            mCheckbox.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
            textLeft.setVisibility(View.GONE);
        } else {
            mCheckbox.setVisibility(View.GONE);
            mCheckbox.setChecked(false);
            radioGroup.setVisibility(View.VISIBLE);
            textLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置工具栏
     *
     * @param where           -1:left,  0:center,  1:right
     * @param icon            图标
     * @param str             字符
     * @param onClickListener 点击
     */
    public void setToolbar(int where, int icon, String str, View.OnClickListener onClickListener, Context context) {
        // A where value of -1, 0 or 1 selects left, center or right, and other values have no
        // effect. Only the left branch uses context, to resolve the default back label.
        switch (where) {
            case TOOL_CENTER:
                setCenter(icon, str, onClickListener);
                break;
            case TOOL_RIGHT:
                setRight(icon, str, onClickListener);
                break;
            case TOOL_LEFT:
                setLeft(icon, str, onClickListener, context);
                break;
        }
    }

    protected View.OnClickListener getDefaultClickListener(final AppCompatActivity context) {
        // The same activity is both finished and used to hide the keyboard.
        return v -> {
            context.finish();
            KeyBoardUtils.hideKeybord(context);
        };
    }

    public Toolbar getToolBar() {
        return mToolbar;
    }

    /**
     * 判断是否开启通话模式，如果开启则显示弹框，关闭则取消显示
     */
    protected void isModeInCall(boolean isInCall) {
        // Visibility changes only when it differs from the wanted state, so repeated calls with
        // the same flag do nothing.
        if (isInCall) {
            if (llModeInCall.getVisibility() == View.GONE) {
                llModeInCall.setVisibility(View.VISIBLE);
            }
        } else {
            if (llModeInCall.getVisibility() == View.VISIBLE) {
                llModeInCall.setVisibility(View.GONE);
            }
        }
    }
}
