/*
 * Reads the stored chat history indexes from SPUtils, measures voice clips, and maps command codes
 * to display names through two string arrays. A clip's length comes from parsing the frames of an
 * AMR-NB file directly, with MediaPlayer as the fallback for any other file.
 */
package utils.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Small helpers of the chat and the timeline. */
public class Utils {
    /** Frame sizes of AMR-NB by frame type, header byte included. */
    private static final int[] AMR_FRAME = {13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1};

    /** The history index from which the one-to-one chat is read again; 0 reads the latest. */
    public static int getChatDevIndex(Context context, String dev, long now) {
        // Stored under the device prefix, so SPUtils.clear for that device resets it to 0.
        return (int) SPUtils.get(context, dev, "key_chat_dev_index", 0);
    }

    /** The same for the family group of the watch. */
    public static int getChatGroupIndex(Context context, String dev, long now) {
        return (int) SPUtils.get(context, dev, "key_chat_group_index", 0);
    }

    /** The length of a clip in whole seconds, rounded up as the timeline shows it; "" if unknown. */
    public static String getRecordLen(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        long ms = amrMillis(file);
        if (ms < 0) {
            MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(file));
            if (mp == null) {
                return "";
            }
            ms = mp.getDuration();
            mp.release();
        }
        // Example: 2500 ms gives 2 + 1, shown as "3".
        return String.valueOf(ms / 1000 + 1);
    }

    /** Counts the 20 ms frames of an AMR-NB file; -1 when it is not one. */
    private static long amrMillis(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] head = new byte[6];
            // The file must start with the six-byte "#!AMR\n" header; anything else goes to
            // MediaPlayer.
            if (in.read(head) != 6 || !"#!AMR\n".equals(new String(head, "US-ASCII"))) {
                return -1;
            }
            long frames = 0;
            int b;
            while ((b = in.read()) >= 0) {
                // Each frame starts with a header byte whose bits 3 to 6 give the frame type. The
                // table size includes that byte, so size - 1 more bytes are skipped, and a type
                // with size 0 ends the count.
                int size = AMR_FRAME[(b >> 3) & 0x0f];
                if (size == 0) {
                    break;
                }
                in.skip(size - 1);
                frames++;
            }
            // Each frame lasts 20 ms, so 50 frames make 1000 ms.
            return frames * 20;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The display name of a command: the entry of localArr at the place of cmd in originArr. */
    public static String getLocalString(Context context, String cmd, int originArr, int localArr) {
        String[] origin = context.getResources().getStringArray(originArr);
        String[] local = context.getResources().getStringArray(localArr);
        for (int i = 0; i < origin.length && i < local.length; i++) {
            if (origin[i].equals(cmd)) {
                return local[i];
            }
        }
        // A command not found in originArr is shown as itself, and a null command as "".
        return cmd == null ? "" : cmd;
    }
}
