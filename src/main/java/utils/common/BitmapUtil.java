/*
 * Every path comes from Config.getAppFilePath with the image folder and the name, so saving and
 * loading use the same file for a given name. Saving creates the folder and writes a full-quality
 * PNG. The thumbnail method first reads only the picture's bounds, then decodes it with a
 * power-of-two sample size.
 */
package utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Head images and portraits kept as files in the app's image folder, named by the phone number or
 * the watch id.
 */
public class BitmapUtil {

    /** The image of that name, or null. */
    public static Bitmap getBitmapFromSdCard(String name) {
        String path = Config.getAppFilePath(Config.imagePath, name);
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }

    public static void saveBitmap(Bitmap bitmap, String name) {
        // Null or recycled bitmaps are skipped and nothing is written.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        File file = new File(Config.getAppFilePath(Config.imagePath, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The picture of that file scaled down to about width x height, or null. */
    public static Bitmap createImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while one more halving still leaves at least the requested size. For
        // 4000 x 3000 and a 500 x 500 target, sample 2 gives 2000x1500 and sample 4 gives
        // 1000x750. It stops at 4 because 3000/8 = 375 is below 500. An unreadable file leaves the
        // bounds negative, so the sample stays 1 and the decode returns null.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
