/*
 * Counts each ASCII char as 1 and every other char as 2, so "ab" plus one Chinese character gives
 * 4, and null gives 0.
 */
package utils.common;

/** The length of a text as the watch counts it: a character outside ASCII counts twice. */
public class StringLength {
    public static int length(CharSequence s) {
        if (s == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            len += s.charAt(i) < 0x80 ? 1 : 2;
        }
        return len;
    }
}
