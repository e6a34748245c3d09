/*
 * Reads and writes all app settings through one private SharedPreferences file. Writes go through
 * apply, so they reach disk in the background while reads in the same process see them at once.
 * Per-device keys are built by dev as pid + "_" + name, and clear relies on that prefix to drop a
 * device. Account-wide keys (current device, system settings, receipts, pay data) carry other
 * prefixes and survive it. The generic put and get pick the typed accessor from the class of the
 * value or default, and the named helpers wrap them with fixed key names and defaults.
 */
package utils.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import utils.objects.LocBean;

/**
 * The app's settings in one SharedPreferences file. Keys of a device are its pid, "_" and the
 * name, so that clear(context, pid) drops them all.
 */
public class SPUtils {
    public static final String FILE_NAME = "bbb_share_data";
    public static final String ISLOGIN = "isNewLogin";

    /**
     * Fetched on every call; the framework keeps one instance per file name, so all helpers share
     * the same in-memory map.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Example: pid "123" and "dev_mode" give the key "123_dev_mode".
     */
    private static String dev(String pid, String key) {
        return pid + "_" + key;
    }

    /**
     * Any type other than the four handled ones is stored as its String.valueOf text, so a Double
     * is stored as text and null as the text "null".
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    public static void put(Context context, String pid, String key, Object object) {
        put(context, dev(pid, key), object);
    }

    /** The stored value, of the type of the default. */
    public static Object get(Context context, String key, Object defaultObject) {
        // A key written with a type other than the default's makes SharedPreferences throw
        // ClassCastException, so each key must be read with a default of the type it was put with.
        // Callers cast the result, as getCanDevMode casts the Integer it gets back.
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default asks for a string with null as the fallback.
        return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }

    public static Object get(Context context, String pid, String key, Object defaultObject) {
        return get(context, dev(pid, key), defaultObject);
    }

