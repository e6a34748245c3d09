/*
 * A process-wide singleton that offers a two-thread executor for general background work, a lazily
 * made single-thread executor, an in-memory LRU cache of byte arrays keyed by URL, and bitmap
 * helpers. getimage and comp subsample a picture while decoding it, then hand it to compressImage,
 * which lowers JPEG quality until the output is at most 100 KB. parseByteArray fits a picture
 * within 100 by 100 using getResizedDimension and findBestSampleSize. saveBitmap and
 * downloadBitmapFrom share one PNG file per current device.
 */
package utils.nets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.collection.LruCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import linktop.bw.activity.BearApplication;

import utils.common.Config;
import utils.common.LogUtils;

public class EventHandlingPoolUtils {
    /**
     * Bounds used only by parseByteArray.
     */
    private final int mMaxWidth = 100;
    private final int mMaxHeight = 100;
    /**
     * One eighth of the maximum heap in KB, e.g. a 256 MB heap gives 32768. The LruCache built
     * below counts each entry by its size in KB, at least 1.
     */
    private final int IMAGE_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

    private static EventHandlingPoolUtils imageHandlingUtils;
    /**
     * Unbounded, so the two-thread pool never adds threads and surplus tasks wait here in
     * submission order.
     */
    private final BlockingQueue<Runnable> mEnventHandleQueue = new LinkedBlockingQueue<Runnable>();
    // queue for the single-thread executor returned by newQueue()
    private final BlockingQueue<Runnable> mAudioQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * Keep-alive only affects threads above the core count, and both executors have core equal to
     * max, so no thread times out.
     */
    private final static int KEEP_ALIVE_TIME = 1;
    private final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private ThreadPoolExecutor threadQueue;
    private ThreadPoolExecutor theadPoolExcutor;

