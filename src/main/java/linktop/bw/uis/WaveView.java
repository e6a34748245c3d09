/*
 * setProgress clamps the value and asks for a redraw. onDraw clips to the circle inside the ring,
 * fills a shape with a sine-shaped top from the bottom up to the level, and then strokes the ring.
 * While the gauge is partly full and shown, it advances phase and schedules the next frame 50 ms
 * later. The animation therefore runs only through repeated draws and stops by itself at 0, at
 * 100, or when the view is hidden.
 */
package linktop.bw.uis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge filled with a moving wave up to the progress, 0 to 100.
 */
public class WaveView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float progress;
    private float phase;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.parseColor("#FF6F8F"));
        ringPaint.setColor(Color.parseColor("#FF6F8F"));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // The radius leaves room for the ring's stroke, which the constructor sets to 3 dp.
        float r = Math.min(w, h) / 2 - ringPaint.getStrokeWidth();
        float cx = w / 2, cy = h / 2;
        canvas.save();
        Path clip = new Path();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.clipPath(clip);
        // The level is measured up from the bottom of the circle. Progress 0 gives cy + r (the
        // bottom), 100 gives cy - r (the top), and 25 gives cy + r/2.
        float level = cy + r - 2 * r * progress / 100;
        path.reset();
        path.moveTo(cx - r, cy + r);
        for (float x = cx - r; x <= cx + r; x += 4) {
            // Samples the edge every 4 px. One sine period spans r pixels of x with an amplitude
            // of r/12, so r = 120 gives 120 px waves whose crests rise 10 px above and below the
            // level.
            path.lineTo(x, level + (float) Math.sin((x + phase) / r * 2 * Math.PI) * r / 12);
        }
        path.lineTo(cx + r, cy + r);
        path.close();
        // Nothing is filled at 0, so an empty gauge shows no wave.
        if (progress > 0) canvas.drawPath(path, wavePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, r, ringPaint);
        if (progress > 0 && progress < 100 && isShown()) {
            // Shifting the phase by r/30 per 50 ms frame moves the wave by one full period every
            // 30 frames, which is 1.5 s.
            phase += r / 30;
            postInvalidateDelayed(50);
        }
    }
}
