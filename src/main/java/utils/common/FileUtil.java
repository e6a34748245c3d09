/*
 * Writes a byte array to a path in one go and reports success as a boolean instead of throwing.
 */
package utils.common;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtil {

    /** Writes the bytes to the file, making its folder when needed; false when it fails. */
    public static boolean saveFile(String path, byte[] data) {
        File file = new File(path);
        // A bare file name has no parent, so no folder is made.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
