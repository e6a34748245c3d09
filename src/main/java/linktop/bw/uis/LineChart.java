/*
 * Takes bottom labels and one or more value series, sizes its width from the label count, and
 * draws labels, lines, dots, optional values and guide lines in onDraw. All series share one
 * vertical scale set by the largest value. setDataList also has the given scroll view jump to the
 * right end once the new layout is done.
 */
package linktop.bw.uis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Line chart of daily values: one column per bottom label, a fixed column width so that the
 * chart grows to the right inside its scroll view, which is moved to the newest column.
 */
public class LineChart extends View {
    private final float dp;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<String> bottomTextList = new ArrayList<>();
    private ArrayList<ArrayList<Integer>> dataList = new ArrayList<>();
    private boolean drawDotLine;
    private int showPopup;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#FF8A65"));
        linePaint.setStrokeWidth(2 * dp);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * dp);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dotLinePaint.setColor(Color.LTGRAY);
        dotLinePaint.setStyle(Paint.Style.STROKE);
        dotLinePaint.setPathEffect(new DashPathEffect(new float[]{4 * dp, 4 * dp}, 0));
    }

    public void setDrawDotLine(boolean drawDotLine) {
        this.drawDotLine = drawDotLine;
    }

    /** 1 writes each point's value above it; 0 writes none. */
    public void setShowPopup(int showPopup) {
        this.showPopup = showPopup;
    }

    public void setBottomTextList(ArrayList<String> list) {
        bottomTextList = list;
        requestLayout();
    }

    public void setDataList(ArrayList<ArrayList<Integer>> list, ReboundHorizontalScrollView scrollView) {
        dataList = list;
        requestLayout();
        invalidate();
        if (scrollView != null) {
            // Posted so the scroll runs after the remeasure that requestLayout asks for, when the
            // new width is known.
            scrollView.post(() -> scrollView.fullScroll(FOCUS_RIGHT));
        }
    }

    /**
     * Every column is 56 dp wide; at density 3 that is 168 px.
     */
    private float column() {
        return 56 * dp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 7 labels give 7 x 56 + 28 = 420 dp. No labels still give one column, 84 dp.
        int width = (int) (column() * Math.max(bottomTextList.size(), 1) + column() / 2);
        // With an AT_MOST or EXACTLY spec the height is the spec size; only UNSPECIFIED gets the
        // 200 dp default.
        setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()),
                getDefaultSize((int) (200 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Plot band: 24 dp is kept below for the labels and 28 dp above for the value text.
        float bottom = getHeight() - 24 * dp;
        float top = 28 * dp;
        for (int i = 0; i < bottomTextList.size(); i++) {
            canvas.drawText(bottomTextList.get(i), x(i), getHeight() - 6 * dp, textPaint);
        }
        // Starting at 1 keeps the divisor above zero, so empty or all-zero data lies on the
        // baseline.
        int max = 1;
        for (ArrayList<Integer> line : dataList) {
            for (int v : line) max = Math.max(max, v);
        }
        for (ArrayList<Integer> line : dataList) {
            float lastX = 0, lastY = 0;
            for (int i = 0; i < line.size(); i++) {
                float px = x(i);
                // For example, at 200 dp high, bottom is 176 and top is 28; value 50 with max 100
                // gives 176 - 148 x 0.5 = 102 dp.
                float py = bottom - (bottom - top) * line.get(i) / max;
                if (drawDotLine) canvas.drawLine(px, py, px, bottom, dotLinePaint);
                // Segments join each point only to the previous point of the same series.
                if (i > 0) canvas.drawLine(lastX, lastY, px, py, linePaint);
                canvas.drawCircle(px, py, 4 * dp, linePaint);
                if (showPopup == 1) canvas.drawText(String.valueOf(line.get(i)), px, py - 8 * dp, textPaint);
                lastX = px;
                lastY = py;
            }
        }
    }

    private float x(int i) {
        // Point i sits at 42 dp + 56 dp x i, so the last of 7 is at 378 dp. The labels are centred
        // on the same x.
        return column() / 2 + i * column() + column() / 4;
    }
}
