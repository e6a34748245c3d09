/*
 * Serializable holder for one watch's profile and settings, all stored as strings. A Device can be
 * created only through the nested Builder, whose chained setters collect values before build
 * copies them into a new instance. After that, the public setters change fields one at a time.
 */
package utils.objects;

import android.content.Context;

import java.io.Serializable;

public class Device implements Serializable {
    /**
     * The device id is the only value the Builder requires; every other field stays null unless
     * its builder method was called.
     */
    private String device_id;
    private String nameOfKid;
    private String birthday;
    private String grade;
    private String qrCode;
    private String admin;
    private String receipt;
    private String sex     = "";//用于界面显示的孩子性别
    private String timeFormat;
    private String sleepTime;
    private String cmdmode;
    private String cmdtime;
    
    public String getDevice_id() {
        return device_id;
    }
    
    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
    
    public String getNameOfKid() {
        return nameOfKid;
    }
    
    public void setNameOfKid(String nameOfKid) {
        this.nameOfKid = nameOfKid;
    }
    
    public String getBirthday() {
        return birthday;
    }
    
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    
    public String getGrade() {
        return grade;
    }
    
    public void setGrade(String grade) {
        this.grade = grade;
    }
    
    public String getQrCode() {
        return qrCode;
    }
    
    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
    
    public String getAdmin() {
        return admin;
    }
    
    public void setAdmin(String admin) {
        this.admin = admin;
    }
    
    public String getReceipt() {
        return receipt;
    }
    
    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }
    
    public String getTimeFormat() {
        return timeFormat;
    }
    
    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }
    
    public String getSleepTime() {
        return sleepTime;
    }
    
    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }
    
    public String getCmdmode() {
        return cmdmode;
    }
    
    public void setCmdmode(String cmdmode) {
        this.cmdmode = cmdmode;
    }
    
    public String getCmdtime() {
        return cmdtime;
    }
    
    public void setCmdtime(String cmdtime) {
        this.cmdtime = cmdtime;
    }
    
    public String getSex() {
        return sex;
    }
    
    public void setSex(String sex) {
        this.sex = sex;
    }
    
    /**
     * Copies every builder field, null ones included, so a new Device reflects exactly what was
     * set on the Builder.
     */
    private Device(Builder builder) {
        this.device_id = builder.device_id;
        this.nameOfKid = builder.nameOfKid;
        this.birthday = builder.birthday;
        this.grade = builder.grade;
        this.qrCode = builder.qrCode;
        // This overwrites the "" initialiser, so a built Device has a null sex unless Builder.sex
        // was called.
        this.sex = builder.sex;
        admin = builder.admin;
        receipt = builder.receipt;
        timeFormat = builder.timeFormat;
        sleepTime = builder.sleepTime;
        cmdmode = builder.cmdmode;
        cmdtime = builder.cmdtime;
    }
    
    @Override
    public String toString() {
        // Lists all twelve fields in declaration order for logging; null fields print as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("Device [");
        sb.append("device_id=").append(this.device_id).append(", ");
        sb.append("nameOfKid=").append(this.nameOfKid).append(", ");
        sb.append("birthday=").append(this.birthday).append(", ");
        sb.append("grade=").append(this.grade).append(", ");
        sb.append("qrCode=").append(this.qrCode).append(", ");
        sb.append("admin=").append(this.admin).append(", ");
        sb.append("receipt=").append(this.receipt).append(", ");
        sb.append("sex=").append(this.sex).append(", ");
        sb.append("timeFormat=").append(this.timeFormat).append(", ");
        sb.append("sleepTime=").append(this.sleepTime).append(", ");
        sb.append("cmdmode=").append(this.cmdmode).append(", ");
        sb.append("cmdtime=").append(this.cmdtime).append("]");
        return sb.toString();
    }
    
    /**
     * Collects values through chained calls, each returning this, so a Device is made in one
     * expression ending in build().
     */
    public static class Builder {
        private String device_id, nameOfKid, birthday, grade, qrCode, admin, receipt, sex,
                timeFormat, sleepTime, cmdmode, cmdtime;
        
        /**
         * The device id is fixed here; no builder method changes it.
         */
        public Builder(Context context, String device_id) {
            this.device_id = device_id;
        }
        
        public Builder nameOfKid(String nameOfKid) {
            this.nameOfKid = nameOfKid;
            return this;
        }
        
        public Builder admin(String admin) {
            this.admin = admin;
            return this;
        }
        
        public Builder receipt(String receipt) {
            this.receipt = receipt;
            return this;
        }
        
        public Builder birthday(String birthday) {
            this.birthday = birthday;
            return this;
        }
        
        public Builder grade(String grade) {
            this.grade = grade;
            return this;
        }
        
        public Builder qrCode(String qrCode) {
            this.qrCode = qrCode;
            return this;
        }
        
        public Builder sex(String sex) {
            this.sex = sex;
            return this;
        }
        
        public Builder timeFormat(String timeFormat) {
            this.timeFormat = timeFormat;
            return this;
        }
        
        public Builder sleepTime(String sleepTime) {
            this.sleepTime = sleepTime;
            return this;
        }
        
        public Builder cmdmode(String cmdmode) {
            this.cmdmode = cmdmode;
            return this;
        }
        
        public Builder cmdtime(String cmdtime) {
            this.cmdtime = cmdtime;
            return this;
        }
        
        /**
         * Each call returns a new Device from the builder's current values, so one builder can
         * produce several, and later builder calls do not change Devices already built.
         */
        public Device build() {
            return new Device(this);
        }
    }
}