    private final LruCache<String, byte[]> mPhotoCache = new LruCache<String, byte[]>(IMAGE_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return Math.max(1, value.length / 1024);
        }
    };


    /**
     * Synchronized so that concurrent first calls still create a single instance, which the static
     * field then keeps.
     */
    public static synchronized EventHandlingPoolUtils newInstance() {
        if (null == imageHandlingUtils) {
            imageHandlingUtils = new EventHandlingPoolUtils();
        }

        return imageHandlingUtils;
    }

    private EventHandlingPoolUtils() {
        theadPoolExcutor = new ThreadPoolExecutor(2, 2, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, mEnventHandleQueue);
    }

    /**
     * Lazily creates a single-thread executor.
     */
    public ThreadPoolExecutor newQueue() {
        // With one thread and a FIFO queue, tasks submitted here run one at a time in submission
        // order.
        if (null == threadQueue) {
            threadQueue = new ThreadPoolExecutor(1, 1, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, mAudioQueue);
        }
        return threadQueue;
    }

    /**
     * compress image by shrinking Quality.
     */
    public byte[] decodeImage(Bitmap bmp, int qualityscal) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // qualityscal goes straight to the JPEG encoder, which expects 0 to 100.
        bmp.compress(Bitmap.CompressFormat.JPEG, qualityscal, bos);

        byte[] imageBuffer = bos.toByteArray();

        LogUtils.e("imageBuffer.length", imageBuffer.length + " ");

        // Closing a ByteArrayOutputStream has no effect; the bytes were already copied out.
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imageBuffer;
    }

    public byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// compress photo to 100
        // Re-encodes until the integer KB count is at most 100, meaning under 102400 bytes. The
        // loop starts at quality 100 and steps down by 10, so a picture that needs quality 80 is
        // encoded at 100, 100, 90 and then 80.
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        return baos.toByteArray();
    }

    /**
     * This main Method to compress a local bitmap from path
     */
    public byte[] getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // turn on inJustDecodeBounds will only read the dness w and h of bitmap,not read the entire bitmap
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns null and only fills outWidth and
        // outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // The longer side is divided by 960. For example, 3000x2000 gives 3000/960 = 3.125, so
        // inSampleSize is 3; 1080x1920 gives 2; anything whose longer side is at most 960 keeps 1.
        int sampleWidth = 1;
        int sampleHeight;
        //if w > h ,and  bigger than 960，compress when w .
        if (w > h && w > size) {
            sampleWidth = (int) (newOpts.outWidth / size);
        } else if (w <= h && h > size) { //same as w > h
            sampleHeight = newOpts.outHeight;
            sampleWidth = (int) (sampleHeight / size);
        }
        if (sampleWidth <= 0)
            sampleWidth = 1;
        newOpts.inSampleSize = sampleWidth;
        LogUtils.e("getimage  ", newOpts.outWidth + "   " + sampleWidth);
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        return compressImage(bitmap);
    }

    /**
     * Long-side limit read by getimage; it is a float, so the divisions there are not truncated
     * before the cast.
     */
    private static final float size = 480 * 2;


    public byte[] comp(Bitmap image) {


        // Works on a JPEG copy of the bitmap rather than its pixels: the copy is made at quality
        // 100, or at 50 once the first copy reaches 1025 KB (1049600 bytes). Landscape copies
        // wider than 480 are subsampled by width/480 and portrait copies taller than 800 by
        // height/800, so 1920x1080 gives 4 and 1080x1920 gives 2; square copies are never
        // subsampled. The decoded result then goes through compressImage.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// compress photo to 100；
        if (baos.toByteArray().length / 1024 > 1024) {// if original image is exceed 1M, compress again
            baos.reset();// reset baos，make sure baos is invalid。
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// set the compress quality to 50，
        }


        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // turn on inJustDecodeBounds will only read the dness w and h of bitmap,not read the entire bitmap
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);


        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        int sampleWidth = 1;
        int sampleHeight;
        //if w > h ,and  bigger than 480，compress when w .
        if (w > h && w > 480) {
            sampleWidth = (int) (newOpts.outWidth / 480.0F);
        }
        //same as w > h
        else if (w < h && h > 800) {
            sampleHeight = newOpts.outHeight;
            sampleWidth = (int) (sampleHeight / 800.0F);
        }

        if (sampleWidth <= 0)
            sampleWidth = 1;
        newOpts.inSampleSize = sampleWidth;
        LogUtils.e("comp  ", newOpts.outWidth + "   " + sampleWidth);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        image = BitmapFactory.decodeStream(isBm, null, newOpts);

        return compressImage(image);
    }


    /**
     * Decodes the per-device PNG written by saveBitmap, and returns null when no such file exists.
     */
    public Bitmap downloadBitmapFrom() {
        String path = Config.getAppFilePath(Config.imagePath, BearApplication.deviceId);
        File file = new File(path);
        if (file.exists()) {
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }

    /**
     * Overwrites the file for BearApplication.deviceId, creating parent folders first; the PNG
     * encoder ignores the quality 100. I/O errors are printed and swallowed, and the stream is
     * flushed and closed whenever it was opened.
     */
    public void saveBitmap(Bitmap bitmap) {
        File file = new File(Config.getAppFilePath(Config.imagePath, BearApplication.deviceId));
        FileOutputStream out = null;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * For example, 400x200 gives a 100x50 target and sample size 4, so it decodes straight to
     * 100x50. By contrast, 300x300 gives 100x100 and sample size 2, so it decodes to 150x150,
     * which is then scaled to 100x100 and the larger copy recycled.
     */
    public Bitmap parseByteArray(byte[] bytes) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                decodeOptions);

        // Then compute the dimensions we would ideally like to decode to.
        int actualWidth = decodeOptions.outWidth;
        int actualHeight = decodeOptions.outHeight;
        int desiredWidth = getResizedDimension(mMaxWidth, mMaxHeight,
                actualWidth, actualHeight);
        int desiredHeight = getResizedDimension(mMaxHeight, mMaxWidth,
                actualHeight, actualWidth);

        // Decode to the nearest power of two scaling factor.
        decodeOptions.inJustDecodeBounds = false;
        int sampleSize = findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
        decodeOptions.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);

        if (bitmap != null
                && (bitmap.getWidth() > desiredWidth || bitmap.getHeight() > desiredHeight)) {
            Bitmap oldBitmap = bitmap;
            bitmap = Bitmap.createScaledBitmap(oldBitmap, desiredWidth, desiredHeight, true);
            oldBitmap.recycle();
        }

        return bitmap;
    }

    /**
     * Returns the largest power of two not above the smaller of the two shrink ratios; for
     * example, ratios 3 and 5 give 2, and any ratio under 2 gives 1.
     */
    static int findBestSampleSize(
            int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int) n;
    }

    /**
     * Sizes the primary side to its max, then shrinks it if the other side would exceed its max at
     * the same aspect ratio: 200x400 with both maxima 100 gives ratio 2, and 100*2 > 100, so the
     * result is 50. A zero max means unbounded, but parseByteArray always passes 100 for both, so
     * only the final branch runs there.
     */
    private static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary,
                                           int actualSecondary) {
        // If no dominant value at all, just return the actual.
        if ((maxPrimary == 0) && (maxSecondary == 0)) {
            return actualPrimary;
        }

        // If primary is unspecified, scale primary to match secondary's scaling ratio.
        if (maxPrimary == 0) {
            double ratio = (double) maxSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }

        if (maxSecondary == 0) {
            return maxPrimary;
        }

        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;
        if (resized * ratio > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }


    /**
     * get the image from cache
     */
    public byte[] getCachedImage(String url) {
        // Returns null when the URL was never cached or has been evicted.
        return mPhotoCache.get(url);
    }

    /**
     * put the image to cache
     */
    public void cacheImage(String url, byte[] bitmap) {
        // Replaces any earlier value for the URL and may evict least recently used entries to stay
        // within IMAGE_CACHE_SIZE KB.
        mPhotoCache.put(url, bitmap);
    }


    public void execute(Runnable runnable) {
        // The task runs on one of the two pool threads, or waits in the unbounded queue.
        theadPoolExcutor.execute(runnable);
    }

    public void shutDown() {
        // shutdownNow interrupts running tasks and drops queued ones. The pool cannot be restarted
        // and the singleton keeps it, so any later execute calls are rejected.
        theadPoolExcutor.shutdownNow();
    }
}
