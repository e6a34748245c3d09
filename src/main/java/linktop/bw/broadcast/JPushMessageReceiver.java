/*
 * Receives custom push messages and routes each one to a handler. onMessage sends text containing
 * "custom:" to PushCustomMessageController. Any other message has its extra JSON parsed by
 * packPushContent into a PushMsgContent. updateContent then matches that content's operation
 * against PushCb and hands it to a controller, most of which run on a new Thread. A single
 * GeocodeSearch is created on the first routed message and passed to the location and recording
 * controllers. Names with no case of their own, and names PushCb does not know, are shown as a
 * system message.
 */
package linktop.bw.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.zxing.view.ModifySimCodeWindow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import linktop.bw.controller.PushCb;
import linktop.bw.controller.PushCustomMessageController;
import linktop.bw.controller.PushLocationController;
import linktop.bw.controller.PushPayMsgCotroller;
import linktop.bw.controller.PushRecord_DrivingController;
import linktop.bw.controller.PushRecord_ListenerController;
import linktop.bw.controller.PushReportController;
import linktop.bw.controller.PushSsyMsgCotroller;
import linktop.bw.controller.PushSystemMsgController;
import linktop.bw.controller.PushULocCotroller;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.nets.HttpUtils;
import utils.objects.PushMsgContent;

public class JPushMessageReceiver extends cn.jpush.android.service.JPushMessageReceiver {
	public static final String ACTION_BIND_SUCCESS  = "com.zendatro.newbonbonbear.bind_success";
	public static final String EXTRA_DEVID = "devid";
	public static final String TAG = JPushMessageReceiver.class.getSimpleName();
	/**
	 * Holds only the most recently started worker; each dispatch overwrites it and nothing waits
	 * on it.
	 */
	private Thread thread;
	private Handler mHandler = new Handler();
	/**
	 * Created lazily by initGeoSearch and shared by every location and recording controller this
	 * receiver starts.
	 */
	public GeocodeSearch geocodeSearch;

	private void updateContent(final Context context, String extra) {
		// Makes sure the CSS API exists before any controller goes through HttpUtils.
		if (HttpUtils.newInstance(context).isCSSApiIsNull())
			HttpUtils.newInstance(context).newCSSApi();

		PushMsgContent pushMsgContent = new PushMsgContent();
		packPushContent(extra, pushMsgContent);
		String devId = pushMsgContent.getId();
		String cb = pushMsgContent.getOperation();
		LogUtils.wtf("**********updateContent", "*******************************cb:" + cb);
		// A cb with no second colon-separated part, such as "1", leaves the operation empty, so
		// the message is dropped here.
		if (TextUtils.isEmpty(cb)) {
			return;
		}

		try {
			// valueOf matches the exact constant identifier and throws IllegalArgumentException
			// for an unknown name, which the catch below turns into a system message.
			PushCb pushCb = PushCb.valueOf(cb);

			switch (pushCb) {
			case bi_bin:

				break;
			// wifi_loc falls through and is handled exactly like normal_loc.
			case wifi_loc:

			case normal_loc:
				PushLocationController locationController = new PushLocationController(context, pushMsgContent);
				locationController.setGeo(geocodeSearch);
				thread = new Thread(locationController);
				thread.start();

				break;
			case urgent_loc:
				PushULocCotroller urgent_loc = PushULocCotroller.getInstance();
				urgent_loc.insertMsg(context, pushMsgContent, geocodeSearch);
				break;
			case cmd_report:
				PushReportController reportCotroller = new PushReportController();
				thread = new Thread(reportCotroller);
				// The report gets its context and content before start, so the worker has them
				// from its first step.
				reportCotroller.setRepord(context, pushMsgContent);
				thread.start();
				break;
			case sos_loc:

				break;

			case arrive:
			case leave:
			case attend_loc:
			case low_bat:// 自动低电
			case unk_zone_move:// 进入未知安全区
			case unk_zone_stay:
				PushSsyMsgCotroller ssyMsg = new PushSsyMsgCotroller(context, pushMsgContent);
				thread = new Thread(ssyMsg);
				thread.start();
				break;

			case bind:
				// Tells listeners which device was just bound, using the message id as the device
				// id.
				context.sendBroadcast(new Intent(ACTION_BIND_SUCCESS).putExtra(EXTRA_DEVID, devId));
				break;
			case unbind:

				break;

			// record_loc falls through to the record handler.
			case record_loc:

			case record:
				PushRecord_ListenerController recordController = new PushRecord_ListenerController(context,
						pushMsgContent, geocodeSearch);
				thread = new Thread(recordController);
				thread.start();
				break;
			// hello_record falls through to the same handler as sos_record.
			case hello_record:

			case sos_record:
				PushRecord_DrivingController pushRecord_DrivingController = new PushRecord_DrivingController(context,
						pushMsgContent);
				thread = new Thread(pushRecord_DrivingController);
				thread.start();
				break;
			case voice:
				break;
			case hello_loc:

				break;
			case pay_order:
			case pay_balance:
				PushPayMsgCotroller payMsgCotroller = new PushPayMsgCotroller(context, pushMsgContent);
				thread = new Thread(payMsgCotroller);
				thread.start();
				break;
			case new_sim_loc:
				// 弹窗口
				ModifySimCodeWindow.getInstance(context, devId).showMessageWindow();
				break;
			case charging:

				break;

			case destroy_loc:

				break;
			// Reached by auto_loc and sleep_mode, which have no case of their own.
			default:
				PushSystemMsgController systemMsgController = new PushSystemMsgController();
				systemMsgController.showPushMsg(context, pushMsgContent);
				break;
			}
		} catch (Exception e) {// 防止出现cb字段定义未知而导致的应用崩溃
			// Catching Exception also covers anything thrown while building or starting a
			// controller above, so any such failure falls back to the plain system message.
			LogUtils.wtf("pushMsg cb", "pushMsgContent = " + pushMsgContent.toString());
			PushSystemMsgController systemMsgController = new PushSystemMsgController();
			systemMsgController.showPushMsg(context, pushMsgContent);
		}
	}

