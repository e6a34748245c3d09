/*
 * Static helpers: an email pattern, a character filter, a length limit, and a focus listener that
 * swaps a TextInputLayout's hint.
 */
package utils.common;

import android.text.InputFilter;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

/**
 * Checks and limits of the text the user types.
 */
public class CheckUtil {
    /**
     * Requires at least one character before @ and a domain with at least one dot. The text is
     * trimmed before matching.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** Letters, digits, spaces, punctuation and common symbols are allowed; emoji and the like are not. */
    private static final Pattern ILLEGAL = Pattern.compile("[^\\p{L}\\p{N}\\p{P}\\p{Zs}\\p{Sm}\\p{Sc}]");

    /** At most max characters can be typed. */
    public static void insertLimit(EditText editText, int max) {
        if (editText != null) {
            // Replaces any filters the field already had.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        }
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isCharIllegal(String text) {
        // find reports true at the first character outside the allowed classes, for example an
        // emoji. Null or empty text gives false.
        return text != null && ILLEGAL.matcher(text).find();
    }

    /** The layout shows hint while the field has the focus or text, and its own hint otherwise. */
    public static void setOnInputLayoutHintChange(TextInputLayout layout, EditText editText, String hint) {
        if (layout == null || editText == null) {
            return;
        }
        // The layout's hint at the time of this call is kept and comes back whenever the field
        // loses focus while empty.
        CharSequence own = layout.getHint();
        editText.setOnFocusChangeListener((v, hasFocus) ->
                layout.setHint(hasFocus || editText.length() > 0 ? hint : own));
    }
}
