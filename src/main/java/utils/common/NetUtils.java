/*
 * Builds a view intent for the URL and starts it in a new task, so that a context that is not an
 * activity, such as the application context, can also start it.
 */
package utils.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class NetUtils {

    /** Opens the page in the phone's browser; throws when no browser can open it. */
    public static void openWebByBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
