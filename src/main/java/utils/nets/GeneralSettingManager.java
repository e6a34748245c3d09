/*
 * Keeps an in-memory cache of a device's general settings and syncs it with the server through
 * AsyncTasks. refreshGeneralSettings reloads the cache for the current device;
 * setupGeneralSettings sends one setting, and only if that answers 200 does uploadGeneralSettings
 * fetch the full list, replace the matching entry, push the whole list back and then take it as
 * the new cache. resetGeneralSettings sends a reset and ignores the reply. The cache is only
 * changed in onPostExecute, on the main thread.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.csslibrary.CssHttpUtils;
import com.zendatro.csslibrary.GeneralSettingInf.GSobj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;

import utils.common.LogUtils;

public class GeneralSettingManager {

	private static GeneralSettingManager instance;

	private final static String TAG = GeneralSettingManager.class.getSimpleName();
	
	/**
	 * Entries are matched by their act value; each successful refresh or upload replaces the whole
	 * list.
	 */
	private final List<GSobj> list = new ArrayList<GSobj>();

	private GeneralSettingManager() {
	}

	public static GeneralSettingManager getInstance() {
		if (instance == null) {
			instance = new GeneralSettingManager();
		}
		return instance;
	}

	public GSobj getGeneralSetting(String act) {
		for (GSobj gSobj : list) {
			try {
				// An element whose comparison throws is skipped rather than ending the search; the
				// first match wins, and null means no entry.
				if (gSobj.getAct().equals(act)) {
					return gSobj;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void refreshGeneralSettings(Context context, OnRefreshListener listener) {
		new AsyncTask<Object, Object, List<GSobj>>() {

			@Override
			protected java.util.List<GSobj> doInBackground(Object... params) {
				List<GSobj> gSobjs;
				try {
					gSobjs = CssHttpUtils.getInstance(context).synSettingFromCss(BearApplication.deviceId);
					if (gSobjs == null) {
						LogUtils.e(TAG, "synSettingFromCss null");
					} else {
						LogUtils.e(TAG, "synSettingFromCss gSobjs =" + Arrays.toString(gSobjs.toArray()));
					}
				} catch (JSONException e) {
					gSobjs = null;
					e.printStackTrace();
				}
				return gSobjs;
			}

			@Override
			protected void onPostExecute(List<GSobj> gSobjs) {
				// The cache is cleared even when the fetch failed, so after a failed refresh every
				// lookup returns null until the next successful one.
				list.clear();
				if (gSobjs != null) {
					list.addAll(gSobjs);
				}
				if (listener != null) {
					// The listener receives the shared instance so it can call getGeneralSetting
					// on the fresh data.
					listener.onRefreshFinished(instance);
				}
				super.onPostExecute(gSobjs);
			}

		}.execute();
	}

	/**
	 * 恢复出厂设置
	 */
	public void resetGeneralSettings(Context context) {
		// Read now: the caller may switch the current device before the task runs.
		final String deviceId = BearApplication.deviceId;
		new AsyncTask<Object, Object, CSSResult<Integer, String>>() {

			@Override
			protected CSSResult<Integer, String> doInBackground(Object... params) {
				CSSResult<Integer, String> cssResult = CssHttpUtils.getInstance(context).resetGeneralSet(deviceId);
				return cssResult;
			}

			@Override
			protected void onPostExecute(CSSResult<Integer, String> result) {
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * 提交一项通用设置，成功后同步到设置列表
	 */
	public void setupGeneralSettings(Context context, String deviceId, GSobj gsObj, OnGeneralSettingsSetupResultListener listener) {
		new AsyncTask<Object, Object, CSSResult<Integer, String>>() {

			@Override
			protected CSSResult<Integer, String> doInBackground(Object... params) {
				CSSResult<Integer, String> cssResult = CssHttpUtils.getInstance(context).putGeneralSet(deviceId, gsObj);
				if (cssResult != null) {
					LogUtils.e(TAG, "setupGeneralSettings result code = " + cssResult.getStatus());
					LogUtils.e(TAG, "setupGeneralSettings result resp = " + cssResult.getResp());
				}else {
					LogUtils.e(TAG, "setupGeneralSettings cssResult null");
				}
				return cssResult;
			}

			@Override
			protected void onPostExecute(CSSResult<Integer, String> result) {
				super.onPostExecute(result);
				// A null result counts as failure. On success the caller hears
				// onPutGeneralSetSuccess first and, later, one of the upload callbacks.
				if (result != null && result.getStatus() == 200) {
					if (listener != null) {
						listener.onPutGeneralSetSuccess();
					}
					uploadGeneralSettings(context, deviceId, gsObj, listener);
				} else {
					if (listener != null) {
						listener.onPutGeneralSetFailed();
					}
				}
			}

		}.execute();
	}

	private void uploadGeneralSettings(Context context, String deviceId, GSobj gsObj, OnGeneralSettingsSetupResultListener listener) {
		new AsyncTask<Object, Object, Object[]>() {

			@Override
			protected Object[] doInBackground(Object... params) {
				List<GSobj> gSobjs;
				try {
					gSobjs = CssHttpUtils.getInstance(context).synSettingFromCss(deviceId);
					if (gSobjs == null) {
						// A failed fetch becomes a null result in slot 0, which onPostExecute
						// reports as an upload failure.
						return new Object[] { null, null };
					}
					// Only the first entry with the same act is removed, and the loop stops right
					// after the removal so it does not keep iterating over the changed list; the
					// new setting is then appended at the end.
					for (GSobj gSobj : gSobjs) {
						if (gSobj.getAct().equals(gsObj.getAct())) {
							gSobjs.remove(gSobj);
							break;
						}
					}
					gSobjs.add(gsObj);
					CSSResult<Integer, String> cSSResult = CssHttpUtils.getInstance(context).synSetting2Css(deviceId, gSobjs);
					if (cSSResult != null) {
						LogUtils.e(TAG, "uploadGeneralSettings result code = " + cSSResult.getStatus());
						LogUtils.e(TAG, "uploadGeneralSettings result resp = " + cSSResult.getResp());
					}else {
						LogUtils.e(TAG, "uploadGeneralSettings cssResult null");
					}
					return new Object[] { cSSResult, gSobjs };
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached only after a JSONException; onPostExecute then returns early and no
				// upload callback fires.
				return null;
			}

			protected void onPostExecute(Object[] result) {
				if (result == null) {
					return;
				}
				CSSResult<Integer, String> cSSResult = (CSSResult<Integer, String>)result[0];
				List<GSobj> gSobjs = (List<GSobj>) result[1];
				if (cSSResult != null && cSSResult.getStatus() == 200) {
					if (listener != null) {
						listener.onGeneralSettingUploadSuccess();
					}
					list.clear();
					// The list just uploaded, including the new setting, becomes the cache without
					// a second fetch.
					list.addAll(gSobjs);
					LogUtils.e(TAG, "synSettingFromCss gSobjs =" + Arrays.toString(list.toArray()));
				}else {
					if (listener != null) {
						listener.onGeneralSettingUploadFailed();
					}
				}
				super.onPostExecute(result);
			};

		}.execute();
	}

	public interface OnGeneralSettingsSetupResultListener {
		void onPutGeneralSetSuccess();

		void onPutGeneralSetFailed();

		void onGeneralSettingUploadSuccess();

		void onGeneralSettingUploadFailed();
	}

	public interface OnRefreshListener {
		void onRefreshFinished(GeneralSettingManager generalSettingManager);
	}

}
