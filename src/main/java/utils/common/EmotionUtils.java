/*
 * Turns message text into a SpannableStringBuilder in which emoji are drawn as bitmaps through
 * ImageSpan. convertToEmoj scans the text one character at a time against a fixed symbol table.
 * convertToEmoj2 treats the whole message as one coded sticker reference and picks an image from
 * one of two numbered image sets. A single shared instance comes from getInstance, and the getters
 * hand out the arrays used for lookups.
 */
package utils.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.zendatro.newbonbonbear.R;

import linktop.bw.activity.BearApplication;

/**
 * 将文字转化为表情
 */
public class EmotionUtils {
    /**
     * Created lazily by getInstance on its first call and reused on every later call.
     */
    private static EmotionUtils mEmotionUtils;
    /**
     * Parallel to drawableList: the symbol at index j is drawn with drawableList[j], so both
     * arrays must keep the same order and length.
     */
    private String[] charList = {"\u2615", "\u273F", "\u2665", "\u266B", "\u2708", "\u263B", "\u2605", "\u2600", "\u2614", "\u270C"};
    private int[] drawableList = {R.drawable.emoj_coffee2615, R.drawable.emoj_flower273f,
            R.drawable.emoj_heart2665, R.drawable.emoj_music_266b, R.drawable.emoj_plane2708, R.drawable.emoj_smile263b,
            R.drawable.emoj_start2605, R.drawable.emoj_sun2600, R.drawable.emoj_umbra2614, R.drawable.emoj_ye270c};
    /**
     * Looked up 1-based by convertToEmoj2, so code number 1 selects the first entry.
     */
    private int[] drawableList2 = {R.drawable.lt_01, R.drawable.lt_02, R.drawable.lt_03, R.drawable.lt_04,
            R.drawable.lt_05, R.drawable.lt_06, R.drawable.lt_07, R.drawable.lt_08,
            R.drawable.lt_09, R.drawable.lt_10, R.drawable.lt_11, R.drawable.lt_12,
            R.drawable.lt_13, R.drawable.lt_14, R.drawable.lt_15, R.drawable.lt_16,
            R.drawable.lt_17, R.drawable.lt_18, R.drawable.lt_19, R.drawable.lt_20,
            R.drawable.lt_21, R.drawable.lt_22, R.drawable.lt_23, R.drawable.lt_24};

    /**
     * Looked up 0-based by convertToEmoj2, unlike drawableList2.
     */
    private int[] drawableList3 = {R.drawable.face_1, R.drawable.face_2, R.drawable.face_3, R.drawable.face_4,
            R.drawable.face_5, R.drawable.face_6, R.drawable.face_7, R.drawable.face_8,
            R.drawable.face_9, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12,
            R.drawable.face_13, R.drawable.face_14, R.drawable.face_15, R.drawable.face_16,
            R.drawable.face_17, R.drawable.face_18, R.drawable.face_19, R.drawable.face_20};


    public static EmotionUtils getInstance() {
        if (mEmotionUtils == null) {
            mEmotionUtils = new EmotionUtils();
        }
        return mEmotionUtils;
    }


    public SpannableStringBuilder convertToEmoj(Context context, String s) {
        if (s == null) {
            return null;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        int i = 0;
        String msg = s;
        while (i < msg.length()) {
            // Takes one UTF-16 unit at a time, which matches the single-unit symbols in charList
            // exactly and keeps the builder index equal to the source index i.
            String str = msg.substring(i, i + 1);

            spannableStringBuilder.append(str);
            for (int j = 0; j < charList.length; j++) {
                if (charList[j].equals(str)) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableList[j]);
                    spannableStringBuilder.setSpan(new ImageSpan(context, bitmap), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            i++;
        }
        return spannableStringBuilder;
    }

    public SpannableStringBuilder convertToEmoj2(Context context, String s) {
        if (s == null) {
            return null;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // The number after the first "-" selects the image. A missing or non-numeric part throws,
        // and an out-of-range number throws ArrayIndexOutOfBoundsException.
        if (s.startsWith(BearApplication.EMOJI_KIDDY)) {
            // Placeholder character that the ImageSpan covers, so the result is exactly one image
            // long.
            spannableStringBuilder.append("a");
            int postion = Integer.parseInt(s.split("-")[1]);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableList3[postion]);
            spannableStringBuilder.setSpan(new ImageSpan(context, bitmap), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (s.startsWith(BearApplication.EMOJI_LT)) {
            spannableStringBuilder.append("a");
            int postion = Integer.parseInt(s.split("-")[1]);
            // Example: a code ending in "-3" selects drawableList2[2], the third image.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableList2[postion - 1]);
            spannableStringBuilder.setSpan(new ImageSpan(context, bitmap), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // A message with neither prefix is returned as plain text.
            spannableStringBuilder.append(s);
        }


        return spannableStringBuilder;
    }

    public String[] getCharList() {
        return charList;
    }

    /**
     * Returns drawableList2, not the symbol-matched drawableList, and hands out the live array
     * itself.
     */
    public int[] getDrawableList() {
        return drawableList2;
    }
}
