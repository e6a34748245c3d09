/*
 * Fetches and stores the audio recording and location tied to a recording push. processRecord
 * checks whether a result for this token is already stored and whether its audio file is on disk.
 * If not, it asks the server for the audio resource, and _ResolveJson downloads it to the audio
 * path, saves a timeline row and notifies the CmdWatcherFirst and CmdWatcherFirstSms watchers. The
 * location comes from processRecordLoc and is cached in the static bean and jsonArray.
 * getRecordLoc reuses that cache while the token matches.
 */
package linktop.bw.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zendatro.API.CSSResult;
import com.zendatro.newbonbonbear.R;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.cmd.CmdWatcherFirst;
import utils.cmd.CmdWatcherFirstSms;
import utils.cmd.CmdWatcherSecond;
import utils.common.Config;
import utils.common.GpsCorrect;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.StoreMonitorLog;
import utils.db.TimeLineDBManager;
import utils.nets.HttpUtils;
import utils.objects.CmdTimer;
import utils.objects.LocBean;
import utils.objects.PushMsgBRObject;
import utils.objects.PushMsgContent;
import utils.objects.TimeLineBean;

/**
 * Handles the record_loc, record, sos_record and hello_record pushes. processAudioRelatedCB must be called
 * before run(), because run() reads cb.
 */
public class PushAudioController extends PushController implements Runnable {
	private PushMsgContent pushMsgContent;
	private Context context;
	private String pid;
	private String cb;
	private long timestamp; // 时间
	private String cmd;
	private double longitude; // 经度
	private double latitude; // 纬度
	private String address; // 地址
	private int battery; // 电量
	private int from; // 数据来源
	private int range;
	private String token;
	private String fileId; // 文件地址
	private String tk;

	/**
	 * Static, so the last fetched location is shared by every instance and carries over from a
	 * record_loc push to a later record push with the same token.
	 */
	private static LocBean bean;
	private static JSONArray jsonArray;
	/**
	 * True when a row for this token exists but its audio file is missing, so _ResolveJson updates
	 * that row instead of inserting a new one.
	 */
	private boolean updateOinsert;// 更新数据库标记
	private JSONArray recordJsonArray;
	private LocBean recordLoc;
	
	public void processAudioRelatedCB(Context context, PushMsgContent pushMsgContent,
			boolean saveHide) {
		this.pushMsgContent = pushMsgContent;
		// Keeps the application context, which outlives the receiver call that created this
		// controller.
		this.context = context.getApplicationContext();
		pid = pushMsgContent.getId();
		cb = pushMsgContent.getOperation();
		tk = pushMsgContent.getTk();
		
	}

	@Override
	public void run() {
		// Any cb other than the four audio names makes run do nothing.
		if (cb.equals(PushCb.record_loc.toString())) {
			processRecordLoc();
		} else if (cb.equals(PushCb.record.toString())) {
			// Only a plain record push stops the command timer and tells CmdWatcherSecond that the
			// answer for its token has come.
			CmdTimer.getInstanse().cancel();
			CmdWatcherSecond.Instance().notifyWatched(pushMsgContent.getTk());
			processRecord(pushMsgContent.getTk());
		} else if (cb.equals(PushCb.sos_record.toString()) || cb.equals(PushCb.hello_record.toString())) {
			processRecord(pushMsgContent.getTk());
		}
	}

