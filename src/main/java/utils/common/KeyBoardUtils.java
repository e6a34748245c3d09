/*
 * Shows and hides the soft keyboard and watches layout changes to judge whether it is on screen.
 * The two changeInputViewPosition methods register global layout listeners that compare the
 * window's visible frame with the root view height. The change since the last layout sets the
 * shared isKeyBoardShow flag. That flag then toggles an input panel, closes the emotion panel in
 * InteractiveFragment, and in one variant resizes a companion view to the keyboard height.
 */
package utils.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import linktop.bw.fragment.InteractiveFragment;

/**
 * 打开或关闭软键盘
 */
public class KeyBoardUtils {
    /**
     * Written by every listener registered through changeInputViewPosition, so with several
     * listeners the most recent layout pass wins.
     */
    public static boolean isKeyBoardShow = false;

    /**
     * 打开软键盘
     */
    public static void showKeybord(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        // Acts only when the input method is not already active and some view has focus, because
        // both calls below need that view's window token.
        if (!imm.isActive() && focusView != null) {
            IBinder token = focusView.getWindowToken();
            if (token != null) {
                imm.showSoftInputFromInputMethod(token, InputMethodManager.HIDE_NOT_ALWAYS);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    /**
     * 关闭软键盘
     */
    public static void hideKeybord(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        // Acts only when the input method is active and a focused view with a window token exists;
        // otherwise nothing happens.
        if (imm.isActive() && focusView != null) {
            IBinder token = focusView.getWindowToken();
            if (token != null) {
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 关闭软键盘
     */
    public static void hideKeybord(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Flag 0 hides the keyboard however it was shown, unlike HIDE_NOT_ALWAYS above.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * 重置abHDialogFragment表情的位置, 当软键盘显示的时候,取得高度存起来
     * interactiveFragment表情添加进来
     */
    public static void changeInputViewPosition(View viewMain, View abHDialogFragment,
                                               final View itInput, final InteractiveFragment interactiveFragment,
                                               final int tabBarHeight) {

        viewMain.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Last obscured height seen by this listener only. It starts at 0, so the
                    // first measurement counts as a full change.
                    int heightDifference = 0;

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        viewMain.getWindowVisibleDisplayFrame(r);
                        int screenHeight = viewMain.getRootView().getHeight();
                        // The part of the root view not covered by the visible frame; for example,
                        // a 1920 px root with 1100 px visible gives 820.
                        int heightDif = screenHeight - (r.bottom - r.top);
                        // Global layout fires often, so an unchanged measurement is ignored.
                        if (heightDifference == heightDif) {
                            return;
                        }
                        ViewGroup.LayoutParams layoutParams = abHDialogFragment.getLayoutParams();
                        // Growth since the last pass minus the tab bar. Example with tabBarHeight
                        // 100: going from 0 to 820 gives 720, so the keyboard is shown. Going from
                        // 820 back to 100 gives -820, so it is hidden and the height is clamped to
                        // 0.
                        int height = heightDif - heightDifference - tabBarHeight;
                        LogUtils.wtf("height:" + height, "heightDifference:" + heightDif + " this.heightDifference:" + heightDifference + " tabBarHeight:" + tabBarHeight);
                        if (height < 200) {
                            KeyBoardUtils.isKeyBoardShow = false;
                            height = 0;
                        } else {
                            KeyBoardUtils.isKeyBoardShow = true;
                        }

                        if (itInput != null) {
                            if (isKeyBoardShow) {
                                itInput.setVisibility(View.GONE);
                                if (interactiveFragment != null) {
                                    interactiveFragment.hideEmotionView();
                                }

                            } else {
                                itInput.setVisibility(View.VISIBLE);
                            }
                        }

                        // Sizes the companion view to the keyboard only while that view is
                        // visible; when it is hidden, its size is left as is.
                        if (abHDialogFragment.getVisibility() == View.VISIBLE) {
                            layoutParams.height = height;
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            abHDialogFragment.setLayoutParams(layoutParams);
                        }
                        // Stored after each handled change so the next pass measures relative to
                        // this one.
                        heightDifference = heightDif;
                    }
                });
    }


    /**
     * 重置InputView表情的位置, 当软键盘显示的时候,取得高度存起来
     */
    public static void changeInputViewPosition(final Context context, View viewMain, final View viewRelDis, final InteractiveFragment interactiveFragment) {
        DeviceSize deviceSize = new DeviceSize(context);
        // Density is used only in the log; the 280 threshold below is in raw pixels.
        final float de = deviceSize.getDensity();
        viewMain.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    private int heightDifference;

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        viewMain.getWindowVisibleDisplayFrame(r);
                        int screenHeight = viewMain.getRootView().getHeight();
                        int heightDif = screenHeight - (r.bottom - r.top);
                        if (heightDifference == heightDif) {
                            return;
                        }
                        // Same delta logic as the other overload but with no tab bar correction. A
                        // shrink gives a negative value and so reports the keyboard hidden.
                        int height = heightDif - heightDifference;
                        LogUtils.wtf("height", height + " // " + height / de);

                        if (height < 280) {
                            isKeyBoardShow = false;
                        } else {
                            isKeyBoardShow = true;
                        }

                        if (viewRelDis != null) {
                            if (isKeyBoardShow) {
                                viewRelDis.setVisibility(View.GONE);
                                if (interactiveFragment != null) {
                                    interactiveFragment.hideEmotionView();

                                }
                            } else {
                                viewRelDis.setVisibility(View.VISIBLE);
                            }
                        }
                        heightDifference = heightDif;
                    }
                });
    }
}
