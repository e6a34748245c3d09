/*
 * Lets the user pick a service package for the current device and pay for it with Alipay. initData
 * requests the goods list, and getGoodsInfo copies it into list and the adapter. Tapping a row
 * shows its price and, through setPayInfo, builds an Alipay order that reports back to mHandler.
 * The pay button only proceeds when tv_money holds a price; it asks for confirmation and then
 * starts the payment. mHandler parses the result and clears the selection; on status 9000 it sends
 * the returned trade data, the stored price and the order number to CheckPayInfoAsync.
 */
package linktop.bw.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendatro.newbonbonbear.R;

import java.util.ArrayList;

import linktop.bw.activity.BearApplication;
import linktop.bw.adapters.GoodsAdapter;
import linktop.bw.uis.Alipay;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.SPUtils;
import utils.nets.CheckPayInfoAsync;
import utils.nets.GetGoodsInfoAsync;
import utils.objects.GoodsBean;
import utils.objects.PayResult;

/**
 * 套餐购买
 */
public class PackBuyFragment extends Fragment implements GetGoodsInfoAsync.onGetGoodsInfo,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private ListView pack_buy_listview;
    private GoodsAdapter adapter;
    private ArrayList<GoodsBean> list = new ArrayList<GoodsBean>();
    private String pid;
    private String account;

    private TextView tv_describe;
    private TextView tv_money;
    private View layout_money;
    private String price;
    private Alipay alipay;

    private String nameOfKid;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pack_buy, container, false);
        initUI(view);
        initData();
        return view;
    }

    private void initUI(View view) {
        pack_buy_listview = view.findViewById(R.id.pack_buy_listview);
        pack_buy_listview.setOnItemClickListener(this);

        tv_describe = view.findViewById(R.id.tv_describe);
        tv_money = view.findViewById(R.id.tv_money);
        layout_money = view.findViewById(R.id.layout_money);
        view.findViewById(R.id.btn_pay).setOnClickListener(this);

        // 支付宝支付
        CheckBox box = view.findViewById(R.id.cb_alipay);
        // Unchecking is undone at once with a toast, so the Alipay box always stays checked.
        box.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                ToastUtil.show(getActivity(),
                        "目前只支持支付宝付款，其它支付方式敬请期待^_^");
                box.setChecked(true);
            }
        });
    }

    private void initData() {
        pid = BearApplication.deviceId;
        account = SPUtils.getAccountString(getActivity(), "_userI");

        nameOfKid = BearApplication.getInstance().getNameOfkid(getActivity(), pid);
        // Falls back to a generic label so the confirmation message never shows null or an empty
        // name.
        if (nameOfKid == null || "".equals(nameOfKid)) {
            nameOfKid = "宝贝";
        }

        adapter = new GoodsAdapter(getActivity());
        pack_buy_listview.setAdapter(adapter);
        GetGoodsInfoAsync async = new GetGoodsInfoAsync(getActivity(), pid, "goods");
        async.setOnGetGoodsInfo(this);
        async.execute();
    }

    /**
     * Each row tap replaces alipay and price with that row's values, and the handler reads both
     * later, so they always describe the last tapped package. While the goods list is empty this
     * does nothing and leaves any earlier order in place.
     */
    public void setPayInfo(int position) {
        if (list.size() > 0) {
            GoodsBean goodsBean = list.get(position);
            String goods_name = goodsBean.getName();      //商品名称
            price = goodsBean.getPrice();                 //商品价格
            String validate_date = goodsBean.getMonth_num(); //有效期限
            String goods_id = goodsBean.getCode();           //商品编号
            String goods_desc = goodsBean.getDescribe();     //商品描述
            String annex = goodsBean.getMinute();            //套餐分钟数
            String dx_thousand = goodsBean.getRec_num();     //套餐短信数
            alipay = new Alipay(getActivity(), pid, account, goods_name,
                    goods_desc, goods_id, price,
                    annex, dx_thousand, validate_date, mHandler);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签
                    String resultInfo = payResult.getResult();
                    // For a result like A&sign_type="RSA"&sign="xyz", strs[0] is A, which is used
                    // as the trade data. sInfos[1] is "xyz", which the quote removal below reduces
                    // to xyz. A result without sign_type ends handling here, with no toast and no
                    // cleared selection.
                    String[] strs = resultInfo.split("&sign_type=");
                    if (strs.length < 2) {
                        return;
                    }
                    String TeadeNo = strs[0];
                    String signInfo = strs[1];
                    String[] sInfos = signInfo.split("&sign=");
                    String sign = sInfos[1];
                    sign = sign.replace("\"", "");

                    String resultStatus = payResult.getResultStatus();
                    //清空选择状态
                    if (adapter != null) {
                        // Clearing tv_money also resets the pay button's check, so another payment
                        // needs a fresh row tap.
                        adapter.setSeltorPos(-1);
                        adapter.notifyDataSetChanged();
                        tv_money.setText("");
                    }

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        CheckPayInfoAsync async = new CheckPayInfoAsync(getActivity(),
                                pid, account, TeadeNo, sign, price, alipay.TeadeNo());
                        async.execute();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        // Every status other than 9000 and 8000 is reported as a failure.
                        Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case SDK_CHECK_FLAG: {
                    Toast.makeText(getActivity(), "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void getGoodsInfo(ArrayList<GoodsBean> list) {
        // A null or empty response keeps the current list and description. Otherwise the first
        // package's description becomes the page text.
        if (list != null && list.size() > 0) {
            this.list.clear();
            this.list.addAll(list);
            tv_describe.setText(list.get(0).getDescribe());
            adapter.setList(this.list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Ignores taps made before the goods list has loaded.
        if (list == null || list.size() < 1) {
            return;
        }
        setPayInfo(position);
        String money = list.get(position).getPrice();
        layout_money.setVisibility(View.VISIBLE);
        tv_money.setText(money);
        adapter.setSeltorPos(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay: {
                // The shown price doubles as the selection flag: an empty value means no package
                // has been chosen yet.
                String money = tv_money.getText().toString();
                if ("".equals(money)) {
                    ToastUtil.show(getActivity(), "请选择充值金额");
                } else {
                    ShowDialog();
                }
            }
            break;

            default:
                break;
        }

    }

    private void ShowDialog() {
        BaseDialog dia = new BaseDialog(getActivity());
        dia.setTitle(R.string.comment);
        // The message names the child, using the fallback label from initData if needed, and the
        // device id.
        dia.setMessage("是否确认为 [" + nameOfKid + "]" + "(" + pid + ")" + "充值?");
        dia.setPositiveButton(v -> {
            // alipay stays null until a row with loaded goods has been tapped; until then the
            // confirm button only dismisses the dialog.
            if (alipay != null) {
                alipay.pay();
            }
            dia.dismiss();
        });
    }
}
