/*
 * Draws the 27 letters in equal cells and maps a touch's y to one of them. While the finger is
 * down or moving, the letter appears in the overlay view found by init and the list jumps to that
 * letter's position in the indexer. On lift or cancel the overlay hides. setListView and
 * setAlphaIndexer must be called for the jump to work, and a letter missing from the indexer moves
 * nothing.
 */
package linktop.bw.uis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import java.util.HashMap;

/**
 * The letters # and A to Z down the side of a contact list. Touching a letter scrolls the list to
 * the first contact under it and shows the letter in the activity's fast_position view.
 */
public class QuickAlphabeticBar extends View {
    public static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private TextView tvLetter;
    private HashMap<String, Integer> alphaIndexer = new HashMap<>();
    /**
     * When positive, touch mapping uses this height instead of the view's own; drawing always uses
     * the view's height.
     */
    private int hight;

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void init(Activity activity) {
        tvLetter = activity.findViewById(R.id.fast_position);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setHight(int hight) {
        this.hight = hight;
    }

    /** The first list position of each letter. */
    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // Each baseline sits a quarter cell above the cell's bottom. For example, at 540 px
            // high each cell is 20 px and "#" is drawn at 15 px.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = hight > 0 ? hight : getHeight();
        // For example, at 540 px tall, y 100 gives 100 / 540 x 27 = 5.0, so index 5 is "E".
        int index = (int) (event.getY() / height * LETTERS.length);
        // Clamped so drags above or below the bar give "#" or "Z".
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        String letter = LETTERS[index];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (tvLetter != null) {
                    tvLetter.setText(letter);
                    tvLetter.setVisibility(VISIBLE);
                }
                Integer position = alphaIndexer.get(letter);
                if (position != null && listView != null) {
                    // setSelection brings the first contact of that letter to the top.
                    listView.setSelection(position);
                }
                // Consumed, so the following move and up events keep coming here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tvLetter != null) {
                    tvLetter.setVisibility(GONE);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
