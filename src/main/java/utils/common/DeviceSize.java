/*
 * Sizes views from screen metrics. It reads the application's display metrics at construction and
 * uses them to set view widths or heights as fractions of the screen, and to convert dp values to
 * pixels. A static helper measures a view's natural size without a parent constraint.
 */
package utils.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class DeviceSize {
    private DisplayMetrics dm;
    /**
     * These match the indices returned by getViewMeasure: 0 for height, 1 for width.
     */
    public static final int height = 0;
    public static final int width = 1;
    private Context mContext;

    public DeviceSize(Context context) {
        mContext = context;
        dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
    }

    public int getDeviceWidth() {
        return dm.widthPixels;
    }

    public int getDeviceHeight() {
        return dm.heightPixels;

    }

    public void setViewWidth(View view, int deviceWidth, double widthPercent) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The view must already have layout params. The product is truncated, e.g. 1080 * 0.5
        // gives 540.
        layoutParams.width = (int) (deviceWidth * widthPercent);
        view.setLayoutParams(layoutParams);
    }

    public void setViewHeight(View view, int deviceHeight, double heightPercent) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) (deviceHeight * heightPercent);
        view.setLayoutParams(layoutParams);
    }

    public int getValue(int input) {
        // Converts dp to pixels by truncation: 10 at density 2.75 gives 27.5, stored as 27.
        int count = (int) (input * dm.density);
        return count;
    }

    public float getDensity() {
        return dm.density;
    }

    // 返回 [0] 测量高度, [1] 测量宽度
    public static int[] getViewMeasure(View view) {
        int[] measureArr = new int[2];
        // UNSPECIFIED with size 0 lets the view report its natural content size. Index 0 receives
        // the measured height and index 1 the measured width.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredHeight();
        int height = view.getMeasuredWidth();
        measureArr[0] = width;
        measureArr[1] = height;
        return measureArr;
    }
}