	private void processRecordLoc() {
		HttpUtils util = HttpUtils.newInstance(context);

		CSSResult<Integer, String> region = util.getGPSLoc(pid, true);

		try {
			String resp = region.getResp();
			Integer status = region.getStatus();
			LogUtils.wtf("processRecordLoc", "resp::" + resp);
			// On any other status, or an empty body, the cached location is left as it was.
			if (200 == status) {
				if(resp == null)return;
				JSONObject respObject = new JSONObject(resp);
				// A new array each time, so it holds only this response.
				jsonArray = new JSONArray();
				if (jsonArray.length() == 0) {
					jsonArray.put(respObject);
				} else {
					jsonArray.put(0, respObject);
				}
				timestamp = respObject.optLong("timestamp");
				longitude = respObject.optDouble("longitude");
				latitude = respObject.optDouble("latitude");

				battery = respObject.optInt("battery");
				from = respObject.optInt("from");
				range = respObject.optInt("range");
				address = respObject.optString("addr");
				token = respObject.optString("token");
				cmd = respObject.optString("cmd");
				if(cmd == null)cmd = cb;
				bean = new LocBean(timestamp, longitude, latitude, battery, address, from, range, pid, cmd);
				bean.setToken(token);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void processRecord(String token) {
		// Reset on each call so an earlier run's update-or-insert choice does not carry over.
		updateOinsert = false;
		
		// Picks between the stored-result path and saving the token as seen.
		boolean sk = SPUtils.getToken(context, pid, tk);
		LogUtils.wtf("processRecord:" + sk, "token:" + token);
		if (sk) {
			PushMsgBRObject bean = TimeLineDBManager.getInstance(context).searchFn(pid, tk, context);//数据库是否存在该结果(一次请求，多次推送情况)
			// With no stored row, or no read state, control falls through to download the audio
			// and insert a new row.
			if (null !=bean && bean.getIsread() != null) {
				
				if (bean.getIsread().equals("" + context.getString(R.string.had_reached))) {// 已经发送结果到远程
					return;
				}
				String filePath = Config.getAppFilePath(Config.audioPath, bean.getFn());// 判断音文件是否存在
				File file = new File(filePath);
				// A stored row whose file is still present is answered from disk without a
				// download.
				if (file != null && file.exists()) {
					getRecordLoc(token);
					if (recordLoc != null)
						StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(null, tk, recordLoc.getTimestamp(), recordLoc.getAddress(), "record_manifest", bean.getFn(), bean.getRef(), false, false, recordJsonArray, pushMsgContent.getOperation());
					CmdWatcherFirst.Instance().notifyWatched(tk, recordLoc, fileId, true);
					CmdWatcherFirstSms.Instance().notifyWatched(tk, recordLoc, fileId, true);
					bean.setLocBean(recordLoc);
					showMsg(bean, context);
					return;
				} else {
					updateOinsert = true;
				}
			}
		} else {
			SPUtils._SavePushToken(context, pid, token);
		}
		
		HttpUtils util = HttpUtils.newInstance(context);
		CSSResult<Integer, String> spResult = util.getAudioResource(pid, tk, true);

		String response = null;
		// A failed request or an empty body ends here without notifying the watchers.
		if (200 == spResult.getStatus()) {
			response = spResult.getResp();
			if(response == null)return;
			getRecordLoc(token);
			_ResolveJson(response);
		}
	}
	
	private void getRecordLoc(String token){
		// Reuses the cached location only when it belongs to this token; otherwise it fetches
		// again. If that fetch fails, the older cached value, possibly null, is used.
		if (null != bean && null != jsonArray && bean.getToken().equals(token)) {
			recordLoc = bean;
			recordJsonArray = jsonArray;
		} else {
			processRecordLoc();
			recordLoc = bean;
			recordJsonArray = jsonArray;
		}
	}

	private void _ResolveJson(String res) {
		try {

			JSONObject jsonObject = new JSONObject(res);
			String fn = jsonObject.optString("fn");
			// With no file name the push is dropped and the watchers are not told.
			if (TextUtils.isEmpty(fn)) {
				return;
			}
			String r = jsonObject.optString("r");
			String len = jsonObject.optString("len");
			long ts = jsonObject.optLong("ts");

			DownloadParam downloadParam = new DownloadParam();
			downloadParam.deviId = pid;
			downloadParam.fn = fn;
			downloadParam.r = r;
			downloadParam.share = FileEnum.SHAREDFILE;
			downloadParam.src = "16";
			byte[] tem = HttpUtils.newInstance(context).download(downloadParam);
			
			TimeLineBean timeLineBean = new TimeLineBean();
			timeLineBean.setCmd(cb);
			String by = SPUtils.getAccountString(context, "_userI");
			LogUtils.wtf("processRecord:", "username:" + by);
			timeLineBean.setBy(by);
			timeLineBean.setToken(tk);
			timeLineBean.setFn(fn);
			timeLineBean.setRef(r);
			timeLineBean.setLen(len);
			timeLineBean.setTs(ts);
			timeLineBean.setSendFailer(false);
			
			// Updates the row found earlier for this token, or inserts a new one.
			if (updateOinsert) {
				TimeLineDBManager.getInstance(context).updateDownloadRcordMessage(pid, timeLineBean);
			} else {
				TimeLineDBManager.getInstance(context).insert(pid, timeLineBean);
			}
			
			PushMsgBRObject br = new PushMsgBRObject(pid);
			br.setBy(by);
			br.setCmd(cb);
			br.setFn(fn);
			br.setLen(len);
			br.setRef(r);
			br.setToken(tk);
			br.setTs(ts);
			
			setContext_str(pushMsgContent.getTitle());
			
			fileId = Config.getAppFilePath(Config.audioPath, fn);
			// Only a body longer than one byte is written; otherwise any file already at that path
			// is used as it is.
			if (tem != null && tem.length > 1)
				_Write2DownFile(tem, fileId);
			
			File file = new File(fileId);
			// Success is judged by the file existing, so an earlier download with the same name
			// also counts.
			if (file != null && file.exists()) {
				if (recordLoc != null)
					StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(null, tk, recordLoc.getTimestamp(), recordLoc.getAddress(), "record_manifest", fn, r, false, false, recordJsonArray, pushMsgContent.getOperation());
				CmdWatcherFirst.Instance().notifyWatched(tk, recordLoc, fileId, true);
				CmdWatcherFirstSms.Instance().notifyWatched(tk, recordLoc, fileId, true);
				br.setLocBean(recordLoc);
				showMsg(br, context);
			} else {
				// Tells both watchers that the recording failed, with no location or file.
				CmdWatcherFirst.Instance().notifyWatched(tk, null, null, false);
				CmdWatcherFirstSms.Instance().notifyWatched(tk, null, null, false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void _Write2DownFile(byte[] res, String info) {

		FileOutputStream out = null;
		try {
			File file = new File(info);
			LogUtils.e("createTempFile......." + res, "..." + file.getParentFile());
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists())
				file.createNewFile();
			// FileOutputStream replaces any earlier content of the file.
			out = new FileOutputStream(file);
			out.write(res, 0, res.length);
			out.flush();
		} catch (IOException er) {
			er.printStackTrace();
		} finally {
			// Closed in finally so the stream is released even when the write fails.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
