/*
 * Central constants for the app: web addresses, handler message codes and relative storage
 * folders, plus a helper that resolves a folder or file name against the application's external
 * files directory. Callers pass the path fields to getAppFilePath, which puts that directory in
 * front and can append a device id after.
 */
package utils.common;

import linktop.bw.activity.BearApplication;

public class Config {
    public static final String WEB_URL_OFFICIAL = "http://www.vendor.example/";
    public static final String WEB_URL_FAIRYLAND = "http://www.brand.example/appDownload/fairyland.apk";
    public static final String WEB_URL_WEIBO = "http://social.example/brand";
    /**
     * The value stops at id=, so an identifier must be appended before it can be used as a store
     * link.
     */
    public static final String APP_MARKET_URI = "market://details?id=";
    public static final String WEB_AFTER_SALE = "http://service.example:24447/wechat";
    public static final String WEB_URL_HELP = "http://square.brand.example/api/help/";
    public static final String WEB_URL_PAGE = "http://square.brand.example/api/materialList";
    public static final String WEB_URL_SQUARE_HOME = "http://square.brand.example";
    public static final String WEB_URL_SQUARE_MY = "http://square.brand.example/api/my";
    public static final String WEB_URL_SQUARE_MESSAGE = "http://square.brand.example/api/message";
    public static final String WEB_URL_AD_01 = "https://mall.example/item.htm?id=100001";
    public static final String WEB_URL_AD_02 = "https://mall.example/item.htm?id=100002";
    public static final String WEB_URL_AD_03 = "https://mall.example/item.htm?id=100003";
    public static final String WEB_URL_BUY_FAST = "http://shop.example/v2/home/store?ps=320";
    public final static String PACKAPGE_INFO = "com.zendatro.newbonbonbear";
    /**
     * Message codes overlap: 2, 3, 4 and 6 each belong to more than one constant. A receiver can
     * tell two codes apart only if it never gets both.
     */
    public final static int UPLOAD_DEV_HANDLER_SUC = 1;
    public final static int UPLOAD_DEV_HANDLER_FAIL = 2;
    public final static int UPLOAD_ACC_HANDLER_SUCC = 3;
    public final static int UPLOAD_ACC_HANDLER_FAIL = 4;
    public final static int DOWNLOAD_ACCOUNT_HANDLER = 2;
    public final static int DOWNLOAD_IMG_HANDLER = 6;
    public final static int UPLOAD_IMG_HANDLER_SUC = 3;
    public final static int UPLOAD_IMG_HANDLER_FAIL = 4;
    public final static int DOWNLOAD_DEV_HANDLER = 5;
    public final static int DOWNLOAD_AUDIO_HANDLER = 8;
    public final static int DownloadImageRunnable = 6;
    public final static int otherError = -12;// 其他异常
    public static final String WORDS_SOUND_PATH = "/bangbangbear/englishWords/sound/";
    public static final String WORDS_IMAGE_PATH = "/bangbangbear/englishWords/image/";
    /**
     * Folder paths start and end with a slash so they can sit between the external files directory
     * and a file name. recordPath and audioPath hold the same folder, and these fields are not
     * final, so any code can repoint them at run time.
     */
    public static String imagePath = "/bangbangbear/image/";
    public static String imageTempPath = "/bangbangbear/tempimage/";
    public static final String imagePrefix = "img_";
    public static String recordPath = "/bangbangbear/record/";
    public static String qrimgPath = "/bangbangbear/qr_img/";
    public static String audioPath = "/bangbangbear/record/";

    public static String getAppFilePath(String timeFileName) {
        return getAppFilePath(timeFileName, "");
    }

    /**
     * Joins by plain string concatenation, so no separator is added: getAppFilePath(imagePath,
     * "p1") yields the directory text followed by /bangbangbear/image/p1.
     */
    public static String getAppFilePath(String timeFileName, String pid) {
        return BearApplication.getInstance()
                .getExternalFilesDir() + timeFileName + pid;
    }

}
