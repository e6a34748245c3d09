/*
 * Chooses an account's default head image from six drawables by hashing the account's number and
 * adding a per-phone offset stored through SPUtils. doRandom must run once for the offset to
 * exist; until then getIcon uses 0.
 */
package utils.common;

import android.content.Context;

import com.zendatro.newbonbonbear.R;
import com.zendatro.oauth.MiscUtil;

import java.util.Random;

/**
 * The default head images of accounts without one of their own: each account gets one of the
 * set, by its number and a random offset chosen once on this phone.
 */
public class UserHeadIconUtils {
    private static final String KEY = "head_icon_offset";
    private static final int[] ICONS = {R.drawable.checkbox_dad_normal, R.drawable.checkbox_mom_normal,
            R.drawable.checkbox_grandfather_normal, R.drawable.checkbox_grandmother_normal,
            R.drawable.checkbox_grandpa_normal, R.drawable.checkbox_grandma_normal};
    private final Context context;

    private UserHeadIconUtils(Context context) {
        // The application context is kept so that the instance does not hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static UserHeadIconUtils newInstance(Context context) {
        return new UserHeadIconUtils(context);
    }

    /** Picks the random offset, once. */
    public void doRandom() {
        if ((int) SPUtils.get(context, KEY, -1) < 0) {
            SPUtils.put(context, KEY, new Random().nextInt(ICONS.length));
        }
    }

    public int getIcon(String account) {
        int offset = Math.max(0, (int) SPUtils.get(context, KEY, 0));
        String number = MiscUtil.getNumber(account);
        // Math.abs turns a negative remainder positive. Example: a hash remainder of -1 gives 1,
        // plus offset 5 gives 6, and 6 % 6 = 0 picks the first icon.
        return ICONS[(Math.abs(number.hashCode() % ICONS.length) + offset) % ICONS.length];
    }
}
