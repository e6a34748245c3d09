/*
 * Wraps NumberPicker to return the string the wheel shows for its value.
 */
package linktop.bw.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * NumberPicker that also gives the text it shows for the current value.
 */
public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The displayed value, e.g. "30" or "0" on a picker with displayed values, else the number.
     */
    public String getCurValue() {
        String[] shown = getDisplayedValues();
        if (shown == null) {
            return String.valueOf(getValue());
        }
        // Displayed values are indexed from the minimum; for example, min 1 and value 3 read
        // shown[2].
        return shown[getValue() - getMinValue()];
    }
}
