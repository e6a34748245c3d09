/*
 * Sells a service package for the current device through Alipay. initData reads the GoodsBean
 * passed under the extra "GoodsInfo" and builds an Alipay object that is given mHandler. initView
 * shows the package image, description and price. Tapping the pay button opens a confirmation
 * dialog naming the child, and its positive button starts the payment. When the handler receives
 * status 9000, it splits the returned string into the signed content and its signature. It then
 * passes both, with the price and trade number, to CheckPayInfoAsync.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatro.newbonbonbear.R;

import java.io.Serializable;

import linktop.bw.uis.Alipay;
import linktop.bw.uis.BaseDialog;

import utils.common.BitmapUtil;
import utils.common.DevListUtil;
import utils.common.SPUtils;
import utils.nets.CheckPayInfoAsync;
import utils.objects.Device;
import utils.objects.GoodsBean;
import utils.objects.PayResult;

/**
 * 套餐购买
 */
public class PackPayActivity extends BaseActivity implements View.OnClickListener {

    private Alipay alipay;
    private String account, pid, price, name, describe, minute, code, rec_num, month_num,
            img_fn, nameOfKid;

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * The handler is created with the activity, so it handles messages on the main thread; an
     * SDK_PAY_FLAG message carries the raw pay result string in obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    String spl = "&sign_type=";
                    // For a result like X&sign_type="RSA"&sign="abc", data[0] is X, the content
                    // that was signed, and the lines below take abc as the signature after
                    // stripping the quotes.
                    String data[] = resultInfo.split(spl);
                    // Without a sign_type part the method returns here, before any toast, whatever
                    // the status is.
                    if (data.length < 2) {
                        return;
                    }
                    String jsonResult = data[0];
                    String sign = data[1].split("&sign=")[1];
                    sign = sign.replace("\"", "");// 删除\"
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PackPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                        // Only status 9000 sends the signed content and signature on for checking;
                        // 8000 and every other status just show a toast.
                        new CheckPayInfoAsync(PackPayActivity.this, pid, account, jsonResult, sign,
                                price, alipay.TeadeNo()).execute();

                    } else {
                        // “8000”代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PackPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(PackPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG:
                    Toast.makeText(PackPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_pack_pay);

        initToolbar();
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // This expects a GoodsBean under "GoodsInfo"; the cast and the getters below assume it is
        // present.
        Serializable Extra = getIntent().getSerializableExtra("GoodsInfo");
        GoodsBean bean = (GoodsBean) Extra;
        name = bean.getName();
        price = bean.getPrice();
        month_num = bean.getMonth_num();
        code = bean.getCode();
        describe = bean.getDescribe();
        minute = bean.getMinute();
        rec_num = bean.getRec_num();
        img_fn = bean.getImg_fn();
        pid = BearApplication.deviceId;
        account = SPUtils.getAccountString(this, "_userI");

        // Alipay is built before the device lookup, so payment stays possible even when the device
        // is not in the map and nameOfKid stays null.
        alipay = new Alipay(this, pid, account, name, describe, code, price, minute, rec_num,
                month_num, mHandler);

        String devId = BearApplication.deviceId;
        Device device = DevListUtil.getInstance().deviceMap.get(devId);
        if (device == null) {
            return;
        }

        nameOfKid = device.getNameOfKid();
    }

    /**
     * 初始化界面
     */
    private void initView() {

        ImageView iv_packname = findViewById(R.id.iv_pack_name);
        TextView tv_describe = findViewById(R.id.tv_describe);
        TextView tv_pack_pay3 = findViewById(R.id.tv_pack_pay3);
        View btn_pcak_pay = findViewById(R.id.btn_pcak_pay);
        btn_pcak_pay.setOnClickListener(this);

        // The package image is read from a file on external storage named by img_fn.
        iv_packname.setImageBitmap(BitmapUtil.getBitmapFromSdCard(img_fn));
        tv_describe.setText(describe);
        tv_pack_pay3.setText(price);
    }

    /**
     * 初始化状态栏
     */
    private void initToolbar() {
        setToolbar(TOOL_LEFT, ICON_DEFAULT, TEXT_DEFAULT, v -> finish());
        setToolbar(TOOL_CENTER, 0, "购买套餐", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pcak_pay) {
            ShowDialog();
        }
    }

    /**
     * 显示对话框
     */
    private void ShowDialog() {
        @SuppressWarnings("deprecation")
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.comment);
        dialog.setMessage("是否确认为 '" + nameOfKid + "'充值");
        // The payment is started and the dialog dismissed right away; the result arrives later
        // through mHandler.
        dialog.setPositiveButton(v -> {
            if (alipay != null) alipay.pay();

            dialog.dismiss();
        });
    }

}
