/*
 * Turns a picked picture's URI into a readable file path in up to three steps. A file URI is
 * returned as it is. A content URI is looked up in the media store's data column. Failing that,
 * its stream is copied into the app cache.
 */
package utils.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** The file path of a picked picture. */
public class PathUtils {
    /**
     * A file URI gives its path; a content URI the file the media store names, or else a copy of
     * its content in the cache. Null when it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                String path = c.getString(0);
                // A stored path is used only when this app can read the file; otherwise the copy
                // below is made.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // A provider that rejects the query or the data column lands here and falls through to
            // the copy.
            LogUtils.e("PathUtils", "query " + uri + ": " + e);
        }
        // Each call writes a new cache file named by the current time in milliseconds, rather than
        // reusing one name.
        File copy = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e("PathUtils", "read " + uri + ": " + e);
            return null;
        }
    }
}