	/**
	 * cb has the form "status:operation:tk". For example, "1:record:ab" gives status "1",
	 * operation "record" and tk "ab". Missing parts leave the matching fields unset. Invalid JSON
	 * leaves every field unset.
	 */
	private void packPushContent(String extra, PushMsgContent pushMsgContent) {
		try {
			JSONObject msg = new JSONObject(extra);
			String cb = msg.optString("cb");
			pushMsgContent.setTitle(msg.optString("title"));
			pushMsgContent.setDes(msg.optString("description"));
			pushMsgContent.setId(msg.optString("id"));
			pushMsgContent.setCb(msg.optString("cb"));
			pushMsgContent.setF(msg.optString("f"));
			// optString returns "" for a missing cb, and "".split(":") gives one empty element, so
			// status becomes "" and no operation is set.
			String[] operations = cb.split(":");
			pushMsgContent.setStatus(operations[0]);
			if (operations.length > 1)
				pushMsgContent.setOperation(operations[1]);
			if (operations.length > 2)
				pushMsgContent.setTk(operations[2]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initGeoSearch(Context context) {
		if (geocodeSearch == null) {
			// Built once and reused for every later message on this receiver instance.
			geocodeSearch = new GeocodeSearch(context);
		}
	}

	/**
	 * 
	 * 接收到消息
	 * 
	 * 
	 */
	@Override
	public void onMessage(Context context, CustomMessage customMessage) {

		Log.e(TAG, "[onMessage] " + customMessage);
		String message = customMessage.extra;
		String content = customMessage.message;
		LogUtils.e("当前消息", content);
		// Custom messages are routed on the message text rather than the extra JSON, and skip the
		// geocoder setup.
		if(content.contains("custom:")){
			updateCustomMessage(context, content);
		}else{
			initGeoSearch(context);
			updateContent(context, message);
		}
	}
	
	private void updateCustomMessage(Context context, String message) {
		PushCustomMessageController customMessage = new PushCustomMessageController(context, message);
		thread = new Thread(customMessage);
		thread.start();
	}
	
	
	public static String encodingtoStr(String encoding) {
		Pattern p = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher m = p.matcher(encoding);
		String character = encoding;
		while (m.find()) {
			// replace swaps every copy of the matched escape at once, so a repeated escape is
			// already gone when later matches reach it.
			character = character.replace(m.group(1), (char) Integer.parseInt(m.group(2), 16)+"");
		}
		return character;
	}

}
