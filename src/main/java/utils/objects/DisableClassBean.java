/*
 * Observable data-binding model for the class-time disable settings: three time periods (morning,
 * afternoon, night), an on/off flag for each, and a seven-character binary repeat mask for the
 * week. Every setter goes through notifyChanged, which marks the bean changed and notifies its
 * binding id, so isChanged tells whether anything was edited. getDefault and parseGSobj2Bean build
 * a bean and then clear isChanged, because their own setter calls would otherwise leave it set.
 * Time strings convert between the display form "09:00-11:30" and the upload form "0900_1130".
 */
package utils.objects;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zendatro.csslibrary.GeneralSetting;
import com.zendatro.csslibrary.GeneralSettingInf;

public class DisableClassBean extends BaseObservable {

    private String repeat;
    private String amTimePeriod;    //上午禁用时间区间
    private String pmTimePeriod;    //下午禁用时间区间
    private String nightTimePeriod; //晚上禁用时间区间
    
    private boolean amChecked = false;
    private boolean pmChecked = false;
    private boolean nightChecked = false;
    
    /**
     * Set by any setter and cleared only in the two factory methods.
     */
    private boolean isChanged;

    
    
    @Bindable
    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
        notifyChanged(15);
    }

    /**
     * Example: 31 gives "11111", two zeros are prepended, and the result is "0011111". A value
     * needing more than seven bits stays unpadded and longer, because diff is then negative and
     * the loop does not run.
     */
    public void setRepeat(int repeatInt) {
        String binary = Integer.toBinaryString(repeatInt);
        int diff = 7 - binary.length();     // 二进制字符串不足7位时，高位用0补齐
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < diff; i++) {
            builder.append(0);
        }
        builder.append(binary);
        setRepeat(builder.toString());
    }


    @Bindable
    public boolean isAmChecked() {
        return amChecked;
    }

    public void setAmChecked(boolean amChecked) {
        this.amChecked = amChecked;
        notifyChanged(23);
    }

    @Bindable
    public String getAmTimePeriod() {
        return amTimePeriod;
    }

    public void setAmTimePeriod(String amTimePeriod) {
        this.amTimePeriod = amTimePeriod;
        notifyChanged(27);
    }

    @Bindable
    public boolean isPmChecked() {
        return pmChecked;
    }

    public void setPmChecked(boolean pmChecked) {
        this.pmChecked = pmChecked;
        notifyChanged(28);
    }

    @Bindable
    public String getPmTimePeriod() {
        return pmTimePeriod;
    }

    public void setPmTimePeriod(String pmTimePeriod) {
        this.pmTimePeriod = pmTimePeriod;
        notifyChanged(6);
    }

    @Bindable
    public boolean isNightChecked() {
        return nightChecked;
    }

    public void setNightChecked(boolean nightChecked) {
        this.nightChecked = nightChecked;
        notifyChanged(11);
    }

    @Bindable
    public String getNightTimePeriod() {
        return nightTimePeriod;
    }

    public void setNightTimePeriod(String nightTimePeriod) {
        this.nightTimePeriod = nightTimePeriod;
        notifyChanged(8);
    }

    /**
     * The int is a data-binding property id handed straight to notifyPropertyChanged.
     */
    private void notifyChanged(int bfID) {
        isChanged = true;
        super.notifyPropertyChanged(bfID);
    }

    public boolean isChanged() {
        return isChanged;
    }
    
    
    // 将展示到界面的时间字符串转化成上传到网络的格式
    public String getUpAmTimePeriod() {
        return replaceTime2UpString(amTimePeriod);
    }
    
    public String getUpPmTimePeriod() {
        return replaceTime2UpString(pmTimePeriod);
    }
    
    public String getUpNightTimePeriod() {
        return replaceTime2UpString(nightTimePeriod);
    }

    /**
     * Example: "09:00-11:30" becomes "0900_1130". The period must be set first: a bean from the
     * plain constructor has null periods, and replace on null throws.
     */
    private String replaceTime2UpString(String localTimePeriod) {
        return localTimePeriod.replace(":", "").replace("-", "_");
    }
    
    // 获取上传的二进制的数值
    public int getUpRepeat() {
        // Reverse of setRepeat(int): "0011111" gives 31. Throws NumberFormatException if repeat is
        // null or not binary.
        return Integer.valueOf(repeat, 2);
    }
    
    
    // 初始默认值
    public static DisableClassBean getDefault() {
        // The default mask "0011111" is 31; all three checked flags stay false.
        DisableClassBean bean = new DisableClassBean();

        bean.setAmTimePeriod("09:00-11:30");
        bean.setPmTimePeriod("13:00-17:00");
        bean.setNightTimePeriod("19:00-21:00");
        bean.setRepeat("0011111");

        bean.isChanged = false;
        
        return bean;
    }



    /**
     * parse gs obj to bean
     */
    public static DisableClassBean parseGSobj2Bean(GeneralSettingInf.GSobj obj) {

        // A null setting yields the default bean; a non-null one must be a GS2, or the cast throws
        // ClassCastException.
        if (obj == null) return getDefault();

        GeneralSetting.GS2 gs2 = (GeneralSetting.GS2) obj;

        DisableClassBean endClass = new DisableClassBean();

        endClass.setAmTimePeriod(replaceTime2ShowString(gs2.getam()));
        endClass.setPmTimePeriod(replaceTime2ShowString(gs2.getpm()));
        endClass.setNightTimePeriod(replaceTime2ShowString(gs2.getnt()));

        endClass.setAmChecked(gs2.isAmstart());
        endClass.setPmChecked(gs2.isPmstart());
        endClass.setNightChecked(gs2.isNtstart());
        // 7位二进制表示一周七天
        endClass.setRepeat(gs2.getDays());

        endClass.isChanged = false;

        return endClass;
    }


    // 服务器返回的时间格式为0900_1130，转换成09:00-11:30格式
    private static String replaceTime2ShowString(String upTimeString) {

        // Reads fixed positions: characters 0-1 and 2-3 are the start, index 4 is skipped as the
        // separator, and 5-6 and 7-8 are the end. Input shorter than nine characters throws
        // StringIndexOutOfBoundsException.
        StringBuilder builder = new StringBuilder();
        builder.append(upTimeString.substring(0, 2));
        builder.append(":");
        builder.append(upTimeString.substring(2, 4));
        builder.append("-");
        builder.append(upTimeString.substring(5, 7));
        builder.append(":");
        builder.append(upTimeString.substring(7, 9));

        return builder.toString();
    }
    
}
