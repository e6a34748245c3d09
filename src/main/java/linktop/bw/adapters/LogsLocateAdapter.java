/*
 * Backs a pinned-section list of monitor log entries, where rows whose getDateOnly() is 1 are
 * pinned date headers and rows with 0 are detail rows showing either a located address or a voice
 * recording. In edit mode each detail row gets a checkbox, and setChoice keeps a running count of
 * selected rows that it compares with listSize - datanum to tell the registered isAllcheckListen
 * whether every detail row is selected. Tapping a recording plays the local file through
 * AudioUtils if it exists, or otherwise queues a DownloadFileRunnable that reports to the caller's
 * Handler. currentPlaying and currentAnimation record which row is sounding, so that getView, the
 * click handler and the completion listener agree on which animation runs. setOnisAllcheck must be
 * called before any row is toggled, because setChoice calls the listener directly.
 */
package linktop.bw.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.newbonbonbear.R;
import com.zendatro.requestParam.FileEnum;

import java.io.File;
import java.util.ArrayList;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.PinnedSectionListView;
import linktop.bw.uis.ToastUtil;

import utils.common.AudioUtils;
import utils.common.Config;
import utils.common.LogUtils;
import utils.nets.DownloadFileRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.objects.AudioRec;
import utils.objects.LocBean;
import utils.objects.MonitorLogInfo;

/**
 * 定位日志适配器
 */
