/*
 * Reads capability hints from short codes. The second character of a phone-number-like string is
 * compared with two fixed digits. The third character of a PID is read as a hex digit whose top
 * two bits give calling and voice support. transforToken writes each hex digit of a code as its
 * decimal value and joins them into an int.
 */
package utils.common;

/**
 * 根据PID，判断短信定制的支持情况
 */
public class PidJudgeUtils {
    /**
     * Compared with the second character of the number in isPT33.
     */
    private static final char CHAR_PT33 = '6';
    private static final char CHAR_ANHUI = '7';
    //控制控制收发状态
    public static final String ACTION_MSM_SEND = "action_msm_send";
    public static final String ACTION_MSM_DELIVERED = "action_msm_delivered";
    //控制控制打电话语音状态
    public static final int SUPPORT_NOTHING = 0;
    public static final int SUPPORT_CALLING = 1;
    public static final int SUPPORT_ENGLISH_VOICE = 2;
    public static final int SUPPORT_ALL = 3;

    /**
     * 根据手机号,判断是否支持安徽的短信
     *
     * @param tel 手机号
     * @return true 是安徽的手机号，否则已false
     */
    public static boolean isAnHuiTel(String tel) {
        if (tel == null || "".equals(tel)) {
            return false;
        }
        // Needs at least two characters; a one-character string throws
        // StringIndexOutOfBoundsException.
        char charAt = tel.charAt(1);
        return charAt == CHAR_ANHUI;
    }

    /**
     * 根据手机号,判断是否支持PT33的短信
     *
     * @param tel 手机号
     * @return true 是PT33的手机号，否则已false
     */
    public static boolean isPT33(String tel) {
        if (tel == null || "".equals(tel)) {
            return false;
        }
        char charAt = tel.charAt(1);
        return charAt == CHAR_PT33;
    }

    /**
     * 解密获取PID码，分析当前手机时候哪些语音拨打提醒
     *
     * @return 0 不支持，1 只支持中文电话， 2 只支持英文电话 3.全支持
     */
    public static int getSupport(String pid) {
        // Null or empty means no support. A non-empty PID shorter than three characters throws,
        // and a non-hex third character throws NumberFormatException.
        if (pid == null || "".equals(pid)) {
            return SUPPORT_NOTHING;
        }
        //取第三个code值
        String code = pid.substring(2, 3);
        //将十六进制转与二进制字符串
        String binaryCode = Long.toBinaryString(Long.parseLong(code, 16));
        //由于二进制转换自动省略前缀零,需要补齐前缀0
        //最大code需要占用的位数 ,一个16进制占用4个二进制位
        int standarBit = code.length() * 4;
        // The code is one character, so standarBit is 4 and the binary string is left-padded to
        // four digits.
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= standarBit - binaryCode.length(); i++) {
            sb.append("0");
        }
        String fixBinaryCode = sb.toString() + binaryCode;
        // Index 0 holds the digit's value-8 bit and index 1 its value-4 bit.
        char englishOrChinese = fixBinaryCode.charAt(0);
        char chinese = fixBinaryCode.charAt(1);

        // Examples: '8' gives 1000, SUPPORT_CALLING; '4' gives 0100, SUPPORT_ENGLISH_VOICE; 'c'
        // gives 1100, SUPPORT_ALL; '3' gives 0011, SUPPORT_NOTHING.
        int support = SUPPORT_NOTHING;
        if (englishOrChinese == '1') {
            support = SUPPORT_CALLING;
        }

        if (chinese == '1') {
            support = SUPPORT_ENGLISH_VOICE;
        }

        if (englishOrChinese == '1' && chinese == '1') {
            support = SUPPORT_ALL;
        }
        return support;
    }


    /**
     * 软件编号（skucode）的十六进制字符逐位转为十进制数字后拼接成整数
     */

    public static int transforToken(String skucode) {
        // Converts only digits and lowercase a to f; any other character, including uppercase hex
        // letters, is skipped.
        char[] ca = skucode.toCharArray();
        int n = ca.length;
        StringBuffer strb = new StringBuffer();
        for (int i = 0; i < n; i++) {
            if (ca[i] == '0') {
                strb.append(0);
                continue;
            }
            if (ca[i] == '1') {
                strb.append(1);
                continue;
            }
            if (ca[i] == '2') {
                strb.append(2);
                continue;
            }
            if (ca[i] == '3') {
                strb.append(3);
                continue;
            }
            if (ca[i] == '4') {
                strb.append(4);
                continue;
            }
            if (ca[i] == '5') {
                strb.append(5);
                continue;
            }
            if (ca[i] == '6') {
                strb.append(6);
                continue;
            }
            if (ca[i] == '7') {
                strb.append(7);
                continue;
            }
            if (ca[i] == '8') {
                strb.append(8);
                continue;
            }
            if (ca[i] == '9') {
                strb.append(9);
                continue;
            }
            if (ca[i] == 'a') {
                strb.append(10);
                continue;
            }
            if (ca[i] == 'b') {
                strb.append(11);
                continue;
            }
            if (ca[i] == 'c') {
                strb.append(12);
                continue;
            }
            if (ca[i] == 'd') {
                strb.append(13);
                continue;
            }
            if (ca[i] == 'e') {
                strb.append(14);
                continue;
            }
            if (ca[i] == 'f') {
                strb.append(15);
                continue;
            }
        }
        // Example: "1a" gives "1" + "10" = "110" and returns 110. An empty result, or a value
        // beyond int range, throws NumberFormatException.
        return Integer.valueOf(strb.toString());
    }

}
