/*
 * Shows a menu with two rows for the current device: location and dynamic messages, and SMS
 * notifications. Each row's subtitle and time come from the newest DynamicMessage stored in
 * LitePal for that device. Rows are refreshed in onResume, so they update when the user returns
 * from a list. Tapping a row opens MessageListActivity with the row's type constant as the "type"
 * extra.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;

import org.litepal.LitePal;

import utils.objects.DynamicMessage;
import utils.objects.TimeLineBean;

public class DynamicMessageActivity extends BaseActivity implements View.OnClickListener {

    private TextView mDeviceSecurityTitle;    //位置动态
    private TextView mDeviceSecuritySubTitle; //位置动态消息
    private TextView mDeviceSecurityTime;     //位置动态时间

    private TextView mDeviceSmsTitle;         //来信通知
    private TextView mDeviceSmsSubTitle;      //来信通知消息
    private TextView mDeviceSmsTime;          //来信通知时间

    private String deviceName;

    /**
     * These values are also sent as the "type" extra, so a row and the list it opens use the same
     * number.
     */
    private static final int TYPE_DYNAMIC_MSG = 0;
    private static final int TYPE_SMS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_dynamic_message);

        initToolBar();
        initView();
    }

    private void initView() {
        // The kid's name is inserted into both row titles.
        String nameOfkid = BearApplication.getInstance().getNameOfkid(BearApplication.deviceId);

        View deviceSecurity = findViewById(R.id.item_device_security);
        deviceSecurity.setOnClickListener(this);
        // Both rows reuse the same item layout ids, so each lookup is scoped to its row view
        // rather than the activity.
        ImageView chatMenuImg = deviceSecurity.findViewById(R.id.chat_menu_img);
        chatMenuImg.setImageResource(R.drawable.chat_locate);
        mDeviceSecurityTitle = deviceSecurity.findViewById(R.id.chat_menu_title);
        mDeviceSecurityTitle.setText(String.format(getString(R.string.title_device_security), nameOfkid));
        mDeviceSecuritySubTitle = deviceSecurity.findViewById(R.id.chat_menu_subtitle);
        mDeviceSecurityTime = deviceSecurity.findViewById(R.id.chat_menu_time);

        View deviceSms = findViewById(R.id.item_device_sms);
        deviceSms.setOnClickListener(this);
        ImageView chatMenuImg_sms = deviceSms.findViewById(R.id.chat_menu_img);
        chatMenuImg_sms.setImageResource(R.drawable.chat_sms);
        mDeviceSmsTitle = deviceSms.findViewById(R.id.chat_menu_title);
        mDeviceSmsTitle.setText(String.format(getString(R.string.title_device_sms), nameOfkid));
        mDeviceSmsSubTitle = deviceSms.findViewById(R.id.chat_menu_subtitle);
        mDeviceSmsTime = deviceSms.findViewById(R.id.chat_menu_time);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running here rather than in onCreate picks up messages stored while another screen was
        // in front.
        setView(TYPE_DYNAMIC_MSG, mDeviceSecuritySubTitle, mDeviceSecurityTime);
        setView(TYPE_SMS, mDeviceSmsSubTitle, mDeviceSmsTime);
    }

    private void setView(int modelType, TextView tvSubTitle, TextView tvTime) {
        DynamicMessage dynamicMessage = null;
        if (modelType == TYPE_DYNAMIC_MSG) {
            // Messages are split by cmd: everything except "dev_sms_ul" counts as dynamic, and
            // only "dev_sms_ul" counts as SMS; findLast returns the last matching row.
            dynamicMessage = LitePal
                    .where("pid = ? and cmd != ?", BearApplication.deviceId, "dev_sms_ul")
                    .findLast(DynamicMessage.class);
        } else if (modelType == TYPE_SMS) {
            dynamicMessage = LitePal
                    .where("pid = ? and cmd = ?", BearApplication.deviceId, "dev_sms_ul")
                    .findLast(DynamicMessage.class);
        }

        // With no stored message the row keeps its layout text.
        if (dynamicMessage != null) {
            tvSubTitle.setText(dynamicMessage.getText());
            // The stored timestamp is formatted by TimeLineBean.getTime.
            tvTime.setText(TimeLineBean.getTime(dynamicMessage.getTs()));
        }
    }

    private void initToolBar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, view -> finish());
        // Looks up the same kid name as initView, here for the toolbar title.
        deviceName = BearApplication.getInstance().getNameOfkid(BearApplication.deviceId);
        String title = String.format(getString(R.string.chat_message_title), deviceName);
        setToolbar(TOOL_CENTER, 0, title, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_device_security:
                //去动态消息
                Intent intent = new Intent(this, MessageListActivity.class);
                intent.putExtra("type", TYPE_DYNAMIC_MSG);
                startActivity(intent);
                break;
            case R.id.item_device_sms:
                //去来信通知
                Intent intent2 = new Intent(this, MessageListActivity.class);
                intent2.putExtra("type", TYPE_SMS);
                startActivity(intent2);
                break;
        }
    }
}
