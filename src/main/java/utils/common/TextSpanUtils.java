/*
 * Builds a SpannableStringBuilder of the text and styles only the first place where target occurs.
 * The five-argument form calls the four-argument one and then adds a color span over the same
 * range.
 */
package utils.common;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Text with its first occurrence of target set off: style 1 makes it bold, sizeSp sets its size and
 * the color form also colors it. A target not in the text leaves the text plain.
 */
public class TextSpanUtils {

    public static SpannableStringBuilder getSpanString(String text, String target, int style, int sizeSp) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        // A null or empty target counts as not found. Example: text "Walk 12 km" with target "12"
        // gives start 5 and end 7.
        int start = target == null || target.isEmpty() ? -1 : text.indexOf(target);
        if (start >= 0) {
            int end = start + target.length();
            // The true flag makes sizeSp a density-independent size, scaled by the screen density.
            sb.setSpan(new AbsoluteSizeSpan(sizeSp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (style == 1) {
                sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    public static SpannableStringBuilder getSpanString(String text, String target, int style, int sizeSp, int color) {
        SpannableStringBuilder sb = getSpanString(text, target, style, sizeSp);
        int start = target == null || target.isEmpty() ? -1 : text.indexOf(target);
        if (start >= 0) {
            sb.setSpan(new ForegroundColorSpan(color), start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }
}
