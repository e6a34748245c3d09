/*
 * Builds a vertical column of seven check boxes in code and moves day choices in and out of it.
 * setChecked reads a bit mask with Monday at bit 0, and getValidDate returns a seven-entry array
 * in the same Monday-first order.
 */
package utils.common;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zendatro.newbonbonbear.R;

/**
 * The day picker of the safe zone dialog: one check box per day, Monday to Sunday. The day mask
 * has Monday as bit 0 and Sunday as bit 6.
 */
public class ValidDatesViewUtil {
    private static final int[] DAYS = {R.string.monday, R.string.tuesday, R.string.wednesday,
            R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};
    private final LinearLayout root;
    private final CheckBox[] boxes = new CheckBox[7];

    public ValidDatesViewUtil(Context context) {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 7; i++) {
            boxes[i] = new CheckBox(context);
            boxes[i].setText(DAYS[i]);
            root.addView(boxes[i]);
        }
    }

    public View getView() {
        return root;
    }

    public void setChecked(int dayMask) {
        for (int i = 0; i < 7; i++) {
            // -1 has every bit set, so it is singled out to leave all boxes clear. Example: mask
            // 33 (bits 0 and 5) checks Monday and Saturday.
            boxes[i].setChecked(dayMask != -1 && (dayMask & (1 << i)) != 0);
        }
    }

    public boolean[] getValidDate() {
        boolean[] days = new boolean[7];
        for (int i = 0; i < 7; i++) {
            days[i] = boxes[i].isChecked();
        }
        return days;
    }
}
