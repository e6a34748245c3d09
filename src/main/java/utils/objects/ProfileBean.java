/*
 * Holds a device profile: product id, activation and IoT flags, command channel, phone number and
 * terminal type id. Every field has a non-null default, so a fresh instance reads empty strings
 * and the zero-valued constants.
 */
package utils.objects;

public class ProfileBean {
    // 指令是否支持物联指令
    public static final int CMD_SMS = 0;
    public static final int CMD_SERVER = 1;
    // 0 未激活 , 1已激活
    public static final int VIP_N = 0;

    public static final int VIP_Y = 1;

    // 是否物联亲情卡
    public static final int IOT_N = 0;
    public static final int IOT_Y = 1;

    private String pid = "";// product id
    /**
     * The setters store any int; nothing limits vip, iot or cmd to the constants above.
     */
    private int vip = VIP_N;
    private int iot = IOT_N;
    private int cmd = CMD_SMS;
    private String tel = "";
    private String tid = "";// 终端类型id

    public ProfileBean() {

    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getIot() {
        return iot;
    }

    public void setIot(int iot) {
        this.iot = iot;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    /**
     * Labels tid with a colon where the other fields use an equals sign.
     */
    @Override
    public String toString() {
        return "ProfileBean [pid=" + pid + ", Vip=" + vip + ", Iot=" + iot
                + ", Cmd=" + cmd + ", tel=" + tel + ", tid:" + tid + "]";
    }

}
