/*
 * Builds an Alipay order string, gets the server to sign it, and runs the SDK payment off the UI
 * thread, posting the result to the caller's Handler. Each network step is an async task whose
 * callback on this object starts the next step. The steps share state through the fields
 * report_url, TradeNo, stay_sign and _sign. The pay path uses pid, account, code and the quantity
 * fields, which only the first constructor sets. Reaching AliPay needs a Handler and a Context
 * that is an Activity.
 */
package linktop.bw.uis;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import utils.common.OrderToJson;
import utils.common.SPUtils;
import utils.nets.CreateTradenoAsync;
import utils.nets.GetMerchantAsync;
import utils.nets.GetMerchantJustAsyncUrl;
import utils.nets.GetPaySignAsync;
import utils.objects.OrderGoodsBean;

/**
 * pay() first gets the merchant info, then a trade number, then a server signature for the order
 * string, and then runs PayTask. rePay() skips the order step for an existing trade number, and
 * the signature step too when a sign was given.
 */
public class Alipay implements CreateTradenoAsync.onCreateTradeno,
		GetPaySignAsync.onPaySign,GetMerchantAsync.onGetMerchant,GetMerchantJustAsyncUrl.onGetRePortUrl{
	// 商户PID
	public static final String PARTNER = "YOUR_PARTNER_ID";
	// 商户收款账号(本地硬编码)
	public static final String SELLER = "seller@merchant.example";
	private String name;// 商品名称
	private String describe;// 商品描述
	private String price;// 总金额
	private String minute;
	private String rec_num;
	private String month_num;
	/**
	 * The server signature over the order string, either passed to a constructor or filled in by
	 * getPaySign.
	 */
	private String _sign;
	private Context context;
	private String TradeNo;
	private String report_url;
	private String stay_sign;
	private Handler mHandler;
	//付款专用
	private String pid;
	private String account;
	private String code;
	
	
	/**
	 * This is the only constructor that sets pid, account, code, minute, rec_num and month_num,
	 * which pay() sends when creating the order.
	 */
	public Alipay(Context context,String pid,String account, String name, String describe,String code, String price,
			String minute, String rec_num, String month_num, Handler mHandler) {
		this.context = context;
		this.pid=pid;
		this.account=account;
		this.name = name;
		this.describe = describe;
		this.code=code;
		this.price = price;
		this.minute = minute;
		this.rec_num = rec_num;
		this.month_num = month_num;
		this.mHandler = mHandler;
		
	}
	
	//只考虑支付;
	public Alipay(Context context, String name,
                  String describe, String price) {
		this.context = context;
		this.name = name;
		this.describe = describe;
		this.price = price;
	}
	
	//已有签名;
	public Alipay(Context context, String name,
                  String describe, String price,String sign,Handler mHandler) {
		this.context = context;
		this.name = name;
		this.describe = describe;
		this.price = price;
		this._sign=sign;
		this.mHandler = mHandler;
	}
	
	public Alipay(Context context, String name,
                  String describe, String price,Handler mHandler) {
		this.context = context;
		this.name = name;
		this.describe = describe;
		this.price = price;
		this.mHandler = mHandler;
	}

	
	//无需经历订单和签名步骤;
	public void rePay(String tradeNo, boolean isCompeleted){
		this.TradeNo=tradeNo;
		// The notify URL is looked up in order: the field, then the saved preference, then a
		// server request whose callback getGetMerchant(String) resumes the flow.
		if (report_url==null) {
			String pay_url=SPUtils.getPayReturnUrl(context);
			if (pay_url==null) {
				GetMerchantJustAsyncUrl getMerchantJustAsyncUrl=new GetMerchantJustAsyncUrl(context);
				getMerchantJustAsyncUrl.setOnGetGoodsInfo(this);
				getMerchantJustAsyncUrl.execute();
				return;
			}
			this.report_url=pay_url;
		}
		// A sign given to the constructor skips the signing request and pays at once.
		if (_sign == null) PaySign(TradeNo); else AliPay();
	}
	
	
	public void pay(){
		//支付前先获取商户信息;
		GetMerchantAsync getMerchantAsync=new GetMerchantAsync(context);
		getMerchantAsync.setOnGetGoodsInfo(this);
		getMerchantAsync.execute();
	}
	
	@Override
	public void getGetMerchant(String merchantId, String saler,String returnUrl) {
		this.report_url=returnUrl;
		// The product becomes a one-item order with quantity "1", which is turned into JSON and
		// sent to the server for a trade number; that number arrives in getCreateTradeno.
		ArrayList<OrderGoodsBean> orderGoodsBeans=new ArrayList<OrderGoodsBean>();
		orderGoodsBeans.add(new OrderGoodsBean(code, price, minute, rec_num, month_num, "1"));
		String json= OrderToJson.change(orderGoodsBeans);
		CreateTradenoAsync asyncTime=new CreateTradenoAsync(context, pid, account, json);
		asyncTime.setCreateTradeno(this);
		asyncTime.execute();
	}
	
	
	//获得订单;
	@Override
	public void getCreateTradeno(String tradeno) {
		//获取付款签名
		PaySign(tradeno);
	}
	
	//返回订单;
	public String TeadeNo(){
		return TradeNo;
	}
	
	//获取签名;
	public void PaySign(String trade_no){
		this.TradeNo=trade_no;
		// AliPay rebuilds this same string from the same fields. The fields therefore must not
		// change between signing and paying, or the signature no longer covers what is sent.
		stay_sign=getOrderInfo();
		GetPaySignAsync getGetPaySignAsync=new GetPaySignAsync(context,stay_sign);
		getGetPaySignAsync.setPaySign(this);
		getGetPaySignAsync.execute();
	}

	@Override
	public void getPaySign(String sign) {
		_sign=sign;
		AliPay();
	}
	
	
	
	public void AliPay(){
		// 订单
		String orderInfo = getOrderInfo();
		String sign = null;
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(_sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// PayTask.pay blocks until the user finishes paying, so it runs on a new thread. The
		// result string reaches the Handler as a message with what = 1.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) context);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Shows the installed SDK version in a toast; the context must be an Activity.
	 */
	public void getSDKVersion() {
		// 申明一个PayTask 来获取支付宝安全支付服务的版本
		PayTask payTask = new PayTask((Activity) context);
		String version = payTask.getVersion();
		Toast.makeText(context, version, Toast.LENGTH_SHORT).show();

	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * create the order info. 创建订单信息
	 */
	public String getOrderInfo() {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + TradeNo + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + name + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + describe + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + report_url + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后， 当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Each field becomes a key="value" pair joined by &, so a price of "0.01" adds
		// &total_fee="0.01", and a field left null prints as "null".
		return orderInfo;
	}

	@Override
	public void getGetMerchant(String returnUrl) {
		// This callback comes only from rePay's URL request, and it goes on to request a signature
		// even if a sign was already supplied.
		this.report_url=returnUrl;
		//获取回调地址后再获取签名;
		PaySign(TradeNo);
	}

}
