/*
 * Decides which features a device supports purely from its id prefix. The private checks trim and
 * lowercase the id, then treat a c6f prefix as PT80 and a ccf prefix as PT86; a null or empty id
 * matches neither. Most capabilities accept either prefix, while awards need PT80 and remote
 * upgrade needs PT86.
 */
package utils.common;

import android.text.TextUtils;

public class DevicePermission {
    /**
     * 该设备可以对讲
     */
    public static boolean isCanSendVoice(String pid) {
        // Each shared check returns true when the id has either prefix. Any other id, including
        // null, returns false.
        boolean isCan = false;//PT80或者PT86
        boolean pt80 = isPT80(pid);
        boolean pt86 = isPT86(pid);
        if (pt80 || pt86) {
            isCan = true;
        }
        return isCan;
    }

    /**
     * 该设备可以编辑通讯录
     */
    public static boolean isCanEditContacts(String pid) {
        boolean isCan = false;//PT80或者PT86
        boolean pt80 = isPT80(pid);
        boolean pt86 = isPT86(pid);
        if (pt80 || pt86) {
            isCan = true;
        }
        return isCan;
    }

    private static boolean isPT80(String pid) {
        if (TextUtils.isEmpty(pid))
            return false;
        // Example: " C6F01 " trims and lowercases to c6f01, so it matches. Whitespace inside the
        // id is not removed.
        return pid.trim().toLowerCase().startsWith("c6f");
    }

    private static boolean isPT86(String pid) {
        if (TextUtils.isEmpty(pid))
            return false;
        return pid.trim().toLowerCase().startsWith("ccf");
    }

    /**
     * 该设备可以拒绝来电
     */
    public static boolean isCanRejectCall(String pid) {
        boolean isCan = false;//PT80或者PT86
        boolean pt80 = isPT80(pid);
        boolean pt86 = isPT86(pid);
        if (pt80 || pt86) {
            isCan = true;
        }
        return isCan;
    }

    /**
     * 该设备可以设置计步事件
     */
    public static boolean isCanSetSteps(String pid) {
        boolean isCan = false;//PT80或者PT86
        boolean pt80 = isPT80(pid);
        boolean pt86 = isPT86(pid);
        if (pt80 ||
                pt86
                ) {
            isCan = true;
        }
        return isCan;
    }

    /**
     * 该设备可以编辑闹钟
     */
    public static boolean isCanEditAlarmClock(String pid) {
        boolean isCan = false;//PT80或者PT86
        boolean pt80 = isPT80(pid);
        boolean pt86 = isPT86(pid);
        if (pt80 || pt86) {
            isCan = true;
        }
        return isCan;
    }

    /**
     * 该设备可以修改上课禁用
     */

    public static boolean isCanEditDisableInClass(String pid) {
        boolean isCan = false;//PT80或者PT86
        boolean pt80 = isPT80(pid);
        boolean pt86 = isPT86(pid);
        if (pt80 || pt86) {
            isCan = true;
        }
        return isCan;
    }

    /**
     * 该设备可以搜索设备
     */
    public static boolean isCanSearchDevice(String pid) {
        boolean isCan = false;//PT80或者PT86
        boolean pt80 = isPT80(pid);
        boolean pt86 = isPT86(pid);
        if (pt80 || pt86) {
            isCan = true;
        }
        return isCan;
    }

    /**
     * 该设备可以设置积分
     */
    public static boolean isCanSetAward(String pid) {
        // Only c6f ids pass; a ccf id returns false here even though it passes all the shared
        // checks.
        boolean isCan = false;//仅PT80
        boolean pt80 = isPT80(pid);
        if (pt80) {
            isCan = true;
        }
        return isCan;
    }

    /**
     * 该设备可以通话
     */
    public static boolean isCanCall(String devID) {
        boolean isCan = false;//PT80或者PT86
        boolean pt80 = isPT80(devID);
        boolean pt86 = isPT86(devID);
        if (pt80 || pt86) {
            isCan = true;
        }
        return isCan;
    }

    public static boolean isCanSetRemoteUpgrade(String devID) {
        // The reverse of isCanSetAward: only ccf ids pass, and a c6f id gets false.
        boolean isCan = false;//仅PT86
        boolean pt86 = isPT86(devID);
        if (pt86) {
            isCan = true;
        }
        return isCan;
    }

}