    private static String str(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    private static void putStr(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * The current account is whatever text is stored under "_userI"; when none is stored it is "",
     * which still yields keys such as "_sys_vibrate".
     */
    private static String account(Context context) {
        return getAccountString(context, "_userI");
    }

    // ---- account ----

    /** The stored text, "" when none. */
    public static String getAccountString(Context context, String key) {
        return str(context, key, "");
    }

    public static void storeAccountString(Context context, String key, String value) {
        putStr(context, key, value);
    }

    /**
     * The current device of each account lives under "current_dev_" + account, outside any device
     * prefix, so clear(pid) leaves it.
     */
    public static void storeCurrentDeviceId(Context context, String account, String pid) {
        putStr(context, "current_dev_" + account, pid);
    }

    public static String getCurrentDeviceId(Context context, String account) {
        return str(context, "current_dev_" + account, "");
    }

    // ---- bind and push ----

    /** p is the device list's "p": 1 when this account bound the device. */
    public static void setIsBindDev(Context context, String pid, String p) {
        putStr(context, dev(pid, "bind_p"), p);
    }

    /**
     * Only the exact text "1" counts; removeAdminInfo deletes this key, so the answer then turns
     * false.
     */
    public static boolean getIsBindDev(Context context, String pid) {
        return "1".equals(str(context, dev(pid, "bind_p"), ""));
    }

    public static boolean getBindPushBoolean(Context context) {
        return sp(context).getBoolean("bind_push", false);
    }

    public static void setBindPushBoolean(Context context, boolean bind) {
        sp(context).edit().putBoolean("bind_push", bind).apply();
    }

    /**
     * SimCodeUtil reads this same key back through get(context, pid, "sim_code", "") when the
     * profile has no number.
     */
    public static void StoreDeviceSimCode(Context context, String pid, String code) {
        putStr(context, dev(pid, "sim_code"), code);
    }

    /**
     * The relation key sits under the device's prefix, so clear(pid) drops the relations of every
     * account with that device.
     */
    public static void storeUserNDevRelation(Context context, String account, String pid, String relation) {
        putStr(context, dev(pid, "relation_" + account), relation);
    }

    public static String getUserNDevRelation(Context context, String account, String pid, String def) {
        return str(context, dev(pid, "relation_" + account), def);
    }

    // ---- command mode ----

    public static void storeCanDevMode(Context context, String pid, int mode) {
        // Stored as an int through put, which the int default in getCanDevMode reads back.
        put(context, pid, "can_dev_mode", mode);
    }

    /** -1 when not known yet. */
    public static int getCanDevMode(Context context, String pid) {
        return (int) get(context, pid, "can_dev_mode", -1);
    }

    public static void storeDevMode(Context context, String pid, int mode) {
        put(context, pid, "dev_mode", mode);
    }

    /** 0 interactive mode (the default of a new device), 1 power-saving mode. */
    public static int getDevMode(Context context, String pid) {
        return (int) get(context, pid, "dev_mode", 0);
    }

    public static void storeDevModeTime(Context context, String pid, String time) {
        putStr(context, dev(pid, "dev_mode_time"), time);
    }

    /**
     * Afterwards getDevMode falls back to 0 and getCanDevMode to -1, as for a device never seen.
     */
    public static void cleanCmdMode(Context context, String pid) {
        sp(context).edit().remove(dev(pid, "dev_mode")).remove(dev(pid, "dev_mode_time"))
                .remove(dev(pid, "can_dev_mode")).apply();
    }

    public static void storeTimeFormat(Context context, String pid, int format) {
        put(context, pid, "time_format", format);
    }

    // ---- tips ----

    public static void useropenTips(Context context, String pid) {
        // Writes true explicitly; the all-devices form below reaches the same result by removing
        // the keys, since isShowTips defaults to true.
        put(context, pid, "show_tips", true);
    }

    /** Shows the tips again for every device. */
    public static void useropenTips(Context context) {
        SharedPreferences.Editor editor = sp(context).edit();
        // The keys come from getAll and are removed through one editor, so all removals are
        // applied together after the loop.
        for (String key : sp(context).getAll().keySet()) {
            // With dev's naming, a key ending in "_show_tips" is one device's tips flag.
            if (key.endsWith("_show_tips")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public static void usercloseTips(Context context, String pid) {
        put(context, pid, "show_tips", false);
    }

    public static boolean isShowTips(Context context, String pid) {
        return (boolean) get(context, pid, "show_tips", true);
    }

    // ---- sleep ----

    /** Stored as mode-start-dayWord-stop-revision. */
    public static void storeSleepMode(Context context, String pid, int mode, String start, String dayWord,
                                      String stop, String revision) {
        // Example: mode 1, start "22:00", dayWord "x", stop "07:00" and revision "3" are stored as
        // "1-22:00-x-07:00-3".
        putStr(context, dev(pid, "sleep_mode"), mode + "-" + start + "-" + dayWord + "-" + stop + "-" + revision);
    }

    public static void storeSleepMode(Context context, String pid) {
        // Stores "0", the same text getSleepMode returns when nothing is stored.
        putStr(context, dev(pid, "sleep_mode"), "0");
    }

    /** "0" when none is stored. */
    public static String getSleepMode(Context context, String pid) {
        return str(context, dev(pid, "sleep_mode"), "0");
    }

    // ---- system settings of an account ----

    public static void storeSysSetting(Context context, String account, String range, boolean open) {
        // These keys start with the account rather than a pid, so each account keeps its own
        // settings.
        put(context, account + "_sys_" + range, open);
    }

    /** key: vibrate, voice or trajectory; on by default. */
    public static boolean getSysSetting(Context context, String account, String key) {
        return (boolean) get(context, account + "_sys_" + key, true);
    }

    /**
     * Reads the flag of the account stored under "_userI" at the time of the call.
     */
    public static boolean getisVibrate(Context context) {
        return getSysSetting(context, account(context), "vibrate");
    }

    public static boolean getisVoice(Context context) {
        return getSysSetting(context, account(context), "voice");
    }

    public static boolean getHasLine(Context context) {
        return getSysSetting(context, account(context), "trajectory");
    }

    // ---- award ----

    /** {String target, Float total, Float current}. */
    public static Object[] getAwardInfo(Context context, String pid) {
        // The totals come back as Float objects because they are read with 0f defaults; callers
        // unbox them from the Object array.
        return new Object[]{str(context, dev(pid, "award"), ""),
                get(context, pid, "award_total", 0f), get(context, pid, "award_current", 0f)};
    }

    public static void setAwardInfo(Context context, String pid, String target, float total, float current) {
        // All three values go through one editor, so they are applied together.
        sp(context).edit().putString(dev(pid, "award"), target).putFloat(dev(pid, "award_total"), total)
                .putFloat(dev(pid, "award_current"), current).apply();
    }

    public static void storeAward(Context context, String pid, String target) {
        putStr(context, dev(pid, "award"), target);
    }

    // ---- files, versions and tokens ----

    public static void storeReceipt(Context context, String key, String r) {
        // Receipt keys carry no device prefix, so clear(pid) leaves them.
        putStr(context, "receipt_" + key, r);
    }

    public static String getReceipt(Context context, String key) {
        return str(context, "receipt_" + key, "");
    }

    public static void setDevVersion(Context context, String pid, String version) {
        putStr(context, dev(pid, "version"), version);
    }

    public static String getDevVersion(Context context, String pid) {
        return str(context, dev(pid, "version"), "");
    }

    public static void setWhiteList(Context context, String pid, boolean on) {
        put(context, pid, "white_list", on);
    }

    public static void removeAdminInfo(Context context, String pid) {
        // Removes only the bind flag; getIsBindDev then answers false while the device's other
        // keys stay.
        sp(context).edit().remove(dev(pid, "bind_p")).apply();
    }

    /** Drops every key of the device. */
    public static void clear(Context context, String pid) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Example: pid "12" drops "12_dev_mode" but keeps "123_dev_mode", because the match
        // includes the underscore.
        for (Map.Entry<String, ?> e : sp(context).getAll().entrySet()) {
            if (e.getKey().startsWith(pid + "_")) {
                editor.remove(e.getKey());
            }
        }
        editor.apply();
    }

    public static void _SavePushToken(Context context, String pid, String tk) {
        // Each token is its own boolean key, so a device can have many recorded tokens; getToken
        // only asks whether a given one exists.
        put(context, pid, "push_tk_" + tk, true);
    }

    /** True when that push token of the device is stored already. */
    public static boolean getToken(Context context, String pid, String tk) {
        return (boolean) get(context, pid, "push_tk_" + tk, false);
    }

    /** Marks a pushed event as stored, where LogsSysMesTask looks before storing it again. */
    public static void putPushCB(Context context, String cb) {
        // Uses a separate file and commit, which writes to disk before returning rather than in
        // the background like the other writes here.
        context.getSharedPreferences("PUSH_TOKEN", Context.MODE_PRIVATE).edit().putBoolean(cb, true).commit();
    }

    public static void storeLocINFO(Context context, String pid, LocBean loc) {
        // A null location changes nothing; the coordinates are stored as their decimal text.
        if (loc == null) return;
        sp(context).edit().putString(dev(pid, "loc_lat"), String.valueOf(loc.getLatitude()))
                .putString(dev(pid, "loc_lon"), String.valueOf(loc.getLongitude())).apply();
    }

    // ---- pay ----

    public static void storePayRenturnUrl(Context context, String url) {
        putStr(context, "pay_return_url", url);
    }

    public static String getPayReturnUrl(Context context) {
        return str(context, "pay_return_url", "");
    }

    /**
     * Reads the text stored under "pay_info_" + trade number, or "" when there is none.
     */
    public static String getPayInfo(Context context, String tradeNo) {
        return str(context, "pay_info_" + tradeNo, "");
    }
}