public class LogsLocateAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * Static, so the flag is shared by every instance; playRecord1 sets it and stopRecord and the
	 * completion listener clear it.
	 */
	public static boolean isPlaying;
	private ArrayList<MonitorLogInfo> list;
	private Context mContext;
	private boolean editor;
	public TextView remotemonitor_title;
	private TextView remotemonitor_tv_record;
	private TextView remotemonitor_tv_date;
	private isAllcheckListen listen;
	private int listSize;
	/**
	 * Recomputed from the items' isChoice flags by countDatanum and then adjusted by one on each
	 * setChoice call.
	 */
	private int itemChoiceIndex;// 主要计算被选中的条目数
	/**
	 * Number of date header rows, subtracted from listSize to get the number of selectable rows.
	 */
	private int datanum;
	private Handler mHandler;
	/**
	 * Drawable of the row now playing, kept so a later tap on another row or playback completion
	 * can stop it.
	 */
	AnimationDrawable currentAnimation;
	/**
	 * List position of the row whose recording is playing, or -1 when nothing plays.
	 */
	int currentPlaying = -1;
	private ImageView remote_image_playrecord;

	public LogsLocateAdapter() {

	}

	public LogsLocateAdapter(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	/**
	 * Whatever the flag picks, countDatanum then recounts both counters from the items, so the
	 * final selection count follows each item's isChoice value.
	 */
	public void setList(ArrayList<MonitorLogInfo> list, boolean isSetAllCheck) {
		this.list = list;
		if (isSetAllCheck) {
			// 主要计算被选中的条目数
			itemChoiceIndex = listSize - datanum;
		} else {
			itemChoiceIndex = 0;
		}
		countDatanum();
	}

	/**
	 * For example, a list with 2 headers and 5 detail rows, 3 of them chosen, gives datanum 2 and
	 * itemChoiceIndex 3; the list must already be set.
	 */
	public void countDatanum() {
		datanum = 0;
		itemChoiceIndex = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getDateOnly() == 1) {
				datanum++;
			}
			if (list.get(i).isChoice()) {
				itemChoiceIndex++;
			}
		}
	}

	/**
	 * 判断是否显示选择框
	 *
	 * @param editor
	 */
	public void showDel(boolean editor) {
		this.editor = editor;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The dateOnly value is used directly as the view type, so it has to be 0 or 1 to fit
		// getViewTypeCount.
		return getItem(position).getDateOnly();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	/**
	 * listSize is cached here and read by setChoice; when the list is null the previous count is
	 * returned (0 before any list).
	 */
	@Override
	public int getCount() {
		if (list != null) {
			listSize = list.size();
		}
		return listSize;
	}

	@Override
	public MonitorLogInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not reused; a row whose dateOnly
		// is neither 0 nor 1 returns convertView as it came.
		View view = convertView;
		MonitorLogInfo context = list.get(position);
		final int listItemType = context.getDateOnly();
		if (listItemType == 1) {
			// 分组，加载大时间 date
			view = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_logs_date_item, parent, false);
			this.remotemonitor_tv_date = (TextView) view
					.findViewById(R.id.remotemonitor_tv_date);
			remotemonitor_tv_date.setText(context.getDate());
		} else if (listItemType == 0) {
			// 加载详细内容
			String time = context.getTime();
			String details = "";
			view = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_logs_locate_item, parent, false);
			final Button check = view.findViewById(R.id.btn_check);
			final CheckBox cb = view.findViewById(R.id.logs_cb_del);
			cb.setChecked(context.isChoice());
			// In edit mode the overlay button toggles the checkbox itself, so a tap anywhere on it
			// changes the selection just as a tap on the box does.
			if (editor) {
				cb.setVisibility(View.VISIBLE);
				check.setVisibility(View.VISIBLE);
				check.setOnClickListener(v -> {
                    if (cb.isChecked()) {
                        cb.setChecked(false);
                        setChoice(position, false);
                    } else {
                        cb.setChecked(true);
                        setChoice(position, true);
                    }

                });
			} else {
				cb.setVisibility(View.GONE);
				check.setVisibility(View.GONE);
			}
			// Registered in both modes, and it reads the box state after the click so setChoice
			// gets the new value.
			cb.setOnClickListener(v -> {
                boolean ischeck = cb.isChecked();
                setChoice(position, ischeck);
            });

			// The address comes from the first GPS entry; without one the detail line stays empty.
			if (context.getGpsList() != null && context.getGpsList().size() > 0) {
				details = ((LocBean) context.getGpsList().get(0)).getAddress();
			}
			remotemonitor_title = (TextView) view
					.findViewById(R.id.logs_locate_title);
			remotemonitor_tv_record = (TextView) view
					.findViewById(R.id.logs_locate_details);
			remotemonitor_tv_record.setText(details);
			AnimationDrawable frame = null;// 播放语音动画
			if (context.getAudioList() != null) {

				// Audio rows are titled as an SOS recording when the type string contains "SOS",
				// otherwise as ambient listening.
				if (context.getT() != null) {
					if (context.getT().contains("SOS")) {
						remotemonitor_title.setText(time + "  SOS录音");
					} else {
						remotemonitor_title.setText(time + "  环境监听");
					}

				}

				remote_image_playrecord = (ImageView) view
						.findViewById(R.id.logs_image);
				remote_image_playrecord.setVisibility(View.VISIBLE);
				// Rebinding after notifyDataSetChanged restarts the animation for the playing row
				// and records it as currentAnimation; every other row is stopped on frame 2.
				if (position == currentPlaying) {
					frame = (AnimationDrawable) remote_image_playrecord
							.getDrawable();
					frame.start();
					currentAnimation = frame;
				} else {
					frame = (AnimationDrawable) remote_image_playrecord
							.getDrawable();
					frame.stop();
					frame.selectDrawable(2);
				}
				// Entering edit mode while a recording plays stops playback; releaseRecord also
				// refreshes the list.
				if (editor && currentPlaying != -1) {
					releaseRecord();
				}
				final AnimationDrawable finalFrame = frame;
				// Tapping the playing row stops it and returns; tapping another row stops the old
				// player and animation first, then plays this file. A missing file only starts a
				// download, so the user has to tap again once it arrives.
				remote_image_playrecord.setOnClickListener(v -> {
                    // 下载音频文件(或就音频文件)
                    String audiopath = Config.getAppFilePath(Config.recordPath,
                            ((AudioRec) context.getAudioList().get(0)).getPath());
                    File file = new File(audiopath);
                    if (file.exists()) {// 如果播放音频存在,直接播放
                        if (currentPlaying != -1) {
                            if (currentPlaying == position) {

                                stopRecord();
                                currentAnimation.stop();
                                currentAnimation.selectDrawable(2);
                                currentPlaying = -1;
                                return;
                            } else {
                                currentAnimation.stop();
                                stopRecord();
                                currentAnimation.selectDrawable(2);
                            }
                        }

                        playRecord1(Config.getAppFilePath(Config.recordPath,
                                ((AudioRec) context.getAudioList().get(0)).getPath()));
                        finalFrame.start();
                        currentPlaying = position;
                        currentAnimation = finalFrame;

                    } else {// 如果录音文件没下载,正在下载中
                        ToastUtil.show(mContext, "录音下载中...");

                        downloadAudio(((AudioRec) context.getAudioList()
                                .get(0)).getPath(), ((AudioRec) context.getAudioList().get(0))
                                .getReceipt(), BearApplication.deviceId);
                    }

                });

			} else {
				// Rows without an audio list are location entries, and an emergency-location
				// marker in the type string replaces the default title.
				remotemonitor_title.setText(time + "  手表定位");
				if (context.getT() != null && context.getT().contains("紧急定位")) {
					remotemonitor_title.setText(time + "  紧急定位");
				}
			}
		}
		return view;
	}

	/**
	 * For example, with listSize 7 and datanum 2 the listener gets true only when itemChoiceIndex
	 * reaches 5, and false after any step away from it.
	 */
	private void setChoice(int position, boolean ischeck) {

		list.get(position).setChoice(ischeck);
		if (ischeck) {
			itemChoiceIndex++;
		} else {
			itemChoiceIndex--;
		}
		LogUtils.e("", "itemChoiceIndex: " + itemChoiceIndex + ", datanum: "
				+ datanum + ", listSize: " + listSize);
		// 选择条目达到（总条目数-date数）即达到全选，反之,未达到全选
		if (itemChoiceIndex == (listSize - datanum)) {
			listen.isAllcheck(true);
		} else {
			listen.isAllcheck(false);
		}

	}

	/**
	 * 下载录音
	 *
	 * @param key
	 * @param receipt
	 *
	 */
	private void downloadAudio(String key, String receipt, String deviceId) {
		// The file is saved under the record directory that the click handler checks; the runnable
		// reports its result to mHandler and runs on a queue from EventHandlingPoolUtils.
		DownloadFileRunnable runnable = new DownloadFileRunnable(mContext,
				mHandler);
		runnable.setPrifixPath(Config.getAppFilePath(Config.recordPath));
		runnable.setParams(deviceId, key, receipt, "4",
				FileEnum.SHAREDFILE);
		EventHandlingPoolUtils.newInstance().newQueue().execute(runnable);
	}

	/**
	 * 播放录音
	 *
	 */
	private void playRecord1(String url) {
		// The completion listener is attached after playAudio to the shared player and resets
		// currentPlaying, the flag and the animation, then refreshes the rows.
		AudioUtils.newIntance().playAudio(mContext, url);
		isPlaying = true;
		LogUtils.e("当前URL", url);
		AudioUtils.mediaplayer().setOnCompletionListener(mp -> {
			currentPlaying = -1;
			isPlaying = false;
			currentAnimation.stop();
			currentAnimation.selectDrawable(2);
			notifyDataSetChanged();
		});

	}

	/**
	 * 是否正在播放录音
	 */
	public boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * 释放录音
	 */
	public void releaseRecord() {
		// Can be called when nothing plays: the animation is stopped only if it is running, and
		// the list is refreshed either way.
		stopRecord();
		currentPlaying = -1;
		if (currentAnimation != null && currentAnimation.isRunning()) {
			currentAnimation.stop();
			currentAnimation.selectDrawable(2);
		}
		notifyDataSetChanged();
	}

	/**
	 * 停止播放录音
	 */
	public void stopRecord() {

		// Only the player and the flag are reset here; callers stop the animation and clear
		// currentPlaying themselves.
		AudioUtils.newIntance().MediaplayerRelease();
		isPlaying = false;
	}

	/**
	 * Receives true when every detail row is selected and false otherwise.
	 */
	public interface isAllcheckListen {
		void isAllcheck(boolean b);
	}

	public void setOnisAllcheck(isAllcheckListen listen) {
		this.listen = listen;
	}

}
